/*
 * Drives the quantity step of a stock-entry wizard: it shows the current stock and task
 * quantities, lets the user pick a lot number or a material code, sets a peremption date, and
 * hands the result to the wizard through onFragmentAction. The lot, material code and peremption
 * date live in fields that are seeded in onAttach, changed by the lot text watcher, the material
 * search result and the date picker, and finally read by buildStockInfo. Quantity widgets are
 * built in fillViewOnCreate, while the lot, material and date widgets are built in onViewCreated
 * and rebuilt once more by onResume while the dirty flag is set.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.StockMovementDAO;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.android.utils.CDatePickerDialog;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.domain.StockMovement;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.SearchType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class StockEntryQuantityFragment extends AbstractStockQuantityFragment {

	/**
	 * Field name sent with the material search and compared in onActivityResult, so only results
	 * from this fragment's own material search are handled there.
	 */
	private static final String SEARCH_FIELD = FieldType.MATERIAL.name();
	
    /**
     * Quantities from the owning StockEntryActivity, copied in onAttach. They are shown only when
     * a task code is present, and the returned quantity also sets the lower bound in validate.
     */
    private Double initialReturnedQuantity;
    private Double initialConsumptionQuantity;

    private Button peremptionDateEdit;

    private EditText lotCodeEdit;

    private Button materialCodeBtn;
    private AbstractEntityDetailFragment.SearchClickListener materialListener;
    
    /**
     * Starting values for the lot, material and date widgets, taken from the inherited batch when
     * there is one and from the activity otherwise. They also track later user changes.
     */
    private String batchNum;
    private String batchMaterialCode;
    private Long peremptionDate;
    
    /**
     * Set in init and in every onAttach and cleared by onResume, so the lot, material and date
     * parts are rebuilt once per attach after the view exists.
     */
    private boolean dirty;
    
	@Override
	protected void init() {
		this.stockLayout = R.layout.stock_entry_quantity;
		this.movementTypeCategory = MovementTypeCategory.ENTRY;
		this.dirty = true;
	}
        
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
        initialReturnedQuantity = ((StockEntryActivity)wizard).getInitialReturnedQuantity();
        initialConsumptionQuantity = ((StockEntryActivity)wizard).getInitialConsumptionQuantity();
        
        // An existing batch takes priority; without one, values saved earlier on the activity are
        // restored, so a reattached fragment shows what was last entered.
        batchNum = batch == null? ((StockEntryActivity)wizard).getBatchNum() : batch.batchNum;
        peremptionDate = batch == null? ((StockEntryActivity) wizard).getPeremptionDate() : batch.peremption;
        batchMaterialCode = batch == null? ((StockEntryActivity) wizard).getBatchMaterialCode() : batch.materialCode;
    
        this.dirty = true;
	}

    @Override
    protected View getFocusedView() {
       return movement_quantity;
    }
	
	@Override
	protected void fillViewOnCreate(View rootView) {
		super.fillViewOnCreate(rootView);
		fillQtyPart(rootView);
		fillMouvementTypePart(rootView);
		fillCommentViewPart(rootView);
		fillActorPart(rootView);
	}

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        this.fillLotMaterialPart(rootView);
        this.fillPeremptionDatePart(rootView);
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs onViewCreated again with no saved state so the widgets pick up fields changed in
		// onAttach, then clears the flag so later resumes leave user edits alone.
		if (this.dirty) {
			this.onViewCreated(this.getView(), null);
			this.dirty = false;
		}
	}

    @Override
    protected void fillTextForm(View rootView) {
    	((TextView) rootView.findViewById(R.id.stock_entry_lot_label)).setText(Prefs.label(R.string.stock_entry_label_batch));
    	((TextView) rootView.findViewById(R.id.stock_entry_material_label)).setText(Prefs.label(R.string.stock_entry_label_material));
    	((TextView) rootView.findViewById(R.id.stock_entry_peremption_date_label)).setText(Prefs.label(R.string.stock_entry_label_peremption_date));
    	((TextView) rootView.findViewById(R.id.qty_stock_label)).setText(Prefs.label(R.string.stock_entry_label_stock_quantity));
    	((TextView) rootView.findViewById(R.id.qty_consumed_label)).setText(Prefs.label(R.string.stock_entry_label_consumed_quantity));
    	((TextView) rootView.findViewById(R.id.qty_prev_return_label)).setText(Prefs.label(R.string.stock_entry_label_already_returned_quantity));
    	((TextView) rootView.findViewById(R.id.qty_return_label)).setText(Prefs.label(R.string.stock_entry_label_returned_quantity));
    	((TextView) rootView.findViewById(R.id.qty_location_left_label)).setText(Prefs.label(R.string.stock_entry_label_quantity_left));
    	((TextView) rootView.findViewById(R.id.entry_type_label)).setText(Prefs.label(R.string.stock_entry_label_entry_type));
    	((TextView) rootView.findViewById(R.id.actor_label)).setText(Prefs.label(R.string.stock_entry_label_actor));
    	((TextView) rootView.findViewById(R.id.entity_item_label_edit)).setText(Prefs.label(R.string.stock_entry_comment));
    }
    
	@Override
	protected void fillLotMaterialPart(View rootView) {
		// Both lines start hidden and at most one is shown again: the lot line when the item is
		// batch-managed, otherwise the material line when it is registered. Batch takes priority
		// when both flags are true.
		View lotLine = rootView.findViewById(R.id.stock_entry_lot_line);
        lotLine.setVisibility(View.GONE);
        this.lotCodeEdit = (EditText) rootView.findViewById(R.id.stock_entry_lot_code_edit);
                
        View materialLine = rootView.findViewById(R.id.stock_entry_material_line);
        materialLine.setVisibility(View.GONE);
        this.materialCodeBtn = (Button) rootView.findViewById(R.id.stock_entry_material_btn);

        if (item.batch) {        	
        	lotLine.setVisibility(View.VISIBLE);
        	lotCodeEdit.setText(this.batchNum);
        	lotCodeEdit.setVisibility(View.VISIBLE);
        	materialCodeBtn.setVisibility(View.GONE);
        	
        	lotCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text is ignored, so clearing the lot field keeps the last peremption
                    // date. A known lot copies its date and locks the date button; an unknown lot
                    // clears the date and lets the user pick one.
                    if (s != null && s.length() > 0) {
                        Batch batch = BatchDAO.getBatchByLotNum(db, s.toString());
                        if (batch != null) {
                            setPeremptionDate(batch.peremption);
                            peremptionDateEdit.setText(batch.peremption != null ? DateUtils.simpleDateFormat.format(batch.peremption) : null);
                            peremptionDateEdit.setClickable(false);
                        } else {
                            setPeremptionDate(null);
                            peremptionDateEdit.setText(null);
                            peremptionDateEdit.setClickable(true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else if (item.registered) {
        	
        	materialLine.setVisibility(View.VISIBLE);
            lotCodeEdit.setVisibility(View.GONE);
            materialCodeBtn.setVisibility(View.VISIBLE);
            
            // Prefs.materialMenuAccess chooses whether the material search runs on the LOCAL
            // source or on the other server type.
            SearchResultListFragment.SearchServerType type = Prefs.materialMenuAccess() 
            		? SearchResultListFragment.SearchServerType.LOCAL
            		: SearchResultListFragment.SearchServerType.CARLSOURCE;
            // The item code goes into the search context under the ITEM key so the material search
            // is tied to the current item.
            HashMap<String, String> contextMap = new HashMap<String, String>();
    		contextMap.put(StockHeaderSearchContext.ITEM.value, item.code);
    		materialListener = new AbstractEntityDetailFragment.SearchClickListener(SearchType.MATERIALNOTINSTOCK, SEARCH_FIELD, false, "", contextMap, null, this, type,
    				Prefs.label(R.string.stock_from_material), true, false);
            materialCodeBtn.setOnClickListener(materialListener);
            // Shows the stored material code on the button and makes it the search keyword. This
            // has to run after materialListener is created, because updateMaterialButton
            // dereferences it.
            updateMaterialButton(rootView);
        }

       	// Both labels are marked even when their line is hidden. setTextMandatory adds the star
       	// only once, so rebuilding the view through onResume does not stack stars.
       	setTextMandatory((TextView) rootView.findViewById(R.id.stock_entry_lot_label));
    	setTextMandatory((TextView) rootView.findViewById(R.id.stock_entry_material_label));
    }

    /**
     * Only called once materialListener exists, that is, on the registered-item path or after a
     * material search result.
     */
    private void updateMaterialButton(View rootView) {
        materialListener.setSearchKeyword(batchMaterialCode);
        Button materialBtn = (Button) rootView.findViewById(R.id.stock_entry_material_btn);
        materialBtn.setText(batchMaterialCode);            		
    }
    
    @Override
    protected void fillPeremptionDatePart(View rootView) {
       View peremptionDateLine = rootView.findViewById(R.id.stock_entry_peremption_date_line);
       this.peremptionDateEdit = (Button) rootView.findViewById(R.id.stock_entry_peremption_date_edit);
       // Items that are neither batch-managed nor registered have no peremption date, so the line
       // is hidden and cannot be tapped.
       if (!item.batch && !item.registered) {
           peremptionDateLine.setVisibility(View.GONE);
           peremptionDateEdit.setVisibility(View.GONE);
           peremptionDateEdit.setClickable(false);
       } else {
           if (item.batch) {
               // The inherited batch's own date takes priority over the stored field value. Either
               // value can be null, which leaves the button text empty.
               Long peremption = batch == null ? peremptionDate : batch.peremption;
               setPeremptionDate(peremption);
               peremptionDateEdit.setText(peremption != null ? DateUtils.simpleDateFormat.format(peremption) : null);
           }
           // When the chosen material already has a batch, its date replaces any date set above.
           // No match leaves the current date as it is.
           if (item.registered && batchMaterialCode != null && !batchMaterialCode.isEmpty()) {
               Batch batchMaterial = BatchDAO.getBatchByMaterialCode(DataBaseHelper.getReadableDatabase(getActivity()), batchMaterialCode);
               if (batchMaterial != null) {
                   setPeremptionDate(batchMaterial.peremption);
                   peremptionDateEdit.setText(batchMaterial.peremption != null ? DateUtils.simpleDateFormat.format(batchMaterial.peremption) : null);
               }
           }
           peremptionDateEdit.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   CDatePickerDialog.OnDateSetListener onDateSetListener = new CDatePickerDialog.OnDateSetListener() {
                       @Override
                       public void onDateSet(int year, int month, int dayOfMonth) {
                           Calendar calendar = Calendar.getInstance();
                           // The month comes from the picker and is passed to Calendar unchanged.
                           // The button text and the stored date are both updated here.
                           calendar.set(year, month, dayOfMonth);
                           setPeremptionDate(calendar.getTimeInMillis());
                           peremptionDateEdit.setText(DateUtils.simpleDateFormat.format(calendar.getTimeInMillis()));
                       }
                   };
                   CDatePickerDialog.OnDateResetListener onDateResetListener = new CDatePickerDialog.OnDateResetListener() {
                       @Override
                       public void onDateReset() {
                               setPeremptionDate(null);
                               peremptionDateEdit.setText("");
                       }
                   };
                   // The picker opens on the date shown on the button, parsed without the time
                   // part, or on the current time when the button text is blank.
                   Calendar calendar = Calendar.getInstance();
                   if (peremptionDateEdit.getText() != null && TextUtils.isNotEmptyOrBlank(peremptionDateEdit.getText().toString())) {
                       calendar.setTimeInMillis(DateUtils.stringToSimpleDateWithoutHours(peremptionDateEdit.getText().toString()));
                   } else {
                       calendar.setTimeInMillis(new Date().getTime());
                   }
                   CDatePickerDialog dialog = new CDatePickerDialog(StockEntryQuantityFragment.this.getActivity(), calendar, onDateSetListener, onDateResetListener);
                   dialog.show();
               }
           });
           peremptionDateLine.setVisibility(View.VISIBLE);
           peremptionDateEdit.setVisibility(View.VISIBLE);
           // setOnClickListener makes an Android view clickable, so the button is locked again
           // here after the listener is attached. It is unlocked only for a locally stored
           // material that is not serverKnown; other paths unlock it through the lot watcher or
           // the search result.
           peremptionDateEdit.setClickable(false);
           if (batchMaterialCode != null && !batchMaterialCode.isEmpty()) {
               Material material = MaterialDAO.getMaterialByCode(DataBaseHelper.getReadableDatabase(getActivity()), batchMaterialCode);
               if (material != null && !material.serverKnown) {
                   peremptionDateEdit.setClickable(true);
               }
           }
       }
    }

    @Override
    protected void fillQtyPart(View rootView) {
		TextView quantityStock = (TextView) rootView.findViewById(R.id.qty_stock);
		
		// Starts from the database quantity. Editing a movement on the same batch shows that
		// movement's expected quantity instead. Otherwise a default movement on the same batch is
		// subtracted and floored at zero: stock 10 with a default of 4 shows 6, and a default of
		// 12 shows 0.
		Double stockQuantity = stockQuantityInDB;
		StockMovement stockMovement = wizard.modifiedStockMovementIdTouch == null? 
				null : StockMovementDAO.getStockMovement(db, wizard.modifiedStockMovementIdTouch);
		if (stockMovement != null 
				&& stockMovement.batchId != null 
				&& stockMovement.batchId.equals(wizard.getIdBatch())
				&& stockMovement.expectedQuantity != null) {
			stockQuantity = stockMovement.expectedQuantity;
		} else if (wizard.defaultMovementBatchId != null && wizard.defaultMovementBatchId.equals(wizard.idBatch)
				&& wizard.defaultMovementQuantity != null) {
			stockQuantity = Math.max(0, stockQuantity - wizard.defaultMovementQuantity);
		}
		quantityStock.setText(StockUtils.getQuantity(stockQuantity, wizard.decimal));
		TextView stockUnit = (TextView)rootView.findViewById(R.id.qty_stock_unit);
		stockUnit.setText(wizard.unit);

		View lineQtyConsumed = rootView.findViewById(R.id.consumed_quantity_line);
		TextView quantityConsumedUnit = (TextView)rootView.findViewById(R.id.qty_consumed_unit);
		quantityConsumedUnit.setText(wizard.unit);

		View lineAlreadyReturned = rootView.findViewById(R.id.prev_return_quantity_line);
		TextView quantityPreviouslyReturnedUnit = (TextView)rootView.findViewById(R.id.qty_prev_return_unit);
		quantityPreviouslyReturnedUnit.setText(wizard.unit);

		// Consumed and already-returned lines only make sense inside a task, so without a task
		// code they are hidden and the initial quantities are not read.
		if (taskCode == null) {
			lineQtyConsumed.setVisibility(View.GONE);
			lineAlreadyReturned.setVisibility(View.GONE);
		} else {
			TextView quantityConsumed = (TextView) rootView.findViewById(R.id.qty_consumed);
			quantityConsumed.setText(StockUtils.getQuantity(initialConsumptionQuantity, wizard.decimal));

			TextView quantityPreviouslyReturned = (TextView) rootView.findViewById(R.id.qty_prev_return);
			quantityPreviouslyReturned.setText(StockUtils.getQuantity(initialReturnedQuantity, wizard.decimal));
			
			lineQtyConsumed.setVisibility(View.VISIBLE);
			lineAlreadyReturned.setVisibility(View.VISIBLE);
		}

		movement_quantity = (EditText) rootView.findViewById(R.id.qty_return_left);
		StockUtils.setNumberType(movement_quantity, wizard.decimal, false);
		if (wizard.defaultMovementQuantity != null) {
			movement_quantity.setText(StockUtils.getQuantity(wizard.defaultMovementQuantity, wizard.decimal));
		}
		// A registered item is always entered one unit at a time, so the quantity is forced to 1
		// and locked. Other items start empty or with the default movement quantity and stay
		// editable.
		if (item.registered) {
			movement_quantity.setText("1");
			movement_quantity.setEnabled(false);
		} else {
			movement_quantity.setText(null);
			if (wizard.defaultMovementQuantity != null) {
				movement_quantity.setText(StockUtils.getQuantity(wizard.defaultMovementQuantity, wizard.decimal));
			}
			movement_quantity.setEnabled(true);
		}
		// Runs after movement_quantity is bound and filled, so the remaining-quantity part sees
		// the value just set.
		fillQtyLeftPart(rootView);
	
		StockUtils.setTextMandatory((TextView)rootView.findViewById(R.id.qty_return_label));        
        StockUtils.setTextMandatory((TextView)rootView.findViewById(R.id.entry_type_label));
        StockUtils.setTextMandatory((TextView)rootView.findViewById(R.id.actor_label));

	}
    
	@Override
	protected void fillChainActionPart(View rootView) {
        final TextView chainActionButton = (TextView) rootView.findViewById(R.id.rightActionButton); 
        chainActionButton.setText(Prefs.label(R.string.linkUp));
        final TextView deleteActionButton = (TextView) rootView.findViewById(R.id.deleteActionButton); 
        deleteActionButton.setText(Prefs.label(R.string.delete));
        
        // Editing an existing movement offers delete instead of chaining. Both actions pass
        // through validate first, but only the chain action hides the keyboard and sends the built
        // stock info.
        if (wizard.modifiedStockMovementIdTouch != null) {
        	chainActionButton.setVisibility(View.GONE);
        	deleteActionButton.setVisibility(View.VISIBLE);
        	deleteActionButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			if (validate()) {
        				wizard.onFragmentAction(StockEntryQuantityFragment.this, "delete", null);
        			}
        		}
        	});
        } else {
        	chainActionButton.setVisibility(View.VISIBLE);
        	deleteActionButton.setVisibility(View.GONE);
        	chainActionButton.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			if (validate()) {
        				KeyboardUtils.hideKeyboard(getActivity());
        				wizard.onFragmentAction(StockEntryQuantityFragment.this, "chain", buildStockInfo());
        			}
        		}
        	});
        }
	}

	
    @Override
    protected boolean validate() {
    	// Checks run in order and stop at the first failure, so one popup shows a single error
    	// message. Lot and material are checked only when their widgets are visible.
    	String errorMessage = null;
    	boolean ret = true;
    	
    	if (lotCodeEdit.getVisibility() == View.VISIBLE 
    			&& (errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_entry_label_batch), lotCodeEdit.getText())) != null) {
    			ret = false;
    	} else if (materialCodeBtn.getVisibility() == View.VISIBLE 
    			&& (errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_entry_label_material), materialCodeBtn.getText())) != null) {
    			ret = false;
    	} else if ((errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_entry_label_returned_quantity), movement_quantity.getText())) != null) {
			ret = false;    		
        } else if ((errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_entry_label_actor), actorCode)) != null) {
        	ret = false;
        } else if ((errorMessage = validateMandatoryValue(Prefs.label(R.string.stock_entry_label_entry_type), mvtSpinner.getSelectedItem())) != null) {
        	ret = false;
        } else if (taskCode != null && initialReturnedQuantity != null && initialReturnedQuantity.compareTo(textToDouble(movement_quantity)) > 0) {
        	ret = false;
        	errorMessage = Prefs.label(R.string.stock_entry_label_qty_invalid);
        } else if (materialCodeBtn.getVisibility() == View.VISIBLE && materialCodeBtn.getText() != null 
    			&& (wizard.modifiedStockMovementIdTouch == null 
    				|| !materialCodeBtn.getText().toString().equals(wizard.defaultMovementCodeMaterial)) 
    				&& existBatchForCodeMaterial()) {
    		ret = false;
    		errorMessage = Prefs.label(R.string.stock_entry_batch_already_exist_for_item_registered);
        }

        if (errorMessage != null) {
           	PopupUtils.displaySimplePopup(getActivity(), errorMessage);
        }
               
        return ret;
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		final Bundle bundle = data == null? null : data.getExtras();
		// Only a successful search result carrying this fragment's search field is consumed here.
		// Any other result goes to the parent class.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK
				&& bundle != null
				&& SEARCH_FIELD.equals(bundle.getString("searchAttributeName"))) {
			// The code is also stored on the activity, so a later onAttach restores it instead of
			// the old value.
			batchMaterialCode = data.getExtras().getString("searchResultCode");
			((StockEntryActivity)wizard).setBatchMaterialCode(batchMaterialCode);
			updateMaterialButton(getView());            		
            // Same rule as the lot watcher: a material with an existing batch takes that batch's
            // date and locks the button, and a new material clears the date and lets the user pick
            // one.
            Batch batch = BatchDAO.getBatchByMaterialCode(DataBaseHelper.getReadableDatabase(getActivity()), batchMaterialCode);
            if (batch != null) {
                setPeremptionDate(batch.peremption);
                peremptionDateEdit.setText(batch.peremption != null ? DateUtils.simpleDateFormat.format(batch.peremption) : null);
                peremptionDateEdit.setClickable(false);
            } else {
                setPeremptionDate(null);
                peremptionDateEdit.setText(null);
                peremptionDateEdit.setClickable(true);
            }
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    protected AbstractStockQuantityFragment.StockInfo buildStockInfo() {
    	AbstractStockQuantityFragment.StockInfo stockInfo = super.buildStockInfo();
    	// The widgets are read even when hidden, so a hidden field still adds its current text.
    	// The date comes from the field rather than the button text, so a reset date goes out as
    	// null.
    	if (lotCodeEdit != null && lotCodeEdit.getText() != null) {
    	    stockInfo.setBatchNum(lotCodeEdit.getText().toString());
    	}
    	if (materialCodeBtn != null && materialCodeBtn.getText() != null) {
            stockInfo.setBatchMaterialCode(materialCodeBtn.getText().toString());
        }
    	stockInfo.setPeremptionDate(peremptionDate);
    	return stockInfo;
    }

    public Long getPeremptionDate() {
        return peremptionDate;
    }

    /**
     * Updates only the stored value; callers set the button text themselves.
     */
    public void setPeremptionDate(Long peremptionDate) {
        this.peremptionDate = peremptionDate;
    }

    private void setTextMandatory(TextView textView) {
        final CharSequence label = textView.getText();
        // An empty label is left unchanged, and a label that already starts with '*' is not marked
        // again.
        if (label.length() > 0 && label.charAt(0) != '*')
            textView.setText("*" + label);
    }

    private boolean existBatchForCodeMaterial() {
    	boolean result = false;
    	// Searches by item, selected warehouse and location, material code and lot text together.
    	// A batch found this way counts only when its quantity is above zero.
    	String idBatchFounded = BatchDAO.getBatchByCriteria(db, item.code, selectedWarehouseCode, selectedLocationCode,
    			materialCodeBtn.getText().toString(), lotCodeEdit.getText().toString());
    	if (idBatchFounded != null) {
    		Batch batch = BatchDAO.getBatch(db, idBatchFounded);

			if (batch.quantity > 0) {
				result = true;
			}
		}
    	return result;
    }
}
