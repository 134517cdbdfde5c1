/*
 * Saves the text of an EditText as a new .txt document linked to an entity. It creates the parent
 * folder if needed, writes the file, then stores the document row and records an add action when
 * the document is not flagged toDelete.
 */
package com.zallevia.touch.android.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;

import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.utils.FileUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.action.ActionAddEntityDocument;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import java.io.File;
import java.io.FileOutputStream;

public class NotePadController {
    public static void storeNotePad(SQLiteDatabase db, EditText notepad, CARLDTO currentEntity, Context context, boolean editTask, EntityType entityType) {
        Document doc = new Document(".txt", context, editTask);
        String state = Environment.getExternalStorageState();
        // An unmounted state is only logged and the method goes on; a failed write is then caught
        // below.
        if(!state.equals(Environment.MEDIA_MOUNTED))  {
            Log.e("CARLTouch", "SD Card is not mounted.  It is " + state + ".");
        }

        // Make sure the parent directory of the document exists
        File outputFile = new File(doc.path);
        File parentFile = outputFile.getParentFile();

        if (!parentFile.exists()) {
            // A failed mkdirs is only logged. The FileOutputStream below then fails, which the
            // catch handles, and no document row is stored.
            if (!parentFile.mkdirs()) {
                Log.e("CARLTouch", "Path to file could not be created.");
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputFile);
            // getBytes() with no argument encodes the text in the platform's default charset.
            fos.write(notepad.getText().toString().getBytes());
            fos.close();

            DocumentDAO.insertOrReplaceDocument(db, doc, currentEntity.id, entityType);

            if(!doc.toDelete) {
                new ActionAddEntityDocument(currentEntity, doc, entityType).record(db);
            }
        } catch (Exception e) {
            Log.e("CARLTouch", "Le texte n'a pas été enregistré", e);
        } finally {
            // closeQuietly covers the paths where an exception skipped the explicit close; closing
            // an already closed FileOutputStream has no effect.
            FileUtils.closeQuietly(fos);
        }
    }
}
