/*
 * Drives a prepared inventory detail screen: it loads or creates the inventory, shows it in the
 * action bar, replaces the generic footer with a prepared inventory footer, and hands off to a
 * screen listing the inventory's lines. updateViews does nothing once the host is finishing;
 * otherwise it keeps an inventory already held in an edit layout and reloads it in a read layout.
 * When no inventory is found, tablets reselect the first visible tab and phones close.
 * switchToPreparedInventoryLines starts the line list for a result and sets a flag on the host so
 * the list is not started twice. onActivityResult reads the returned code to run the right button
 * action, run a transfer action or clear that flag. Subclasses build the footer and its buttons.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.controller.PreparedInventoryStateController;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.PreparedInventoryDTOField;

import java.util.List;

/**
 * The Class AbstractPreparedInventoryDetailFragment.
 */
public abstract class AbstractPreparedInventoryDetailFragment extends AbstractEntityDetailFragment {

    /**
     * Tags the line list launch so onActivityResult can recognise its reply.
     */
    protected static final int PREPARED_INVENTORY_LINES_REQUEST_CODE = 5277;

    /**
     * Result code from the line list that makes this fragment run onRightActionButton.
     */
    public static final int PREPARED_INVENTORY_LINES_RESULT_RIGHT_BUTTON = 11;

    /**
     * Result code from the line list that makes this fragment run onTransferAction.
     */
    public static final int PREPARED_INVENTORY_LINES_RESULT_TRANSFER_ACTION = 12;

    /** The prepared inventory. */
    public PreparedInventory preparedInventory = null;

    protected CustomDetail actionTypeDetail;

