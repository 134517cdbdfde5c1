/*
 * Gives the dialog library's BaseDialogFragment the app's look: onCreateView hands a
 * CarlTouchBuilder to the subclass's build method and turns the result into the fragment's view.
 * The builder recolors the title in white on green, and lays out the button panel itself as a
 * centered horizontal row on black, with negative, neutral and positive buttons in that order.
 * Each button shows an image above its text, and dividers go only between buttons that are
 * actually present.
 */
package com.zallevia.touch.android.utils;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public abstract class CarlTouchDialogFragment extends BaseDialogFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Each subclass receives a CarlTouchBuilder here, and can change the button images through its
    // setters within build.
    Builder builder = new CarlTouchBuilder(this, getActivity(), inflater, container);
    return build(builder).create();
  }

  protected static class CarlTouchBuilder extends Builder {

    /**
     * Starts as a resource id; initColors stores a resolved color here, which
     * getDialogLayoutAndInitTitle paints behind the title.
     */
    protected int mTitleBackgroundColor = R.color.global_background;
    protected int negativeButtonImage = R.drawable.ic_refuse;
    /**
     * -1 means the neutral button has no image of its own and falls back to fallbackButtonImage;
     * any negative value does the same for the other buttons.
     */
    protected int neutralButtonImage = -1;
    protected int positiveButtonImage = R.drawable.ic_save;
    protected int fallbackButtonImage = R.drawable.ic_action_help;

    public CarlTouchBuilder(DialogFragment dialogFragment, Context context, LayoutInflater inflater, ViewGroup container) {
      super(dialogFragment, context, inflater, container);
    }

    /**
     * @return the negativeButtonImage
     */
    public int getNegativeButtonImage() {
      return negativeButtonImage;
    }

    /**
     * @param negativeButtonImage the negativeButtonImage to set
     */
    public void setNegativeButtonImage(int negativeButtonImage) {
      this.negativeButtonImage = negativeButtonImage;
    }

    /**
     * @return the neutralButtonImage
     */
    public int getNeutralButtonImage() {
      return neutralButtonImage;
    }

    /**
     * @param neutralButtonImage the neutralButtonImage to set
     */
    public void setNeutralButtonImage(int neutralButtonImage) {
      this.neutralButtonImage = neutralButtonImage;
    }

    /**
     * @return the positiveButtonImage
     */
    public int getPositiveButtonImage() {
      return positiveButtonImage;
    }

    /**
     * @param positiveButtonImage the positiveButtonImage to set
     */
    public void setPositiveButtonImage(int positiveButtonImage) {
      this.positiveButtonImage = positiveButtonImage;
    }

    /**
     * @return the fallbackButtonImage
     */
    public int getFallbackButtonImage() {
      return fallbackButtonImage;
    }

    /**
     * @param fallbackButtonImage the fallbackButtonImage to set
     */
    public void setFallbackButtonImage(int fallbackButtonImage) {
      this.fallbackButtonImage = fallbackButtonImage;
    }

    @Override
    protected void initColors() {
      super.initColors();
      // Resources are resolved through the builder's context, so the stored values are colors, not
      // resource ids.
      mTitleTextColor = mContext.getResources().getColor(R.color.white);
      mTitleBackgroundColor = mContext.getResources().getColor(R.color.green);
      mTitleSeparatorColor = mContext.getResources().getColor(R.color.background_green);
    }

    @Override
    protected View getDialogLayoutAndInitTitle() {
      View v = super.getDialogLayoutAndInitTitle();
      // Applies the color kept in mTitleBackgroundColor to the title view found in the
      // superclass's layout.
      v.findViewById(R.id.sdl__title).setBackgroundColor(mTitleBackgroundColor);
      return v;
    }

    @Override
    protected void addButtons(LinearLayout llListDialog) {
      // With no button text set, no panel is added at all.
      if (mNegativeButtonText != null || mNeutralButtonText != null || mPositiveButtonText != null) {
        // Inflated with attachToRoot false and added at the end, after the panel is styled and
        // filled.
        View viewButtonPanel = mInflater.inflate(R.layout.dialog_part_button_panel, llListDialog, false);
        LinearLayout llButtonPanel = (LinearLayout) viewButtonPanel.findViewById(R.id.dialog_button_panel);
        llButtonPanel.setLayoutParams(
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        llButtonPanel.setGravity(Gravity.CENTER);
        llButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        llButtonPanel.setBackgroundColor(Color.BLACK);

        // Set horizontal separator color
        viewButtonPanel.findViewById(R.id.dialog_horizontal_separator).setBackgroundColor(mButtonSeparatorColor);

        // The flag threads through the three calls so a divider goes only before a button that has
        // another button before it; with negative and positive set, the row becomes negative,
        // divider, positive, since the skipped neutral call returns true unchanged.
        boolean addDivider = false;
        addDivider = addNegativeButton(llButtonPanel, addDivider);
        addDivider = addNeutralButton(llButtonPanel, addDivider);
        addPositiveButton(llButtonPanel, addDivider);

        llListDialog.addView(viewButtonPanel);
      }
    }

    @Override
    protected boolean addNegativeButton(ViewGroup parent, boolean addDivider) {
      if (mNegativeButtonText != null) {
        if (addDivider) {
          addDivider(parent);
        }
        TextView btn = (TextView) mInflater.inflate(R.layout.dialog_part_carltouch_button, parent, false);
        btn.setText(mNegativeButtonText);

        int btnImage = getNegativeButtonImage();
        // A negative image id selects the fallback image.
        if (btnImage < 0) {
          btnImage = getFallbackButtonImage();
        }
        // Only the top slot gets a drawable, so the image sits above the label; 0 leaves the other
        // sides empty.
        btn.setCompoundDrawablesWithIntrinsicBounds(0, btnImage, 0, 0);
        btn.setOnClickListener(mNegativeButtonListener);
        parent.addView(btn);

        // Returning true tells the next button to put a divider before itself.
        addDivider = true;
      }
      return addDivider;
    }

    @Override
    protected boolean addPositiveButton(ViewGroup parent, boolean addDivider) {
      if (mPositiveButtonText != null) {
        if (addDivider) {
          addDivider(parent);
        }
        TextView btn = (TextView) mInflater.inflate(R.layout.dialog_part_carltouch_button, parent, false);
        btn.setText(mPositiveButtonText);

        int btnImage = getPositiveButtonImage();
        if (btnImage < 0) {
          btnImage = getFallbackButtonImage();
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(0, btnImage, 0, 0);
        btn.setOnClickListener(mPositiveButtonListener);
        parent.addView(btn);

        addDivider = true;
      }
      return addDivider;
    }

    @Override
    protected boolean addNeutralButton(ViewGroup parent, boolean addDivider) {
      if (mNeutralButtonText != null) {
        if (addDivider) {
          addDivider(parent);
        }
        TextView btn = (TextView) mInflater.inflate(R.layout.dialog_part_carltouch_button, parent, false);
        btn.setText(mNeutralButtonText);

        int btnImage = getNeutralButtonImage();
        if (btnImage < 0) {
          btnImage = getFallbackButtonImage();
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(0, btnImage, 0, 0);
        btn.setOnClickListener(mNeutralButtonListener);
        parent.addView(btn);

        addDivider = true;
      }
      return addDivider;
    }

    @Override
    protected void addDivider(ViewGroup parent) {
      super.addDivider(parent);
      // Styles the separator inside the last child of parent, so this relies on super.addDivider
      // appending the divider view at the end.
      parent.getChildAt(parent.getChildCount() - 1).findViewById(R.id.dialog_button_separator).setBackgroundResource(R.drawable.ic_action_bar_tab_divider);
    }
  }
}
