/*
 * Lets the user write a free-text note for an entity passed in the intent, then store it. onCreate
 * reads the entity, its type and an edit flag from the extras, opens a writable database and wires
 * the buttons. The save button hands the text field, entity, type and flag to
 * NotePadController.storeNotePad, shows a confirmation popup and closes. The cancel button, the
 * back image and the hardware back key all go through displayPopupConfirm, and only a positive
 * answer in that dialog closes the screen.
 */
package com.zallevia.touch.android.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.controller.NotePadController;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.EntityType;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class TextActivity extends CarlActivity implements ISimpleDialogListener {

    public static final String TAG = "CARLTouch";
    public static final String EXTRA_NAME_ENTITY = "task";
    public static final String EXTRA_NAME_ENTITY_TYPE = "entityType";
    public static final String EXTRA_NAME_EDIT_TASK = "editTask";
    /**
     * Read from the extras only when the entity key is present; otherwise it stays false.
     */
    boolean editTask;

    protected TextView leftActionBtn;
    protected TextView rightActionBtn;

	/**
	 * Opened in onCreate and used by the save handler, which passes it to the controller.
	 */
	SQLiteDatabase db = null;
	EditText notepad = null;

    /**
     * Stays null when the extras lack the entity key or hold a null value; the save button still
     * passes it on as it is.
     */
    CARLDTO currentEntity = null;
    EntityType entityType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TabletUtils.setActivityAsPopupIfNeeded(this);
		
		Bundle extras = getIntent().getExtras();
		// The type and the edit flag are read only inside this branch, so without the entity key
		// entityType stays null and editTask stays false.
		if (extras != null && extras.containsKey(EXTRA_NAME_ENTITY))
		{
			Object task = extras.get(EXTRA_NAME_ENTITY);
            editTask = extras.getBoolean(EXTRA_NAME_EDIT_TASK);
            entityType = EntityType.getEntityType(extras.getString(EXTRA_NAME_ENTITY_TYPE));

			if (task != null)
			{
				// Throws ClassCastException if the extra holds any other type.
				currentEntity = (CARLDTO) task;
			} else {
				Log.e(TAG, "Current task is mandatory but not present");    		
			}			
		}			

		db = DataBaseHelper.getWritableDatabase(this);
        setContentView(R.layout.notepad);

        // Initialiser les champs de la View
		this.notepad = (EditText) findViewById(R.id.notepad);
        TextView titleLabel = (TextView) findViewById(R.id.title_bar_label);
        titleLabel.setText(Prefs.label(R.string.writeText));

        this.leftActionBtn = (TextView) findViewById(R.id.leftActionButton);
        this.rightActionBtn = (TextView) findViewById(R.id.rightActionButton);
        // Mettre à jour le texte du bouton de gauche
        leftActionBtn.setText(Prefs.label(R.string.cancel));
        leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_refuse, 0, 0);
        leftActionBtn.setCompoundDrawablePadding(0);

        // Mettre à jour le texte du bouton de droite
        rightActionBtn.setText(Prefs.label(R.string.save));
        rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_save, 0, 0);
        rightActionBtn.setCompoundDrawablePadding(0);

        rightActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Stores first, then reports success and closes; no return value is checked here,
				// so the success popup follows unless storeNotePad throws.
				NotePadController.storeNotePad(db, notepad, currentEntity, TextActivity.this, editTask, entityType);
                PopupUtils.displaySimplePopup(TextActivity.this, String.valueOf(Prefs.label(R.string.note_stored_ok)));
                finish();
            }
        });

		leftActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPopupConfirm();
            }
        });

        // fonctionnalité du bouton "retour" situé en haut à gauche de l'écran
		ImageView backImg = (ImageView) this.findViewById(R.id.back_notepad_button);
		backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                displayPopupConfirm();
            }
        });
	}

    public void displayPopupConfirm() {
        // The dialog's answer is handled by the ISimpleDialogListener methods below, and both of
        // them ignore the request code.
        CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager()).setMessage(Prefs.label(R.string.msg_entity_confirm_back)).setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText(Prefs.label(R.string.cancel)).show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // A positive answer closes without saving, so the typed text is dropped.
        finish();
    }

    /**
     * A negative answer leaves the editor open with its text intact.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    protected void onDestroy() {
	    super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean keyUpConsumed = false;

        // Back is handled on key release and true is returned, so super.onKeyUp's default back
        // handling does not close the screen before the user confirms.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            displayPopupConfirm();
            keyUpConsumed = true;
        } else {
            keyUpConsumed = super.onKeyUp(keyCode, event);
        }

        return keyUpConsumed;
    }
}
