// Stand-in for the styled-dialogs library's BaseDialogFragment (library not served by any registry), on native fragments.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevia.touch.android.R;

/**
 * A dialog fragment whose content a {@link Builder} makes: title, message, list or custom view,
 * then the buttons. Subclasses fill the builder in {@link #build(Builder)} and return its
 * {@link Builder#create()} from onCreateView.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	/** The window has no title bar of its own: the builder draws the title. */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.SDL_Dialog);
	}

	protected abstract Builder build(Builder initialBuilder);

	/**
	 * Collects what the dialog shows, then inflates it. Colours come from the theme's
	 * sdlDialogStyle, else from DialogStyleLight. The hooks are overridable to change the title
	 * or the buttons.
	 */
	public static class Builder {

		protected Context mContext;
		protected LayoutInflater mInflater;
		private final ViewGroup mContainer;

		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private ListAdapter mListAdapter;
		private int mListCheckedItemIdx;
		private AdapterView.OnItemClickListener mOnItemClickListener;

		protected CharSequence mPositiveButtonText;
		protected View.OnClickListener mPositiveButtonListener;
		protected CharSequence mNegativeButtonText;
		protected View.OnClickListener mNegativeButtonListener;
		protected CharSequence mNeutralButtonText;
		protected View.OnClickListener mNeutralButtonListener;

		protected int mTitleTextColor;
		protected int mTitleSeparatorColor;
		protected int mButtonSeparatorColor;

		public Builder(DialogFragment dialogFragment, Context context, LayoutInflater inflater, ViewGroup container) {
			mContext = context;
			mInflater = inflater;
			mContainer = container;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * @param checkedItemIdx the row shown checked, or -1 for none
		 */
		public Builder setItems(ListAdapter listAdapter, int checkedItemIdx, AdapterView.OnItemClickListener listener) {
			mListAdapter = listAdapter;
			mListCheckedItemIdx = checkedItemIdx;
			mOnItemClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(CharSequence text, View.OnClickListener listener) {
			mNeutralButtonText = text;
			mNeutralButtonListener = listener;
			return this;
		}

		/**
		 * Builds the dialog's view: the title part, then message, custom view and list (those
		 * set), then the buttons.
		 */
		public View create() {
			initColors();
			LinearLayout content = (LinearLayout) getDialogLayoutAndInitTitle();
			if (mMessage != null) {
				View part = mInflater.inflate(R.layout.dialog_part_message, content, false);
				((TextView) part.findViewById(R.id.sdl__message)).setText(mMessage);
				content.addView(part);
			}
			if (mView != null) {
				content.addView(mView);
			}
			if (mListAdapter != null) {
				ListView list = (ListView) mInflater.inflate(R.layout.dialog_part_list, content, false);
				list.setAdapter(mListAdapter);
				list.setOnItemClickListener(mOnItemClickListener);
				if (mListCheckedItemIdx != -1) {
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					list.setItemChecked(mListCheckedItemIdx, true);
				}
				content.addView(list);
			}
			addButtons(content);
			return content;
		}

		protected void initColors() {
			TypedArray a = mContext.getTheme().obtainStyledAttributes(null, R.styleable.DialogStyle, R.attr.sdlDialogStyle,
					R.style.DialogStyleLight);
			mTitleTextColor = a.getColor(R.styleable.DialogStyle_titleTextColor, 0);
			mTitleSeparatorColor = a.getColor(R.styleable.DialogStyle_titleSeparatorColor, 0);
			mButtonSeparatorColor = a.getColor(R.styleable.DialogStyle_buttonSeparatorColor, 0);
			a.recycle();
		}

		/**
		 * @return the vertical LinearLayout that the other parts are added to, holding the title
		 *         (hidden when none is set)
		 */
		protected View getDialogLayoutAndInitTitle() {
			View v = mInflater.inflate(R.layout.dialog_part_title, mContainer, false);
			TextView title = (TextView) v.findViewById(R.id.sdl__title);
			View divider = v.findViewById(R.id.sdl__titleDivider);
			if (mTitle == null) {
				title.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			} else {
				title.setText(mTitle);
				title.setTextColor(mTitleTextColor);
				divider.setBackgroundColor(mTitleSeparatorColor);
			}
			return v;
		}

		/** Adds the button panel (negative, neutral, positive) when a button is set. */
		protected void addButtons(LinearLayout llListDialog) {
			if (mNegativeButtonText != null || mNeutralButtonText != null || mPositiveButtonText != null) {
				View panel = mInflater.inflate(R.layout.dialog_part_button_panel, llListDialog, false);
				panel.findViewById(R.id.dialog_horizontal_separator).setBackgroundColor(mButtonSeparatorColor);
				ViewGroup buttons = (ViewGroup) panel.findViewById(R.id.dialog_button_panel);
				boolean addDivider = addNegativeButton(buttons, false);
				addDivider = addNeutralButton(buttons, addDivider);
				addPositiveButton(buttons, addDivider);
				llListDialog.addView(panel);
			}
		}

		/** @return whether a divider goes before the next button */
		protected boolean addNegativeButton(ViewGroup parent, boolean addDivider) {
			return addButton(parent, addDivider, mNegativeButtonText, mNegativeButtonListener);
		}

		protected boolean addNeutralButton(ViewGroup parent, boolean addDivider) {
			return addButton(parent, addDivider, mNeutralButtonText, mNeutralButtonListener);
		}

		protected boolean addPositiveButton(ViewGroup parent, boolean addDivider) {
			return addButton(parent, addDivider, mPositiveButtonText, mPositiveButtonListener);
		}

		private boolean addButton(ViewGroup parent, boolean addDivider, CharSequence text, View.OnClickListener listener) {
			if (text == null) {
				return addDivider;
			}
			if (addDivider) {
				addDivider(parent);
			}
			TextView button = (TextView) mInflater.inflate(R.layout.dialog_part_button, parent, false);
			button.setText(text);
			button.setOnClickListener(listener);
			parent.addView(button);
			return true;
		}

		/** Adds a dialog_part_button_separator (id dialog_button_separator) to the parent. */
		protected void addDivider(ViewGroup parent) {
			View separator = mInflater.inflate(R.layout.dialog_part_button_separator, parent, false);
			separator.setBackgroundColor(mButtonSeparatorColor);
			parent.addView(separator);
		}
	}
}
