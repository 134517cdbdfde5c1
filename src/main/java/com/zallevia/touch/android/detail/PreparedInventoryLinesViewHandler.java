/*
 * Block of prepared inventory lines whose synthesis switch and edit switch both show the lines
 * through the owning fragment.
 */
package com.zallevia.touch.android.detail;

import com.zallevia.touch.android.activity.AbstractPreparedInventoryDetailFragment;
import com.zallevia.touch.domain.CustomDetail;

/**
 * Handler pour les lignes d'un inventaire préparé.
 */
public class PreparedInventoryLinesViewHandler extends BlockSynthesisViewHandler {

    /**
     * Constructeur.
     *
     * @param customDetail custom detail
     */
    public PreparedInventoryLinesViewHandler(CustomDetail customDetail) {
        super(customDetail);
    }

    @Override
    protected void switchToSynthesis() {
        // Both modes lead to the same lines view, with null as the argument.
        this.getFragment().switchToPreparedInventoryLines(null);
    }

    @Override
    protected void switchToEdit() {
        this.getFragment().switchToPreparedInventoryLines(null);
    }

    AbstractPreparedInventoryDetailFragment getFragment() {
        // Assumes the handler belongs to an AbstractPreparedInventoryDetailFragment; any other
        // fragment makes this cast fail.
        return (AbstractPreparedInventoryDetailFragment) this.fragment;
    }

}
