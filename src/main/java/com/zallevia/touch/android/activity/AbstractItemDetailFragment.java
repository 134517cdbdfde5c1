/*
 * Loads an item into a detail fragment, shows its code and description in the action bar, and
 * opens the edit and synthesis screens for it. onCreate reads the entity type from the fragment
 * arguments and onAttach keeps the host activity, so both must run before updateViews. updateViews
 * reads from the activity's readable database, then calls updateHeader and the subclass's
 * updateFooter. The loaded Item sits in a public field that the header and the outgoing intents
 * read. onActivityResult also writes a measure point picked on a search screen onto the selected
 * task process.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.dto.EntityType;

import java.util.List;

/**
 * The Class AbstractItemDetailFragment.
 */
public abstract class AbstractItemDetailFragment extends AbstractEntityDetailFragment {

    /** The item. */
    public Item item = null;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type from the arguments is used for conflict lookups and is passed to the edit and
        // synthesis screens, so getArguments() must be non-null here.
        entityType = EntityType.getEntityType(getArguments().getString("extraEntityType"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected List<Conflict> getConflictsById(String entityId) {
        return ConflictDAO.findEntityConflicts(activity.dbReadable, entityId, entityType);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AbstractEntityDetailActivity, or the cast throws ClassCastException;
        // its databases and process view handler are used by the other methods.
        this.activity = (AbstractEntityDetailActivity) activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.carl.touch.android.activity.AbstractEntityDetailFragment#
     * updateViews(java.lang.String)
     */
    @Override
    public void updateViews(String entityId) {
        super.updateViews(entityId);
        // When no stored item matches entityId, a blank Item with a freshly generated idTouch is
        // used instead, so the header and footer always get a non-null item.
        Item newItem = ItemDAO.getCompleteItem(activity.dbReadable, entityId);
        if (newItem != null) {
            item = newItem;
        } else {
            item = new Item();
            item.idTouch = IDGeneration.getNextId();
        }
        updateHeader();
        updateFooter();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallevia.touch.android.activity.AbstractEntityDetailFragment#
     * updateHeader()
     */
    @Override
    public void updateHeader() {

        // item is set only by updateViews, so this method must not run before it or this line
        // throws NullPointerException.
        String codeString = item.code;
        // The subtitle shows the code when one exists. Otherwise the subtitle is cleared.
        if (codeString != null && codeString.length() > 0) {
            // For example, a code of "A12" becomes the subtitle "(A12)".
            updateActionBarSubtitle("(" + codeString + ")");
        } else {
            updateActionBarSubtitle("");
        }
        updateActionBarTitle(item.description);

        updateOriginStateIcon();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallevia.touch.android.activity.AbstractEntityDetailFragment#
     * updateActionButtons()
     */
    @Override
    protected void updateActionButtons() {
        // Rebuilds the footer and the icon first, then calls initListeners again for the refreshed
        // footer.
        updateFooter();
        updateOriginStateIcon();
        initListeners();
    }

    public AbstractEntityDetailActivity getTaskDetailActivity() {
        return (AbstractEntityDetailActivity) getActivity();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zallevia.touch.android.activity.AbstractEntityDetailFragment#initViews
     * (android.view.View)
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // On phones the pattern drawable is put on the origin icon view and copied into the action
        // bar icon; tablets leave the action bar icon as it is.
        if (!isTablet(activity)) {
            origin_state_icon.setImageResource(getOriginStateIconImageResource());
            getActivity().getActionBar().setIcon(origin_state_icon.getDrawable());
        }

    }

    @Override
    public int getOriginStateIconImageResource() {
        return R.drawable.ic_pattern;
    }

    @Override
    public int getOriginStateIconLevel() {
        // Returns the fixed level -1 whatever the item's state.
        return -1;
    }

    /**
     * Does nothing, so the icon set in initViews stays after each header refresh.
     */
    @Override
    public void updateOriginStateIcon() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        // Result of the measure point search
        case 101:
            if (resultCode == Activity.RESULT_OK) {
                // The process comes from the id the processes adapter last recorded, not from the
                // result intent.
                String processId = processesAdapter.taskProcessId;
                TaskProcess process = TaskProcessDAO.getTaskProcess(activity.dbReadable, processId);
                Bundle bundle = intent.getExtras();
                String measurePointId = bundle.getString("searchResultId");
                // A result without searchResultId leaves the process unchanged; a missing previous
                // value is read as 0.0 by Bundle.getDouble.
                if (measurePointId != null) {
                    Double measurePointPreviousValue = bundle.getDouble("searchResultPreviousValue");
                    String measurePointUnit = bundle.getString("unit");
                    process.measurePointId = measurePointId;
                    process.previousValue = measurePointPreviousValue;
                    process.unit = measurePointUnit;
                    // The change is written through the writable database before the view handler
                    // gets the updated process.
                    TaskProcessDAO.updateMeasurePoint(activity.dbWritable, process);
                    activity.processViewHandler.onClickMeasureProcess(process);
                }
            }
            break;

        default:
            break;
        }

    }

    @Override
    public abstract void updateFooter();

    protected abstract void updateFooterButtons();

    @Override
    public void switchToEdit(int blockId) {
        // Opens the edit screen at the given block with the current create flag and item.id,
        // flagged as editing and not as a synthesis.
        Intent intent = new Intent(getActivity(), SimpleDetailActivity.class).putExtra("extraBlockOrder", blockId)
                .putExtra("extraEntityCreate", create).putExtra("extraEntityId", item.id)
                .putExtra("extraEntityType", entityType.value).putExtra("extraIsSynthesis", false)
                .putExtra("extraIsEdit", true);
        startActivity(intent);
    }

    @Override
    public void switchToSynthesis(int blockId) {
        // Opens the synthesis screen at the given block with the same create flag, id and type,
        // flagged as a synthesis.
        Intent intent = new Intent(getActivity(), SynthesisEntityDetailActivity.class)
                .putExtra("extraBlockOrder", blockId).putExtra("extraEntityCreate", create)
                .putExtra("extraEntityId", item.id).putExtra("extraEntityType", entityType.value)
                .putExtra("extraIsSynthesis", true);
        startActivity(intent);

    }
}
