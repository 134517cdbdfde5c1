/*
 * A modal dialog with a label and an editable text field, optionally preceded by a caller-supplied
 * view and followed by a comment block, that hands the typed text to a listener when the positive
 * button is pressed. The create factories store only the title in the arguments Bundle and keep
 * everything else on fields, so build must run on the same instance that create returned. build
 * inflates popup_edittext, inserts the extra views and wires the buttons. The comment block's text
 * and edit icon open CommentActivity, and onActivityResult writes an edited comment back into its
 * TextView.
 */
package com.zallevia.touch.android.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.android.activity.CommentActivity;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.activity.SynthesisEntityDetailActivity;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

/**
 * @description fenêtre modale permettant de saisir une valeur
 *
 */
public class EditTextDialogFragment extends CarlTouchDialogFragment {
	
	/**
	 * Request code for opening CommentActivity read-only; onActivityResult does not act on results
	 * carrying this code.
	 */
	protected static final int RESULT_VIEW_COMMENT = 1;

	/**
	 * Request code for opening CommentActivity in edit mode; only this code with RESULT_OK changes
	 * the comment text.
	 */
	protected static final int RESULT_EDIT_COMMENT = 2;

  private static final String ARG_TITLE = "title";
	public static final String INPUT_TYPE_DECIMAL = "numeric";

  /**
   * Full factory that the other overloads delegate to, passing localized Cancel and OK labels from
   * Prefs; the Context argument of those overloads is not used.
   */
  public static EditTextDialogFragment create(String title, String labelEditText, 
  		IEditTextDialogListener listener,
  		String negativeButton, String positiveButton, View customView, 
  		boolean mOrientationVertical, View commentView) {
    // Everything except the title is set on fields, not stored in the arguments Bundle, so a
    // recreated dialog is closed (see onCreate).
    final EditTextDialogFragment f = new EditTextDialogFragment();
    f.mLabelEditText = labelEditText;
    f.mNegativeButtonText = negativeButton;
    f.mPositiveButtonText = positiveButton;
    f.mListener = listener;
    f.mView = customView;
    f.mOrientationVertical = mOrientationVertical;
    f.mCommentView = commentView;
    final Bundle args = new Bundle();
    // A null or empty title is not stored, so getTitle later returns null and the builder receives
    // a null title.
    if (title != null && !"".equals(title)) {
    	args.putString(ARG_TITLE, title);
    }
    f.setArguments(args);
    
    return f;
  }
  
  public static EditTextDialogFragment create(String title, String labelEditText, 
  		IEditTextDialogListener listener, Context ctx) {
  	// Defaults: no custom view, horizontal layout and no comment block.
  	return create(title, labelEditText, listener, Prefs.label(R.string.cancel), Prefs.label(R.string.ok), null, false, null);
  }
  
  public static EditTextDialogFragment create(String title, String labelEditText, 
  		IEditTextDialogListener listener, Context ctx, View customView) {
  	return create(title, labelEditText, listener, Prefs.label(R.string.cancel), Prefs.label(R.string.ok), customView, false, null);
  }
  
  public static EditTextDialogFragment create(String title, String labelEditText, 
  		IEditTextDialogListener listener, Context ctx, View customView, boolean mOrientationVertical) {
  	return create(title, labelEditText, listener, Prefs.label(R.string.cancel), Prefs.label(R.string.ok), customView, mOrientationVertical, null);
  }
  
  public static EditTextDialogFragment create(String title, String labelEditText, 
  		IEditTextDialogListener listener, Context ctx, View customView, boolean mOrientationVertical, View commentView) {
  	return create(title, labelEditText, listener, Prefs.label(R.string.cancel), Prefs.label(R.string.ok), customView, mOrientationVertical, commentView);
  }
  
  
  String mLabelEditText;
  EditText mEditText;
  View mCommentView;
  //----------------------------------
  // PROPERTIES
  //----------------------------------
  String mNegativeButtonText;
  String mPositiveButtonText;
  IEditTextDialogListener mListener;
  /**
   * Null keeps the input type defined in the layout; setInputType must be called before build to
   * take effect.
   */
  Integer mInputType;
  View mView;
  /**
   * Picks the orientation of popup_edittext_linearlayout in build; false gives
   * LinearLayout.HORIZONTAL.
   */
  boolean mOrientationVertical = false;
  //----------------------------------
  // METHODS
  //----------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The callers' listeners and views cannot be restored, so a recreated dialog could only
    // drop the value typed: it is closed instead.
    if (savedInstanceState != null) {
      dismiss();
    }
  }

  /**
   * Call this method in order to create the builder that will be rendered by the creator.
   *
   * @param builder Initialized builder instance from {@code onCreateDialog()}. Use to customize your dialog.
   *
   * @return Builder with chosen configuration.
   */
  @Override
