/*
 * Shows a spinner whose one visible entry is the comma-separated list of chosen labels, and edits
 * that choice in a list dialog. setItems must run first: it puts the reset label at index 0 and
 * builds the selected array, which runs parallel to items. performClick takes a snapshot of the
 * selection and opens the dialog. Tapping a row toggles it, tapping the reset row clears
 * everything and closes the dialog, and cancel restores the snapshot. On every dismissal onDismiss
 * rebuilds the displayed text.
 */
package com.zallevia.touch.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinner extends Spinner implements DialogInterface.OnDismissListener, IListDialogListener {

	private List<String> items;
	/**
	 * Index i mirrors items.get(i); index 0 is the reset row and is never shown as chosen.
	 */
	public boolean[] selected;
	private ListDialogFragment dialog;
	
	/**
	 * Copy taken when the dialog opens, so cancel can undo toggles made while it was open.
	 */
	private boolean[] previouslySelected;
	public static String SERIAL_SEP_TO_DISPLAY=", ";

	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Example: items [reset, A, B, C] with selected [f, t, f, t] builds "A, C, ", then the
	 * trailing separator is cut, giving "A, C". The adapter holds that single string as the
	 * spinner's only entry.
	 */
	public void refreshText() {
		StringBuffer spinnerBuffer = new StringBuffer();
		// commence à 1 pour ne pas afficher "Réinitialiser"
		for (int i = 1; i < selected.length; i++) {
			if (selected[i] == true) {
				spinnerBuffer.append(items.get(i));
				spinnerBuffer.append(SERIAL_SEP_TO_DISPLAY);
			}
		}		
		String spinnerText=spinnerBuffer.toString();
		// retire le dernier séparateur
		if(spinnerText.length()>1){
			spinnerText=spinnerText.substring(0, spinnerText.length()-SERIAL_SEP_TO_DISPLAY.length());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item,
				new String[] { spinnerText });
		setAdapter(adapter);
	}

	@Override
	public boolean performClick() {

		// A clone, not a reference, so later toggles on selected leave the snapshot untouched.
		previouslySelected=selected.clone();

		MultiSelectionAdapter adapter = new MultiSelectionAdapter(getContext(),
				R.layout.multispinner_item, R.id.multispinner_item_text, items);

		List<ListDialogFragment.LabelRef> items = new ArrayList<ListDialogFragment.LabelRef>(this.items.size());
		for(String item : this.items){
			items.add(new ListDialogFragment.LabelRef(item));
		}
		// The context is cast to Activity, so this spinner has to be hosted by one. This view is
		// passed twice because it implements both the dismiss and the list-item listener
		// interfaces.
		dialog = PopupUtils.displayPopupWithListWithAdapter(((Activity)getContext()).getFragmentManager(), null,
				items, adapter, Prefs.label(R.string.cancel),
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// revert back to previous
						selected = previouslySelected.clone();
						dialog.dismiss();
					}
				}, Prefs.label(R.string.valider), new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// keep the change
						dialog.dismiss();
					}
				}, this, this, true);
		
		return true;
	}

	protected void toogle(int which) {
		selected[which] = !selected[which];
	}

	public void setItems(List<String> items, List<String> selected) {
		this.items = items;
		if (this.items == null) {
			this.items = new ArrayList<String>();
		}
		// The reset label is added only when it is not already first, so calling setItems again on
		// the same list adds no second copy. The label is inserted into the caller's own list
		// object.
		if(this.items.isEmpty() || !this.items.get(0).equals(Prefs.label(R.string.reset))){
			this.items.add(0, Prefs.label(R.string.reset));
		}
		this.selected = new boolean[this.items.size()];
		for (int i = 0; i < this.selected.length; i++) {
			// A null selected list leaves every row unchecked. Matching is by label text, so
			// duplicate labels get the same state.
			if( selected!=null && selected.contains(this.items.get(i)) ){
				this.selected[i] = true;
			}else{
				this.selected[i] = false;
			}
		}
		refreshText();
	}
	
	private void updateBackground(View view, boolean isSel){
		if(isSel){
			view.setBackgroundColor(view.getResources().getColor(R.color.color_selected));
		}
		else{
			view.setBackgroundColor(view.getResources().getColor(R.color.color_default));
		}
	}
	
	private class MultiSelectionAdapter extends ArrayAdapter<String>{

		public MultiSelectionAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Row 0 is the reset action: it always keeps the default colour and centred text. The
			// cast expects the item layout's text view to be a TextView.
			if(position > 0){
				updateBackground(view, selected[position]);
			} else {
				updateBackground(view, false);
				((TextView) view).setGravity(Gravity.CENTER);
			}
			return view;
		}
		
	}

	@Override
	public void onListItemSelected(View v, String value,
			int position, int reference, String id) {
		// Reset replaces the array with an all-false one of the same length and closes the dialog,
		// and onDismiss then shows an empty text.
		if (position == 0) {
			selected = new boolean[items.size()];
			for (int i = 0; i < this.selected.length; i++) {
				this.selected[i] = false;			
			}
			dialog.dismiss();
		} else {
			toogle(position);
			// Only the tapped row is repainted, so the colour changes at once without rebuilding
			// the list.
			updateBackground(v, selected[position]);
		}
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		refreshText();		
	}
}
