package com.zallevia.touch.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.dto.LabelDTO;

/** Une étiquette, dans lequel est stocké le nom et la valeur du label **/
public class Label extends LabelDTO implements CARLObject {




  /**
   * Labels live in Prefs, not in the database, so db and context go unused.
   */
  @Override
  public void insert(SQLiteDatabase db, Context context) {
    // On ne stocke pas, on met à jour simplement le Prefs
    Prefs.setLabel(name,value);
  }

  @Override
  public void update(SQLiteDatabase db, Context context) {
    // On ne stocke pas, on met à jour simplement le Prefs
    Prefs.setLabel(name,value);
  }

  /**
   * Labels cannot be deleted: this always throws, so any generic delete over CARLObjects must
   * leave labels out.
   */
  @Override
  public void delete(SQLiteDatabase db, Context context) {
    throw new UnsupportedOperationException();
  }
  
}
