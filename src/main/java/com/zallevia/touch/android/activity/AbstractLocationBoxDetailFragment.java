/*
 * Loads a location box into a detail fragment, shows its code and description in the action bar,
 * and opens the edit and synthesis screens for it. updateViews picks its source from the layout:
 * an edit layout keeps the box it already holds and only loads or creates one when none is held,
 * while a read layout reloads it from the database on every call. When no box can be found,
 * tablets refresh their tabs and phones close the activity. The action bar icon switches to a
 * conflict variant when hasConflicts() is true, and subclasses draw the footer.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.LocationBoxDTOField;

import java.util.List;

public abstract class AbstractLocationBoxDetailFragment extends AbstractEntityDetailFragment {

    /**
     * Stays null until updateViews loads or creates a box; the header checks for null before
     * reading it.
     */
    public LocationBox locationBox = null;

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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateOriginStateIcon() {
        // getUserVisibleHint keeps a fragment the user is not currently seeing from replacing the
        // host's action bar icon; on tablets this method changes nothing.
        if (!isTablet(activity) && getUserVisibleHint()) {
            origin_state_icon.setImageResource(getOriginStateIconImageResource());
            getActivity().getActionBar().setIcon(origin_state_icon.getDrawable());
        }
    }

    @Override
    public int getOriginStateIconImageResource() {
        // hasConflicts() picks the conflict variant of the location drawable over the plain one.
        return hasConflicts() ? R.drawable.ic_location_conflit : R.drawable.ic_location;
    }

    @Override
    public int getOriginStateIconLevel() {
        return -1;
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

        super.updateViews(entityId);
        if (isEditLayout()) {
            // Keeping a box already held means repeated calls in the edit layout keep the changes
            // made to it in memory rather than replacing it with the stored copy.
            if (locationBox == null) {
                if (create) {
                    locationBox = new LocationBox();
                    // A new box gets two separately generated ids, one for id and one for idTouch.
                    locationBox.id = IDGeneration.getNextId();
                    locationBox.idTouch = IDGeneration.getNextId();
                } else {
                    LocationBox newLB = LocationBoxDAO.getCompleteLocationBoxById(activity.dbReadable, entityId);
                    locationBox = newLB;
                }
            }
        } else {
            LocationBox newLB = LocationBoxDAO.getCompleteLocationBoxById(activity.dbReadable, entityId);
            locationBox = newLB;
        }
        // A null box means the lookup found nothing; tablets then refresh tab counts and cache and
        // select the first visible element, and phones finish the activity.
        if (locationBox != null) {
            updateHeader();
            updateFooter();
        } else {
            // This local variable hides the activity field and holds the plain host from
            // getActivity().
            Activity activity = getActivity();
            if (isTablet(activity)) {
                TabBehavior tabBehavior = TabBehavior.create().refreshCountsAndCache().selectFirstVisibleElement();
                refreshTabs(tabBehavior);
            } else {
                activity.finish();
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
        // Skipped while the fragment is hidden from the user or before a box is held.
        if (getUserVisibleHint() && locationBox != null) {
            String codeString = locationBox.code;
            if (codeString != null && codeString.length() > 0) {
                updateActionBarSubtitle("(" + codeString + ")");
            } else {
                updateActionBarSubtitle("");
            }
            // In create mode the title is the localized new-location-box label instead of the
            // description.
            if (!create) {
                updateActionBarTitle(locationBox.description);
            } else {
                updateActionBarTitle(Prefs.label(R.string.new_locationBox));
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
        if (!isTablet(activity)) {
            // Phones start with the plain location icon; updateOriginStateIcon later swaps in the
            // conflict icon when needed.
            origin_state_icon.setImageResource(R.drawable.ic_location);
        }
    }

    @Override
    protected List<Conflict> getConflictsById(String entityId) {
        return ConflictDAO.findEntityConflicts(activity.dbReadable, entityId,
                EntityType.LOCATION_BOX);
    }

    @Override
    public void switchToEdit(int blockId) {
        // Always opens editing of an existing box (create is false), flagged as a synthesis, and
        // forwards contextMap to the edit screen.
        Intent intent = new Intent(getActivity(), SimpleDetailActivity.class).putExtra("extraBlockOrder", blockId)
                .putExtra("extraEntityCreate", false).putExtra("extraEntityId", locationBox.id)
                .putExtra("extraEntityType", EntityType.LOCATION_BOX.value).putExtra("extraIsSynthesis", true)
                .putExtra("extraIsEdit", true).putExtra("extraContextMap", contextMap);
        startActivity(intent);
    }

    @Override
    public void switchToSynthesis(int blockId) {
        Intent intent = new Intent(getActivity(), SynthesisEntityDetailActivity.class)
                .putExtra("extraBlockOrder", blockId).putExtra("extraEntityCreate", false)
                .putExtra("extraEntityId", locationBox.id).putExtra("extraEntityType", EntityType.LOCATION_BOX.value)
                .putExtra("extraIsSynthesis", true);
        startActivity(intent);
    }

    @Override
    public abstract void updateFooter();

    protected abstract void updateFooterButtons();

    @Override
    protected void updateDocumentsList() {
        // The documents view is refreshed only when a handler is registered for the documents
        // field.
        if (viewHandlersMap != null) {
            if (viewHandlersMap.get(LocationBoxDTOField.documents) != null)
                viewHandlersMap.get(LocationBoxDTOField.documents).updateViewFromEntity(locationBox);
        }

    }
}
