/*
 * Shows the content of a text file read-only, with a document name as the title. onCreate needs
 * three string extras: the file path, a document id and the document name. If any of them is
 * missing or null, or the file cannot be read, the shared outer catch shows a 'document not
 * available' toast and closes the activity. Otherwise the file is read line by line into the
 * notepad view, and the back image just finishes.
 */
package com.zallevia.touch.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.TabletUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TextViewActivity extends CarlActivity{

	public static final String TAG = "CARLTouch";
	public static String EXTRA_NAME_TEXT_PATH = "textPath";
	public static String EXTRA_NAME_ID_DOCUMENT = "idDocument";
	public static String EXTRA_NAME_NAME_DOCUMENT = "documentName";


	/**
	 * Filled from the extras in onCreate; the empty defaults remain only when onCreate fails
	 * before it reaches them.
	 */
	String textPath = "";
	String idDocument = "";
	String documentName = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TabletUtils.setActivityAsPopupIfNeeded(this);

		try{
			setContentView(R.layout.read_notepad);

			Bundle extras = getIntent().getExtras();
			// If the path or id extra is missing, nothing is loaded and an exception is raised
			// to the outer catch.
			if (extras != null 
					&& extras.containsKey(EXTRA_NAME_TEXT_PATH)
					&& extras.containsKey(EXTRA_NAME_ID_DOCUMENT))
			{
				Object textPath = extras.get(EXTRA_NAME_TEXT_PATH);
				if (textPath != null)
				{
					// If the value is not a String this cast throws, which also ends in the outer
					// catch.
					this.textPath = (String) textPath;
					Log.d(TAG, textPath + " will be read");
				} else {
					Log.e(TAG, "textPath is mandatory but not present");	
					// Every exception in this block ends in the outer catch and is logged.
					// The user is then told and the activity is closed.
					throw new Exception ("missing data exception"); 	
				}

				Object idDocument = extras.get(EXTRA_NAME_ID_DOCUMENT);
				if (idDocument != null)
				{
					this.idDocument = (String) idDocument;
					Log.d(TAG, idDocument + " is linked to the note read");
				} else {
					Log.e(TAG, "idDocument is mandatory but not present");	
					throw new Exception ("missing data exception"); 
				}
				
				Object documentName = extras.get(EXTRA_NAME_NAME_DOCUMENT);
				if (documentName != null)
				{
					this.documentName = (String) documentName;
					Log.d(TAG, idDocument + " is linked to the note read");
				} else {
					Log.e(TAG, "idDocument is mandatory but not present");	
					throw new Exception ("missing data exception"); 
				}
				

				TextView notepadTitle = (TextView) findViewById(R.id.title_bar);
				notepadTitle.setText(this.documentName);
				
				TextView notepad = (TextView) findViewById(R.id.notepad);


				ImageView backImg = (ImageView) this.findViewById(R.id.back_notepad_button);
				backImg.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						TextViewActivity.this.finish();						
					}
				});

				try {
					FileReader fr = new FileReader(this.textPath);
					BufferedReader br = new BufferedReader(fr);
					// Each line is appended with '\n', so every line ending becomes '\n' and
					// non-empty text always ends with one. For example, a file holding "a\r\nb" is
					// shown as "a\nb\n", and an empty file gives empty text.
					String ligne = new String();
					ligne = br.readLine();
					StringBuilder texte = new StringBuilder();
					while (ligne != null) {
						texte.append(ligne).append('\n');
						ligne = br.readLine();
					}
					br.close();
					fr.close();
					notepad.setText(texte.toString());
				}
				catch (FileNotFoundException e) {
					Log.e(TAG, "FileNotFoundException", e);
					throw e;
				}
				catch (IOException e) {
					Log.e(TAG, "IOException", e);
					throw e;
				}
			} else {
				throw new Exception ("missing data exception");
			}
		} catch (Exception e){
			Toast.makeText(this, Prefs.label(R.string.doc_not_available), Toast.LENGTH_LONG).show();
			// finish() only schedules the closing, so the log call after it still runs.
			finish();
			Log.e(TAG, "exception when reading or registering not pad", e);	
		}
	}

	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
    }
}
