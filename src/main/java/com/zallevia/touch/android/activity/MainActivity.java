/*
 * Entry screen that sends the user to a start screen and then closes. If the configuration and
 * database are ready, it opens the first list screen the user's menu rights allow. If only a
 * connection configuration has been scanned, it opens identification, prefilled with the server
 * URLs, login and a default language. Otherwise it opens the configuration scan screen.
 */
package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;

public class MainActivity extends CarlActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.no_configuration);

        // The full-readiness check comes first; a scanned configuration alone leads to
        // identification.
        if(Prefs.configAndDatabaseReady()) {
            displayFirstAuthorizedActivity();
        } else if (Prefs.hasConnectionConfigScanned()) {
            Intent intent = new Intent(MainActivity.this, IdentificationActivity.class);
		    intent.putExtra("BackAction", IdentificationActivity.BACK_ACTION_SCAN);

            String[] availableLanguageCodes = ScanWhenNoConfigActivity.getAvailableLanguageCodes(MainActivity.this);
            int langPos = ScanWhenNoConfigActivity.getDefaultLangPosition(MainActivity.this, availableLanguageCodes);
		    // langPos must be a valid index into availableLanguageCodes, or this line throws.
		    intent.putExtra("LangCode", availableLanguageCodes[langPos]);

		    intent.putExtra("ServerURL", Prefs.httpServerURL());
		    intent.putExtra("SyncServerURL",Prefs.syncServerURL());
		    intent.putExtra("Login",Prefs.userLogin());

		    TouchApplication.getInstance().setInStockMovementList(false);
		    startActivity(intent);
        	finish();
        } else {
            launchBaseActivity(ScanWhenNoConfigActivity.class);
        }
    }


    /**
     * Menu rights are checked in a fixed order: tasks, materials, location boxes, stock movements,
     * then prepared inventory, and the first granted one wins. If none is granted, the activity
     * stays open on the no-configuration layout with a fixed text.
     */
    private void displayFirstAuthorizedActivity() {
        if (Prefs.taskMenuAccess()) {
            launchBaseActivity(TasksListActivity.class);
        } else if (Prefs.materialMenuAccess()) {
            launchBaseActivity(MaterialsListActivity.class);
        } else if (Prefs.locationBoxMenuAccess()) {
            launchBaseActivity(LocationBoxListActivity.class);
        } else if (Prefs.stockMovementMenuAccess()) {
            launchBaseActivity(StockMovementListActivity.class);
        } else if (Prefs.preparedInventoryMenuAccess()) {
            launchBaseActivity(PreparedInventoryListActivity.class);
        } else {
            ((TextView) findViewById(R.id.text)).setText("Aucune autorisation");
        }
    }
    
    private void launchBaseActivity(Class<? extends Activity> clazz) {
        // The flag is true only when clazz is StockMovementListActivity, compared by class name.
        // finish() removes this screen, so Back does not return to it.
        TouchApplication.getInstance().setInStockMovementList(clazz.getName().equals(StockMovementListActivity.class.getName()));
        startActivity(new Intent(this, clazz));
        finish();
    }    

}
