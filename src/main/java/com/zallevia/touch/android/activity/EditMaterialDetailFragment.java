package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.charact.TextCharactViewHandler;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.detail.DocumentViewHandler;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.RequestEntity;
import com.zallevia.touch.android.service.RequestEntityListener;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.DocumentsListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.DocumentDTO;
import com.zallevia.touch.dto.EntityCharactDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.MaterialDTOField;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

/**
 * Ecran d'édition d'un jeu d'information Matériel. <br>
 * Permet d'éditer le détail d'un Material.
 * Utilisé notamment lors de la création ou la duplication de matériel.
 * Mode Edition localisé au niveau de l'entité uniquement.
 */
public class EditMaterialDetailFragment extends AbstractMaterialDetailFragment {	
	
	//------------- DONNEES ----------//
	/** indique s'il s'agit d'un élément ou d'une tableau*/
	public boolean singleElement;

	/** indique si la dernière sauvegarde a échoué */
	private boolean saveFailed;


	@Override
	public void onResume() {
		super.onResume();
	}
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		//initialisation du contexte
		Bundle extras = getArguments();
		// The fragment must be created with an arguments bundle. Without one, getArguments returns
		// null and these reads fail.
		this.entityId = extras.getString("extraEntityId");
		this.entityType = EntityType.getEntityType(extras.getString("extraEntityType"));
		this.create = extras.getBoolean("extraEntityCreate");
		this.blockOrder = extras.getInt("extraBlockOrder");
		this.singleElement = extras.getBoolean("extraSingleElement");
		this.contextMap = (HashMap<String, String>) extras.getSerializable("extraContextMap");

		// récupération des viewHandlers
		if (create) {
			// Creation uses the full material layout. Editing uses only the rows for this block
			// order and element mode.
			viewHandlers = TouchApplication.getInstance().createViewHandlers(EntityType.MATERIAL);
		} else {
			viewHandlers = TouchApplication.getInstance().createViewHandlers(Integer.valueOf(blockOrder), singleElement, EntityType.MATERIAL, null);
		}
		// Only handlers with a field can be reached through viewHandlersMap. If two handlers share
		// a field, the later one wins.
		for(ViewHandler viewHandler: viewHandlers) {
			if(viewHandler.customDetail.getField() != null) {
				viewHandlersMap.put(viewHandler.customDetail.getField(), viewHandler);
			}
		}
		
