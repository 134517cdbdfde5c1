/*
 * Loads a material into a detail fragment, shows its code and description in the action bar, and
 * opens the edit and synthesis screens for it. In an edit layout updateViews keeps the material it
 * already holds and only loads or creates one when none is held; a read layout reloads it on every
 * call. When nothing is found, tablets refresh their tabs and phones close the activity. The
 * action bar icon keeps one drawable and changes its level, computed from the material's status
 * and its conflicts. Subclasses draw the footer.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ConflictDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.utils.IDGeneration;
import com.zallevia.touch.android.utils.PictoUtils;
import com.zallevia.touch.domain.Conflict;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.MaterialDTOField;

import java.util.List;

public abstract class AbstractMaterialDetailFragment extends AbstractEntityDetailFragment {

    /**
     * Null until updateViews loads or creates a material; the header and the icon code check for
     * null first.
     */
    public Material material = null;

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
    protected List<Conflict> getConflictsById(String entityId) {
        return ConflictDAO.findEntityConflicts(activity.dbReadable, entityId, EntityType.MATERIAL);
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
            // Only a missing material is loaded or created in the edit layout, so changes held in
            // memory survive later calls.
            if (material == null) {
                if (create) {
                    material = new Material();
                    // A new material gets two separately generated ids, one for id and one for
                    // idTouch.
                    material.id = IDGeneration.getNextId();
                    material.idTouch = IDGeneration.getNextId();
                } else {
                    Material newMaterial = MaterialDAO.getCompleteMaterial(activity.dbReadable, entityId);
                    material = newMaterial;
                }
            }
        } else {
            Material newMaterial = MaterialDAO.getCompleteMaterial(activity.dbReadable, entityId);
            material = newMaterial;
        }
        // If the lookup returned null, there is no header or footer: tablets refresh tab counts
        // and cache and select the first visible element, and phones finish the activity.
        if (material != null) {
            updateHeader();
            updateFooter();
        } else {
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
        // Skipped while the fragment is hidden from the user or before a material is held.
        if (getUserVisibleHint() && material != null) {
            String codeString = material.code;
            if (codeString != null && codeString.length() > 0) {
                updateActionBarSubtitle("(" + codeString + ")");
            } else {
                updateActionBarSubtitle("");
            }
            // Creating a material shows the localized new-material label instead of the
            // description.
            if (!create) {
                updateActionBarTitle(material.description);
            } else {
                updateActionBarTitle(Prefs.label(R.string.new_material));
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
            // Phones set the material state drawable once here; updateOriginStateIcon only changes
            // its level after that.
            origin_state_icon.setImageResource(getOriginStateIconImageResource());
        }
    }

    @Override
    public int getOriginStateIconImageResource() {
        return R.drawable.material_state_icon;
    }

    @Override
    public int getOriginStateIconLevel() {
        // Reads material.status, so material must be non-null; updateOriginStateIcon checks this
        // before calling.
        return PictoUtils.iconLevelForMaterial(material.status, hasConflicts());
    }

    @Override
    public void updateOriginStateIcon() {
        // Phones only, only once a material is held, and only while the fragment is visible to the
        // user, so a hidden fragment does not replace the host's icon.
        if (!isTablet(activity) && material != null && getUserVisibleHint()) {
            origin_state_icon.setImageLevel(getOriginStateIconLevel());
            getActivity().getActionBar().setIcon(origin_state_icon.getDrawable());
        }
    }

    @Override
    public abstract void updateFooter();

    protected abstract void updateFooterButtons();

    @Override
    public void switchToEdit(int blockId) {
        // Always opens editing of an existing material, flagged as a synthesis, and forwards
        // contextMap.
        Intent intent = new Intent(getActivity(), SimpleDetailActivity.class).putExtra("extraBlockOrder", blockId)
                .putExtra("extraEntityCreate", false).putExtra("extraEntityId", material.id)
                .putExtra("extraEntityType", EntityType.MATERIAL.value).putExtra("extraIsSynthesis", true)
                .putExtra("extraIsEdit", true).putExtra("extraContextMap", contextMap);
        startActivity(intent);
    }

    @Override
    public void switchToSynthesis(int blockId) {
        Intent intent = new Intent(getActivity(), SynthesisEntityDetailActivity.class)
                .putExtra("extraBlockOrder", blockId).putExtra("extraEntityCreate", false)
                .putExtra("extraEntityId", material.id).putExtra("extraEntityType", EntityType.MATERIAL.value)
                .putExtra("extraIsSynthesis", true);
        startActivity(intent);
    }

    @Override
    protected void updateDocumentsList() {
        // The documents view is refreshed only when a handler is registered for the documents
        // field.
        if (viewHandlersMap != null) {
            if (viewHandlersMap.get(MaterialDTOField.documents) != null)
                viewHandlersMap.get(MaterialDTOField.documents).updateViewFromEntity(material);
        }

    }
}
