/*
 * Shows an entity's timestamp field as a date part and an hour part. In edit mode the user sets
 * them through a date dialog and a time dialog. createView picks a display type and inflates
 * either two buttons or two text views into dayView and hoursView. updateViewFromEntity then loads
 * the field's Long into timestamp and fills both parts. Every dialog result goes through setValue,
 * which updates timestamp, refreshes both texts and notifies the fragment; updateEntityFromView
 * writes timestamp back only when editable. createView must run before updateViewFromEntity or
 * setValue, since both write to dayView and hoursView.
 */
package com.zallevia.touch.android.detail;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.CDatePickerDialog;
import com.zallevia.touch.android.utils.CTimePickerDialog;
import com.zallevia.touch.android.utils.DateUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.MaterialDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateViewHandler extends ViewHandler {
	
	/**
	 * Material attributes whose dates carry no time of day; isHourToHide hides the hour part for
	 * these names.
	 */
	private static List<String> materialAttributWithOutHour = new ArrayList<String>();
	static {
		materialAttributWithOutHour.add("depreciationBegin");
		materialAttributWithOutHour.add("endGuarantee");
		materialAttributWithOutHour.add("purchaseDate");
		materialAttributWithOutHour.add("putInServiceDate");
		materialAttributWithOutHour.add("replacementDate");
	}
	
	
	/**
	 * Milliseconds since the epoch, or null when no date is set; getValue, validateView and
	 * updateEntityFromView all read this value rather than the view texts.
	 */
	private Long timestamp;

	/**
	 * Holds a Button in edit mode and a TextView otherwise; a single TextView field covers both
	 * because Button extends TextView.
	 */
	private TextView dayView;
	private TextView hoursView;
	

	public DateViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public View createView(CARLDTO entity) {
		ViewHandlerUtils.DisplayType displayType;
		// For signature-related task fields, the signature block decides the display type. Any
		// result other than HIDE is forced to read-only display, and editable is cleared, so the
		// later edit checks in updateViewFromEntity, validateView and updateEntityFromView are
		// skipped too.
		if(entity instanceof Task && ViewHandlerUtils.isSignatureRelative(this)){
			displayType = ViewHandlerUtils.getSignatureBlockDisplayType(fragment, editLayout, editable, null, (Task)entity);
			if(displayType != ViewHandlerUtils.DisplayType.HIDE){
				displayType = ViewHandlerUtils.DisplayType.VISU;
				editable = false;
			}
		} else if (editLayout && editable) {
			displayType = ViewHandlerUtils.DisplayType.EDIT;
		} else {
			displayType = ViewHandlerUtils.DisplayType.VISU;
		}
		
		View view;
		
		if(displayType == ViewHandlerUtils.DisplayType.EDIT){
			view = inflater.inflate(R.layout.entity_detail_2buttons_item, null);
			dayView = (Button) view.findViewById(R.id.entity_item_button1);
			hoursView = (Button) view.findViewById(R.id.entity_item_button2);
			
			((View)dayView.getParent()).setFocusable(true);
			dayView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((View)v.getParent()).requestFocusFromTouch();
					
					// The date dialog opens on the stored date, or on the current time when no
					// date is set.
					final Calendar calendar = Calendar.getInstance();
					if (timestamp != null) {
						calendar.setTimeInMillis(timestamp);
					} else {
						calendar.setTimeInMillis(System.currentTimeMillis());
					}

					CDatePickerDialog.OnDateSetListener sdListener = new CDatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(int year, int month, int dayOfMonth) {
							// Only year, month and day are replaced. The hour and minute stay
							// those of the previous timestamp, or of the current time when there
							// was none.
							calendar.set(year, month, dayOfMonth);
							setValue(calendar.getTimeInMillis());
							
						}
					};
					// Mandatory fields pass a null reset listener, so this dialog has no callback
					// that can clear their date.
					CDatePickerDialog.OnDateResetListener rdListener = null;
					if(!mandatory){
						rdListener = new CDatePickerDialog.OnDateResetListener() {							
							@Override
							public void onDateReset() {
								setValue(null);
							}
						};
					}
					CDatePickerDialog dialog = new CDatePickerDialog(activity,calendar,sdListener,rdListener);					
					dialog.show();
				}
			});
			
			((View)hoursView.getParent()).setFocusable(true);
			hoursView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((View)v.getParent()).requestFocusFromTouch();
					
					final Calendar calendar = Calendar.getInstance();
					// The hour button is enabled by updateButtonProperties only while the date
					// text is non-blank, so the time is picked on top of an existing date.
					calendar.setTimeInMillis(timestamp);
					
					CTimePickerDialog.OnTimeSetListener sRistener = new CTimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(int hourOfDay, int minute) {
							// Only the hour of day and the minute change; the day, seconds and
							// milliseconds are kept from the stored timestamp.
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
							setValue(calendar.getTimeInMillis());
							
						}
					};
					// The time dialog offers a reset even for mandatory fields, and that reset
					// clears the whole timestamp, not only the hour.
					CTimePickerDialog.OnTimeResetListener rListener = new CTimePickerDialog.OnTimeResetListener() {
						@Override
						public void onTimeReset() {
							setValue(null);
						}
					};
					CTimePickerDialog dialog = new CTimePickerDialog(activity,
							calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),sRistener, rListener);					
					dialog.show();
				}
			});
		} else {
			view = inflater.inflate(R.layout.entity_detail_2texts_item, null);
			dayView = (TextView) view.findViewById(R.id.entity_item_text_view1);
			hoursView = (TextView) view.findViewById(R.id.entity_item_text_view2);
			
			if(displayType == ViewHandlerUtils.DisplayType.HIDE){
				view.setVisibility(View.GONE);
			}
		}
		
		// Runs for both the edit and the read-only layout.
		if(isHourToHide(entity)){
			hoursView.setVisibility(View.GONE);
		}
		
		TextView labelView = (TextView) view.findViewById(R.id.entity_item_label_view);
		labelView.setText(ViewHandlerUtils.formatLabel(customDetail.description, customDetail.isMandatory(entity)));
		
		return view;
	}

	/**
	 * True only for MaterialDTO entities whose attribute is in the list. For example, purchaseDate
	 * on a material hides the hour, while the same attribute on any other entity type shows it.
	 */
	private boolean isHourToHide(CARLDTO entity){
		if(entity instanceof MaterialDTO){
			return materialAttributWithOutHour.contains(customDetail.attribute);
		}
		
		return false;
	}
	
	@Override
	public void updateViewFromEntity(CARLDTO entity) {
		super.updateViewFromEntity(entity);
		// A null field value means no date and flows into the formatting calls below.
		timestamp = (Long) customDetail.getField().get(entity);

		dayView.setText(DateUtils.dateWithoutHours(timestamp, activity));
		hoursView.setText(DateUtils.dateHours(timestamp, activity));
		
		if(editLayout && editable){
			updateButtonProperties();
		}
		
	}

	@Override
	public Object getValue() {
		return timestamp;
	}

	@Override
	public boolean requestFocus() {
		// impossible request focus pour un date
		return false;
	}

	@Override
	public String validateView() {
		String errorMessage = null;
		// Only an editable, mandatory field with no timestamp fails; read-only fields always pass.
		if(editable && mandatory && (timestamp == null)) {
			errorMessage = Prefs.label(R.string.attribut_mandatory);
		}
		return errorMessage;
	}

	@Override
	public String getContextValue(CARLDTO entity) {
		String contextValue = null;
		// Reads the entity's field, not the edited timestamp, and returns the raw milliseconds as
		// decimal text (for example 1000 gives "1000"), or null when unset.
		Long value = (Long) customDetail.getField().get(entity);
		if (value != null) {
			contextValue = String.valueOf(value);
		}
		
		return contextValue;
	}

	@Override
	public void updateEntityFromView(CARLDTO entity) {
		if (editable) {
			DTOField dtoField = customDetail.getField();
			dtoField.set(entity, timestamp);
		}

	}
	
	@Override
	public void setValue(Object value){
		// The value must be a Long or null. The fragment is notified last, after the texts and
		// button states already reflect the new value.
		timestamp = (Long) value;
		
		dayView.setText(DateUtils.dateWithoutHours(timestamp, activity));
		hoursView.setText(DateUtils.dateHours(timestamp, activity));
		
		if(editLayout && editable){
			updateButtonProperties();
		}
		
		fragment.onValueChanged(this);
	}
	
	/**
	 * A blank date text gets a placeholder label and disables the hour button, so no time can be
	 * chosen without a date. The blank test on dayView runs before its placeholder is set, and the
	 * hour placeholder is applied separately.
	 */
	private void updateButtonProperties(){
		if(TextUtils.isEmptyOrBlank(dayView.getText())){
			dayView.setText(Prefs.label(R.string.date));
			hoursView.setEnabled(false);
		} else {
			hoursView.setEnabled(true);
		}
		if(TextUtils.isEmptyOrBlank(hoursView.getText())){
			hoursView.setText(Prefs.label(R.string.hour));
		}
	}
}
