package com.zallevia.touch.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.PreparedInventoryDTOField;
import com.zallevia.touch.dto.TaskDTOField;

import org.junit.Test;

/**
 * The detail screens show a conflict beside the field getField names, keyed as CustomDetail keys
 * their view handlers.
 */
public class ConflictTest {

	private static DTOField field(EntityType entity, String attribute) {
		Conflict conflict = new Conflict();
		conflict.entity = entity;
		conflict.attribute = attribute;
		return conflict.getField();
	}

	@Test
	public void fieldIsFoundByEntityAndAttributeIgnoringCase() {
		assertEquals(TaskDTOField.description, field(EntityType.TASK, "DESCRIPTION"));
		assertEquals(ItemDTOField.description, field(EntityType.PATTERN, "description"));
		assertEquals(PreparedInventoryDTOField.preparedInventoryLines, field(EntityType.PREPAREDINVENTORY, "preparedInventoryLines"));
	}

	@Test
	public void noFieldForAMissingEntityAnUnknownAttributeOrAnEntityWithoutDetailScreen() {
		assertNull(field(null, "description"));
		assertNull(field(EntityType.TASK, "noSuchAttribute"));
		// Inventory line conflicts are recorded on their inventory and shown by the line list.
		assertNull(field(EntityType.PREPAREDINVENTORYLINE, "comment"));
	}
}
