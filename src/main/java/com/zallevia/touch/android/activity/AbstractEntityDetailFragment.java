/*
 * Base fragment for an entity's detail screen. It binds the shared views, shows sync conflicts
 * either inline on field view handlers or as rows in a separate conflict table, and wires three
 * footer action buttons to abstract handlers. It also launches search and barcode-scan screens
 * that fill in field values. Subclasses supply conflicts, header, footer, editability and what
 * each action does. initViews must run before any method that touches the bound views, such as
 * updateConflicts, setActionButtons or getEntityValue. A file picked in the file explorer is
 * copied into the document's path and stored against the current entity.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.CustomDetailDAO;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.android.service.SyncDataChangedListener;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.IFileExplorerDialogListener;
import com.zallevia.touch.android.utils.Intents;
import com.zallevia.touch.android.utils.LabelUtils;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.NotificationUtils;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.adapter.TaskProcessesListAdapter;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractEntityDetailFragment extends Fragment implements ViewHandler.ValueChangeListener, ISimpleDialogListener, IFileExplorerDialogListener  {

    /**
     * The fragment argument representing the item ID that this fragment represents.
     */
    public static final String EXTRA_ENTITY_ID = "extraEntityId";
    /**
     * Key of a fragment argument; the remaining EXTRA_ constants are argument keys as well, and
     * TAG_FRAGMENT is a fragment tag.
     */
    public static final String EXTRA_FRAGMENT_SUBTYPE = "extraFragmentSubType";
    public static final String EXTRA_CONTEXT_MAP = "extraContextMap";
    public static final String EXTRA_SINGLE_ELEMENT = "extraSingleElement";
    public static final String EXTRA_IS_SYNTHESIS = "extraIsSynthesis";
    public static final String EXTRA_IS_EDIT = "extraIsEdit";
    public static final String EXTRA_ENTITY_TYPE = "extraEntityType";
    public static final String EXTRA_ENTITY_CREATE = "extraEntityCreate";
    public static final String EXTRA_BLOCK_ORDER = "extraBlockOrder";
    public static final String EXTRA_OCCUPATION = "extraOccupation";
    public static final String TAG_FRAGMENT = "tagAbstractEntityDetailFragment";

    // Scan Intent
    public static final int REQUEST_CODE_LEFT_ACTION = 42;

    /**
     * Request code for editing a characteristic.
     */
    public static final int REQUEST_CODE_EDIT_CHARACT = 43;

    /**
     * Request code given to the back-confirmation dialog opened by onUpButtonPressed.
     */
    public static final int REQUEST_CODE_UP_BUTTON_PRESSED = 44;

    /**
     * Request code for the dialog confirming a signature edit.
     */
    public static final int REQUEST_CODE_CONFIRM_EDITION_SIGNATURE = 45;

    /**
     * Request code for the invalid-signature dialog.
     */
    public static final int REQUEST_CODE_SIGNATURE_INVALID = 46;

    public EntityType entityType;

    public String entityId;

    public boolean isSynthesisScreen;

    /**
     * Host activity; its dbReadable and dbWritable handles are used for the conflict label lookup
     * and document storage, and it is the context for inflating and building views.
     */
    protected AbstractEntityActivity activity;

    public ScrollView screenLayout;

    protected View header;

    protected TableLayout detailTable;

    protected TableLayout conflictTable;

    protected TextView code;

    protected LinearLayout footer;

    protected TextView thirdActionBtn;
    protected TextView leftActionBtn;
    protected TextView rightActionBtn;

    /**
     * Starts as Collections.emptyList(), which is immutable, so the list must be replaced rather
     * than appended to.
     */
    protected List<ViewHandler> viewHandlers = Collections.emptyList();
    /**
     * Lets updateConflicts route a conflict to the row of its field; a field with no entry here
     * has its conflict ignored.
     */
    protected Map<DTOField, ViewHandler> viewHandlersMap = new HashMap<DTOField, ViewHandler>();
    /**
     * Handlers of the synthesis layout; when a field has an entry here, updateConflicts marks that
     * one instead of the detail handler.
     */
    protected Map<DTOField, ViewHandler> viewHandlersInSynthesisMap = new HashMap<DTOField, ViewHandler>();

    int blockOrder ;

    boolean create;

    public TaskProcessesListAdapter processesAdapter;

    protected ImageView origin_state_icon;

    /**
     * When true, getLocationLabels never offers the localization-change label.
     */
    public boolean noActionOnEntity;

    /**
     * Records which field the pending barcode scan will fill; set by QRCodeScanClickListener just
     * before the scanner starts.
     */
    public DTOField scanSearchedField;

    /**
     * Passed to each SearchClickListener and serialized into the search intent as "searchContext".
     */
    public HashMap<String, String> contextMap = new HashMap<String, String>();
    protected TextView entityDescription;
    protected TextView conflictTitleView;

    /**
     * Empty until updateConflicts runs; it may then hold whatever getConflictsById returned,
     * including null.
     */
    public List<Conflict> conflicts = Collections.emptyList();

    /**
     * Null-safe, so a subclass may return null from getConflictsById.
     */
    public boolean hasConflicts() {
        return conflicts != null && !conflicts.isEmpty();
    }

    /**
     * Binds the common views of the entity detail layout.
     *
     * @param v the root view of the fragment.
     */
    protected void initViews(View v){
        header = v.findViewById(R.id.table_layout_header);
        code = (TextView) v.findViewById(R.id.entity_code);

        // Built in code with the host activity as context instead of being looked up in the
        // layout; subclasses reach it through getOrigin_state_icon.
        origin_state_icon = new ImageView(activity);

        leftActionBtn = (TextView) v.findViewById(R.id.leftActionButton);

        rightActionBtn = (TextView) v.findViewById(R.id.rightActionButton);

        // get the button to display if state has actions
        thirdActionBtn = (TextView) v.findViewById(R.id.thirdActionButton);

        detailTable = (TableLayout) v.findViewById(R.id.table_entity_detail);

        conflictTable = (TableLayout) v.findViewById(R.id.table_conflict);

        footer = (LinearLayout) v.findViewById(R.id.footer);

        screenLayout = (ScrollView) v.findViewById(R.id.scrollViewDetails);
        entityDescription = (TextView) v.findViewById(R.id.entity_description);
        conflictTitleView = (TextView) v.findViewById(R.id.conflict_title_view);
    }

    /**
     * Updates the views to display an entity.
     */
    public void updateViews(String entityId) {
        // The base version only records the id that updateConflicts and onFileSelected use for
        // lookups and storage.
        this.entityId = entityId;
    }

    /**
     * Reloads conflicts for the current entityId and shows each one in the most specific place
     * available. That is the synthesis row first, then a displayed detail row, and otherwise a row
     * in the conflict table.
     */
    public void updateConflicts(){
        this.conflicts = getConflictsById(entityId);
        if (hasConflicts()) {
            // The "n conflicts" title appears only on the plain detail screen, never in synthesis
            // or edit mode; LabelUtils fills the count, for example 3 conflicts.
            if(!isSynthesisScreen && !isEditLayout()) {
                conflictTitleView.setVisibility(View.VISIBLE);
                conflictTitleView.setText(LabelUtils.format(Prefs.label(R.string.conflicts_detail), conflicts.size()));
            }

            // Holds conflicts whose field has a detail handler whose row is not shown, so the
            // conflict cannot be marked inline.
            List<Conflict> conflictsNotDisplayedYet = new ArrayList<Conflict>();
            for (Conflict conflict : conflicts) {
                DTOField field = conflict.getField();
                // Conflicts with no field, or whose field has no detail handler, are dropped here
                // and appear nowhere.
                if (field != null){
                    ViewHandler viewHandler = viewHandlersMap.get(field);
                    if (viewHandler != null){
                        ViewHandler synthesisViewHandler = viewHandlersInSynthesisMap.get(field);
                        // The synthesis handler takes precedence over the detail handler for the
                        // same field.
                        if (synthesisViewHandler != null) {
                            synthesisViewHandler.updateViewWithConflict(conflict);
                        } else {
                            if (!viewHandler.displayed){
                                conflictsNotDisplayedYet.add(conflict);
                            }else {
                                viewHandler.updateViewWithConflict(conflict);
                            }
                        }
                    }
                }
            }
            // Cleared and hidden on every call so that rows from an earlier call disappear when
            // conflicts change.
            conflictTable.removeAllViews();
            conflictTable.setVisibility(View.GONE);
            // Rows are added only on the plain detail screen and only when some conflict could not
            // be shown inline.
            if (!isSynthesisScreen && !conflictsNotDisplayedYet.isEmpty() && !isEditLayout()) {
                conflictTable.setVisibility(View.VISIBLE);
                conflictTable.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(activity);
                for (Conflict conflict : conflictsNotDisplayedYet) {
                    View rowConflict = inflater.inflate(R.layout.entity_conflict_list_item, null);
                    TextView labelView = (TextView) rowConflict.findViewById(R.id.label_conflict);

                    // The row label is the custom detail description for the attribute and entity
                    // type; without a custom detail the raw attribute name is shown.
                    CustomDetail cd = CustomDetailDAO.getCustom(activity.dbReadable, conflict.attribute, entityType);
                    if (cd != null) {
                        labelView.setText(cd.description);
                    } else {
                        labelView.setText(conflict.attribute);
                    }
                    TextView reasonView = (TextView) rowConflict.findViewById(R.id.reason_conflict);
                    reasonView.setText(conflict.reason);
                    conflictTable.addView(rowConflict);
                }
            }
        }
        else{
            // With no conflicts, both the title and the table are hidden, though the table's old
            // rows are not removed.
            conflictTitleView.setVisibility(View.GONE);
            conflictTable.setVisibility(View.GONE);
        }
    }


    public abstract void updateHeader();
    protected abstract void updateFooter();

    protected abstract List<Conflict> getConflictsById(String entityId);

    protected abstract void onLeftActionButton();

    protected abstract void onRightActionButton();

    protected abstract void onThirdActionButton();

    /**
     * In edit mode the user must confirm leaving through a dialog aimed at this fragment with
     * REQUEST_CODE_UP_BUTTON_PRESSED; the base onPositiveButtonClicked is empty, so a subclass
     * decides what confirming does. Outside edit mode the activity is closed at once.
     */
    protected void onUpButtonPressed() {
        if(isEditLayout()){
            CarlTouchSimpleDialogFragment
                    .createBuilder(getActivity(), getFragmentManager())
                    .setTargetFragment(this, REQUEST_CODE_UP_BUTTON_PRESSED)
                    .setMessage(Prefs.label(R.string.msg_entity_confirm_back))
                    .setPositiveButtonText(Prefs.label(R.string.ok))
                    .setNegativeButtonText(Prefs.label(R.string.cancel))
                    .show();
        }
        else
            getActivity().finish();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Must run after initViews, because the three buttons are null until then and
     * setOnClickListener would throw.
     */
    protected void initListeners() {

        leftActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftActionButton();
            }
        });

        rightActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightActionButton();
            }
        });

        thirdActionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onThirdActionButton();
            }
        });
    }

    /**
     * Finishes this fragment by closing its activity. Nothing is done if this fragment is located in a tablet.
     */
    protected boolean finishMe() {
        // Returns true only when the activity was actually finished, which happens on a phone. On
        // a tablet nothing happens and false is returned.
        boolean finish = false;

        final Activity activity = getActivity();
        if (!isTablet(activity)) {
            // It means we are in a smartphone, finish activity
            activity.finish();
            finish = true;
        }

        return finish;
    }

    /**
     * Passes task_btn_null for the third button, so it ends up hidden.
     */
    protected void setActionButtons(int actionLeftLabel, int actionRightLabel){
        setActionButtons(actionLeftLabel, actionRightLabel, R.string.task_btn_null);
    }

    /**
     * Each label is a string resource id. A button is shown only when its label is not
     * task_btn_null. For example (task_btn_start, task_btn_null, task_btn_null) shows only the
     * left button, with the play icon above its text.
     */
    protected void setActionButtons(int actionLeftLabel, int actionRightLabel, int actionThirdLabel) {
        int iconButtonLeft = setActionIcon(actionLeftLabel);
        int iconButtonRight = setActionIcon(actionRightLabel);
        int iconButtonThird = setActionIcon(actionThirdLabel);

        // Left and right texts are always set, but the third button's text is set only when it has
        // an icon.
        leftActionBtn.setText(Prefs.label(actionLeftLabel));
        rightActionBtn.setText(Prefs.label(actionRightLabel));

        // An icon of 0 leaves whatever top drawable the button already had; it is not cleared.
        if(iconButtonLeft != 0){
            leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, iconButtonLeft, 0, 0);
        }
        if(iconButtonThird != 0){
            thirdActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, iconButtonThird, 0, 0);
            thirdActionBtn.setText(Prefs.label(actionThirdLabel));
        }
        if(iconButtonRight != 0){
            rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, iconButtonRight, 0, 0);
        }

        leftActionBtn.setVisibility(actionLeftLabel != R.string.task_btn_null?View.VISIBLE:View.GONE);
        rightActionBtn.setVisibility(actionRightLabel != R.string.task_btn_null?View.VISIBLE:View.GONE);
        thirdActionBtn.setVisibility(actionThirdLabel != R.string.task_btn_null?View.VISIBLE:View.GONE);

    }

    /**
     * Maps an action label to its top icon. The three start variants share the play icon, and any
     * other label returns 0, meaning no icon.
     */
    protected int setActionIcon(int actionLabel) {
        int iconLeftButton = 0;
        if(actionLabel == R.string.task_btn_start){
            iconLeftButton = R.drawable.ic_play;
        }
        else if(actionLabel == R.string.task_btn_take_and_start){
            iconLeftButton = R.drawable.ic_play;
        }
        else if(actionLabel == R.string.task_btn_restart){
            iconLeftButton = R.drawable.ic_play;
        }
        else if(actionLabel == R.string.task_btn_refuse){
            iconLeftButton = R.drawable.ic_refuse;
        }
        else if(actionLabel == R.string.task_btn_close){
            iconLeftButton = R.drawable.ic_stop;
        }
        else if(actionLabel == R.string.task_btn_pause){
            iconLeftButton = R.drawable.ic_pause;
        }
        else if(actionLabel == R.string.task_btn_take){
            iconLeftButton = R.drawable.ic_accept;
        }
        else if(actionLabel == R.string.task_btn_transfer){
            iconLeftButton = R.drawable.ic_transfer;
        }

        return iconLeftButton;
    }

    /**
     * Shows the location of an equipment.
     * 
     * @param latitude
     * @param longitude
     * @param context
     */
    protected void showLocation(Double latitude, Double longitude, Context context) {
        // Builds a geo URI that searches the coordinates; for example, latitude 45.5 and longitude
        // 4.8 give "geo:0,0?q=45.5,4.8".
        final Uri uri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Checks that some app can handle the intent before starting it, so a device without a map
        // app gets a message instead of an exception.
        if (Intents.isIntentAvailable(context, intent)) {
            startActivity(intent);
        } else {
            NotificationUtils.displayUserMessage(context, Prefs.label(R.string.error_no_map_app));
        }

    }

    /**
     * Creates a new click listener for searching value for a characteristic.
     * 
     * @param searchedField The field which holds the value.
     * @return the listener created.
     */
    public View.OnClickListener newSearchClickListener(SearchType searchType, DTOField searchedField, boolean searchForQRCode) {
        // In the search branch the keyword is the field's current value read from the detail table
        // when the listener is created, not when it is clicked; searchForQRCode is always false
        // there.
        return (searchForQRCode) ?
                new QRCodeScanClickListener(searchedField)
                : new SearchClickListener(searchType, searchedField.name(), searchForQRCode, getEntityValue(searchedField.name()), contextMap, getActivity(), this);
    }

    /**
     * Walks every detail row whose tag is a ViewHandler with a matching attribute. If several rows
     * match, the last non-null value wins. It returns null when none matches.
     */
    private String getEntityValue(String attributeName){
        String value = null;
        for(int i = 0; i < detailTable.getChildCount(); i++){
            View itemRow = detailTable.getChildAt(i);
            if(itemRow != null){
                ViewHandler viewHanlder = (ViewHandler)itemRow.getTag();
                if(viewHanlder != null && viewHanlder.customDetail.attribute.equals(attributeName) && viewHanlder.getValue() != null){
                    value = viewHanlder.getValue().toString();
                }
            }
        }
        return value;
    }

    /**
     * Builds the menu of location actions for a field whose subtype is neither "family" nor
     * "item"; a null field gives an empty list.
     */
    public List<ListDialogFragment.LabelRef> getLocationLabels(Double latitude, Double longitude, DTOField dtoField) {
        List<ListDialogFragment.LabelRef> labels = new ArrayList<ListDialogFragment.LabelRef>();
        if(dtoField != null && !"family".equals(dtoField.getSubTypeName()) && !"item".equals(dtoField.getSubTypeName())) {
            // The localization-change entry needs actions allowed on the entity, the preference
            // enabling location changes and an editable entity. When present it is always first.
            // For example, with noActionOnEntity true and both coordinates set, the list holds
            // only label_location.
            if (!noActionOnEntity)
                if (Prefs.equipmentLocationChangeAllowed() && isEntityEditable())
                    labels.add(new ListDialogFragment.LabelRef(activity, R.string.label_localization));
            // Viewing the location needs both coordinates.
            if (latitude != null && longitude != null)
                labels.add(new ListDialogFragment.LabelRef(activity, R.string.label_location));
        }
        return labels;
    }

    /**
     * Empty default; subclasses receive field value changes here.
     */
    @Override
    public void onValueChanged(ViewHandler viewHandler) {
    }

    /**
     * Empty default for every dialog request code, including REQUEST_CODE_UP_BUTTON_PRESSED.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
    }

    /**
     * Empty default, so cancelling a dialog changes nothing.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * Copies the picked file into the path computed by the new Document and records it in the
     * database against the current entity and type. It then reports the change to the action hook,
     * shows a confirmation popup and refreshes the document list.
     */
    @Override
    public void onFileSelected(File file) {
        int returnMsgCode = R.string.document_stored_ok;
        // The Document constructor derives doc.path from the name that FileUtils.fileNameExtension
        // produces from the file name and ".dat". The display and file names are then both set to
        // the picked file's name.
        Document doc = new Document(FileUtils.fileNameExtension(file.getName(), ".dat"), getActivity(), isEditLayout());
        doc.fileName = file.getName();
        doc.name = file.getName();
        File docFile = new File(doc.path);
        // Missing parent directories are created first, or opening the output stream would fail.
        docFile.getParentFile().mkdirs();
        try {
            // Reads through the content resolver and copies with a 4096-byte buffer.
            InputStream lInput = getActivity().getContentResolver().openInputStream(Uri.fromFile(file));
            FileOutputStream lWriter = new FileOutputStream(docFile);
            FileUtils.copyStreams(lInput, lWriter, 4096);
            lInput.close();
            lWriter.close();
        } catch (FileNotFoundException e) {
            Log.e("CARLTouch", "Path to file could not be created.");
            return;
        } catch (IOException e) {
            Log.e("CARLTouch", "Path to file could not be created.");
            return;
        }
        DocumentDAO.insertOrReplaceDocument(activity.dbWritable, doc, entityId, entityType);
        // Documents flagged toDelete are stored but produce no add action.
        if(!doc.toDelete)
            sendActionAddEntityDocument(doc);
        PopupUtils.displaySimplePopup(getActivity(), String.valueOf(Prefs.label(returnMsgCode)));
        updateDocumentsList();
    }

    /**
     * Hook called after a document is stored; the base version does nothing.
     */
    protected void sendActionAddEntityDocument(Document doc) {
    }

    /**
     * Hook called after a document is stored so subclasses can redraw their list; the base version
     * does nothing.
     */
    protected void updateDocumentsList() {
    }

    public abstract boolean isEditLayout();

    public abstract int getOriginStateIconImageResource();

    public abstract int getOriginStateIconLevel();

    public abstract boolean isEntityListEditable();

    public abstract boolean isEntityEditable();

    public abstract void switchToEdit(int position);

    protected abstract void updateActionButtons();

    protected abstract void updateOriginStateIcon();

    public abstract void markAsRead();

    public abstract void switchToSynthesis(int position);

    /**
     * Hides the separator of the first row that has one and stops there, so later block separators
     * stay visible.
     */
    protected void hideFirstBlockSeparator() {
        for(int i = 0; i < detailTable.getChildCount(); i++){
            View blocView = detailTable.getChildAt(i).findViewById(R.id.img_block_separator);
            if(blocView != null){
                blocView.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * On a tablet the action bar title is left untouched.
     */
    protected void updateActionBarTitle(String string) {
        if(!isTablet(activity)){
            getActivity().getActionBar().setTitle(string);
        }
    }

    /**
     * On a tablet the action bar subtitle is left untouched.
     */
    protected void updateActionBarSubtitle(String string) {
        if(!isTablet(activity)){
            getActivity().getActionBar().setSubtitle(string);
        }
    }

    /**
     * Checks if this fragment is located in a tablet.
     *
     * @return true if this fragment is located in a tablet, false if this fragment is located in a smartphone.
     */
    protected boolean isTablet(Activity activity) {
        // A null activity counts as a phone.
        boolean isTablet = false;

        if (activity != null) {
            // Only a tablet has the fragment_detail view
            isTablet = activity.findViewById(R.id.fragment_detail) != null;
        }

        return isTablet;
    }

    public ImageView getOrigin_state_icon() {
        return origin_state_icon;
    }

    /**
     * Static listener that opens the search result screen for one attribute. It carries everything
     * needed for the search, so it has no reference to the outer fragment beyond the Fragment
     * passed in.
     */
    public static final class SearchClickListener implements View.OnClickListener {
        private final SearchType searchType;
        private final String searchedField;
        private final boolean searchForQRCode;
        private final HashMap<String, String> contextMap;
        private final Activity activity;
        private final Fragment fragment;
        private String searchKeyword;
        private SearchResultListFragment.SearchServerType searchServerType;
        private String titleDescription;
        private boolean manualCodeInput;
        private boolean allowEmptySearchResult;

        public SearchClickListener(SearchType searchType, String searchedField, boolean searchForQRCode, String searchKeyword, HashMap<String, String> contextMap, Activity activity, Fragment fragment) {
            this.searchType = searchType;
            this.searchedField = searchedField;
            this.searchForQRCode = searchForQRCode;
            this.searchKeyword = searchKeyword;
            this.contextMap = contextMap;
            this.activity = activity;
            this.fragment = fragment;
            // The short constructor allows manual code input and empty search results by default.
            this.manualCodeInput = true;
            this.allowEmptySearchResult = true;
        }

        public SearchClickListener(SearchType searchType, String searchedField, boolean searchForQRCode, String searchKeyword,
                                   HashMap<String, String> contextMap, Activity activity, Fragment fragment,
                                   SearchResultListFragment.SearchServerType searchServerType, String titleDescription, boolean manualCodeInput, boolean allowEmptySearchResult) {
            // Chains to the short constructor and then overrides its two defaults with the given
            // values.
            this(searchType, searchedField, searchForQRCode, searchKeyword, contextMap, activity, fragment);
            this.searchServerType = searchServerType;
            this.titleDescription = titleDescription;
            this.manualCodeInput = manualCodeInput;
            this.allowEmptySearchResult = allowEmptySearchResult;
        }

        /**
         * Packs the search parameters into the intent extras, merging them into the caller's
         * Bundle when one is given, and starts SearchResultListActivity with request code 1.
         */
        public static void openSearchResultActivity(SearchType searchType, String searchedField, boolean searchForQRCode, String searchKeyword,
                                                    HashMap<String, String> contextMap, Activity activity, Fragment fragment, Bundle extras,
                                                    SearchResultListFragment.SearchServerType searchServerType, String titleDescription, boolean manualCodeInput, boolean allowEmptySearchResult) {
            // Falls back to the fragment's activity when no activity was given; a fragment is then
            // required.
            Context context = activity;
            if(context == null)
                context = fragment.getActivity();

            final Intent intent = new Intent(context, SearchResultListActivity.class);
            if (extras == null) {
                extras = new Bundle();
            }
            if(searchType != null)
                extras.putString("searchType", searchType.getValue());
            extras.putString("searchKeyword", searchKeyword);
            extras.putSerializable("searchContext", contextMap);
            extras.putString("searchAttributeName", searchedField);
            extras.putBoolean("searchQRCode", searchForQRCode);
            extras.putBoolean("manualCodeInput", manualCodeInput);
            // The "searchEmpty" flag is true only when both manual input and empty results are
            // allowed. For example, manualCodeInput false gives false whatever
            // allowEmptySearchResult is.
            extras.putBoolean("searchEmpty", manualCodeInput && allowEmptySearchResult);
            if (searchServerType != null) {
                extras.putSerializable("searchServerType", searchServerType);
            }
            if (titleDescription != null) {
                extras.putSerializable("searchTitreRegroupement", titleDescription);
            }
            intent.putExtras(extras);
            // Launching from the fragment sends the result to the fragment's onActivityResult
            // instead of the activity's.
            if(fragment != null){
                fragment.startActivityForResult(intent, 1);
            }
            else {
                activity.startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onClick(View v) {
            ((View) v.getParent()).requestFocusFromTouch();
            // Opens the search with the keyword stored in the listener, which setSearchKeyword may
            // have replaced since it was built.
            openSearchResultActivity(searchType, searchedField, searchForQRCode, searchKeyword, contextMap, activity, fragment, null, searchServerType, titleDescription, manualCodeInput, allowEmptySearchResult);
        }

        /**
         * Returns the keyword sent with the next search.
         */
        public String getSearchKeyword() {
            return searchKeyword;
        }

        /**
         * Replaces the keyword sent with the next search.
         */
        public void setSearchKeyword(String searchKeyword) {
            this.searchKeyword = searchKeyword;
        }
    }

    /**
     * Inner class, not static, because it writes the outer scanSearchedField and starts the scan
     * from the outer fragment.
     */
    public final class QRCodeScanClickListener implements View.OnClickListener {
        private final DTOField searchedField;

        public QRCodeScanClickListener(DTOField searchedField) {
            this.searchedField = searchedField;
        }

        @Override
        public void onClick(View v) {
            // Takes focus on the pressed button before leaving the screen.
            v.requestFocusFromTouch();
            // Set before the scan starts, in both branches below, so the field is known when the
            // result arrives.
            scanSearchedField = searchedField;
            // On a device whose Build.PRODUCT is "google_sdk", a fixed scan result is passed
            // straight to onActivityResult with REQUEST_CODE_LEFT_ACTION, the same path a real
            // scan result takes.
            boolean isOnEmulator = "google_sdk".equals(Build.PRODUCT);
            if (isOnEmulator) {
                Intent intent = new Intent();
                intent.putExtra("SCAN_RESULT", "urn:cs:code:Location");
                onActivityResult(REQUEST_CODE_LEFT_ACTION, Activity.RESULT_OK, intent);
            } else {
                // Starts a scanner app through the ZXing scan intent action. With no app to handle
                // it, ActivityNotFoundException is logged and the user sees a popup.
                final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                try {
                    startActivityForResult(intent, REQUEST_CODE_LEFT_ACTION);
                } catch (ActivityNotFoundException e) {
                    Log.e("CARLTouch", e.getMessage(), e);
                    PopupUtils.displaySimplePopup(getActivity(), Prefs.label(R.string.msg_activity_not_found_excep));
                }
            }

        }
    }

    /**
     * Forwarded only when the host is an AbstractEntityListActivity; any other host ignores the
     * call.
     */
    protected void refreshTabs(TabBehavior tabBehavior) {
        if (getActivity() instanceof AbstractEntityListActivity) {
            AbstractEntityListActivity listActivity = (AbstractEntityListActivity) getActivity();
            listActivity.refreshTabs(tabBehavior);
        }
    }

    /**
     * Forwarded only when the host is an AbstractEntityListActivity; any other host ignores the
     * call.
     */
    protected void switchToTab(String tabName, TabBehavior tabBehavior) {
        if (getActivity() instanceof AbstractEntityListActivity) {
            AbstractEntityListActivity listActivity = (AbstractEntityListActivity) getActivity();
            listActivity.switchToTab(tabName, tabBehavior);
        }
    }

    /**
     * Redraws the current entity when sync data changes, doing the work on the UI thread.
     */
    SyncDataChangedListener listener = new SyncDataChangedListener() {

        @Override
        public void onSyncDataChanged() {
            // Without an attached activity there is no UI thread to post to, so the change is
            // ignored.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted task because the fragment may detach or
                        // the activity may start finishing before the task runs.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            updateViews(entityId);
                        }
                    }
                });
            }
        }

        // Empty on purpose; sync counts do not affect the detail screen.
        @Override
        public void onSyncCountsCalculated() {

        }
    };
}
