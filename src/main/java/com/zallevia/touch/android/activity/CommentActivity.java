/*
 * Reuses the characteristic text screen to show or edit a free-text value passed in through the
 * intent, with no database and no characteristic row. It forces the parent's id check to pass and
 * replaces the layout header with the action bar title, subtitle and icon. It fills the body from
 * the value extra. On save it returns the edited text to the caller in a RESULT_OK intent. In edit
 * mode, leaving by back, home or cancel asks for confirmation, and confirming closes without
 * returning anything.
 */
package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.domain.EntityCharact;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class CommentActivity extends CharactTextActivity implements ISimpleDialogListener {

    /**
     * Only the value key is required. Title and label default to the task comment label, and a
     * missing icon id or one of -1 falls back to the app action bar icon.
     */
    public static final String EXTRA_NAME_VALUE = "value";
    public static final String EXTRA_NAME_TITLE = "title";
    public static final String EXTRA_NAME_SUBTITLE = "subTitle";
    public static final String EXTRA_NAME_LABEL = "label";
    public static final String EXTRA_NAME_ICON_ID = "iconId";
    public static final String EXTRA_NAME_ICON_LEVEL = "iconLevel";
    private ImageView iconState;
    protected String value;
    protected String title;
    protected String subTitle;
    protected String label;
    protected int iconId;
    /**
     * A value of -1 means no level: the icon id is then set on the action bar directly instead of
     * through iconState.
     */
    protected int iconLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean initFromExtras() {
        // Putting a null id makes the parent's check pass, since it tests only for the key; the
        // parent then stores a null id, and this class never reads the id.
        getIntent().putExtra(EXTRA_NAME_ENTITY_CHARACT_ID,(String) null);
        boolean result = super.initFromExtras();
        Bundle extras = getIntent().getExtras();
        // The value key is checked only when the parent succeeded; extras cannot be null at that
        // point because an extra was just added.
        result = result && extras.containsKey(EXTRA_NAME_VALUE);
        if (result) {
            // Runs only on success, before any view is built.
            TabletUtils.setActivityAsPopupIfNeeded(this);
            iconId = extras.getInt(EXTRA_NAME_ICON_ID, R.drawable.ic_app_action_bar);
            if (iconId == -1) {
                iconId = R.drawable.ic_app_action_bar;
            }
            iconLevel = extras.getInt(EXTRA_NAME_ICON_LEVEL, -1);
            title = extras.getString(EXTRA_NAME_TITLE, Prefs.label(R.string.task_comment));
            subTitle = extras.getString(EXTRA_NAME_SUBTITLE);
            label = extras.getString(EXTRA_NAME_LABEL, Prefs.label(R.string.task_comment));
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home button behaves like the back key, through the same listener.
                backListener.onClick(view);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void initDb() {
        // No database is used. Every hook that would read or write one is overridden here, so the
        // null is never dereferenced.
        db = null;
    }

    @Override
    protected void initView() {
        super.initView();
        // Holds the icon so a level can be applied before its drawable is handed to the action
        // bar; it is never added to the layout.
        iconState = new ImageView(this);
    }

    @Override
    protected void initListeners() {
        final CommentActivity activity = this;
        backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close without saving dialog
                if (edit) {
                    // In edit mode, leaving needs confirmation through a dialog; the answer
                    // arrives in onPositiveButtonClicked or onNegativeButtonClicked.
                    CarlTouchSimpleDialogFragment.createBuilder(activity, CommentActivity.this.getFragmentManager()).setMessage(Prefs.label(R.string.msg_entity_confirm_back)).setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText(Prefs.label(R.string.cancel)).show();
                } else {
                    CommentActivity.this.finish();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same confirmation logic as the home and cancel
        // buttons.
        backListener.onClick(view);
    }

    @Override
    protected void initHeader() {
        // The layout's own header is hidden, and the action bar shows the title, subtitle and icon
        // instead.
        view.findViewById(R.id.charact_text_activity_header).setVisibility(View.GONE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            //Retour
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

            // Icone
            if (iconLevel != -1) {
                // iconState was created in initView, which init runs before initHeader, so it
                // exists here.
                iconState.setImageResource(iconId);
                updateActionBarStateIcon();
            } else {
                actionBar.setIcon(iconId);
            }

            //Libellé

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
            actionBar.setSubtitle(subTitle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The level icon is applied again on every resume, after the first application in
        // initHeader.
        updateActionBarStateIcon();
    }

    protected void updateActionBarStateIcon() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && iconLevel != -1) {
            iconState.setImageLevel(iconLevel);
            actionBar.setIcon(iconState.getDrawable());
        }
    }

    @Override
    protected EntityCharact getEntityCharactFromDb() {
        // With no row, the parent's save message falls back to the generic comment message.
        return null;
    }

    @Override
    protected void updateHeader(EntityCharact ec) {
        // HEADER not used here
    }

    @Override
    protected void updateBody(EntityCharact ec) {
        // The value must be stored before the parent runs, because the parent reads it back
        // through initValue.
        value = getIntent().getExtras().getString(EXTRA_NAME_VALUE);
        super.updateBody(ec);
        // The label matches the mode: the one above the edit field, or the one above the read-only
        // text.
        TextView lbl = (TextView) view.findViewById(edit ? R.id.comment_edit_label : R.id.comment_label);
        lbl.setText(label);
        lbl.setVisibility(View.VISIBLE);
        attributeView.requestFocus();
    }

    @Override
    protected String initValue(EntityCharact ec) {
        return value;
    }

    @Override
    protected void saveValue(String value) {
        // The value is returned to the caller only; nothing is written to a database.
        this.value = value;
        displaySavedAndClose(new Intent().putExtra(EXTRA_NAME_VALUE, value));
    }

    /**
     * Confirming the dialog discards the typed text and closes with no result.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // no save here
        CommentActivity.this.finish();
    }

    /**
     * Cancelling the dialog keeps the screen open for further editing.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }


}