public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
  	builder.setTitle(getTitle());
  	
  		LayoutInflater inflater = LayoutInflater.from(getActivity());
  		// Inflated without a parent because the builder attaches it through setView below.
  		LinearLayout mSubView = (LinearLayout)inflater.inflate(R.layout.popup_edittext, null);
  		if (mOrientationVertical) {
  			((LinearLayout)mSubView.findViewById(R.id.popup_edittext_linearlayout)).setOrientation(LinearLayout.VERTICAL);
  		}
  		else {
  			((LinearLayout)mSubView.findViewById(R.id.popup_edittext_linearlayout)).setOrientation(LinearLayout.HORIZONTAL);
  		}
    	if ((mView != null) && !"".equals(mView)) {
    		// Index 0 puts the custom view ahead of the inflated children, while the comment block
    		// below is appended after them.
    		mSubView.addView(mView, 0); // Positionner à l'index 0 la vue
    	}
    	// Ajout du bloc commentaire
    	if (mCommentView != null) {
    		mSubView.addView(mCommentView);
        // Wires the comment block's click listeners; it only looks up views inside mCommentView,
        // which must contain R.id.comment, R.id.separator_label_cb and R.id.detail_icon.
        fillCommentViewPart();
    	}
  		TextView label = (TextView) mSubView.findViewById(R.id.charact_popup_label);
  		label.setText(mLabelEditText);
  		// Kept in a field because the positive button reads its text at click time, not at build
  		// time.
  		mEditText = (EditText) mSubView.findViewById(R.id.charact_popup_value);
  		if (mInputType != null) {
  			mEditText.setInputType(mInputType);
  		}
  		mEditText.requestFocus();
  		// Requests the soft keyboard as soon as the dialog window appears, together with the focus
  		// given to the field above.
  		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  		builder.setView(mSubView);
  	// A null label omits the button entirely rather than showing an unlabeled one.
  	if (mNegativeButtonText != null) {
  		builder.setNegativeButton(mNegativeButtonText, new View.OnClickListener() {
  		@Override
		public void onClick(View paramView) {
  			dismiss();
  		}});
  	}
  	if (mPositiveButtonText != null) {
  		builder.setPositiveButton(mPositiveButtonText, new View.OnClickListener() {
  		@Override
		public void onClick(View paramView) {
  			// The text is passed as is, including an empty string; with no listener the click only
  			// closes the dialog.
  			if (mListener != null) {
  				mListener.onPositiveButtonClicked(mEditText.getText().toString());
  			}
  			dismiss();
  		}});
  	}
  	return builder;
  }
  
  //----------------------------------
  // GETTERS / SETTERS
  //----------------------------------
  private String getTitle() {
    // Returns null when create received a null or empty title, since the key is then absent.
    return getArguments().getString(ARG_TITLE);
  }
  
  public void setInputType(int inputType) {
  	mInputType = inputType;
  }
  
  /**
   * A target fragment takes precedence: if one is set but does not implement the interface, the
   * result is null and the activity is not consulted.
   */
  protected IEditTextDialogListener getDialogListener() {
    IEditTextDialogListener result = null;
    final Fragment targetFragment = this.getTargetFragment();
    if (targetFragment != null) {
      if (targetFragment instanceof IEditTextDialogListener) {
        result = (IEditTextDialogListener) targetFragment;
      }
    }
    else {
      if (getActivity() instanceof IEditTextDialogListener) {
        result = (IEditTextDialogListener) getActivity();
      }
    }
    return result;
  }
  
  /**
	 * Compléter la fenêtre de commentaire s'il y en a un
	 */
	protected void fillCommentViewPart() {
		
		final TextView comment = (TextView)mCommentView.findViewById(R.id.comment);
		comment.setVisibility(View.VISIBLE);
		View viewComment = (View)comment.getParent();
		// The parent is made focusable so that requestFocusFromTouch on tap has a focusable chain
		// around the comment.
		viewComment.setFocusable(true);
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocusFromTouch();
				
				// Fallback icon and level -1 are sent when the host activity is neither detail
				// activity or its detail fragment is not found.
				int iconId = R.drawable.ic_app_action_bar;
				int iconLevel = -1;
				if(getActivity() instanceof SimpleDetailActivity) {
					//On recherche l'icone pour la mettre en title
			    Fragment df = getActivity().getFragmentManager().findFragmentByTag("fragment_SimpleDetailActivity");
			    if (df != null && df instanceof AbstractEntityDetailFragment) {
			      iconId = ((AbstractEntityDetailFragment)df).getOriginStateIconImageResource();
			      iconLevel = ((AbstractEntityDetailFragment)df).getOriginStateIconLevel();
			    }
				}else if(getActivity() instanceof SynthesisEntityDetailActivity) {
					//On recherche l'icone pour la mettre en title
			    Fragment df = getActivity().getFragmentManager().findFragmentById(R.id.fragment_container);
			    if (df != null && df instanceof AbstractEntityDetailFragment) {
			      iconId = ((AbstractEntityDetailFragment)df).getOriginStateIconImageResource();
			      iconLevel = ((AbstractEntityDetailFragment)df).getOriginStateIconLevel();
			    }
				}
				// "edit" set to false opens the comment read-only; title and subtitle are copied
				// from the host action bar, or sent as null when there is none.
				Intent intent = new Intent(getActivity(), CommentActivity.class)
				.putExtra("fragmentIsEditLayout", true)
				.putExtra("entityCharactMandatory", false)
				.putExtra("edit", false)
				.putExtra("value", comment.getText().toString())
				.putExtra("iconId", iconId)
				.putExtra("iconLevel", iconLevel)
				.putExtra("title", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getTitle())
				.putExtra("subTitle", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getSubtitle());
				// Started from the fragment rather than the activity so the result comes back to
				// this fragment's onActivityResult.
				EditTextDialogFragment.this.startActivityForResult(intent, RESULT_VIEW_COMMENT);
			}
		});
		
		// Shows the separator next to the edit icon that is wired below.
		mCommentView.findViewById(
				R.id.separator_label_cb).setVisibility(View.VISIBLE);
		View buttonEdit = mCommentView.findViewById(R.id.detail_icon);
		buttonEdit.setFocusable(true);
		// Ouverture de la fenêtre d'édition du commentaire
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.requestFocusFromTouch();
				
				// Same icon lookup as for the comment text; the two listeners differ only in the
				// "edit" extra and the request code.
				int iconId = R.drawable.ic_app_action_bar;
				int iconLevel = -1;
				if(getActivity() instanceof SimpleDetailActivity) {
					//On recherche l'icone pour la mettre en title
			    Fragment df = getActivity().getFragmentManager().findFragmentByTag("fragment_SimpleDetailActivity");
			    if (df != null && df instanceof AbstractEntityDetailFragment) {
			      iconId = ((AbstractEntityDetailFragment)df).getOriginStateIconImageResource();
			      iconLevel = ((AbstractEntityDetailFragment)df).getOriginStateIconLevel();
			    }
				}else if(getActivity() instanceof SynthesisEntityDetailActivity) {
					//On recherche l'icone pour la mettre en title
			    Fragment df = getActivity().getFragmentManager().findFragmentById(R.id.fragment_container);
			    if (df != null && df instanceof AbstractEntityDetailFragment) {
			      iconId = ((AbstractEntityDetailFragment)df).getOriginStateIconImageResource();
			      iconLevel = ((AbstractEntityDetailFragment)df).getOriginStateIconLevel();
			    }
				}
				// "edit" set to true lets CommentActivity return a changed value under the "value"
				// extra.
				Intent intent = new Intent(getActivity(), CommentActivity.class)
				.putExtra("fragmentIsEditLayout", true)
				.putExtra("entityCharactMandatory", false)
				.putExtra("edit", true)
				.putExtra("value", comment.getText().toString())
				.putExtra("iconId", iconId)
				.putExtra("iconLevel", iconLevel)
				.putExtra("title", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getTitle())
				.putExtra("subTitle", getActivity().getActionBar() == null ? null : getActivity().getActionBar().getSubtitle());
				EditTextDialogFragment.this.startActivityForResult(intent, RESULT_EDIT_COMMENT);
			}
		});
	}

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  	// A cancelled edit or any read-only result leaves the comment unchanged; the new value is only
  	// displayed here and is not passed to mListener.
  	if (requestCode == RESULT_EDIT_COMMENT && resultCode == Activity.RESULT_OK) {
  		// mCommentView is non-null here because this request code is only started from listeners
  		// installed by fillCommentViewPart.
  		TextView comment = (TextView)mCommentView.findViewById(R.id.comment);
  		Bundle extras = data.getExtras();
  		String result_value = extras.getString("value");
  		comment.setText(result_value);
  	}
  }
}
