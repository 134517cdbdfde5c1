/*
 * Shows and edits one prepared-inventory count line inside its host activity, which supplies the
 * item being counted, whether this is a creation form, whether entries are chained, and a default
 * actor and comment. onAttach takes those defaults from the host. onCreateView then decides, field
 * by field, whether lot, material and expiry date are read-only, editable or hidden, and wires the
 * search pickers, a date picker and the comment screens, whose results come back through
 * onActivityResult. The getters read whichever view of each pair is visible, so they give sensible
 * values only after the view is built. Save and Next run validate, which checks lot, material,
 * quantity and actor against the local SQLite data before telling the host to act with code 2 or
 * 3; Cancel sends 1 without checks.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ActorDAO;
import com.zallevia.touch.android.dao.BatchDAO;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.PreparedInventoryLineDAO;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.android.utils.CDatePickerDialog;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.StockUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.adapter.SearchBatchResultItem;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.domain.Batch;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.PreparedInventoryLine;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.FieldType;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.StockMovementDTOField;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PreparedInventoryQuantityFragment extends Fragment {
	
	/**
	 * Request code for the comment viewing screen. onActivityResult also treats an OK result with
	 * this code as a search pick, either for material or for the actor.
	 */
	protected static final int RESULT_VIEW_COMMENT = 1;

	/**
	 * Request code for the comment editing screen; its "value" extra becomes the fragment's
	 * comment and the shown text.
	 */
	protected static final int RESULT_EDIT_COMMENT = 2;
	
	/**
	 * Host activity, set in onAttach. Nearly every method reads the item and the form mode through
	 * it, so the fragment must be attached before any of them run.
	 */
	protected PreparedInventoryQuantityActivity parent;
	
	/**
	 * Lot and material each have a read-only view and an editable view; onCreateView makes at most
	 * one of each pair visible, and the getters and validate pick whichever one is visible.
	 */
	private TextView lotCode;
	private EditText lotCodeEdit;
	private TextView materialCode;
	private Button materialCodeBtn;
	/**
	 * Typed as a Button although it holds a date: its text is the formatted expiry date, and
	 * clicking it opens the date picker.
	 */
	private Button peremptionDateEdit;
	private TextView peremptionDate;
	private EditText collectedQuantity;
	private TextView commentView;
	/**
	 * Starts as the host's default, may be replaced by the stored line's actor in onCreateView or
	 * by a search pick, and must be non-blank for validate to pass.
	 */
	private String actorCode;
	/**
	 * Starts as the host's default, is replaced by the item's comment when not chained, and by the
	 * result of the edit screen.
	 */
	private String comment;
	
	/**
	 * Picture whose level encodes the state and conflicts; on phones its drawable becomes the
	 * action bar icon.
	 */
	protected ImageView origin_state_icon;
	/**
	 * True when the prepared inventory has at least one recorded conflict; computed once in
	 * onCreateView and used for the icon level.
	 */
	private boolean hasConflicts;
	private AbstractEntityDetailFragment.SearchClickListener actorListener;
	private AbstractEntityDetailFragment.SearchClickListener materialListener;
	
	/**
	 * Read from the "PreparedInventoryState" argument, so the fragment must be given arguments
	 * before onCreateView runs.
	 */
	protected String preparedInventoryState;
	
	public PreparedInventoryQuantityActivity getParent() {
		return parent;
	}
	
	protected void setParent(PreparedInventoryQuantityActivity parent) {
		this.parent = parent;
	}
	
    /**
     * Reads the editable field when the lot may be typed (creation form, item flagged
     * createdOnTouch, or a batch item lacking a number), otherwise the read-only label. Returns
     * null when that view is hidden, as for a non-batch item.
     */
    public String getBatchNum() {
    	String ret = null;
    	if (getParent().isCreationForm() || getParent().getItem().createdOnTouch || isBatchNumToFill()) {
    		if (lotCodeEdit.getVisibility() == View.VISIBLE) {
    			ret = lotCodeEdit.getText().toString();
    		}
    	} else {
    		if (lotCode.getVisibility() == View.VISIBLE) {
    			ret = lotCode.getText().toString();
    		}
    	}
    	return ret;
    }
    
    /**
     * True for a batch item whose stored batch number is null or blank, such as "  "; such lines
     * let the user type the lot even outside the creation form.
     */
    private boolean isBatchNumToFill() {
        return getParent().getItem().isItemBatch() && (getParent().getItem().getBatchNum() == null || getParent().getItem().getBatchNum().trim().isEmpty());
    }

    /**
     * Same choice as getBatchNum, applied to material: the button text when editable, the label
     * otherwise, and null if the chosen view is hidden.
     */
    public String getMaterialCode() {
    	String ret = null;
    	if (getParent().isCreationForm() || getParent().getItem().createdOnTouch || isMaterialCodeToFill()) {
    		if (materialCodeBtn.getVisibility() == View.VISIBLE) {
    			ret = materialCodeBtn.getText().toString();
    		}
    	} else {
    		if (materialCode.getVisibility() == View.VISIBLE) {
    			ret = materialCode.getText().toString();
    		}
    	}
    	return ret;
    }
    /**
     * True for a registered item whose stored material code is null or blank, which makes the
     * material button editable.
     */
    private boolean isMaterialCodeToFill() {
        return getParent().getItem().isItemRegistered() && (getParent().getItem().getMaterialCode() == null || getParent().getItem().getMaterialCode().trim().isEmpty());
    }  
    
    /**
     * The date is editable whenever lot or material is, so both fill checks are joined here. After
     * a reset in the picker the result can be an empty string rather than null.
     */
    public String getPeremptionDate() {
    	String ret = null;
    	if (getParent().isCreationForm() || getParent().getItem().createdOnTouch || isBatchNumToFill() || isMaterialCodeToFill()) {
    		if (peremptionDateEdit.getVisibility() == View.VISIBLE) {
    			ret = peremptionDateEdit.getText().toString();
    		}
    	} else {
    		if (peremptionDate.getVisibility() == View.VISIBLE) {
    			ret = peremptionDate.getText().toString();
    		}
    	}
    	return ret;
    }
    
    /**
     * Blank input counts as 0.0, so "" and "  " both give 0.0. Text that is not a number makes
     * parseDouble throw, so callers should read this only after validate has accepted the field.
     */
    public Double getCollectedQuantity() {
    	String qStr = collectedQuantity.getText().toString().trim();
    	
    	return qStr.isEmpty()?0.0:Double.parseDouble(qStr);
    }
    
    public String getActorCode() {
    	return actorCode;
    }
    
    public void setActorCode(String actor) {
    	this.actorCode = actor;
    }
    
    public String getComment() {
    	return comment;
    }
    
    public void setComment(String comment) {
    	this.comment = comment;
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a PreparedInventoryQuantityActivity. The defaults are
		// taken here because onCreateView reads actorCode before the user can choose anything.
		setParent((PreparedInventoryQuantityActivity)getActivity());
		this.actorCode = getParent().getDefaultActorCode();
		this.comment = getParent().getDefaultComment();
	}
	
	/**
	 * Builds "desc (code)", or just the code when desc is null; "Drill" and "D01" give "Drill
	 * (D01)", while a null desc with code "D01" gives "D01".
	 */
	protected String getDescAndCode(String desc, String code) {
		StringBuilder sb = new StringBuilder();
		if (desc != null) {
			sb.append(desc).append(" (").append(code).append(")");
		} else {
			sb.append(code);
		}
		return sb.toString();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.prepared_inventory_quantity, container, false);
		
		// Labels must be filled before setTextMandatory runs, since it only prefixes text that is
		// not empty.
		fillTextForm(v);
		
		setTextMandatory((TextView)v.findViewById(R.id.collected_quantity_label));
		setTextMandatory((TextView)v.findViewById(R.id.actor_label));
		
		SearchBatchResultItem item = getParent().getItem();
		
		TextView itemTitle = (TextView) v.findViewById(R.id.item_label);
		itemTitle.setText(getDescAndCode(item.getItemDescription(), item.getItemCode()));
		
		TextView warehouseTitle = (TextView) v.findViewById(R.id.warehouse_label);
		warehouseTitle.setText(getDescAndCode(item.getWarehouseDesc(), item.getWarehouseCode()));
		
		TextView locationTitle = (TextView) v.findViewById(R.id.location_label);
		// With no location code the whole location line is hidden instead of showing an empty
		// label.
		if (item.getLocationCode() == null) {
			locationTitle.setVisibility(View.GONE);
		} else {
			locationTitle.setText(getDescAndCode(item.getLocationDesc(), item.getLocationCode()));
			locationTitle.setVisibility(View.VISIBLE);
		}
		
		View lotLine = v.findViewById(R.id.lot_line);
		
		lotCode = (TextView) v.findViewById(R.id.lot_code);
		lotCodeEdit = (EditText) v.findViewById(R.id.lot_code_edit);
		// For a non-batch item every lot view is hidden, so isLot is false and validate skips all
		// lot checks.
		if (!item.isItemBatch()) {
			lotCode.setText(null);
			lotCode.setVisibility(View.GONE);
			lotCodeEdit.setVisibility(View.GONE);
			lotLine.setVisibility(View.GONE);
		} else {
			lotLine.setVisibility(View.VISIBLE);
			if (getParent().isCreationForm() || item.createdOnTouch || isBatchNumToFill()) {
				// A creation form starts empty; otherwise the existing batch number is prefilled
				// so it can be corrected.
				lotCodeEdit.setText(getParent().isCreationForm()?null:item.getBatchNum());
	        	lotCode.setVisibility(View.GONE);
	        	lotCodeEdit.setVisibility(View.VISIBLE);
	        	// Each change looks up the expiry: a prepared line with that lot wins over a
	        	// stored batch. A known lot fills the date (if it has one) and makes the date
	        	// button unclickable; an unknown lot clears it and makes it clickable again.
	        	// Clearing the text does nothing, because empty input is skipped.
	        	lotCodeEdit.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s != null && s.length() > 0) {
					    	// Runs a database lookup on every keystroke with non-empty text.
					    	SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
					    	// on regarde si on un lot avec ce numero fait pour l'inventaire
					    	PreparedInventoryLine line = PreparedInventoryLineDAO.getBatchByLotNum(db, s.toString());
					    	// on regarde si on a un lot avec ce numero en base
					    	Batch batch = BatchDAO.getBatchByLotNum(db, s.toString());
					    	if (line != null) {
					    		if (line.peremption != null) {
									peremptionDateEdit.setText(DateUtils.simpleDateFormat.format(line.peremption));
					    		}
					    		peremptionDateEdit.setClickable(false);
					    	} else if (batch != null) {
					    		if (batch.peremption != null) {
									peremptionDateEdit.setText(DateUtils.simpleDateFormat.format(batch.peremption));
					    		}
					    		peremptionDateEdit.setClickable(false);
					    	} else {
					    		peremptionDateEdit.setText(null);
					    		peremptionDateEdit.setClickable(true);
					    	}
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {}
	        	});
	        	
	        	// The lot label gets its asterisk only when the lot is editable, matching the
	        	// fields validate may require.
	        	setTextMandatory((TextView)v.findViewById(R.id.lot_label));
	        } else {
	        	// Read-only case: the stored number is shown and cannot change, so it is not
	        	// checked for uniqueness later.
	        	lotCode.setText(item.getBatchNum());
	        	lotCode.setVisibility(View.VISIBLE);
	        	lotCodeEdit.setVisibility(View.GONE);
	        }
		}
		
		View materialLine = v.findViewById(R.id.material_line);
		
		materialCode = (TextView) v.findViewById(R.id.material_code);
		materialCodeBtn = (Button) v.findViewById(R.id.material_btn);
		if (!item.isItemRegistered()) {
			materialCode.setText(null);
			materialCode.setVisibility(View.GONE);
			materialCodeBtn.setVisibility(View.GONE);
			materialLine.setVisibility(View.GONE);
		} else {
			materialLine.setVisibility(View.VISIBLE);
			// Same three cases as the lot field decide whether material is picked with the search
			// button or shown read-only.
			if (getParent().isCreationForm() || item.createdOnTouch || isMaterialCodeToFill()) {
				materialCodeBtn.setText(getParent().isCreationForm()?null:item.getMaterialCode());
	        	materialCode.setVisibility(View.GONE);
	        	materialCodeBtn.setVisibility(View.VISIBLE);
	        	setTextMandatory((TextView)v.findViewById(R.id.material_label));
	        } else {
	        	materialCode.setText(item.getMaterialCode());
	        	materialCode.setVisibility(View.VISIBLE);
	        	materialCodeBtn.setVisibility(View.GONE);
	        }
		}
		
		// The material search is wired only when the button is shown, which avoids a null listener
		// in updateMaterialButton.
		if(materialCodeBtn.getVisibility() == View.VISIBLE) {
			// The material menu preference selects a local search; otherwise the other server type
			// is used.
			final SearchResultListFragment.SearchServerType searchServerType =
					Prefs.materialMenuAccess()?SearchResultListFragment.SearchServerType.LOCAL:SearchResultListFragment.SearchServerType.CARLSOURCE;
			
			// The search context carries the current item's code, limiting results to material for
			// that item.
			HashMap<String, String> context = new HashMap<String, String>();
			context.put(StockHeaderSearchContext.ITEM.value, item.getItemCode());
			
			materialListener = new AbstractEntityDetailFragment.SearchClickListener(SearchType.MATERIALNOTINSTOCK, FieldType.MATERIAL.name(),
					false, null, context, null, this, searchServerType,
					Prefs.label(R.string.stock_spontaneousinventory_material_label), true, false); 
			materialCodeBtn.setOnClickListener(materialListener);
			// Update button text to set default material.
			updateMaterialButton(getParent().isCreationForm()?null:item.getMaterialCode());
		}
		
		View peremptionDateLine = v.findViewById(R.id.peremption_date_line);
		
		peremptionDate = (TextView) v.findViewById(R.id.peremption_date);
		peremptionDateEdit = (Button) v.findViewById(R.id.peremption_date_edit);
		
		// Formatted once; the creation form passes null so both date views start blank.
		String peremptionDateFormatted = getPeremptionDateFormatted(getParent().isCreationForm()?null:item.getPeremptionStr());
		// The date line is hidden only when the item is neither registered nor a batch item.
		if (!item.isItemRegistered() && !item.isItemBatch()) {
			peremptionDate.setText(null);
			peremptionDateEdit.setVisibility(View.GONE);
			peremptionDateLine.setVisibility(View.GONE);
		} else {
			if (getParent().isCreationForm() || item.createdOnTouch || isBatchNumToFill() || isMaterialCodeToFill()) {
				peremptionDateEdit.setText(peremptionDateFormatted);
				peremptionDate.setVisibility(View.GONE);
				peremptionDateEdit.setVisibility(View.VISIBLE);
				peremptionDateLine.setVisibility(View.VISIBLE);
				peremptionDateEdit.setClickable(false);
				peremptionDateEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only year, month and day are set on a calendar from getInstance, so the
						// current time of day is kept before formatting with simpleDateFormat.
						CDatePickerDialog.OnDateSetListener dateListener = new CDatePickerDialog.OnDateSetListener() {
							
							@Override
							public void onDateSet(int year, int month, int day) {
								Calendar c = Calendar.getInstance();
								c.set(year, month, day);
								peremptionDateEdit.setText(
										DateUtils.simpleDateFormat.format(c.getTimeInMillis()));
							}
						};
						CDatePickerDialog.OnDateResetListener resetListener = new CDatePickerDialog.OnDateResetListener() {

							@Override
							public void onDateReset() {
								// A reset leaves empty text, which getPeremptionDate then returns
								// as "".
								peremptionDateEdit.setText("");
							}
						};
				        // The picker opens on the date already in the field, parsed without hours,
				        // or on today when the field is blank.
				        Calendar calendar = Calendar.getInstance();
				        if (peremptionDateEdit.getText() != null && TextUtils.isNotEmptyOrBlank(peremptionDateEdit.getText().toString())) {
				        	calendar.setTimeInMillis(DateUtils.stringToSimpleDateWithoutHours(peremptionDateEdit.getText().toString()));
				        } else {
				        	Date now = new Date();
				        	calendar.setTimeInMillis(now.getTime());
				        }
				        CDatePickerDialog dialog = new CDatePickerDialog(getActivity(), calendar, dateListener, resetListener);
				        dialog.show();
					}
			    });
			} else {
				peremptionDate.setText(peremptionDateFormatted);
				peremptionDate.setVisibility(View.VISIBLE);
				peremptionDateEdit.setVisibility(View.GONE);
				peremptionDateLine.setVisibility(View.VISIBLE);
			}
		}
		
		final TextView expectedQuantity = (TextView) v.findViewById(R.id.expected_quantity);
		expectedQuantity.setText(item.getStockQuantityStr());
		
		TextView unit = (TextView) v.findViewById(R.id.expected_quantity_unit);
		unit.setText(item.getUnit());
		
		final View expectedQuantityLine = v.findViewById(R.id.expected_quantity_line);
		// The expected quantity is hidden in the same cases as the recopy button: creation form or
		// an item flagged createdOnTouch.
		expectedQuantityLine.setVisibility(getParent().isCreationForm() || getParent().getItem().createdOnTouch ? View.GONE : View.VISIBLE);
		
		collectedQuantity = (EditText) v.findViewById(R.id.collected_quantity);
		// A null stored count or a creation form leaves the field empty, which
		// getCollectedQuantity reads as 0.0.
		if (item.getCollectedStockQuantity() == null || getParent().isCreationForm() ) {
			collectedQuantity.setText(null);
		} else {
			collectedQuantity.setText(item.getCollectedStockQuantityStr());
		}
		
		// Input type follows the item's decimal setting, limiting what can be typed.
		StockUtils.setNumberType(collectedQuantity, item.getDecimal(), false);
		
		collectedQuantity.requestFocus();
		
		View recopyQuantityButton = v.findViewById(R.id.recopy_quantity_btn);
		recopyQuantityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the expected quantity text as shown, so validate still parses and checks
				// it.
				collectedQuantity.setText(expectedQuantity.getText());
			}
		});
		recopyQuantityButton.setVisibility(getParent().isCreationForm() || getParent().getItem().createdOnTouch ? View.GONE : View.VISIBLE);
		
		// The database handle is reused below for the line, actor and conflict lookups.
		HashMap<String, String> context = new HashMap<String, String>();
    	SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
		// This local shadows the field. When not chained, the line's actor is shown on the button
		// and also kept in the field used by getActorCode() and validate().
		String actorCode = this.actorCode;
		if (!getParent().isChained()) {
			// The item's line id must resolve to a stored line, since its actorId is read without
			// a null check.
			PreparedInventoryLine line = PreparedInventoryLineDAO.getPreparedInventoryLineById(db, item.getPreparedInventoryLineId());
			String actorId = line.actorId;
			if (actorId != null) {
				Actor actor = ActorDAO.getActorById(db, actorId);
				actorCode = this.actorCode = actor.code;
			}
		}
		// The actor search receives the current actor as createdBy and "mobility" as false.
		context.put(StockMovementDTOField.createdBy.name(), actorCode);
		context.put("mobility", String.valueOf(false));
		// The current actor is passed as the initial keyword so the search starts from it.
		actorListener = new AbstractEntityDetailFragment.SearchClickListener(SearchType.ACTOR, FieldType.ACTOR.name(), false, actorCode, context, null, this);
		v.findViewById(R.id.actor).setOnClickListener(actorListener);
		// Update button text to set default actor.
		updateActorButton(v, actorCode);
		
		// Chained entry uses the fragment's comment from the parent, otherwise the comment stored
		// on the line, which then also becomes the fragment's comment.
		if (!getParent().isChained()) {
			setComment(item.getComment());
		}
		fillCommentViewPart(v, getParent().isChained()?getComment():item.getComment());
		
		fillLeftActionPart(v);
		fillCenterActionPart(v);
		fillChainActionPart(v);
		
		// A fresh view holds the state picture; the resource is set only on phones, where the
		// action bar icon is used.
		origin_state_icon = new ImageView(getActivity());
		if (!isTablet(getActivity())) {
			origin_state_icon.setImageResource(R.drawable.prepared_inventory_state_icon);
		}
		Bundle extras = getArguments();
		preparedInventoryState = extras.getString("PreparedInventoryState");
		// Set hasConflicts
		List<Conflict> conflicts = ConflictDAO.findEntityConflicts(db, item.getPreparedInventoryId(), EntityType.PREPAREDINVENTORY);
		// A null list and an empty list both count as no conflicts.
		hasConflicts = conflicts != null && !conflicts.isEmpty();
		updateOriginStateIcon(preparedInventoryState);
		
		return v;
	}

	/**
	 * Fills every label from Prefs before the mandatory asterisks are added.
	 */
	private void fillTextForm(View v) {
		((TextView)v.findViewById(R.id.lot_label)).setText(Prefs.label(R.string.stock_spontaneousinventory_batch_label));
		((TextView)v.findViewById(R.id.material_label)).setText(Prefs.label(R.string.stock_spontaneousinventory_material_label));
		((TextView)v.findViewById(R.id.peremption_date_label)).setText(Prefs.label(R.string.stock_spontaneousinventory_peremption_date_label));
		
		((TextView)v.findViewById(R.id.expected_quantity_label)).setText(Prefs.label(R.string.stock_spontaneousinventory_stock_quantity_label));
		((TextView)v.findViewById(R.id.collected_quantity_label)).setText(Prefs.label(R.string.stock_spontaneousinventory_inventory_quantity_label));
		((TextView)v.findViewById(R.id.actor_label)).setText(Prefs.label(R.string.stock_spontaneousinventory_actor_label));
		((TextView)v.findViewById(R.id.entity_item_label_edit)).setText(Prefs.label(R.string.stock_spontaneousinventory_comment));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the state icon each time the fragment resumes, so the action bar shows it
		// again.
		updateOriginStateIcon(preparedInventoryState);
	}

	/**
	 * Adds "*" once: "Quantity" becomes "*Quantity", "*Quantity" stays as is, and empty text is
	 * left alone, so repeated calls are harmless.
	 */
	private void setTextMandatory(TextView view) {
		CharSequence text = view.getText();
		if (text.length() > 0 && text.charAt(0) != '*') {
			text = "*"+text;
			view.setText(text);
		}
	}

	/**
	 * Null or "" gives null; any other value is converted from the stored simple format to the
	 * device's display format without hours.
	 */
	protected String getPeremptionDateFormatted(String peremptionDate) {
		return peremptionDate != null && !peremptionDate.isEmpty() ? DateUtils.fromSimpleDateFormatToAndroidFormatWithoutHours(peremptionDate, getActivity()) : null;
    }
	
	/**
	 * Keeps the search keyword in step with the shown actor, so the next search starts from the
	 * current value.
	 */
	protected void updateActorButton(View v, String value){
		actorListener.setSearchKeyword(value);
		((Button) v.findViewById(R.id.actor)).setText(value);
	}
	
	/**
	 * Requires materialListener, which exists only when the material button is visible.
	 */
	private void updateMaterialButton(String value){
		materialListener.setSearchKeyword(value);
		materialCodeBtn.setText(value);
	}
	
	/**
	 * The comment text and the detail icon both open CommentActivity with the same extras, except
	 * that tapping the text sends "edit" false with RESULT_VIEW_COMMENT and the icon sends "edit"
	 * true with RESULT_EDIT_COMMENT.
	 */
	protected void fillCommentViewPart(View v, String defaultValue) {
		commentView = (TextView)v.findViewById(R.id.comment);
		commentView.setText(defaultValue);
		commentView.setVisibility(View.VISIBLE);
		
		((View)commentView.getParent()).setFocusable(true);
		commentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.requestFocusFromTouch();
				Intent intent = new Intent(getActivity(), CommentActivity.class)
						.putExtra("fragmentIsEditLayout", true)
						.putExtra("entityCharactMandatory", false)
						.putExtra("edit", false)
						.putExtra("value", commentView.getText().toString())
						.putExtra("iconId", R.drawable.prepared_inventory_state_icon)
						.putExtra("iconLevel",
								PictoUtils.iconLevelFromPreparedInventoryState(preparedInventoryState, hasConflicts))
						.putExtra("title", getActivity().getActionBar()==null?null:getActivity().getActionBar().getTitle())
						.putExtra("subTitle", getActivity().getActionBar()==null?null:getActivity().getActionBar().getSubtitle());
				
				// Only an OK result is handled; for this request code onActivityResult checks for
				// a material search pick.
				startActivityForResult(intent, RESULT_VIEW_COMMENT);
			}
		});
		v.findViewById(R.id.separator_label_cb).setVisibility(View.VISIBLE);
		
		View detailMoreButton = v.findViewById(R.id.detail_icon);
		detailMoreButton.setFocusable(true);
		detailMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.requestFocusFromTouch();
				Intent intent = new Intent(getActivity(), CommentActivity.class)
						.putExtra("fragmentIsEditLayout", true)
						.putExtra("entityCharactMandatory", false)
						.putExtra("edit", true)
						.putExtra("value", commentView.getText().toString())
						.putExtra("iconId", R.drawable.prepared_inventory_state_icon)
						.putExtra("iconLevel",
								PictoUtils.iconLevelFromPreparedInventoryState(preparedInventoryState, hasConflicts))
						.putExtra("title", getActivity().getActionBar()==null?null:getActivity().getActionBar().getTitle())
						.putExtra("subTitle", getActivity().getActionBar()==null?null:getActivity().getActionBar().getSubtitle());
				
				startActivityForResult(intent, RESULT_EDIT_COMMENT);
			}
		});
	}

	/**
	 * Only RESULT_OK results are handled, and their extras are read without a null check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == RESULT_VIEW_COMMENT) && (resultCode == Activity.RESULT_OK)) {
			// A result naming the MATERIAL attribute updates the material button and the expiry
			// date; any other OK result with this code is taken as an actor pick.
			if (FieldType.MATERIAL.name().equals(data.getExtras().getString("searchAttributeName"))) {
				SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
				// The picked code is then looked up with the same precedence and date locking as
				// the lot watcher in onCreateView.
				String materialCode = data.getExtras().getString("searchResultCode");
				updateMaterialButton(materialCode);
				// on regarde si on un lot avec ce numero fait pour l'inventaire
		    	PreparedInventoryLine line = PreparedInventoryLineDAO.getBatchByLotNum(db, materialCode);
		    	// on regarde si on a un lot avec ce numero en base
		    	Batch batch = BatchDAO.getBatchByLotNum(db, materialCode);
		    	if (line != null) {
		    		if (line.peremption != null) {
		    			peremptionDateEdit.setText(DateUtils.simpleDateFormat.format(line.peremption));
		    		}
		    		peremptionDateEdit.setClickable(false);
		    	} else if (batch != null) {
		    		if (batch.peremption != null) {
		    			peremptionDateEdit.setText(DateUtils.simpleDateFormat.format(batch.peremption));
		    		}
		    		peremptionDateEdit.setClickable(false);
		    	} else {
		    		peremptionDateEdit.setText(null);
		    		peremptionDateEdit.setClickable(true);
		    	}
			} else{
				// Replaces the actor field itself, so validate and getActorCode see the pick.
				actorCode = data.getExtras().getString("searchResultCode");
				// Update button text with the selected actor.
				updateActorButton(getView(), actorCode);
			}
		}
		
		if ((requestCode == RESULT_EDIT_COMMENT) && (resultCode == Activity.RESULT_OK)) {
				// The edited text becomes both the fragment's comment and the shown text.
				setComment(data.getExtras().getString("value"));
				commentView.setText(getComment());
		}
	}

	/**
	 * Returns the formatted mandatory-field message when the value is null or blank after
	 * trimming, else null; toString lets it accept text taken straight from views.
	 */
	protected String validateMandatoryValue(String attributeName, Object originValue){
		String msg = null;
		if(originValue == null || originValue.toString().trim().isEmpty()){
			msg = LabelUtils.format(Prefs.label(R.string.validation_mandatory_field), attributeName);
		}
		return msg;
	}
	
	/**
	 * True when either material view is visible, which onCreateView arranges only for registered
	 * items.
	 */
	protected boolean isMaterialSerialized() {
		return materialCode.getVisibility() == View.VISIBLE || 
			   materialCodeBtn.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * True when either lot view is visible, which onCreateView arranges only for batch items.
	 */
	protected boolean isLot() {
		return lotCode.getVisibility() == View.VISIBLE || 
			   lotCodeEdit.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Returns the first failing message or null. When not serialized, blank text fails the
	 * mandatory check and text like "abc" fails the number check, both with the mandatory-field
	 * message.
	 */
	protected String validateQuantityValue(String attributeName, Object originValue, boolean isMaterialSerialized){
		String msg = null;
		if (isMaterialSerialized) {
			// A serialized material counts as one unit, so the quantity must parse to exactly 0 or
			// 1. "1.0" passes, while "2" or "0.5" fail. Text that is not a number fails too.
			if (originValue == null || originValue.toString().trim().isEmpty() ||
					!(StockUtils.isNumber(originValue.toString()) && (Double.parseDouble(originValue.toString()) == 0.0 || 
					Double.parseDouble(originValue.toString()) == 1.0))){
				msg = LabelUtils.format(Prefs.label(R.string.validation_material_serialized_field), attributeName);
			}
		} else {
			msg = validateMandatoryValue(attributeName, originValue);
			// Calling toString here is safe, because a null message means originValue was not
			// null.
			if (msg == null && !StockUtils.isNumber(originValue.toString())) {
				msg = LabelUtils.format(Prefs.label(R.string.validation_mandatory_field), attributeName);
			}
		}
		return msg;
	}
	
	/**
	 * Finds lines of the same prepared inventory, item, warehouse and location with this batch
	 * number; the item filter is dropped when the item code is not found locally. Values are
	 * quoted through DBUtils.quote.
	 */
	protected String validateUniqueBatch(String originValue){
		SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
		final Item item = getParent().getItem().getItemCode()!=null?ItemDAO.getItemByCode(db, getParent().getItem().getItemCode()):null;
		List<PreparedInventoryLine> lines = PreparedInventoryLineDAO.findLinesMatching(db, new HashMap<String, String>() {{
			put("preparedInventory", DBUtils.quote(getParent().getItem().getPreparedInventoryId()));
			if (item != null) {
				put("item", DBUtils.quote(item.idTouch));
			}
			put("warehouse", DBUtils.quote(getParent().getItem().getWarehouseId()));
			put("location", DBUtils.quote(getParent().getItem().getLocationId()));
			put("batchNum", DBUtils.quote(originValue));
		}});
		
		String msg = null;
		// A match is a duplicate unless it is the only one and is the line being edited. In a
		// creation form curId is null, so any match is a duplicate; two matches fail even if one
		// is this line.
		if (!lines.isEmpty()) {
			String curId = getParent().isCreationForm()?null:getParent().getItem().getPreparedInventoryLineId();
			// CAS 1 : une seule ligne qui est la présente
			if (lines.size() == 1 && (lines.get(0).id != null && lines.get(0).id.equals(curId))) {
				/* On ne fait rien -> OK */
			} else {
				msg = Prefs.label(R.string.validation_preparedinventory_line_duplicate);
			}
		}
		return msg;
	}
	
	/**
	 * Finds lines with the same prepared inventory, item, warehouse and location, and flags a
	 * duplicate when any other line moved material with this code; it stops at the first hit.
	 */
	protected String validateUniqueMaterial(String originValue){
		String msg = null;
		SQLiteDatabase db = DataBaseHelper.getReadableDatabase(getActivity());
		final Item item = getParent().getItem().getItemCode()!=null?ItemDAO.getItemByCode(db, getParent().getItem().getItemCode()):null;
		List<PreparedInventoryLine> lines = PreparedInventoryLineDAO.findLinesMatching(db, new HashMap<String, String>() {{
			put("preparedInventory", DBUtils.quote(getParent().getItem().getPreparedInventoryId()));
			if (item != null) {
				put("item", DBUtils.quote(item.idTouch));
			}
			put("warehouse", DBUtils.quote(getParent().getItem().getWarehouseId()));
			put("location", DBUtils.quote(getParent().getItem().getLocationId()));
		}});
		
		String curId = getParent().isCreationForm()?null:getParent().getItem().getPreparedInventoryLineId();
		for (PreparedInventoryLine line : lines) {
			// The line being edited is skipped; in a creation form curId is null, so every line is
			// compared.
			if (line.id != null && line.id.equals(curId)) {
				continue;
			}
			// Each remaining line is loaded in full to reach its moved material, one query per
			// line.
			PreparedInventoryLine completeLine = PreparedInventoryLineDAO.getCompletePreparedInventoryLine(db, line.id);
			if (completeLine.materialMoved != null && originValue.equals(completeLine.materialMoved.code)) {
				msg = Prefs.label(R.string.validation_preparedinventory_line_duplicate);
				break;
			}
		}
		return msg;
	}
	
	/**
	 * Runs checks in order: lot, material, quantity, then actor. Each step after the lot runs only
	 * while all earlier ones passed, so msg holds the first failure, which is shown in a popup.
	 */
	protected boolean validate() {
		boolean validate = true;
		String msg = null;
		
		boolean isEmptyLotAllowed = false;
		// A lot may be left empty when there is no lot field or the counted quantity is blank or
		// zero. For example, "0" with a visible lot field skips the mandatory lot check. Text that
		// is not a number does not count as zero.
		if (!isLot() || collectedQuantity.getText().toString().trim().isEmpty() || (StockUtils.isNumber(collectedQuantity.getText().toString()) && Double.parseDouble(collectedQuantity.getText().toString()) == 0.0)) {
			isEmptyLotAllowed = true;
		}
		// Same rule for material: no material field, or a blank or zero quantity, lets it stay
		// empty.
		boolean isEmptyMaterialSerializedAllowed = false;
		if (!isMaterialSerialized() || collectedQuantity.getText().toString().trim().isEmpty() || (StockUtils.isNumber(collectedQuantity.getText().toString()) && Double.parseDouble(collectedQuantity.getText().toString()) == 0.0)) {
			isEmptyMaterialSerializedAllowed = true;
		}
		
		// The lot is required here; uniqueness is checked only for new lines (creation form or
		// createdOnTouch), not for stored lines whose number is being filled in.
		if (!isEmptyLotAllowed && (lotCode.getVisibility() == View.VISIBLE || lotCodeEdit.getVisibility() == View.VISIBLE)) {
			CharSequence lot = lotCode.getVisibility() == View.VISIBLE?lotCode.getText():lotCodeEdit.getText();
			msg = validateMandatoryValue(Prefs.label(R.string.stock_spontaneousinventory_batch_label), lot);
			if(msg != null) {
				validate = false;
			}
			if (validate && (getParent().isCreationForm() || getParent().getItem().createdOnTouch)) {
				msg = validateUniqueBatch(lot.toString());
				if (msg != null) {
					validate = false;
				}
			}
		} else if (isEmptyLotAllowed && (lotCodeEdit.getVisibility() == View.VISIBLE)) {
			if ((getParent().isCreationForm() || getParent().getItem().createdOnTouch)) {
				msg = validateUniqueBatch(lotCodeEdit.getText().toString());
				if (msg != null) {
					validate = false;
				}
			}
		}
		
		// Material is required for a non-zero count, and is then checked for uniqueness, again
		// only on new lines.
		if ((!isEmptyMaterialSerializedAllowed && isMaterialSerialized()) && validate) {
			CharSequence mat = materialCode.getVisibility() == View.VISIBLE?materialCode.getText():materialCodeBtn.getText();
			msg = validateMandatoryValue(Prefs.label(R.string.stock_spontaneousinventory_material_label), mat);
			if(msg != null) {
				validate = false;
			}
			if (validate && (getParent().isCreationForm() || getParent().getItem().createdOnTouch)) {
				msg = validateUniqueMaterial(mat.toString());
				if (msg != null) {
					validate = false;
				}
			}
		} else if (isEmptyMaterialSerializedAllowed && (materialCodeBtn.getVisibility() == View.VISIBLE)) {
			if ((getParent().isCreationForm() || getParent().getItem().createdOnTouch) && validate) {
				msg = validateUniqueMaterial(materialCodeBtn.getText().toString());
				if (msg != null) {
					validate = false;
				}
			}
		}
			
		if (validate) {
			// For serialized material the quantity must be 0 or 1, for example "1.0"; otherwise it
			// must be any number.
			msg = validateQuantityValue(Prefs.label(R.string.stock_spontaneousinventory_inventory_quantity_label), collectedQuantity.getText(), isMaterialSerialized());			
			if(msg != null){
				validate = false;
			} else {
				// The actor is checked last and only when the quantity passed.
				msg = validateMandatoryValue(Prefs.label(R.string.stock_spontaneousinventory_actor_label), actorCode);
				if(msg != null){
					validate = false;
				}
			}
		}
		
		if(!validate){
			// Shows the first message that failed.
			PopupUtils.displaySimplePopup(getActivity(), msg);
		}
		return validate;
	}
	
	/**
	 * Cancel sends action 1 to the host without running validate.
	 */
	protected void fillLeftActionPart(View v){
		TextView buttonView = (TextView) v.findViewById(R.id.leftActionButton);
		buttonView.setText(Prefs.label(R.string.cancel));
		buttonView.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_refuse), null, null);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getParent().onFragmentAction(1);
			}
		});
	}
	
	/**
	 * Save sends action 2 only after validate passes; on failure validate has already shown the
	 * popup.
	 */
	protected void fillCenterActionPart(View v){
		TextView buttonView = (TextView) v.findViewById(R.id.centerActionButton);
		buttonView.setText(Prefs.label(R.string.save));
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validate()){
					getParent().onFragmentAction(2);
				}
			}
		});
	}
	
	/**
	 * Next is active only when the host allows chaining and sends action 3 after validation.
	 * INVISIBLE keeps its space in the layout, unlike GONE.
	 */
	protected void fillChainActionPart(View view) {
		final TextView chainActionButton = (TextView) view.findViewById(R.id.rightActionButton);
		chainActionButton.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.ic_next), null, null);
		chainActionButton.setText(Prefs.label(R.string.next));
		
		if(getParent().isCanChain()) {
			chainActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(validate()){
						getParent().onFragmentAction(3);
					}
				}
			});
			chainActionButton.setVisibility(View.VISIBLE);
		} else {
			chainActionButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * On phones only, the level is recomputed from the state and conflicts and the icon is pushed
	 * to the action bar, which must be present.
	 */
	private void updateOriginStateIcon(String preparedInventoryState) {
		if (!isTablet(getActivity())) {
    		origin_state_icon.setImageLevel(PictoUtils.iconLevelFromPreparedInventoryState(preparedInventoryState, hasConflicts));
			getActivity().getActionBar().setIcon(origin_state_icon.getDrawable());
		}
	}
	
    /**
     * Treats the activity as a tablet layout when it contains the fragment_detail container.
     */
    private boolean isTablet(Activity activity) {
        return activity.findViewById(R.id.fragment_detail) != null;
    }
}
