/*
 * Edits a prepared inventory in a detail screen. onCreateView reads the entity id and options from
 * the fragment arguments, loads the inventory or builds a new one with a generated id, picks view
 * handlers, and renders one row per displayed handler into detailTable. The right footer button
 * validates each row, copies editable values back into the inventory, writes it with its created
 * documents and records a create action; if the write fails it purges unsaved documents. The left
 * and up buttons ask for confirmation, and once it is given onPositiveButtonClicked restores
 * documents removed from the list and purges unsaved ones before leaving. Each row carries its
 * ViewHandler as its view tag, which validation, saving, refreshing and search results all rely
 * on, while viewHandlersMap gives field-keyed access to the documents handler.
 */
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
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.detail.DocumentViewHandler;
import com.zallevia.touch.android.detail.ExternalEntityViewHandler;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.DocumentsListAdapter;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.domain.action.CreateAction;
import com.zallevia.touch.dto.DocumentDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.PreparedInventoryDTOField;

import java.text.ParseException;
import java.util.HashMap;

public class EditPreparedInventoryDetailFragment extends AbstractPreparedInventoryDetailFragment {

	/**
	 * Read from the arguments and passed, together with blockOrder, to createViewHandlers when an
	 * existing inventory is edited.
	 */
	public boolean singleElement;
	public boolean editLayout = true;

	/**
	 * fragment lifecycle
	 **/
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// get transmitted data
		final Bundle extras = this.getArguments();
		// Arguments must be set before the view is created, since getArguments is dereferenced
		// without a null check.
		this.entityId = extras.getString("extraEntityId");
		this.entityType = EntityType.getEntityType(extras.getString("extraEntityType"));
		this.create = extras.getBoolean("extraEntityCreate");
		this.blockOrder = extras.getInt("extraBlockOrder");
		this.singleElement = extras.getBoolean("extraSingleElement");
		this.contextMap = (HashMap<String, String>) extras.getSerializable("extraContextMap");
		
		// get values
		final PreparedInventory newPreparedInventory = PreparedInventoryDAO.getCompletePreparedInventory(activity.dbReadable, this.entityId);

		// When nothing is stored for the id, a new inventory is created and entityId is replaced
		// with its generated id, so updateViews and tab selection later use the new id.
		if (newPreparedInventory != null) {
			this.preparedInventory = newPreparedInventory;
		} else {
			this.preparedInventory = new PreparedInventory();
			this.preparedInventory.id = IDGeneration.getNextId();
			this.entityId = this.preparedInventory.id;			
		}
		
		// A creation screen gets the full handler set for the entity type, while an edit screen
		// gets only the handlers of the chosen block, optionally a single element.
		if (create) {
			this.viewHandlers = TouchApplication.getInstance().createViewHandlers(EntityType.PREPAREDINVENTORY);
		} else {
			this.viewHandlers = TouchApplication.getInstance().createViewHandlers(this.blockOrder, this.singleElement, EntityType.PREPAREDINVENTORY, null);	
		}
		
		// build view handlers map
		for (final ViewHandler viewHandler : viewHandlers) {
			// Handlers without a field are left out of the map; isDocumentMissing and
			// onActivityResult look up the documents handler here.
			if (viewHandler.customDetail.getField() != null) {
				viewHandlersMap.put(viewHandler.customDetail.getField(), viewHandler);
			}
		}

