package com.zallevia.touch.domain.action;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.activity.UpdateAppActivity;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.domain.Action;

import org.json.JSONException;

/**
 * Action représentant la mise à jour de l'APK
 */
public class ActionUpdateApk extends Action {

    /**
     * The notification action is inserted first, so it is stored even if reading the details
     * fails.
     */
    @Override
    public void perform(SQLiteDatabase db, Context context) {
        // Insertion de l'action de notification du nouvel APK
        ActionDAO.insertNewApkNotifAction(db, this);
        try {
            // Both keys are read before any preference is written. A missing key therefore leaves
            // both preferences unchanged and no screen is opened.
            boolean deviceInit = details.getBoolean("deviceInit");
            String newVersionApk = details.getString("newVersionApk");
            // On stocke la version du nouvelle apk provenant du serveur
            Prefs.setTouchVersionCodeAvailableOnServer(TextUtils.parseStringToVersionCode(newVersionApk));
            // On stocke l'indicateur de la nécessité de réinitialiser la base de données lors de la mise à jour
            Prefs.setApkUpdateWillRequireDataReset(deviceInit);
            Intent intent = new Intent(context, UpdateAppActivity.class);
            // Required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            // Only the log records a parse failure; perform returns normally.
            Log.e("CARLTouch", "Error while extracting details from " + ActionUpdateApk.class.getName(), e);
        }
    }
}
