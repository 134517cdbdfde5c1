/*
 * Builds the start action for a prepared inventory from its id, version and startDate, which is
 * read from the inventory itself and so should be set before this constructor runs.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Action;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.dto.EntityType;

public class ActionStartPreparedInventory extends Action {

    public ActionStartPreparedInventory() {
    }

    public ActionStartPreparedInventory(PreparedInventory preparedInventory) {
        super("id", preparedInventory.id,
                "startDate", preparedInventory.startDate,
                "version", preparedInventory.version);
        this.targetEntityId = preparedInventory.id;
        this.entityType = EntityType.PREPAREDINVENTORY;
    }

}
