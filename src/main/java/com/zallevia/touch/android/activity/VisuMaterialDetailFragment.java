/*
 * Shows a material's details, read-only, in a fragment. onCreateView reads the fragment arguments,
 * builds the view handlers and loads the material from the database, or makes a new one with fresh
 * identifiers. initViews then adds one view per handler to detailTable. Each onResume runs
 * updateViews, which walks those child views to set their visibility and values, gather context
 * values and pass field editability up to the enclosing block. The options menu offers
 * geolocation, a map and task history. The sync listener is added in onResume and removed in
 * onPause.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.MaterialDTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;

public class VisuMaterialDetailFragment extends AbstractMaterialDetailFragment {
	
	@Override
	protected void initViews(View layout) {
		super.initViews(layout);
		// These two track whether the loop is inside a displayed synthesis block and which handler
		// owns that block.
		boolean directSynthesisBoolean = false;
		ViewHandler directSynthesisViewHandler = null;
		for (ViewHandler viewHandler : viewHandlers) {
			CustomDetail customDetail = viewHandler.customDetail;
			DTOField dtoField = customDetail.getField();
			// Pour les mobiles ne pas afficher description et code
			if (!isTablet(getActivity()) && (dtoField == MaterialDTOField.description || dtoField == MaterialDTOField.code) ) {
				continue;
			}
			// Hors synthese, les champs places sous un bloc de synthese affiche ne sont pas crees :
			// ils sont rattaches au bloc de synthese jusqu'au prochain bloc standard
			if (!isSynthesisScreen) {
				// Outside the synthesis screen, a displayed standard block ends the current
				// synthesis run and a displayed synthesis block starts one. Example: handlers
				// [synthesis S shown, field A, standard block B, field C] give views for S, B and
				// C, while A is mapped to S in viewHandlersInSynthesisMap.
				if (customDetail.isABlock() && !customDetail.isASynthesisBlock() && customDetail.isDisplayed(material)) {
					directSynthesisBoolean = false;
				} else if (customDetail.isABlock() && customDetail.isASynthesisBlock() && customDetail.isDisplayed(material)) {
					directSynthesisBoolean = true;
					directSynthesisViewHandler = viewHandler;
				} else if (directSynthesisBoolean) {
					// Any handler reaches this branch during a run, including a block that is not
					// displayed. It gets no view of its own.
					viewHandlersInSynthesisMap.put(dtoField, directSynthesisViewHandler);
					continue;
				}
			}
			// updateViews later reads each child's tag as a ViewHandler. Only children tagged that
			// way are refreshed.
			View view = viewHandler.createView(material, this);
			detailTable.addView(view);
		}
		// A closing separator goes after the last handler view. Its tag is not checked in
		// updateViews.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.block_separator, null);
		detailTable.addView(v);
	}
	
	@Override
	protected void updateFooterButtons() {}
	
	/*
	 * Construit la vue de detail du materiel
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The arguments bundle must be set before the view is created. A missing boolean or int
		// key reads as false or 0.
		Bundle extras = getArguments();
		isSynthesisScreen = extras.getBoolean("extraIsSynthesis");
		entityId = extras.getString("extraEntityId");
		entityType = EntityType.getEntityType(extras.getString("extraEntityType"));
		if (isSynthesisScreen) {
			blockOrder = extras.getInt("extraBlockOrder");
			// On the synthesis screen, handlers are built only for the block given by
			// extraBlockOrder.
			viewHandlers = TouchApplication.getInstance().createViewHandlers(blockOrder, false, EntityType.MATERIAL, null);
		} else {
			viewHandlers = TouchApplication.getInstance().createViewHandlers(EntityType.MATERIAL);
		}
		// Handlers with no field are left out of viewHandlersMap. If two handlers share a field,
		// the later one wins.
		for (ViewHandler viewHandler : viewHandlers) {
			if(viewHandler.customDetail.getField() != null) {
				viewHandlersMap.put(viewHandler.customDetail.getField(), viewHandler);
			}
		}
		View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);
		
		// The activity must already be attached, because its readable database is used here.
		Material existingMaterial = MaterialDAO.getCompleteMaterial(activity.dbReadable, entityId);
		if (existingMaterial != null) {
			material = existingMaterial;
		} else {
			// The new material is only held in memory here. Nothing in this method writes it to
			// the database.
			material = new Material();
			
			// materiel introuvable : creation avec de nouveaux identifiants
			material.idTouch = IDGeneration.getNextId();
			material.id = IDGeneration.getNextId();
			
		}
		// initialisation des vues et de l'utilisation d'un menu
		initViews(view);
		// setHasOptionsMenu lets onPrepareOptionsMenu and onOptionsItemSelected take part in the
		// menu.
		setHasOptionsMenu(true);
		return view;
	}
	
	@Override
	public void updateFooter() {
		// le footer n'est pas affiche
		footer.setVisibility(View.GONE);
	}
	
	@Override
	protected void onRightActionButton() {}
	
	@Override
	protected void onLeftActionButton() {}
	
	@Override
	protected void onThirdActionButton() {}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu can be prepared before onCreateView has set material. In that case only the
		// parent's items apply.
		if (material == null) {
			return;
		}
		
		boolean displayGps = isEntityEditable();
		menu.findItem(R.id.geolocate).setVisible(displayGps);
		
		// A zero or null coordinate counts as not located. So a material stored exactly at
		// latitude 0 gets no map item.
		boolean geolocated = material.latitude != null && material.latitude != 0 && material.longitude != null && material.longitude != 0;
		menu.findItem(R.id.show_map).setVisible(geolocated);
		menu.findItem(R.id.task_history).setVisible(true);
	}
	
	@Override
	public void updateViews(String id) {
		super.updateViews(id);
		if (material != null) {
			
			// Invalidating the menu makes onPrepareOptionsMenu recompute the geolocate and map
			// items for the reloaded material.
			activity.invalidateOptionsMenu();
			
			initListeners();
			
			// first marks the first displayed block, so its separator can be hidden. parentHandler
			// is the latest displayed block seen in view order.
			boolean first = true;
			ViewHandler parentHandler = null;
			for (int i = 0; i < detailTable.getChildCount(); ++i) {
				View child = detailTable.getChildAt(i);
				Object tag = child.getTag();
				if (tag instanceof ViewHandler) {
					ViewHandler viewHandler = (ViewHandler) tag;
					if (!viewHandler.displayed) {
						child.setVisibility(View.GONE);
					} else {
						child.setVisibility(View.VISIBLE);
						viewHandler.updateViewFromEntity(material);
						
						// memorisation des valeurs de contexte
						String value = viewHandler.getContextValue(material);
						if (value != null) {
							// The map is created lazily and keyed by the detail attribute. A later
							// handler with the same attribute overwrites the earlier value.
							if (contextMap == null) {
								contextMap = new HashMap<String, String>();
							}
							contextMap.put(viewHandler.customDetail.attribute, value);
						}
						if (viewHandler.customDetail.isABlock()) {
							parentHandler = viewHandler;
							if (first) {
								first = false;
								// on cache le premier separateur de bloc
								View separator = child.findViewById(R.id.img_block_separator);
								separator.setVisibility(View.GONE);
							}
						}
						// A displayed editable field makes its nearest preceding displayed block
						// editable too, and the block is then redrawn. Fields placed before any
						// block have no parent to update.
						if (viewHandler.editable && parentHandler != null) {
							// le bloc parent devient editable si un de ses champs l'est
							parentHandler.editable = true;
							parentHandler.updateViewFromEntity(material);
						}
					}
					
				}
			}
			// Rafraichissement des boutons d'action
			updateActionButtons();
			// MAJ icone conflits
			updateConflicts();
			// MAJ icone d'etat d'origine
			updateOriginStateIcon();
			// noActionOnEntity is taken from hasConflicts only after the conflict icon has been
			// refreshed.
			hideFirstBlockSeparator();
			// MAJ du flag noActionOnEntity
			noActionOnEntity = hasConflicts();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Suppression de l'ecouteur d'evenement
		SyncService.removeListener(listener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Views are refreshed before the listener is registered. The listener stays registered
		// only until the matching removal in onPause.
		updateViews(entityId);
		initListeners();
		// Ajout de l'ecouteur d'evenement
		SyncService.addListener(listener);
	}
	
	@Override
	public boolean isEntityEditable() {
		// This dereferences material without a null check. onPrepareOptionsMenu calls it only
		// after its own null guard.
		return !material.readOnly;
	}
	
	@Override
	public boolean isEntityListEditable() {
		return !material.readOnly;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.geolocate) {
			// The material is reloaded by id from the writable database, so takeLocation works on
			// the stored record rather than on the displayed instance.
			Material mat = MaterialDAO.getMaterial(activity.dbWritable, material.id);
			EntityDetailController.takeLocation(activity, mat, activity.dbWritable);
			handled = true;
		} else if (item.getItemId() == R.id.show_map) {
			// The geo URI centres on 0,0 and queries the material's coordinates. Without an app to
			// handle it, the user sees a message instead.
			Uri uri = Uri.parse("geo:0,0?q=" + material.latitude + "," + material.longitude);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (Intents.isIntentAvailable(activity, intent)) {
				startActivity(intent);
			} else {
				NotificationUtils.displayUserMessage(activity, Prefs.label(R.string.error_no_map_app));
			}
			handled = true;
		} else if (item.getItemId() == R.id.task_history) {
			// statut de connexion 2 : recherche en ligne
			if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {
				HashMap<String, String> searchContext = new HashMap<String, String>();
				searchContext.put(MaterialDTOField.code.name(), material.code);
				searchContext.put(MaterialDTOField.typeName.name(), material.typeName);
				
				Intent myIntent = new Intent(activity, SearchResultListActivity.class);
				myIntent.putExtra("searchType", SearchType.HISTO_TASK.value);
				myIntent.putExtra("searchKeyword", "");
				myIntent.putExtra("searchContext", searchContext);
				myIntent.putExtra("searchAttributeName", (String) null);
				myIntent.putExtra("manualCodeInput", false);
				startActivityForResult(myIntent, 1);
			} else {
				Intent i = new Intent(activity, HistoTaskEquipmentActivity.class).putExtra("eqptCode", material.code)
						.putExtra("eqptType", material.typeName).putExtra("states", "completed");
				startActivity(i);
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void markAsRead() {
	}
	
	@Override
	public boolean isEditLayout() {
		return false;
	}
	
	@Override
	protected void sendActionAddEntityDocument(Document doc) {
		// Attaching a document is recorded as an action in the writable database, not applied to
		// the material directly.
		new ActionAddEntityDocument(material, doc, entityType).record(activity.dbWritable);
	}
	
}
