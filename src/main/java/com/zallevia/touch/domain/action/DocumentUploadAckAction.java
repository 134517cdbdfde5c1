package com.zallevia.touch.domain.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.domain.Action;

/**
 * Accusé de réception de la transmission d'un document au serveur central.
 * Cette action ne peut pas être enregistrée ; elle supprime l'action correspondante via la méthode {@link #perform(SQLiteDatabase, Context)}.
 *
 */
 public class DocumentUploadAckAction extends Action {
    /**
     * Recording always fails, so this acknowledgement never enters the stored actions; it is only
     * performed.
     */
    @Override 
    public void record(SQLiteDatabase db) {
        throw new UnsupportedOperationException();
    }

    /**
     * this.id names the acknowledged upload action, not a row of its own.
     */
    @Override
    public void perform(SQLiteDatabase db, Context context){
        // On supprime l'action dont l'id est contenu dans cette action
        ActionDAO.deleteAction(db, this.id);
        Log.d("CARLTouch", "Delete action after document upload ack : ActionId = " + this.id);
    }
}
