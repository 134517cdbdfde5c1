/*
 * Callback receiving a fetched entity, or null when none was fetched, with its type.
 */
package com.zallevia.touch.android.service;

import com.zallevia.touch.domain.CARLObject;
import com.zallevia.touch.dto.EntityType;

public interface RequestEntityListener
{
    public void onEntityDetailReceived(CARLObject carlObject, EntityType entityType);
}
