/*
 * Base class for the stock wizard screens. On creation it reads the user's actor code, gets a
 * stock helper and its bundle builder from the subclass, then fills the wizard step bundles
 * according to where the screen was opened from. The "provenance" extra picks the search type. The
 * id, code, description and optional context map extras then set the matching task, cost centre,
 * material or box fields, and the builder populates bundles from them. Without that extra, bundles
 * are filled for an item and the subclass supplies the title. On step 0 in local-add mode, Back
 * rebuilds the first step instead of leaving the screen.
 */
package com.zallevia.touch.android.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.activity.helper.AbstractStockBundleBuilder;
import com.zallevia.touch.android.activity.helper.AbstractStockHelper;
import com.zallevia.touch.android.service.StockHeaderSearchContext;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.domain.Actor;
import com.zallevia.touch.dto.SearchType;

import java.util.HashMap;

public abstract class AbstractWizardStockESActivity extends AbstractWizardStockActivity {
    public static final String ACTION_ADD_ITEM = "addItem";

    /**
     * Null when the intent has no "provenance" extra; onBackPressed tests for that before
     * switching on it.
     */
    protected SearchType searchType;
    /**
     * Supplied by returnStockHelper during onCreate; onCreate throws if it is null, so later calls
     * on it and on bundleBuilder can assume an instance.
     */
    protected AbstractStockHelper stockHelper;
    /**
     * Code matériel du lot
     */
    protected String batchMaterialCode;
    /**
     * Numéro de lot
     */
    protected String batchNum;
    /**
     * Date de péremption du lot
     */
    protected Long peremptionDate;

    protected AbstractStockBundleBuilder bundleBuilder;

    /**
     * The step fragment classes are handed unchanged to the parent wizard.
     */
    public AbstractWizardStockESActivity(Class<? extends Fragment>... steps) {
        super(steps);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        Actor actor = Prefs.getUserActor(DataBaseHelper.getReadableDatabase(this));
        // Assigned before super.onCreate, so actorCode is already set while the parent's onCreate
        // runs.
        actorCode = actor.code;
        super.onCreate(savedInstanceState);
        stockHelper = returnStockHelper();
        if (stockHelper == null)
            throw new IllegalStateException("Erreur technique, ne devrait pas arriver");
        // Runs only after the helper check, so the subclass may rely on stockHelper being set.
        fillStepTitles();
        this.bundleBuilder=stockHelper.getBundleBuilder();

        String titleDescription;

        // Both the extras bundle and its "provenance" string must be present to take the search
        // branch; otherwise the item path below is used.
        if (this.getIntent().getExtras() != null && getIntent().getExtras().getString("provenance") != null) {
            searchType = SearchType.getSearchType(this.getIntent().getExtras().getString("provenance"));
            // A null search type for the given provenance aborts creation.
            if (searchType == null)
                throw new IllegalStateException("Erreur technique, ne devrait pas arriver");
            final String id=getIntent().getExtras().getString("searchResultId");
            final String code=getIntent().getExtras().getString("searchResultCode");
            final String description=getIntent().getExtras().getString("searchResultDescription");
            // Optional map of extra context; each key is copied only when its value is non-null,
            // so missing entries keep the field's current value.
            final HashMap<String,String> contextMap=(HashMap<String,String>)getIntent().getExtras().getSerializable("searchContext");
            switch (searchType) {
                case TASK:
                    this.idTask = id;
                    this.codeTask = code;
                    titleDescription=getDescriptionFromLabelCode(description, code);
                    if (contextMap!=null) {
                        if (contextMap.get(StockHeaderSearchContext.ITEM.value)!=null)
                            itemCode=contextMap.get(StockHeaderSearchContext.ITEM.value);
                        if (contextMap.get(StockHeaderSearchContext.MATERIAL.value)!=null)
                            codeMaterial=contextMap.get(StockHeaderSearchContext.MATERIAL.value);
                    }

                    bundleBuilder.populateBundlesForTask(codeTask,codeMaterial,itemCode);

                    break;
                case COST_CENTER:
                    this.idCostCenter = id;
                    this.codeCostCenter = code;
                    titleDescription=getDescriptionFromLabelCode(description, code);
                    bundleBuilder.populateBundles();
                    break;
                case MATERIAL:
                    this.idMaterial = id;
                    this.codeMaterial = code;
                    titleDescription=getDescriptionFromLabelCode(description, code);
                    if (contextMap!=null) {
                        if (contextMap.get(StockHeaderSearchContext.ITEM.value)!=null)
                            itemCode=contextMap.get(StockHeaderSearchContext.ITEM.value);
                        // The context value overrides the code set just above: with code "M1" and
                        // a context material "M2", codeMaterial is "M2" when the builder is
                        // called.
                        if (contextMap.get(StockHeaderSearchContext.MATERIAL.value)!=null)
                            codeMaterial=contextMap.get(StockHeaderSearchContext.MATERIAL.value);
                    }
                    bundleBuilder.populateBundlesForMaterial(codeMaterial,itemCode);
                    break;
                case BOXSTOCK:
                    this.idBox = id;
                    this.codeBox = code;
                    titleDescription=getDescriptionFromLabelCode(description, code);
                    // Only the item is taken from the context here, and the builder receives just
                    // itemCode.
                    if (contextMap!=null) {
                        if (contextMap.get(StockHeaderSearchContext.ITEM.value)!=null)
                            itemCode=contextMap.get(StockHeaderSearchContext.ITEM.value);
                    }
                    bundleBuilder.populateBundlesForLocation(itemCode);
                    break;
                // Any other search type falls back to the subclass title and the generic bundle
                // filling.
                default:
                    titleDescription=returnTitleDescription();
                    bundleBuilder.populateBundles();
            }
        } else {
            titleDescription=returnTitleDescription();
            // Reached when the screen was not opened from a search result.
            bundleBuilder.fillBundlesForItem();
        }
        // Every branch above assigns titleDescription, which the subclass turns into the action
        // bar title.
        getActionBar().setTitle(returnTitleActionBar(titleDescription));
    }

