/*
 * Shows the text value of one entity characteristic, read from the local database by its id. It is
 * shown read-only, or in an editable field with cancel and save buttons. The init method runs the
 * setup hooks in a fixed order: extras, layout, back listener, header views and database. A single
 * database read then feeds both header and body, followed by the footer and finally the content
 * view. Saving validates the text, writes it back to the same characteristic row, may record an
 * update action, then shows a confirmation popup and closes. Subclasses override the protected
 * hooks to change where the value comes from and where it goes.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.charact.TextCharactViewHandler;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TaskDetailUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.action.ActionUpdateCharact;

import java.util.List;

public class CharactTextActivity extends CarlActivity {

    /**
     * Intent extra keys read by initFromExtras. Only the characteristic id key is required; the
     * three boolean flags read as false when absent.
     */
    public static final String EXTRA_NAME_ENTITY_CHARACT_ID = "entityCharactId";
    public static final String EXTRA_NAME_EDIT = "edit";
    public static final String EXTRA_NAME_FRAGMENT_EDIT_LAYOUT = "fragmentIsEditLayout";
    public static final String EXTRA_NAME_CHARACT_MANDATORY = "entityCharactMandatory";

    /**
     * Writable database opened in initDb; it stays null until then, so every database read in init
     * must come after that step.
     */
    protected SQLiteDatabase db = null;

    protected String entityCharactId = null;

    /**
     * True shows the editable field and the cancel/save footer; false shows the value read-only
     * and hides the footer.
     */
    protected boolean edit;

    /**
     * When true, saving skips validation and records no update action; only the characteristic row
     * itself is written.
     */
    protected boolean fragmentIsEditLayout;

    /**
     * Passed to validation on save, so a required characteristic can reject the entered value.
     */
    protected boolean entityCharactMandatory;

    protected View view;

    protected LinearLayout footer;

    protected View header;

    protected TextView entityDescription;

    protected TextView code;

    protected ImageView origin_state_icon;

    protected ImageView backBtn;

    protected ImageView actionBarMenu;

    protected TextView leftActionBtn;

    protected TextView rightActionBtn;

    protected ScrollView scrollView;

    /**
     * Refers to the EditText in edit mode or to the read-only TextView otherwise; it is set in
     * updateBody and read again by the save button.
     */
    protected TextView attributeView;

    /**
     * Closes the screen. It is created in initListeners before initHeader and initFooter attach it
     * to the header icons and the cancel button; with another order those views would get no
     * listener.
     */
    protected View.OnClickListener backListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    protected void init() {
        // Without the required id extra the activity finishes before any view is built or the
        // database is opened.
        if (!initFromExtras()) {
            this.finish();
        } else {
            initView();
            initListeners();
            initHeader();
            initDb();
            // One read serves both header and body. It may be null when no row has that id: the
            // header then stays unfilled and the body shows an empty string.
            EntityCharact ec = getEntityCharactFromDb();
            updateHeader(ec);
            updateBody(ec);
            initFooter();
            // The layout is attached only after every view has been filled in.
            setContentView(view);
        }
    }

    protected boolean initFromExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        boolean result = false;
        // The id key must be present, though its value may be null; getBoolean gives false for any
        // flag that is missing.
        if (extras != null && extras.containsKey(EXTRA_NAME_ENTITY_CHARACT_ID)) {
            entityCharactId = extras.getString(EXTRA_NAME_ENTITY_CHARACT_ID);
            edit = extras.getBoolean(EXTRA_NAME_EDIT);
            fragmentIsEditLayout = extras.getBoolean(EXTRA_NAME_FRAGMENT_EDIT_LAYOUT);
            entityCharactMandatory = extras.getBoolean(EXTRA_NAME_CHARACT_MANDATORY);
            result = true;
        }
        return result;
    }

    protected void initView() {
        view = LayoutInflater.from(this).inflate(R.layout.charact_text_activity, null);
    }

    protected void initListeners() {
        backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharactTextActivity.this.finish();
            }
        };

    }

    protected void initHeader() {
        header = view.findViewById(R.id.table_layout_header);
        code = (TextView) view.findViewById(R.id.entity_code);
        origin_state_icon = (ImageView) view.findViewById(R.id.origin_state_icon);
        // Both the state icon and the back arrow close the screen through the shared back
        // listener.
        origin_state_icon.setOnClickListener(backListener);
        backBtn = (ImageView) view.findViewById(R.id.back_button);
        backBtn.setOnClickListener(backListener);
        actionBarMenu = (ImageView) view.findViewById(R.id.entity_detail_menu);
        entityDescription = (TextView) view.findViewById(R.id.entity_description);
    }

    protected void initDb() {
        db = DataBaseHelper.getWritableDatabase(this);
    }

    protected EntityCharact getEntityCharactFromDb() {
        return EntityCharactDAO.getEntityCharactByIdTouch(db, entityCharactId);
    }


    protected void updateHeader(EntityCharact ec) {
        // The entity menu is always hidden on this screen, whatever the entity type.
        actionBarMenu.setVisibility(View.GONE);
        if (ec != null) {
            // Any conflict recorded for the owning entity raises this flag, which changes the icon
            // level for tasks and materials only.
            List<Conflict> conflicts = ConflictDAO.findEntityConflicts(db, ec.entityId, ec.entityType);
            Boolean hasConflict = conflicts != null && conflicts.size() > 0;
            String codeString;
            // Each branch loads the owning entity by its type; a missing entity leaves the header
            // views untouched. Item and pattern share one branch and, like location boxes, get a
            // fixed icon with no level.
            switch (ec.entityType) {
                case TASK:
                    Task task = TaskDAO.getTask(db, ec.entityId);
                    if (task != null) {
                        codeString = task.code;
                        if (codeString != null && codeString.length() > 0) {
                            // A code such as T42 is shown as (T42); a null or empty code leaves
                            // the code view unset.
                            TaskDetailUtils.setAttributeValue(code, "(" + codeString + ")");
                        }
                        TaskDetailUtils.setAttributeValue(entityDescription, task.description);
                        origin_state_icon.setImageResource(R.drawable.task_origin_state_icon);
                        // The image level is derived from the task origin, its status and the
                        // conflict flag.
                        origin_state_icon.setImageLevel(PictoUtils.iconLevelFromOriginState(task.origin, task.status, hasConflict));
                    }
                    break;
                case MATERIAL:
                    Material material = MaterialDAO.getMaterial(db, ec.entityId);
                    if (material != null) {
                        String materialCode = material.code;
                        if (materialCode != null && materialCode.length() > 0) {
                            TaskDetailUtils.setAttributeValue(code, "(" + materialCode + ")");
                        }
                        TaskDetailUtils.setAttributeValue(entityDescription, material.description);
                        origin_state_icon.setImageResource(R.drawable.material_state_icon);
                        origin_state_icon.setImageLevel(PictoUtils.iconLevelForMaterial(material.status, hasConflict));
                    }
                    break;
                case ITEM:
                case PATTERN:
                    Item item = ItemDAO.getItemById(db, ec.entityId);
                    if (item != null) {
                        String itemCode = item.code;
                        if (itemCode != null && itemCode.length() > 0) {
                            TaskDetailUtils.setAttributeValue(code, "(" + itemCode + ")");
                        }
                        TaskDetailUtils.setAttributeValue(entityDescription, item.description);
                        origin_state_icon.setImageResource(R.drawable.ic_pattern);
                    }
                    break;
                case LOCATION_BOX:
                    LocationBox locationBox = LocationBoxDAO.getLocationBoxById(db, ec.entityId);
                    if (locationBox != null) {
                        codeString = locationBox.code;
                        if (codeString != null && codeString.length() > 0) {
                            TaskDetailUtils.setAttributeValue(code, "(" + codeString + ")");
                        }
                        TaskDetailUtils.setAttributeValue(entityDescription, locationBox.description);
                        origin_state_icon.setImageResource(R.drawable.ic_location);
                    }
                    break;
            }
        }
    }

    protected void updateBody(EntityCharact ec) {
        // Edit mode shows and focuses the EditText; read mode shows the scroll view that wraps the
        // read-only text.
        if (edit) {
            attributeView = (EditText) view.findViewById(R.id.comment_edit);
            attributeView.requestFocus();
            attributeView.setVisibility(View.VISIBLE);
        } else {
            attributeView = (TextView) view.findViewById(R.id.comment);
            scrollView = (ScrollView) view.findViewById(R.id.commentScroll);
            scrollView.setVisibility(View.VISIBLE);
        }
        String value = initValue(ec);
        attributeView.setText(value);
    }

    /**
     * Returns the stored value, or an empty string when the row or its value is null, so this
     * implementation never hands null to setText.
     */
    protected String initValue(EntityCharact ec) {
        String value = null;
        if (ec != null) {
            value = ec.value;
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    protected void initFooter() {
        footer = (LinearLayout) view.findViewById(R.id.footer);

        // Only edit mode gets footer buttons; in read mode the whole footer is hidden.
        if (edit) {
            leftActionBtn = (TextView) view.findViewById(R.id.leftActionButton);
            leftActionBtn.setText(Prefs.label(R.string.cancel));
            leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);

            leftActionBtn.setCompoundDrawablePadding(0);
            // Cancel closes through the same back listener as the header, without saving anything.
            leftActionBtn.setOnClickListener(backListener);

            rightActionBtn = (TextView) view.findViewById(R.id.rightActionButton);
            rightActionBtn.setText(Prefs.label(R.string.save));
            rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);

            rightActionBtn.setCompoundDrawablePadding(0);

            rightActionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String value = "";
                    // The typed text becomes the value; a null text is saved as an empty string.
                    if (attributeView.getText() != null) {
                        value = attributeView.getText().toString();
                    }
                    // Validation runs only outside the fragment edit layout. A non-null error
                    // message is shown in a popup and the screen stays open with the typed text.
                    if (!fragmentIsEditLayout) {
                        String errorMessage = TextCharactViewHandler.validateValue(value, entityCharactMandatory, CharactTextActivity.this);
                        if (errorMessage != null) {
                            PopupUtils.displaySimplePopup(CharactTextActivity.this, errorMessage);
                            return;
                        }
                    }
                    saveValue(value);
                }
            });
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    protected void saveValue(String value) {
        // The row is read again rather than reusing the one loaded in init; only its value is
        // replaced before the insert-or-replace write.
        EntityCharact ec = getEntityCharactFromDb();
        // If the row no longer exists, nothing is written, no popup is shown and the screen stays
        // open.
        if (ec != null) {
            ec.value = value;

            EntityCharactDAO.insertOrReplaceEntityCharact(db, ec);
            // The update action is recorded only outside the fragment edit layout, the same
            // condition that enables validation.
            if (!fragmentIsEditLayout) {
                new ActionUpdateCharact(ec, ec.entityId, ec.entityType).record(db);
            }
            // No result intent is passed, so the caller receives no result from this path.
            displaySavedAndClose(null);
        }
    }

    protected void displaySavedAndClose(Intent intent) {
        //Message avec differents libellés en fonction du type d'entité
        EntityCharact ec = getEntityCharactFromDb();
        // The generic comment message is the default. A row whose entity type is task, material,
        // item, pattern or location box switches to the characteristic message.
        String message = Prefs.label(R.string.msg_entity_save_comment);
        if (ec != null) {
            switch (ec.entityType) {

                case TASK:
                case MATERIAL:
                case ITEM:
                case PATTERN:
                case LOCATION_BOX:
                    message = Prefs.label(R.string.msg_entity_save_charact);
                    break;
            }
        }
        PopupUtils.displaySimplePopup(this, message);
        // A result is set only when an intent is given; the popup is shown before the activity
        // finishes.
        if (intent != null) {
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


}