		// construct view
		final View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);

		// Order matters: initViews adds rows tagged with handlers, updateViews fills them from the
		// entity, and only then are listeners attached.
		initViews(view);
		updateViews(this.entityId);
		initListeners();

		// Indicate that this fragment would like to influence the set of actions in the ActionBar.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void updateFooter() {
		this.footer.setVisibility(View.VISIBLE);
		updateFooterButtons();
	}

	@Override
	protected void updateFooterButtons() {
		// Edit mode shows cancel on the left and save on the right, whatever the entity state.
		this.leftActionBtn.setText(Prefs.label(R.string.cancel));
		this.leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
		this.leftActionBtn.setCompoundDrawablePadding(0);

		this.rightActionBtn.setText(Prefs.label(R.string.save));
		this.rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);
		this.rightActionBtn.setCompoundDrawablePadding(0);
	}

	@Override
	protected void onRightActionButton() {
		// Validation runs before any write; the first row error is shown in a popup and nothing is
		// saved.
		final String errorMessage = validateForm();
		if (errorMessage == null) {
			// A failed save has already shown its own popup and purged, so the screen stays open.
			if (!savePreparedInventory()) {
				return;
			}
			// On tablets the list counts and cache are refreshed and the saved element is
			// reselected, instead of closing the activity.
			if (isTablet(activity)) {
				final TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectElement(this.entityId, false);
				refreshTabs(tabBehavior);
			} else {
				activity.finish();
			}
		} else {
			PopupUtils.displaySimplePopup(getActivity(), errorMessage);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onLeftActionButton() {
		// REQUEST_CODE_LEFT_ACTION comes back through onPositiveButtonClicked, which treats it as the
		// discard confirmation.
		CarlTouchSimpleDialogFragment.createBuilder(this.activity, getActivity().getFragmentManager())
			.setTargetFragment(this, REQUEST_CODE_LEFT_ACTION)
			.setMessage(Prefs.label(R.string.msg_entity_confirm_back))
			.setPositiveButtonText(Prefs.label(R.string.ok))
			.setNegativeButtonText(Prefs.label(R.string.cancel))
			.show();
	}

	@Override
	protected void onThirdActionButton() {
	}

	/**
	 * Re-inserts each document attached to the inventory that no longer appears in the documents
	 * list, and records an add-document action for it, so removals made during the cancelled edit
	 * are undone. Documents not found in the database are skipped.
	 */
	private void resendDeletedDocumentOnCancel() {
		if ((this.preparedInventory.documents != null)) {
			for (final DocumentDTO document : this.preparedInventory.documents) {
				if (isDocumentMissing(document)) {
					final Document doc = DocumentDAO.getDocument(this.activity.dbReadable, document.id);
					if (doc != null) {
						DocumentDAO.insertOrReplaceDocument(this.activity.dbWritable, doc, this.preparedInventory.id, EntityType.PREPAREDINVENTORY);
						(new ActionAddEntityDocument(this.preparedInventory, doc, EntityType.PREPAREDINVENTORY)).record(this.activity.dbWritable);
					}
				}
			}
		}
	}

	/**
	 * A document counts as missing when no displayed item has its id. Without a documents handler
	 * every document counts as missing; for example, with two attached documents and no handler,
	 * both are re-inserted.
	 */
	private boolean isDocumentMissing(DocumentDTO document) {
		final DocumentViewHandler documentHandler = (DocumentViewHandler) viewHandlersMap.get(PreparedInventoryDTOField.documents);
		if (documentHandler != null) {
			final DocumentsListAdapter.DocumentItem[] displayedDocument = documentHandler.getDocumentsAdapter().fetchDocumentItems();
			for (int i = 0; i < displayedDocument.length; i++) {
				final DocumentsListAdapter.DocumentItem documentItem = displayedDocument[i];
				if (document.id.equals(documentItem.id)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Saves the inventory's current document list, then deletes documents flagged for deletion and
	 * then those with no owner, in that order.
	 */
	private void purgeUnsavedElements() {
		PreparedInventoryDAO.saveOrUpdateDocumentList(this.activity.dbWritable, this.preparedInventory, getActivity());
		DocumentDAO.deleteDocumentToDelete(this.activity.dbWritable);
		DocumentDAO.deleteOrphanDocuments(this.activity.dbWritable);
	}

	private boolean savePreparedInventory() {
		// Only rows tagged with a ViewHandler are read; external entity rows and non-editable rows
		// leave the inventory untouched.
		for (int i = 0; i < this.detailTable.getChildCount(); i++) {
			final View itemRow = this.detailTable.getChildAt(i);
			final Object tag = itemRow.getTag();

			if (tag instanceof ViewHandler) {
				final ViewHandler itemHolder = (ViewHandler) tag;
				// external entities are not updated from the view
				if (!(itemHolder instanceof ExternalEntityViewHandler)) {
					if (itemHolder.editable) {
						itemHolder.updateEntityFromView(this.preparedInventory);
					}
				}
			}
		}

		try {
			// The inventory is written first, then its documents list is replaced by the saved
			// created documents before the create action is recorded, so the action carries the
			// final list.
			PreparedInventoryDAO.insertOrReplacePreparedInventory(this.activity.dbWritable, this.preparedInventory);
			// The documents added during this edit are kept and sent, as the other entities' edits do.
			this.preparedInventory.documents = DocumentDAO.saveDocumentsCreated(this.activity.dbWritable, this.preparedInventory, EntityType.PREPAREDINVENTORY);
			(new CreateAction(this.preparedInventory, EntityType.PREPAREDINVENTORY)).record(this.activity.dbWritable);
			PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.stock_preparedinventory_item_save));
			return true;
		} catch (final Exception excep) {
			Log.e("CARLTouch", "Un probléme est survenue lors de l'enregistrement en base", excep);
			purgeUnsavedElements();

			PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.stock_preparedinventory_item_unsave));
			return false;
		}
	}

	/**
	 * Returns the first non-null validateView message in row order, or null when every handler row
	 * passes; rows without a handler tag are ignored.
	 */
	private String validateForm() {
		String errorMessage = null;

		for (int i = 0; i < this.detailTable.getChildCount(); i++) {
			final View itemRow = this.detailTable.getChildAt(i);
			final Object tag = itemRow.getTag();
			if (tag instanceof ViewHandler) {
				final ViewHandler itemHolder = (ViewHandler) tag;
				errorMessage = itemHolder.validateView();
				if (errorMessage != null) {
					break;
				}
			}
		}

		return errorMessage;
	}

	/**
	 * initialisation des vues
	 **/
	@Override
	protected void initViews(final View view) {
		super.initViews(view);
		for (int i = 0; i < this.viewHandlers.size(); i++) {
			final ViewHandler handler = this.viewHandlers.get(i);
			// After the loop actionTypeDetail holds the customDetail of the last handler.
			this.actionTypeDetail = handler.customDetail;
			
			// Every handler builds its view, but only displayed ones are added to the table, so
			// hidden handlers are never refreshed, validated or saved by the row loops.
			final View detailView = handler.createView(this.preparedInventory, this);
			
			if (handler.displayed){
				this.detailTable.addView(detailView);
			}
		}
		
		// A separator closes the last block; hideFirstBlockSeparator in updateViews deals with the
		// leading one.
		final View blockSeparator = LayoutInflater.from(getActivity()).inflate(R.layout.block_separator, null);
		this.detailTable.addView(blockSeparator);
	}

	/**
	 * mise à jour des vues
	 **/
	@Override
	public void updateViews(String preparedInventoryId) {

		// Skips the refresh once the activity is finishing, for example after a save on a phone.
		if (getActivity().isFinishing()) {
			return;
		}
		super.updateViews(preparedInventoryId);

		// update widgets with content from the entity
		for (int i = 0; i < this.detailTable.getChildCount(); i++) {
			final View itemRowView = this.detailTable.getChildAt(i);
			final Object tag = itemRowView.getTag();
			if (tag instanceof ViewHandler) {
				final ViewHandler itemHandler = (ViewHandler) tag;
				itemHandler.updateViewFromEntity(this.preparedInventory);
				// Each non-null context value is stored under the handler's attribute, and
				// contextMap is created on demand when the arguments carried none.
				final String ctxValue = itemHandler.getContextValue(this.preparedInventory);
				if (ctxValue != null) {
					if (contextMap == null) {
						contextMap = new HashMap<String, String>();
					}
					contextMap.put(itemHandler.customDetail.attribute, ctxValue);
				}
			}
		}
		// Focus goes to the first handler that accepts it; the remaining handlers are not asked.
		for (final ViewHandler handler : this.viewHandlers) {
			if (handler.requestFocus()) {
				break;
			}
		}
		updateConflicts();
		updateOriginStateIcon();
		hideFirstBlockSeparator();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 1 carries a search result: the chosen code is written into the row whose
		// attribute matches searchAttributeName.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				final Bundle extra = data.getExtras();
				final String attributeName = extra.getString("searchAttributeName");
				final String code = extra.getString("searchResultCode");
				setEntityValue(code, attributeName);
			} 
		} else if (requestCode == REQUEST_CODE_LEFT_ACTION) {
			if (resultCode == Activity.RESULT_OK) {
				// Scanner a été appelé depuis un champ
				final String resultValue = data.getStringExtra("SCAN_RESULT");
				try {
					// The scanned text is parsed with the configured barcode prefix; a parse
					// failure shows a toast and leaves the field unchanged.
					final String code = TextUtils.parseCARLSourceQRCode(resultValue, Prefs.barcodePrefix());
					if (code != null && this.scanSearchedField != null) {
						setEntityValue(code, this.scanSearchedField.name());
					}
				} catch (final ParseException excep) {
					Toast.makeText(getActivity(), Prefs.label(R.string.error_qrcode_format), Toast.LENGTH_SHORT).show();
				}
			}
			// Cleared whatever the result code, so a later scan needs its field set again.
			this.scanSearchedField = null;
		} else if (requestCode == EntityDetailController.RESULT_ADD_DOC && this.viewHandlersMap != null && this.viewHandlersMap.get(PreparedInventoryDTOField.documents) != null) {
			// After a document is added, only the documents row is redrawn from the inventory, and
			// only when that handler exists.
			this.viewHandlersMap.get(PreparedInventoryDTOField.documents).updateViewFromEntity(this.preparedInventory);
		}
	}

	/**
	 * Sets the value on every row whose handler attribute equals attributeName and mirrors it into
	 * contextMap; rows with a null tag are skipped.
	 */
	private void setEntityValue(String code, String attributeName) {
		for (int i = 0; i < this.detailTable.getChildCount(); i++) {
			final View itemRow = this.detailTable.getChildAt(i);
			if (itemRow != null) {
				final ViewHandler itemHolder = (ViewHandler) itemRow.getTag();
				if (itemHolder != null) {
					if (itemHolder.customDetail.attribute.equals(attributeName)) {
						itemHolder.setValue(code);
						if (contextMap == null) {
							contextMap = new HashMap<String, String>();
						}
						contextMap.put(attributeName, code);
					}
				}
			}
		}
	}

	@Override
	public boolean isEntityEditable() {
		// The entity itself reports as not editable while its lists report as editable, and the
		// layout always reports as the edit one.
		return false;
	}

	@Override
	public boolean isEntityListEditable() {
		return true;
	}

	@Override
	public void markAsRead() {
	}

	@Override
	public boolean isEditLayout() {
		return true;
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// REQUEST_CODE_LEFT_ACTION and REQUEST_CODE_UP_BUTTON_PRESSED are both treated as a
		// confirmed discard.
		if (requestCode == REQUEST_CODE_LEFT_ACTION || requestCode == REQUEST_CODE_UP_BUTTON_PRESSED) {
			// Documents are restored only when a documents row is on screen; purging runs either
			// way.
			boolean isEcranDocuments = false;
			for (int i = 0; i < this.detailTable.getChildCount(); i++) {
				final View itemRow = this.detailTable.getChildAt(i);
				final Object tag = itemRow.getTag();
				if (tag instanceof ViewHandler) {
					final ViewHandler itemHolder = (ViewHandler) tag;
					if(PreparedInventoryDTOField.documents==itemHolder.customDetail.getField()){
						isEcranDocuments = true;
					}
				}
			}
			if(isEcranDocuments){
				resendDeletedDocumentOnCancel();	
			}
			purgeUnsavedElements();
			if (isTablet(this.activity)) {
				// On tablets the list view is refreshed and the element reselected; on phones the
				// activity is closed.
				final TabBehavior tabBehavior = TabBehavior.create().refreshListView().selectElement(this.entityId, false);
				refreshTabs(tabBehavior);
			} else {
				activity.finish();
			}
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	
}