    /**
     * Builds "label (code)" when both are present, the bare label when code is null, and the code
     * alone (possibly null) when label is null; for example "Pump" and "P12" give "Pump (P12)".
     */
    protected String getDescriptionFromLabelCode(String label, String code) {
        String result;
        if (label != null) {
            final StringBuilder builder = new StringBuilder(label);
            if (code != null) {
                builder.append(" (").append(code).append(")");
            }
            result = builder.toString();
        } else {
            result = code;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // On the first step after a local add, Back resets the first step's bundle to an empty
        // wizard search and repopulates bundles from the fields kept by onCreate, instead of
        // leaving the screen.
        if (getCurrentStep() == 0 && step1Mode == Step1Mode.ADD_FROM_LOCAL) {
            getBundles().get(0).clear();
            getBundles().get(0).putString("searchKeyword", "");
            getBundles().get(0).putString("searchAttributeName", null);
            getBundles().get(0).putSerializable("usageType", SearchResultListFragment.UsageType.WIZARD);
            // Search types not listed, and a null search type, skip the repopulation.
            if (searchType != null) switch (searchType) {
                case TASK:
                    bundleBuilder.populateBundlesForTask(codeTask, codeMaterial, itemCode);
                    break;
                case COST_CENTER:
                case MATERIAL:
                    bundleBuilder.populateBundlesForMaterial(codeMaterial, itemCode);
                    break;
                case BOXSTOCK:
                    bundleBuilder.populateBundlesForLocation(itemCode);
                    break;
            }

            // The mode is reset before reinit, so a second Back on step 0 goes to the parent
            // handler.
            step1Mode = Step1Mode.NORMAL;
            reinit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onHomePressed() {
        // Home is routed through the same fragment action as a "cancel" with no fragment or data.
        onFragmentAction(null, "cancel", null);
    }

    /**
     * Must not return null; onCreate rejects a null helper.
     */
    protected abstract AbstractStockHelper returnStockHelper();
    protected abstract void fillStepTitles();
    protected abstract String returnTitleDescription();
    protected abstract String returnTitleActionBar(String titleDescription);
    /**
     * retourne le code matériel du lot
     *
     * @return the batchMaterialCode
     */
    public String getBatchMaterialCode() {
        return batchMaterialCode;
    }
    /**
     * positionne le code matériel du lot
     *
     * @param batchMaterialCode the batchMaterialCode to set
     */
    public void setBatchMaterialCode(String batchMaterialCode) {
        this.batchMaterialCode = batchMaterialCode;
    }
    /**
     * retourne le numéro de lot
     *
     * @return the batchNum
     */
    public String getBatchNum() {
        return batchNum;
    }
    /**
     * positionne le numéro de lot
     *
     * @param batchNum the batchNum to set
     */
    public void setBatchNum(String batchNum) {
        this.batchNum = batchNum;
    }
    /**
     * retourne la date de péremption du lot
     *
     * @return the peremptionDate
     */
    public Long getPeremptionDate() {
        return peremptionDate;
    }
    /**
     * positionne la date de péremption du lot
     *
     * @param peremptionDate the peremptionDate to set
     */
    public void setPeremptionDate(Long peremptionDate) {
        this.peremptionDate = peremptionDate;
    }

}