    /**
     * Runs when the line list reports a transfer; on tablets the inventory is reloaded from
     * entityId before the tabs refresh counts and cache.
     */
    protected void onTransferAction() {
        // Tablets refresh the detail and tabs, phones close the screen
        Activity activity = getActivity();
        if (isTablet(activity)) {

            updateViews(entityId);
            TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectFirstVisibleElement();
            refreshTabs(tabBehavior);
        } else {
            activity.finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getOriginStateIconLevel() {
        // Reads preparedInventory.status, so the inventory must be non-null; updateOriginStateIcon
        // checks this before calling.
        return PictoUtils.iconLevelFromPreparedInventoryState(preparedInventory.status, hasConflicts());
    }

    @Override
    public void updateOriginStateIcon() {
        // Phones only, and only once an inventory is held, because the level is read from its
        // status.
        if (!isTablet(activity) && preparedInventory != null) {
            origin_state_icon.setImageLevel(getOriginStateIconLevel());
            getActivity().getActionBar().setIcon(origin_state_icon.getDrawable());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AbstractEntityActivity, or the cast throws ClassCastException.
        this.activity = (AbstractEntityActivity) activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallevia.touch.android.activity.AbstractEntityDetailFragment#
     * updateViews(java.lang.String)
     */
    @Override
    public void updateViews(String entityId) {
        // A host that is finishing is not reloaded or refreshed.
        if (!getActivity().isFinishing()) {
            super.updateViews(entityId);
            if (isEditLayout()) {
                // In an edit layout an inventory already held is kept, so changes made to it in
                // memory survive later calls.
                if (preparedInventory == null) {
                    if (create) {
                        preparedInventory = new PreparedInventory();
                        // A new inventory gets only an id from IDGeneration; idTouch is not set
                        // here.
                        preparedInventory.id = IDGeneration.getNextId();
                    } else {
                        PreparedInventory newPreparedInventory = PreparedInventoryDAO
                                .getCompletePreparedInventory(activity.dbReadable, entityId);
                        preparedInventory = newPreparedInventory;
                    }
                }
            } else {
                PreparedInventory newPreparedInventory = PreparedInventoryDAO.getCompletePreparedInventory(
                        activity.dbReadable, entityId);
                preparedInventory = newPreparedInventory;
            }
            // A null result means the lookup found nothing.
            if (preparedInventory != null) {
                updateHeader();
                updateFooter();
            } else {
                Activity activity = getActivity();
                if (isTablet(activity)) {
                    // Tablets only select the first visible element here, without the count and
                    // cache refresh that onTransferAction requests.
                    TabBehavior tabBehavior = TabBehavior.create().selectFirstVisibleElement();
                    refreshTabs(tabBehavior);
                } else {
                    activity.finish();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallevia.touch.android.activity.AbstractEntityDetailFragment#
     * updateHeader()
     */
    @Override
    public void updateHeader() {
        // Requires only a held inventory; there is no check on whether the fragment is visible to
        // the user.
        if (preparedInventory != null) {
            String codeString = preparedInventory.code;
            // For example, the code "PI-7" becomes the subtitle "(PI-7)", and a null or empty code
            // clears it.
            if (codeString != null && !codeString.isEmpty()) {
                updateActionBarSubtitle("(" + codeString + ")");
            } else {
                updateActionBarSubtitle("");
            }
            if (!create) {
                updateActionBarTitle(preparedInventory.description);
            } else {
                updateActionBarTitle(Prefs.label(com.zallevia.touch.android.R.string.stock_preparedinventory_new_preparedInventory));
            }
            updateOriginStateIcon();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zallevia.touch.android.activity.AbstractEntityDetailFragment#
     * updateActionButtons()
     */
    @Override
    protected void updateActionButtons() {
        updateFooter();
        updateOriginStateIcon();
        initListeners();

    }

    /**
     * Gives the host as an AbstractEntityActivity, which supplies the writable database and the
     * flag that blocks repeated line list launches.
     */
    public AbstractEntityActivity getPreparedInventoryActivity() {
        return (AbstractEntityActivity) getActivity();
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
        // The generic footer buttons are hidden and the prepared inventory footer is shown; the
        // inherited button fields are then pointed at that footer's views, so later footer code
        // acts on these buttons.
        view.findViewById(R.id.leftActionButton).setVisibility(View.GONE);
        view.findViewById(R.id.thirdActionButton).setVisibility(View.GONE);
        view.findViewById(R.id.rightActionButton).setVisibility(View.GONE);

        view.findViewById(R.id.prepared_inventory_footer).setVisibility(View.VISIBLE);
        leftActionBtn = (TextView) view.findViewById(R.id.prepared_inventory_leftActionButton);
        // The left button shows the refuse drawable above its text, and the right button gets the
        // next drawable and the localized next label.
        leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(
                R.drawable.ic_refuse), null, null);
        thirdActionBtn = (TextView) view.findViewById(R.id.prepared_inventory_thirdActionButton);
        rightActionBtn = (TextView) view.findViewById(R.id.prepared_inventory_rightActionButton);
        rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                getActivity().getResources().getDrawable(R.drawable.ic_next), null, null);
        rightActionBtn.setText(Prefs.label(R.string.next));

        // Phones set the state drawable once; updateOriginStateIcon only changes its level after
        // that.
        if (!isTablet(activity)) {
            origin_state_icon.setImageResource(getOriginStateIconImageResource());
        }
    }

    @Override
    public int getOriginStateIconImageResource() {
        return R.drawable.prepared_inventory_state_icon;
    }

    @Override
    public abstract void updateFooter();

    protected abstract void updateFooterButtons();

    /**
     * Hands the take action to PreparedInventoryStateController with the host's writable database,
     * the current inventory and the host activity.
     */
    public void takePreparedInventory() {
        PreparedInventoryStateController.takePreparedInventory(getPreparedInventoryActivity().dbWritable,
                preparedInventory, getActivity());
    }

    @Override
    protected List<Conflict> getConflictsById(String entityId) {
        return ConflictDAO.findEntityConflicts(activity.dbReadable, entityId,
                EntityType.PREPAREDINVENTORY);
    }

    @Override
    public void switchToEdit(int blockId) {
        Intent intent = new Intent(getActivity(), SimpleDetailActivity.class).putExtra("extraBlockOrder", blockId)
                .putExtra("extraEntityCreate", false).putExtra("extraEntityId", preparedInventory.id)
                .putExtra("extraEntityType", EntityType.PREPAREDINVENTORY.value).putExtra("extraIsSynthesis", true)
                .putExtra("extraIsEdit", true).putExtra("extraContextMap", contextMap);
        startActivity(intent);
    }

    @Override
    public void switchToSynthesis(int blockId) {
        Intent intent = new Intent(getActivity(), SynthesisEntityDetailActivity.class)
                .putExtra("extraBlockOrder", blockId).putExtra("extraEntityCreate", false)
                .putExtra("extraEntityId", preparedInventory.id)
                .putExtra("extraEntityType", EntityType.PREPAREDINVENTORY.value).putExtra("extraIsSynthesis", true);
        startActivity(intent);
    }

    @Override
    protected void updateDocumentsList() {
        if (viewHandlersMap != null) {
            if (viewHandlersMap.get(PreparedInventoryDTOField.documents) != null)
                viewHandlersMap.get(PreparedInventoryDTOField.documents).updateViewFromEntity(preparedInventory);
        }

    }

    @Override
    protected int setActionIcon(int labelActionButton) {
        // Maps a button label resource to an icon resource; for example, the start label gives
        // ic_play, and any label not listed gives 0.
        int iconResource = 0;
        if (labelActionButton == R.string.stock_preparedinventory_btn_start) {
            iconResource = (R.drawable.ic_play);
        } else if (labelActionButton == R.string.stock_preparedinventory_btn_refuse) {
            iconResource = (R.drawable.ic_refuse);
        } else if (labelActionButton == R.string.stock_preparedinventory_btn_close) {
            iconResource = (R.drawable.ic_stop);
        } else if (labelActionButton == R.string.stock_preparedinventory_btn_pause) {
            iconResource = (R.drawable.ic_pause);
        } else if (labelActionButton == R.string.stock_preparedinventory_btn_take) {
            iconResource = (R.drawable.ic_accept);
        } else {
            iconResource = 0;
        }
        return iconResource;
    }

    public void switchToPreparedInventoryLines(String preparedInventoryId) {

        // The host's flag blocks a second launch while an earlier one has not yet been cleared.
        if (!getPreparedInventoryActivity().isPreventSwitchToPreparedInventoryLines()) {
            // A null argument falls back to the id of the inventory already held.
            String s = (preparedInventoryId == null ? preparedInventory.id : preparedInventoryId);
            Intent intent = new Intent(activity, PreparedInventoryLineListActivity.class);
            intent.putExtra("preparedInventoryId", s);

            // The flag is set before the launch, so a second call before the result arrives opens
            // nothing.
            getPreparedInventoryActivity().setPreventSwitchToPreparedInventoryLines(true);
            startActivityForResult(intent, PREPARED_INVENTORY_LINES_REQUEST_CODE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes other than PREPARED_INVENTORY_LINES_REQUEST_CODE are ignored.
        switch (requestCode) {
        case PREPARED_INVENTORY_LINES_REQUEST_CODE:
            // Only result codes other than 11 and 12 clear the launch flag here; for example,
            // RESULT_CANCELED takes the final branch.
            if (resultCode == PREPARED_INVENTORY_LINES_RESULT_RIGHT_BUTTON) {
                onRightActionButton();
            } else if (resultCode == PREPARED_INVENTORY_LINES_RESULT_TRANSFER_ACTION) {
                onTransferAction();
            } else {
                getPreparedInventoryActivity().setPreventSwitchToPreparedInventoryLines(false);
            }
            break;

        default:
            break;
        }
    }
}
