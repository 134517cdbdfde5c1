/*
 * Plain JUnit tests of JSONUtils, run without Robolectric. A typed Task with a nested cost center
 * and a consumption list goes out and comes back. Absent and null keys read as null, and an
 * unknown class name is refused with an exception that names it.
 */
package com.zallevia.touch.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.Label;
import com.zallevia.touch.domain.Task;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

/**
 * The JSON wire format: typed objects come back as the domain class their "class" names, nested
 * objects as the domain twin of the declared DTO, and absent or null keys as null.
 */
public class JSONUtilsTest {

	@Test
	public void typedTaskRoundTripsIntoDomainClasses() throws Exception {
		Task task = new Task();
		task.id = "T1";
		task.version = 4L;
		task.code = "WO-1004";
		CostCenter costCenter = new CostCenter();
		costCenter.id = "CC1";
		costCenter.code = "MAINT";
		task.costCenter = costCenter;
		Consumption consumption = new Consumption();
		consumption.id = "C1";
		consumption.batchNum = "LOT-2401";
		consumption.quantity = 2.5;
		task.consumptions = Collections.singletonList(consumption);

		// The JSON is turned into text and parsed again, so decoding starts from a message as it
		// would travel.
		JSONObject json = new JSONObject(JSONUtils.toTypedJSONObject(task).toString());
		assertEquals("Task", json.getString("class"));

		Task back = (Task) JSONUtils.fromJSONObject(json);
		assertEquals("T1", back.id);
		assertEquals(Long.valueOf(4), back.version);
		assertEquals("WO-1004", back.code);
		// The nested cost center comes back as the domain CostCenter class.
		assertTrue(back.costCenter instanceof CostCenter);
		assertEquals("MAINT", back.costCenter.code);
		Consumption backConsumption = back.getConsumptions().get(0);
		assertEquals("LOT-2401", backConsumption.batchNum);
		// A delta of 0 works because 2.5 is exact in binary floating point.
		assertEquals(2.5, backConsumption.quantity, 0);
	}

	@Test
	public void absentAndNullKeysReadAsNull() throws Exception {
		// version is present as null, and id and value are missing; all three read as null.
		Label label = (Label) JSONUtils.fromJSONObject(
				new JSONObject("{\"class\":\"Label\",\"version\":null,\"name\":\"app_name\"}"));
		assertNull(label.id);
		assertNull(label.version);
		assertNull(label.value);
		assertEquals("app_name", label.name);
	}

	@Test
	public void unknownClassIsRefused() throws Exception {
		try {
			JSONUtils.fromJSONObject(new JSONObject("{\"class\":\"NoSuchThing\"}"));
			// fail throws an AssertionError, which is not a RuntimeException, so it gets past the
			// catch and fails the test when nothing is thrown.
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("NoSuchThing"));
		}
	}
}
