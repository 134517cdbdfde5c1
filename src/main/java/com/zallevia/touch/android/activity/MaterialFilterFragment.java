/*
 * Edit form for the single stored material filter, built on the entity detail fragment base.
 * onCreateView loads the filter by id, or creates an empty one, then builds rows from view
 * handlers, fills them and wires listeners. Search results and barcode scans write a value into
 * the row whose attribute matches. Save copies every handler row back into the filter, stores it
 * and closes the activity with RESULT_OK; reset only replaces the filter in memory.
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
import com.zallevia.touch.android.dao.MaterialFilterDAO;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.MaterialFilter;
import com.zallevia.touch.dto.EntityType;

import java.text.ParseException;
import java.util.List;

public class MaterialFilterFragment extends AbstractEntityDetailFragment {
    /**
     * MaterialsListActivity opens the editor with this fixed id, so a single filter record is read
     * and written.
     */
    public static final String UNIQUE_MATERIAL_FILTER_ID = "1";
    MaterialFilter materialFilter;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not an AbstractEntityActivity makes this cast throw ClassCastException.
		this.activity = (AbstractEntityActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
    	entityId = getArguments().getString("extraEntityId");
    	viewHandlers = TouchApplication.getInstance().createViewHandlers(EntityType.MATERIAL_FILTER);
    	View view = inflater.inflate(R.layout.entity_detail_fragment, container, false);
    	
    	// The filter is read only while the field is still null, so if the view is built again on
    	// the same instance, the in-memory filter is reused.
    	if (materialFilter == null) {
        	MaterialFilter newMaterialFilter = MaterialFilterDAO.getMaterialFilterById(activity.dbReadable,entityId);
			// MATERIAL N EXISTE PAS EN BASE
			if (newMaterialFilter != null) {
				this.materialFilter = newMaterialFilter;
			} else {
				this.materialFilter = MaterialFilter.generateEmptyMaterialFilter();
			}
		}
        initViews(view);
		updateHeader();
		updateFooter();
    	updateViews(entityId);
		initListeners();
    	
    	return view;
    }
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// Every handler creates its view, but only displayed ones join detailTable. The update and
		// save loops walk detailTable, so they never reach hidden handlers.
		for (ViewHandler handler : viewHandlers) {
            View detailView = handler.createView(materialFilter, this);

            if(handler.displayed) {
            	detailTable.addView(detailView);
            }
	    }
		View blockSeparator = LayoutInflater.from(getActivity()).inflate(R.layout.block_separator, null);
		detailTable.addView(blockSeparator);
	} 
	
    @Override
    public void updateViews(String entityId) {
    	super.updateViews(entityId);
		// Each row's handler is found through its tag, and the instanceof check skips children
		// such as the separator that carry no handler.
		for(int i=0; i < detailTable.getChildCount(); i++) {
			View itemRowView = detailTable.getChildAt(i);
			
			Object tag = itemRowView.getTag();
			if(tag instanceof ViewHandler) {
				ViewHandler itemHandler = (ViewHandler)tag;
                itemHandler.updateViewFromEntity(materialFilter);
			}
		}
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: search result, REQUEST_CODE_LEFT_ACTION: barcode scan
		if (requestCode == 1) {	
			if (resultCode == Activity.RESULT_OK) {
				Bundle extra = data.getExtras();
				String code = extra.getString("searchResultCode");
				String attributeName = extra.getString("searchAttributeName");
				// The returned attribute name picks the row that receives the code.
				setEntityValue(code,attributeName);
			} 
		} else {
			if (requestCode == REQUEST_CODE_LEFT_ACTION){
				if (resultCode == Activity.RESULT_OK) {
					String value = data.getStringExtra("SCAN_RESULT");
					try {
					    // The scan is parsed with the barcode prefix from preferences, and a
					    // format error shows a toast. A null code, or no field waiting for a scan,
					    // changes nothing.
					    String code = TextUtils.parseCARLSourceQRCode(value,Prefs.barcodePrefix());
						if (code != null && scanSearchedField != null) {
							setEntityValue(code,scanSearchedField.name());
						}
					} catch (ParseException e) {
						Toast.makeText(getActivity(), Prefs.label(R.string.error_qrcode_format), Toast.LENGTH_SHORT).show();
					}
				} 
				// The pending scan field is cleared whatever the result, so the next scan starts
				// with no target.
				scanSearchedField = null;
			} 
		}
	}	
	
	private void setEntityValue(String code,String attributeName) {
		for(int i=0; i < detailTable.getChildCount(); i++) {
			View itemRow = detailTable.getChildAt(i);
			if(itemRow != null) {
				ViewHandler itemHolder = ((ViewHandler)itemRow.getTag());
				// Rows with a null tag are skipped, and any other tag is cast to ViewHandler.
				// Every handler whose attribute matches gets the value.
				if(itemHolder!=null && itemHolder.customDetail.attribute.equals(attributeName)) {
					itemHolder.setValue(code);
				}
			}
		}
	}
	
	@Override
	protected void updateActionButtons() {} 
	
	@Override
	protected void onThirdActionButton() {}
	
	@Override
	public void markAsRead() {}
	
	@Override
	public void updateFooter() {
		// The footer is always shown, with reset on the left button and save on the right.
		footer.setVisibility(View.VISIBLE);
		updateFooterButtons();
	}
	
	protected void updateFooterButtons() {
		leftActionBtn.setText(Prefs.label(R.string.reset));
		leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
		leftActionBtn.setCompoundDrawablePadding(0);
		
		rightActionBtn.setText(Prefs.label(R.string.save));
		rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);
		rightActionBtn.setCompoundDrawablePadding(0);
	}
	
	@Override
	protected List<Conflict> getConflictsById(String entityId) {		
		return null;
	}
	
	@Override
	public void updateHeader() {		
		getActivity().getActionBar().setTitle(Prefs.label(R.string.material_filter_title));
	}
	
	@Override
	protected void updateOriginStateIcon() {}
	@Override
	public int getOriginStateIconImageResource() {
		return -1;
	}
	@Override
	public int getOriginStateIconLevel() {
		return -1;
	}
	
	@Override
	protected void onRightActionButton() {
		// Every handler row is copied into the filter before it is stored. If the insert throws,
		// the error is logged and an unsaved message is shown, but the activity still finishes
		// with RESULT_OK.
		for(int i=0; i < detailTable.getChildCount(); i++) {
			View itemRow = detailTable.getChildAt(i);
			Object tag = itemRow.getTag();
			if(tag instanceof ViewHandler) {
				ViewHandler itemHolder = ((ViewHandler)tag);
                itemHolder.updateEntityFromView(materialFilter);
			}
		}
		try {
			MaterialFilterDAO.insertOrReplaceMaterialFilter(activity.dbWritable,materialFilter);
			PopupUtils.displaySimplePopup(getActivity(),Prefs.label(R.string.msg_material_filter_save));
		} catch (Exception excep) {
			Log.e("CARLTouch", "Un problème est survenue lors de l'enregistrement en base", excep);
			PopupUtils.displaySimplePopup(getActivity(),Prefs.label(R.string.msg_material_filter_unsave));
		}  
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	@Override
	protected void onLeftActionButton() {
		// Reset changes only the in-memory filter; the database keeps the old one until the next
		// save.
		materialFilter = MaterialFilter.generateEmptyMaterialFilter();
		updateViews(materialFilter.id);
	}

	@Override
	protected void onUpButtonPressed() {
		// Leaving by Up finishes without setting a result, so the list does not reload.
		getActivity().finish();
	}
	
	@Override
	public boolean isEntityEditable() {
		return true;
	}
	
	@Override
	public boolean isEditLayout() {
		return true;
	}
	@Override
	public boolean isEntityListEditable() {
	    return true;
	}
	@Override
	public void switchToEdit(int position) {} 
	
	@Override
	public void switchToSynthesis(int position) {}
}
