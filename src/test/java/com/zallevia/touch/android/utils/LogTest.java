package com.zallevia.touch.android.utils;

import static org.junit.Assert.assertEquals;

import com.zallevia.touch.android.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uncaught error is reported to the server (R3). */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private AppHarness app;

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The error report the server received, or null. */
    private JSONObject report() {
        for (JSONObject action : app.server.received()) {
            JSONObject target = action.optJSONObject("targetObject");
            if (target != null && "Log".equals(target.optString("class"))) {
                return target;
            }
        }
        return null;
    }

    @Test
    public void uncaughtErrorIsQueuedAndSentToTheServer() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("Disk full");
        }, "worker");
        worker.start();
        worker.join();
        app.until("the report sent", () -> report() != null);
        JSONObject report = report();
        assertEquals("ERROR", report.getString("level"));
        assertEquals("worker", report.getString("threadName"));
        assertEquals(IllegalStateException.class.getName(), report.getJSONObject("exception").getString("className"));
        assertEquals("Disk full", report.getJSONObject("exception").getString("message"));
    }
}
