/*
 * The start command (README, Commands): starts the stand-in server on loopback, then boots the
 * app under Robolectric as a device does (TouchApplication, then MainActivity's launch intent)
 * and prints the screen that shows. Run by name only (surefire's default includes skip it):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=tech1/tech1pass]
 * With -Dlogin=LOGIN, the app scans that login's config code; with LOGIN/PASSWORD it also logs in
 * and shows the first list once the database is in.
 */
package standin.server;

import com.zallevia.touch.android.AppHarness;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityListActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        AppHarness app = AppHarness.start();
        try {
            System.out.println("Stand-in server on " + app.server.httpUrl() + ", sync " + app.server.syncUrl());
            app.launch();
            String login = System.getProperty("login");
            if (login != null) {
                String[] user = login.split("/", 2);
                app.click(R.id.scan_btn);
                app.scanResult(app.server.configCode(user[0]));
                if (user.length > 1) {
                    app.logIn(user[0], user[1]);
                    app.waitFor(AbstractEntityListActivity.class);
                }
            }
            System.out.println(app.screen());
        } finally {
            app.stop();
        }
    }
}
