/*
 * Builds the common frame for one entity characteristic: createView inflates a shared layout, asks
 * the subclass for its value widget through initCreate, adds an optional delete button and a
 * formatted label, and tags the frame with this handler. Subclasses keep the value in
 * entityCharact.value as a string and call updateCharact to store it. That method needs the
 * fragment set by createView, so createView must run first. A conflict can later be shown in place
 * through updateViewWithConflict.
 */
package com.zallevia.touch.android.charact;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.action.ActionUpdateCharact;

public abstract class CharactViewHandler {

    /**
     * Called after the delete button has removed the characteristic row from the database and
     * shown the confirmation popup.
     */
    public interface CharactViewHandlerListener {
        void onCharactDeleted();
    }

    private static final String MANDATORY_LABEL = "*";

    public EntityCharact entityCharact;
    TextView labelView;
    /**
     * Frame whose background and padding change when a conflict is shown.
     */
    View charactLayout;
    View deleteLayout;
    ImageView deleteCbView;
    ViewStub conflictViewStub;
    /**
     * Null until the first conflict, then inflated once from conflictViewStub and reused.
     */
    TextView conflictView;
    LayoutInflater inflater;
    CharactViewHandlerListener listener;
    AbstractEntityDetailFragment fragment;
    boolean editable;
    View charactView;

    public CharactViewHandler(CharactViewHandlerListener listener, EntityCharact entityCharact, boolean editable) {
        this.listener = listener;
        this.entityCharact = entityCharact;
        this.editable = editable;
    }

    public final View createView(final AbstractEntityDetailFragment fragment) {
        this.fragment = fragment;
        // A handler requested as editable becomes read-only when the fragment's entity is not
        // editable; subclasses read this field in initCreate, so it is settled before that call.
        this.editable = this.editable && fragment.isEntityEditable();
        inflater = LayoutInflater.from(fragment.getActivity());
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.charact_layout, null);
        conflictViewStub = (ViewStub) view.findViewById(R.id.viewStubConflict);
        charactLayout = view.findViewById(R.id.charact_layout);
        // initialize charact layout
        LinearLayout contentLayout = ((LinearLayout) view.findViewById(R.id.charact_content));
        // initialize charact view

        charactView = initCreate();
        // Stretches the subclass widget to the width of the content row while keeping its own
        // height.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        charactView.setLayoutParams(layoutParam);
        contentLayout.addView(charactView);
        // initialize delete layout
        if (fragment.isEditLayout() && !entityCharact.mandatory) {
            // The delete control appears only in edit layout, and only for characteristics that
            // are not mandatory.
            deleteLayout = (LinearLayout) view.findViewById(R.id.charact_delete_layout);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteCbView = (ImageView) view.findViewById(R.id.charact_cb_delete);
            deleteCbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EntityCharactDAO.deleteEntityCharact(DataBaseHelper.getWritableDatabase(fragment.getActivity()),
                            entityCharact.id);
                    PopupUtils.displaySimplePopup(fragment.getActivity(),
                            Prefs.label(R.string.msg_entity_delete_charact));
                    listener.onCharactDeleted();
                }
            });
        }
        // initialize charact label
        labelView = (TextView) charactView.findViewById(R.id.charact_label);
        // The label TextView is looked up inside the subclass widget, so every layout returned by
        // initCreate must contain a charact_label view.
        String label = formatLabel(entityCharact.charact.description, entityCharact.charact.code,
                entityCharact.mandatory);
        labelView.setText(label);

        // save the viewHandler as the view tag
        view.setTag(this);
        // The frame carries this handler as its tag, so callers can get the handler back from the
        // view.
        return view;
    }

    protected abstract View initCreate();

    public abstract void updateView();

    public abstract Object getValue();

    public void updateCharact() {
        // save the characteristic, then record an action when not in edit
        // layout
        SQLiteDatabase db = DataBaseHelper.getWritableDatabase(fragment.getActivity());
        EntityCharactDAO.insertOrReplaceEntityCharact(db, entityCharact);
        // In edit layout only the row is saved; otherwise an update-characteristic action is also
        // recorded in the same database.
        if (!fragment.isEditLayout()) {
            new ActionUpdateCharact(entityCharact, entityCharact.entityId, entityCharact.entityType).record(db);
        }
    }

    public abstract void setValue(Object value);

    public void updateViewWithConflict(Conflict conflict) {
        // A ViewStub can be inflated only once, so the null check keeps and reuses the first
        // inflated view.
        if (conflictView == null) {
            conflictView = (TextView) conflictViewStub.inflate();
        }

        conflictView.setText(conflict.reason);
        conflictView.setVisibility(View.VISIBLE);
        // Padding is read before setBackgroundResource because setting a background can replace
        // the view's padding with the drawable's; it is restored afterwards.
        int bottom = charactLayout.getPaddingBottom();
        int top = charactLayout.getPaddingTop();
        int right = charactLayout.getPaddingRight();
        int left = charactLayout.getPaddingLeft();
        charactLayout.setBackgroundResource(R.drawable.bg_item_entity_detail_conflict);
        charactLayout.setPadding(left, top, right, bottom);
    }

    public abstract String validateView();

    /**
     * Example: label "Color", code "C1" and mandatory true give "*Color (C1)"; when the
     * characteristic is not mandatory the asterisk is dropped.
     */
    private String formatLabel(String label, String code, boolean isMandatory) {
        StringBuffer result = new StringBuffer();

        if (isMandatory) {
            result.append(MANDATORY_LABEL);
        }

        result.append(label);
        result.append(" (" + code + ")");
        return result.toString();
    }
}
