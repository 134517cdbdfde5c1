/*
 * Shows a free-text characteristic in a tappable text view and hands viewing and editing to
 * CharactTextActivity, which is given the characteristic's idTouch. When editable, a visible icon
 * starts that activity in edit mode from the fragment. Tapping the text starts it read-only from
 * the hosting activity, and both launches use request code UPDATE_TEXT_CHARACT. Validation is a
 * static check, so it runs with only a value and a mandatory flag.
 */
package com.zallevia.touch.android.charact;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.CharactTextActivity;
import com.zallevia.touch.domain.EntityCharact;

public class TextCharactViewHandler extends CharactViewHandler {

    /**
     * Request code used for both launches of CharactTextActivity.
     */
    public static final int UPDATE_TEXT_CHARACT = 249;

    TextView commentView;
    ImageView iconMenuView;

    public TextCharactViewHandler(CharactViewHandlerListener listener, EntityCharact entityCharact, boolean editable) {
        super(listener, entityCharact, editable);
    }

    @Override
    protected View initCreate() {
        // inflate the text view
        View view = inflater.inflate(R.layout.charact_text, null);
        commentView = (TextView) view.findViewById(R.id.comment);
        iconMenuView = (ImageView) view.findViewById(R.id.detail_icon);
        // The edit icon and its separator are shown only for editable handlers; otherwise they are
        // hidden with GONE, so they take no space.
        if (editable) {
            iconMenuView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.separator_label_cb).setVisibility(View.VISIBLE);
            iconMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(fragment.getActivity(), CharactTextActivity.class)
                            .putExtra("entityCharactId", entityCharact.idTouch)
                            .putExtra("edit", true)
                            .putExtra("entityCharactMandatory", entityCharact.mandatory)
                            .putExtra("fragmentIsEditLayout", fragment.isEditLayout());
                    // Started from the fragment, so the result is delivered to the fragment's
                    // onActivityResult.
                    fragment.startActivityForResult(intent, UPDATE_TEXT_CHARACT);
                }
            });
        } else {
            iconMenuView.setVisibility(View.GONE);
            view.findViewById(R.id.separator_label_cb).setVisibility(View.GONE);
        }
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(fragment.getActivity(), CharactTextActivity.class)
                        .putExtra("entityCharactId", entityCharact.idTouch)
                        .putExtra("edit", false)
                        .putExtra("entityCharactMandatory", entityCharact.mandatory)
                        .putExtra("fragmentIsEditLayout", fragment.isEditLayout());
                // Started from the activity instead, so this result reaches the activity's
                // onActivityResult rather than the fragment's.
                fragment.getActivity().startActivityForResult(intent, UPDATE_TEXT_CHARACT);
            }
        });
        return view;
    }

    @Override
    public void updateView() {
        commentView.setText(entityCharact.value == null ? "" : entityCharact.value);
        // An empty or blank text disables the view, so it ignores taps and the read-only screen
        // cannot be opened.
        if (entityCharact.value == null || entityCharact.value.trim().isEmpty()) {
            commentView.setEnabled(false);
        } else {
            commentView.setEnabled(true);
        }
    }

    @Override
    public Object getValue() {
        return entityCharact.value;
    }

    @Override
    public void setValue(Object value) {
    }

    /**
     * A mandatory characteristic whose value is null, empty or whitespace-only fails with the
     * mandatory message; anything else passes.
     */
    public static String validateValue(Object value, boolean entityCharactMandatory, Context ctx) {
        String errorMessage = null;
        // A charact is valid if it has a value when it is mandatory
        if (entityCharactMandatory && (value == null || value.toString().trim().length() == 0)) {
            errorMessage = Prefs.label(R.string.attribut_mandatory);
        }
        return errorMessage;
    }

    @Override
    public String validateView() {
        return validateValue(getValue(), entityCharact.mandatory, fragment.getActivity());
    }
}