		// récupération du layout principal (celui qui contient les actions constantes et le reste)
		View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);
		
		//récupère le material s'il existe déjà mais partiellement complet
		Material newMaterial = MaterialDAO.getCompleteMaterial(activity.dbReadable, entityId);
		// An already stored, partially complete material is reused. Otherwise fresh ids are
		// generated and entityId is replaced by the new id, which later saves, refreshes and
		// characteristic writes rely on.
		if (newMaterial != null) {
			material = newMaterial;
		} else {
			material = new Material();
			material.idTouch = IDGeneration.getNextId();
			material.id = IDGeneration.getNextId();
			this.entityId = material.id;
		}

		//Initialisation des différents éléments
		initViews(view);

		// This must come after initViews, because updateViews walks the rows that initViews added
		// to detailTable.
		updateViews(entityId);
		initListeners();

		setHasOptionsMenu(true);

	    return view;
	}


	/**
	 * The footer stays visible in this edit screen whatever the state.
	 */
	@Override
	public void updateFooter() {
		//l'affichage des boutons est toujours actif en mode création
		footer.setVisibility(View.VISIBLE);

		updateFooterButtons();
	}


	@Override
	protected void updateFooterButtons() {

		//bouton annuler
		leftActionBtn.setText(Prefs.label(R.string.cancel));
		leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
		leftActionBtn.setCompoundDrawablePadding(0);
		
		//bouton sauvegarde
		rightActionBtn.setText(Prefs.label(R.string.save));
		rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);
		rightActionBtn.setCompoundDrawablePadding(0);

		//bouton sauvegarde et duplication
		if (this.create) {
			// The save-and-duplicate button is shown only when creating.
			thirdActionBtn.setText(Prefs.label(R.string.linkUp));
			thirdActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_link_up, 0, 0);
			thirdActionBtn.setCompoundDrawablePadding(0);
			thirdActionBtn.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	protected void onRightActionButton() {
		//valide le formulaire
		String errorMessage = validateForm();
		//s'il y a une erreur, ne pas sauvegarder.
		if (errorMessage == null) {
			// The material is saved before navigation. On tablets, counts and cache are refreshed
			// and the saved element is selected. On phones, the activity is closed.
			save();
			if (saveFailed) {
				return;
			}

			//Gestion tablette/smartphone
			if (isTablet(activity)) {
				TabBehavior behavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
				refreshTabs(behavior);
			} else {
				// golden smartphone rule: close sub form view
				activity.finish();
			}

		} else {
			Log.e("CARLTouch", errorMessage);
			PopupUtils.displaySimplePopup(getActivity(), errorMessage);
		}
	}


	@Override
	protected void onLeftActionButton() {
		// affiche une popup qui demande de confirmer l'annulation
		CarlTouchSimpleDialogFragment
				.createBuilder(getActivity(), getFragmentManager())
				.setTargetFragment(this, REQUEST_CODE_LEFT_ACTION)
				.setMessage(Prefs.label(R.string.msg_entity_confirm_back))
				.setPositiveButtonText(Prefs.label(R.string.ok))
				.setNegativeButtonText(Prefs.label(R.string.cancel))
				.show();
	}


	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// REQUEST_CODE_LEFT_ACTION is the request code given to the cancel confirmation dialog in
		// onLeftActionButton.
		// Here it arrives as a dialog callback, so it does not clash with the scan result that
		// onActivityResult also receives under REQUEST_CODE_LEFT_ACTION.
		if (requestCode == REQUEST_CODE_LEFT_ACTION || requestCode == REQUEST_CODE_UP_BUTTON_PRESSED)  {
			//retour sur l'écran d'affichage

			//check if we are on the screen where deleted document need to be resent
			boolean isEcranDocuments = false;
			for(int i = 0; i < detailTable.getChildCount(); i++) {
				View itemRow = detailTable.getChildAt(i);
				Object tag = itemRow.getTag();
				if(tag instanceof ViewHandler) {
					ViewHandler itemHolder = (ViewHandler) tag;
					//on vérifie qu'il s'agit bien de l'écran avec la liste des documents
					if(MaterialDTOField.documents ==  itemHolder.customDetail.getField()) {
						isEcranDocuments = true;
					}
				}
			}

			// Documents removed during this edit are restored before purging. Only rows shown in
			// the documents list are kept.
			if(isEcranDocuments) {
				resendDeletedDocumentOnCancel();
			}

			// This runs after the document resend, so the purge sees the restored documents.
			purgeUnsavedElements();

			// Selon si on est sur tablette ou téléphone:
			if (isTablet(activity)) {
				// La zone de detail est de nouveau visible
				TabBehavior behavior = TabBehavior.create().selectElement(entityId, false);
				// Cancelling reselects the element without refreshing counts or cache, since
				// nothing new was saved.
				refreshTabs(behavior);
			} else {
				// golden smartphone rule: close sub form view
				activity.finish();
			}
		}			
	}


	@Override
	public void onDestroy() {
		super.onDestroy();		

		//Certains éléments enregsitrés en base doivent être purgés:
		// Quand on quitte le fragment, si l'activity était en cours d'arrêt
		if (activity.isFinishing()) {
			purgeUnsavedElements();
		}
	}
	

	/**
	 * utilitaire de purge des éléments non sauvegardés lors des destroy.
	 */
	protected void purgeUnsavedElements() {
		// The material's lists are written before purgeTable runs. The purge must come second so
		// it works on the material's current lists.
		MaterialDAO.saveOrUpdateListsMaterial(activity.dbWritable, material, getActivity());
		MaterialDAO.purgeTable(activity.dbWritable);
	}

	/**
	 * Sauvegarde le fragment en création/remplacement d'objet matériel.
	 */
	protected void save() {
		
		//veillez à ce que les valeurs modifiées soient bien sauvègardé dans l'objet:
		// Met à jour les objets a enregistrer.
		for(int i = 0; i < detailTable.getChildCount(); i++) {
			View itemRow = detailTable.getChildAt(i);
			Object tag = itemRow.getTag();
			if(tag instanceof ViewHandler) {
				ViewHandler itemHolder = (ViewHandler) tag;
				// Only editable rows write their value back. Read-only rows keep what the material
				// already holds.
				if(itemHolder.editable) {
					itemHolder.updateEntityFromView(material);
				}
			}
		}

		// The create action is recorded only if the insert did not throw. On failure, unsaved rows
		// are purged and the user is warned. No exception escapes; callers check saveFailed and
		// stay on the screen on failure.
		saveFailed = false;
		try {
			//sauvegarde les éléments en base
			MaterialDAO.insertMaterial(activity.dbWritable, material, true, activity);

			(new CreateAction(material, EntityType.MATERIAL)).record(activity.dbWritable);

			PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_material_save));
						
		} catch (Exception excep) {
			Log.e("CARLTouch", "Un problème est survenue lors de l'enregistrement en base", excep);
			saveFailed = true;
			purgeUnsavedElements();
			PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_material_unsave));
		}
	}

	/**
	 * Valide le formulaire matériel:
	 * - champs obligatoires.
	 * 
	 * @return le message d'erreur si invalide, NULL si tout est valide.
	 */
	protected String validateForm() {
		String errorMessage = null;

		//vérifier les valeurs contenues
		for(int i = 0; i < detailTable.getChildCount(); i++) {
			View itemRow = detailTable.getChildAt(i);
			Object tag = itemRow.getTag();
			if(tag instanceof ViewHandler) {
				ViewHandler itemHolder = (ViewHandler) tag;
				// The first failing row stops validation, so row order decides which message is
				// shown.
				errorMessage = itemHolder.validateView();

				if(errorMessage != null) {
					break;
				}
			}
		}

		// Code uniqueness is checked only when creating, and only if a code row exists.
		if(create && errorMessage == null) {
			// check the code exists
			ViewHandler viewHandler = viewHandlersMap.get(MaterialDTOField.code);
			if(viewHandler != null) {
				Material tempMaterial = MaterialDAO.getMaterialByCode(activity.dbReadable, (String)viewHandler.getValue());
				if(tempMaterial != null) {
					errorMessage = Prefs.label(R.string.error_existing_code_material);
				}
			}
		}

		return errorMessage;
	}


	@Override
	protected void initListeners() {
		
		super.initListeners();
	}


	@Override
	protected void onThirdActionButton() {
		// vérifier la validité du formulaire
		String errorMessage = validateForm();
		//s'il y a une erreur, ne pas sauvegarder
		if (errorMessage == null) {
			// 1. Sauvegarder l'entité en cours
			save();
			if (saveFailed) {
				return;
			}

			// 2. Créer une copie du matériel avec les champs à dupliquer
			Material matCopy = new Material();
			matCopy.id = IDGeneration.getNextId();

			for(MaterialDTOField field: MaterialDTOField.values()) {
				ViewHandler viewHandler = viewHandlersMap.get(field);
				if(viewHandler != null && viewHandler.duplicate) {
					if(MaterialDTOField.characts.equals(field)) {
						//copy list of characteristic manually
						if(material.characts != null && !material.characts.isEmpty()) {
							// copy caracteristics
							for(EntityCharactDTO entityCharact: material.characts) {
								// Characteristics are written straight to the database under the
								// copy's id and version instead of being assigned to the copy.
								// Documents are never carried over.
								EntityDetailController.createEntityCharact(activity.dbWritable, true, matCopy.id, EntityType.MATERIAL, matCopy.version,
										entityCharact.charactId, entityCharact.mandatory, entityCharact.value);
							}
						}

					} else if(!MaterialDTOField.documents.equals(field)) {
						// documents are not duplicated
						field.set(matCopy, field.get(material));
					}
				}
			}

			// From here on, the screen edits the copy. material and entityId both point to the new
			// id, so the next save inserts a new material instead of overwriting the one just
			// saved. create stays true, so the duplicate button remains available.
			material = matCopy;
			this.entityId = material.id;

			// 3. Mettre à jour l'écran
			updateViews(entityId);

			//4 . Selon si on est sur tablette ou téléphone:
			if (isTablet(activity)) {
				// La zone de detail est de nouveau visible avec l'élément enregistré de maniere similaire à ce qui est fait sur la droite
				TabBehavior behavior = TabBehavior.create().refreshCountsAndCache().selectElement(entityId, false);
				refreshTabs(behavior);
			}
		} else {
			Log.e("CARLTouch", errorMessage);
			PopupUtils.displaySimplePopup(getActivity(), errorMessage);
		}
	}
	

	@Override
	protected void initViews(View view) {
		super.initViews(view);

		// fill screen with views
		for(int i = 0; i < viewHandlers.size(); i++) {
			ViewHandler handler = viewHandlers.get(i);
			View detailView = handler.createView(material, this);

			// fields not managed should not be displayed at all
			if(handler.displayed) {
				// A view is built for every handler, but hidden ones are never added to
				// detailTable. Because of this, validation, save and refresh loops skip them.
				detailTable.addView(detailView);
			}
		}

		// every screen may have rows to group each block
		View blockSeparator = LayoutInflater.from(getActivity()).inflate(R.layout.block_separator, null);
		detailTable.addView(blockSeparator);
	}


	@Override
	public void updateViews(String entityId) {
		super.updateViews(entityId);

		// In creation mode, every refresh forces the material to be editable and sets its
		// structure and type name to material (the list shows only that type name).
		if (create) {
			material.readOnly = false;
			material.structure = EntityType.MATERIAL.value;
			material.typeName = EquipmentDTO.TYPE_NAME_MATERIAL;
		}

		//affiche l'icône correspondant à l'état de l'élément
		updateOriginStateIcon();

		// look through rows to see if they're not hidden and update them
		for(int i = 0; i < detailTable.getChildCount(); i++) {
			View itemRowView = detailTable.getChildAt(i);
			Object tag = itemRowView.getTag();
			if(tag instanceof ViewHandler) {
				ViewHandler itemHandler = (ViewHandler) tag;
				itemHandler.updateViewFromEntity(material);

				//find if context value needs to be added to contextMap
				String ctxValue = itemHandler.getContextValue(material);
				// contextMap is created lazily and keyed by row attribute, so a later value for
				// the same attribute replaces the earlier one.
				if(ctxValue != null){
					if(contextMap == null){
						contextMap = new HashMap<String, String>();
					}
					contextMap.put(itemHandler.customDetail.attribute, ctxValue);
				}
			}
		}

		//mise à jour du nombre de conflits
		updateConflicts();

		//affiche l'icône correspondant à l'état de l'élément
		updateOriginStateIcon();

		//hide first block separator
		hideFirstBlockSeparator();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		//  récupération du retour d'une autre activity
		// s'il s'agit du résultat de la recherche !
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				//récupération du code source
				Bundle extra = data.getExtras();
				String code = extra.getString("searchResultCode");
				String attributeName = extra.getString("searchAttributeName");

				//affecte le champs
				setEntityValue(code, attributeName);
			}
		}
		//s'il s'agit du résultat du flash du code: position atteinte
		else if (requestCode == REQUEST_CODE_LEFT_ACTION) {
			// The pending scan field is cleared afterwards whatever the result code, so a
			// cancelled scan leaves nothing pending.
			if (resultCode == Activity.RESULT_OK) {
				//récupère le code scanné
				String code = data.getStringExtra("SCAN_RESULT");

				// The raw scan is parsed with the configured barcode prefix. A badly formatted
				// code throws ParseException, while a null result or no pending field leaves the
				// form untouched.
				try {
					code = TextUtils.parseCARLSourceQRCode(code, Prefs.barcodePrefix());

					if(code != null && scanSearchedField != null) {
						// on transmet au CONTEXT ensuite pour filtrer les données
						setEntityValue(code, scanSearchedField.name());
					}
				} catch (ParseException e) {
					// QRCode is not good format

					Toast.makeText(getActivity(), Prefs.label(R.string.error_qrcode_format), Toast.LENGTH_SHORT).show();
				}
			}

			// reset
			scanSearchedField = null;
		}
		else if (requestCode == CharactsListActivity.RESULT_ADD_CHARACT) {
			// update the characteristics FIELD
			ViewHandler viewHandler = viewHandlersMap.get(MaterialDTOField.characts);

			// RESULT_ADD_CHARACT and UPDATE_TEXT_CHARACT both only refresh the characteristics row
			// from the material.
			if(viewHandler != null) {
				viewHandler.updateViewFromEntity(material);
			}
		}
		// s'il s'agit de la réception du formulaire d'ajout d'un document
		else if(requestCode == EntityDetailController.RESULT_ADD_DOC){
			// After the document form returns, the documents row is reloaded from the material.
			if(viewHandlersMap != null && viewHandlersMap.get(MaterialDTOField.documents) != null) {
				viewHandlersMap.get(MaterialDTOField.documents).updateViewFromEntity(material);
			}
		}
		else if(requestCode == TextCharactViewHandler.UPDATE_TEXT_CHARACT) {
			// update the properties FIELD
			ViewHandler viewHandler = viewHandlersMap.get(MaterialDTOField.characts);

			if(viewHandler != null) {
				viewHandler.updateViewFromEntity(material);
			}
		}
	}


	/** Met à jour la valeur de l'entité contenue dans le champ correspondant à l'attribut
	 */
	private void setEntityValue(String code, String attributeName) {
		//met à jour le champ
		for(int i = 0; i < detailTable.getChildCount(); i++) {
			View itemRow = detailTable.getChildAt(i);
			// Every row whose attribute matches receives the value, and the context is updated for
			// each match.
			if(itemRow != null)  {
				ViewHandler itemHolder = (ViewHandler) itemRow.getTag();
				if(itemHolder != null && itemHolder.customDetail.attribute.equals(attributeName))  {
					itemHolder.setValue(code);

					//met à jour le contexte
					if(contextMap == null)
						contextMap = new HashMap<String, String>(); 
					contextMap.put(attributeName, code);
				}
			}
		}
	}

	
	/**
	 * Editing of the entity and of its lists both depend only on the readOnly flag.
	 */
	@Override
	public boolean isEntityEditable(){
		//l'entité est éditable si elle n'est pas en lecture seule
		return !material.readOnly;
	}
	
	@Override
	public boolean isEntityListEditable(){
		//la liste est éditable si l'élément n'est pas en lecture seule
		return !material.readOnly;
	}


	@Override
	public void markAsRead() {
		//NOT used
	}

	@Override
	public void onValueChanged(ViewHandler viewHandler) {
		// fetch the pattern based on given code and setup the Material with the new pattern
		// 1. fetch item in local database
		// 2. if not, fetch it on server

		super.onValueChanged(viewHandler);

		// be careful to manage update only during creation
		if(MaterialDTOField.item == viewHandler.customDetail.getField() && create && viewHandler.getValue() != null) {
			// check in local db if a item with given code exists
			Item item = ItemDAO.getItemByCode(activity.dbReadable, (String)viewHandler.getValue());

			// The item is looked up in the local database first. If it is not found, it is
			// requested from the server, and initializeWithItem runs later in the callback against
			// whatever material is current at that time.
			if(item != null) {
				initializeWithItem(item);
			} else {
				// no item found locally. request to server
				HashMap<String, String> ctxMap = new HashMap<String, String>();
				ctxMap.put(ItemDTOField.code.name(), (String)viewHandler.getValue());

				// on veut récupérer l'élément dans le modèle correspondant (pour la partie cache)
				(new RequestEntity<Item>(ctxMap, EntityType.PATTERN, new RequestEntityListener() {
					@Override
					public void onEntityDetailReceived(CARLObject result, EntityType entityType) {
						// The received item is stored locally before it is applied, so later
						// lookups of the same code find it without a server call.
						if(result != null) {
							// save item entity locally
							result.insert(DataBaseHelper.getWritableDatabase(activity), activity);

							initializeWithItem((Item)result);
						} else {
							// display error message
							NotificationUtils.displayUserMessage(activity, Prefs.label(R.string.pb_getting_detail));
						}
					}
				}, activity)).execute();
			}
		}
	}

	private void initializeWithItem(Item item) {
		material.description = item.description;
		material.eqptType = item.eqptType;
		material.item = item;

		// remove all old characteristic in cache then copy new one as reference
		EntityCharactDAO.deleteEntityCharactFromEntity(activity.dbWritable, EntityType.MATERIAL, entityId);

		// copy caracteristics
		List<EntityCharact> itemCharacts = EntityCharactDAO.getEntityCharacts(activity.dbReadable, item.id, EntityType.PATTERN);
		// Old characteristics are deleted first so that switching items does not pile up
		// duplicates. Only those flagged charactCopy are copied from the pattern.
		if(itemCharacts != null && !itemCharacts.isEmpty()) {
			// copy caracteristics
			for(EntityCharactDTO entityCharact: itemCharacts) {
				if(entityCharact.charactCopy) {
					EntityDetailController.createEntityCharact(activity.dbWritable, true, entityId, EntityType.MATERIAL, material.version,
							entityCharact.charactId, entityCharact.mandatory, entityCharact.value);
				}
			}
		}

		// Only the rows filled from the item are refreshed.
		if(viewHandlersMap != null && viewHandlersMap.get(MaterialDTOField.description) != null) {
			viewHandlersMap.get(MaterialDTOField.description).updateViewFromEntity(material);
		}
		if(viewHandlersMap != null && viewHandlersMap.get(MaterialDTOField.eqptType) != null) {
			viewHandlersMap.get(MaterialDTOField.eqptType).updateViewFromEntity(material);
		}

		if(viewHandlersMap != null && viewHandlersMap.get(MaterialDTOField.item) != null) {
			viewHandlersMap.get(MaterialDTOField.item).updateViewFromEntity(material);
		}

		if(viewHandlersMap != null && viewHandlersMap.get(MaterialDTOField.characts) != null) {
			viewHandlersMap.get(MaterialDTOField.characts).updateViewFromEntity(material);
		}
	}

	@Override
	public boolean isEditLayout() {
		return true;
	}

	/**
	 * Process unsaved modification
	 * If a document is missing from current document in material, save it again and record the add action.
	
	 checks
	 if current document == material document then nothing to do
	 else if current document is missing in material document then save it
	 else nothing to do
	 */
	private void resendDeletedDocumentOnCancel() {
		// Documents no longer present in the database are skipped. The others are reinserted for
		// this material, and an add action is recorded for each.
		if(material.documents != null) {
			for(DocumentDTO document: material.documents) {
				if(isDocumentMissing(document)) {
					Document doc = DocumentDAO.getDocument(activity.dbReadable, document.id);

					if(doc != null) {
						DocumentDAO.insertOrReplaceDocument(activity.dbWritable, doc, material.id, EntityType.MATERIAL);
						new ActionAddEntityDocument(material, doc, EntityType.MATERIAL).record(activity.dbWritable);
					}
				}
			}
		}
	}

	/**
	 * @param document
	 * @return true if the given document is not displayed in the documentListAdapter
	 */
	private boolean isDocumentMissing(DocumentDTO document){
		DocumentViewHandler documentHandler = (DocumentViewHandler)viewHandlersMap.get(MaterialDTOField.documents);

		// If there is no documents row, every document counts as missing.
		if(documentHandler != null) {
			DocumentsListAdapter.DocumentItem[] displayedDocument = documentHandler.getDocumentsAdapter().fetchDocumentItems();

			for(int i=0; i<displayedDocument.length; i++) {
				DocumentsListAdapter.DocumentItem documentItem = displayedDocument[i];

				if (document.id.equals(documentItem.id)) {
					return false;
				}
			}
		}

		return true;
	}
}
