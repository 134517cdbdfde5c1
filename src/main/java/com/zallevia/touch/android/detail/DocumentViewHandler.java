/*
 * Lists the documents attached to an entity as rows, and offers a menu of ways to attach a new one
 * through the add button. createView builds the base list view from ListViewHandler and creates
 * the DocumentsListAdapter. updateViewFromEntity points that adapter at the entity, wires the add
 * button's menu and rebuilds the rows from the adapter's items. Each menu choice hands the work to
 * EntityDetailController or to a file explorer dialog attached to the fragment.
 */
package com.zallevia.touch.android.detail;

import android.content.Context;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.controller.EntityDetailController;
import com.zallevia.touch.android.utils.FileExplorerDialogFragment;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.adapter.DocumentsListAdapter;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.dto.CARLDTO;

import java.util.ArrayList;
import java.util.List;

public class DocumentViewHandler extends ListViewHandler{
	/**
	 * Menu entries, built once on the first update and reused afterwards; their insertion order is
	 * the order shown.
	 */
	private List<ListDialogFragment.LabelRef> documentLabels = new ArrayList<ListDialogFragment.LabelRef>();
	private DocumentsListAdapter documentsAdapter;
	
	public DocumentViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public View createView(final CARLDTO entity) {
		View view = super.createView(entity);
		
		// A new adapter is made on each createView; getDocumentsAdapter returns null before
		// createView has run.
		documentsAdapter = new DocumentsListAdapter(entity, activity, editLayout, this, customDetail.entityType);
		addButton.setText(Prefs.label(R.string.add_document));
		return view;
	}
	
	@Override
	public void updateViewFromEntity(final CARLDTO entity) {
		super.updateViewFromEntity(entity);
		
		// The adapter must see the new entity before fetchDocumentItems below builds the rows from
		// it.
		getDocumentsAdapter().updateEntity(entity);
		
		List<String> documentUsed = new ArrayList<String>();
		// Without an add button nothing else happens, including the row rebuild, which sits inside
		// this block.
		if(addButton != null){
			
			// The empty check keeps repeated updates from appending the six entries again.
			if(documentLabels.isEmpty()){
				Context ctx = fragment.getActivity();
				documentLabels.add(new ListDialogFragment.LabelRef(ctx,R.string.label_browse_document));
				documentLabels.add(new ListDialogFragment.LabelRef(ctx,R.string.label_audio_document));
				documentLabels.add(new ListDialogFragment.LabelRef(ctx,R.string.label_picture_document));
				documentLabels.add(new ListDialogFragment.LabelRef(ctx,R.string.label_gallery_document));
				documentLabels.add(new ListDialogFragment.LabelRef(ctx,R.string.label_text_document));
				documentLabels.add(new ListDialogFragment.LabelRef(ctx,R.string.label_video_document));
			}
			
			((View)addButton.getParent()).setFocusable(true);
			// The listener is replaced on every update and captures the entity passed to this
			// call.
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtils.displayPopupWithList(fragment.getFragmentManager(), documentLabels, new IListDialogListener() {
						
						@Override
						public void onListItemSelected(View v, String value, int position, int reference, String id) {
							// The reference is compared with the string resource ids used to build
							// the LabelRef entries, so each case matches one menu entry.
							switch (reference) {
							case R.string.label_audio_document:
								EntityDetailController.takeAudio(DocumentViewHandler.this,  activity, entity, DataBaseHelper.getReadableDatabase(activity), editLayout, customDetail.entityType);
								break;
								
							case R.string.label_browse_document:
								// The explorer is created with the fragment as its target; picking
								// a file is not handled here.
								FileExplorerDialogFragment fr = FileExplorerDialogFragment.create(null, fragment);
								fr.show(fragment.getFragmentManager(), FileExplorerDialogFragment.TAG);
								break;
							case R.string.label_gallery_document:
								EntityDetailController.callGalleryIntent(fragment, entity, editLayout, customDetail.entityType);
								break;
								
							case R.string.label_picture_document:
								EntityDetailController.callPictureIntent(fragment, entity, editLayout, customDetail.entityType);
								break;
								
							case R.string.label_text_document:
								EntityDetailController.callNoteIntent(fragment, entity, editLayout, customDetail.entityType);
								break;
								
							case R.string.label_video_document:
								EntityDetailController.callVideoIntent(fragment, entity, editLayout, customDetail.entityType);
								break;
								

							// Any other reference is ignored.
							default:
								
								break;
							}
							
						}
					});
				}
			});
		
			if(attributeView != null){
				// Clearing the rows first keeps repeated updates from stacking duplicate document
				// views.
				attributeView.removeAllViews();
				DocumentsListAdapter.DocumentItem[] items = getDocumentsAdapter().fetchDocumentItems();
				for(DocumentsListAdapter.DocumentItem item : items){
					
					attributeView.addView(getDocumentsAdapter().createDocumentView(item));
				}
			}
		}
	}

	@Override
	public boolean requestFocus() {
		return attributeView != null ? attributeView.requestFocus() : false;
	}

	public DocumentsListAdapter getDocumentsAdapter() {
		return documentsAdapter;
	}
}
