/*
 * Lets a named thread die with an uncaught IllegalStateException in the logged-in app, then checks
 * that the server acknowledged a CreateAction carrying a Log object, with level ERROR, the thread
 * name, and the exception's class name and message.
 */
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

    @Test
    public void uncaughtErrorIsQueuedAndSentToTheServer() throws Exception {
        app = AppHarness.loggedIn("tech1", "tech1pass");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("Disk full");
        }, "worker");
        worker.start();
        // join returns only after the thread has died, and Java runs the uncaught handler in the
        // dying thread before that, so the report is queued before the test waits for it.
        worker.join();
        JSONObject report = app.acknowledged("CreateAction").getJSONObject("targetObject");
        assertEquals("Log", report.getString("class"));
        assertEquals("ERROR", report.getString("level"));
        assertEquals("worker", report.getString("threadName"));
        assertEquals(IllegalStateException.class.getName(), report.getJSONObject("exception").getString("className"));
        assertEquals("Disk full", report.getJSONObject("exception").getString("message"));
    }
}
