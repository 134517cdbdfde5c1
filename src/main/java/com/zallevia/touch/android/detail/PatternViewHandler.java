/*
 * Item field for a pattern. It reuses ItemViewHandler, tells the fragment after every value
 * change, and makes the shown item open a read-only pattern detail screen.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.view.View;

import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.SearchType;

/**
 * Handler spécifique pour un modèle.
 */

public class PatternViewHandler extends ItemViewHandler {

    public PatternViewHandler(CustomDetail customDetail) {
        super(customDetail);
    }

    @Override
    public void setValue(Object item) {
        // The fragment is told after the parent has stored the value, so it sees the new one.
        super.setValue(item);
        this.fragment.onValueChanged(this);
    }

    @Override
    protected View.OnClickListener getOnClickListener(final Item item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((View) v.getParent()).requestFocusFromTouch();
                // Opens SimpleDetailActivity on the item's idTouch with creation, synthesis and
                // edit all off.
                Intent intent = new Intent(activity, SimpleDetailActivity.class)
                        .putExtra("extraEntityCreate", false)
                        .putExtra("extraEntityId", item.idTouch)
                        .putExtra("extraEntityType", EntityType.PATTERN.value)
                        .putExtra("extraIsSynthesis", false)
                        .putExtra("extraIsEdit", false);
                activity.startActivity(intent);
            }
        };
    }

    @Override
    protected SearchType getSearchType() {
        return SearchType.PATTERN;
    }

}
