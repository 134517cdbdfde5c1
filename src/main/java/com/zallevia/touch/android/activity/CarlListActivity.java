/*
 * Base list screen that wires a title bar, a search box with a cancel icon, a scan button and
 * cancel/back buttons, then leaves loading of rows to the subclass through fetchItems. The search
 * icon or scan button swaps the title for the search box. Typing three or more characters, a scan,
 * or the search button then call fetchItems with the typed text, while hiding the box calls it
 * with null. Scans arrive either from the scan manager, registered between onResume and onPause,
 * or from an external scanner through onActivityResult. Both paths end in onScanResultReceived,
 * which fills the search box.
 */
package com.zallevia.touch.android.activity;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.scan.ScanManager;
import com.zallevia.touch.android.scan.ScanManagerFactory;
import com.zallevia.touch.android.scan.ScanVisitable;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.TabletUtils;
import com.zallevia.touch.android.utils.TextUtils;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import java.text.ParseException;

public abstract class CarlListActivity extends ListActivity implements
		CarlActivityInterface, ScanVisitable {
	protected static final String SCAN_RESULT = "SCAN_RESULT";
	protected static final String SCAN_ACTIVITY = "com.google.zxing.client.android.SCAN";
	/**
	 * Identifies the external scanner's reply in onActivityResult.
	 */
	protected static final int SCAN_REQUEST_CODE = 42;
	/**
	 * Below this length the watcher searches with an empty keyword: "ab" fetches with "", "abc"
	 * fetches with "abc".
	 */
	private static final int SEARCH_CHARS_TO_TRIGGER = 3;

	private boolean adjustOrientation = true;

	protected TextView title;
	protected EditText searchEditText;
	protected Drawable cancelImg;
	protected Button searchButton;
	protected Button qrButton;
	protected View.OnClickListener requestSearchBoxOnClickListener;
	protected View.OnClickListener requestScanCodeOnClickListener;
	protected View.OnClickListener searchOnClickListener;
	protected TextWatcher searchEditTextWatcher;
	/**
	 * Null while the search box is hidden and a string, possibly empty, while it is shown;
	 * onResume passes it unchanged to fetchItems.
	 */
	protected String searchKeyword;
	protected LinearLayout footer;
	protected ImageView backBtn;
	protected TextView rightActionBtn;
	protected TextView leftActionBtn;
	protected SQLiteDatabase db = null;
	protected View header;
	private ScanManager scanManager;

	/**
	 * @see com.zallevia.touch.android.activity.CarlActivityInterface#setAdjustOrientation(boolean)
	 */
	@Override
	public void setAdjustOrientation(boolean adjustOrientation) {
		this.adjustOrientation = adjustOrientation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (adjustOrientation) {
			TabletUtils.adjustActivityOrientationIfNeeded(this);
		}

		scanManager = ScanManagerFactory.create(this);

		db = DataBaseHelper.getWritableDatabase(this);
		// The layout from getContentViewLayout must contain the title, empty view, search field,
		// search icon, scan button and both action buttons, since they are dereferenced without
		// checks; only back_button is optional.
		setContentView(getContentViewLayout());
		header = findViewById(R.id.table_layout_header);
		footer = (LinearLayout) findViewById(R.id.footer);
		title = (TextView) findViewById(R.id.title_bar);
		TextView emptyView = (TextView) findViewById(android.R.id.empty);
		emptyView.setText(Prefs.label(R.string.no_items));
		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		cancelImg = getResources().getDrawable(R.drawable.ic_cancel);
		// Bounds are set explicitly because setCompoundDrawables draws with the drawable's
		// existing bounds rather than its intrinsic size.
		cancelImg.setBounds(0, 0, cancelImg.getIntrinsicWidth(),
				cancelImg.getIntrinsicHeight());
		searchEditText.setCompoundDrawables(null, null, cancelImg, null);
		searchButton = (Button) findViewById(R.id.search_icon);
		qrButton = (Button) findViewById(R.id.qr_code_button);
		// Listener pour la barre de recherche
		requestSearchBoxOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showSearchBox(false);

			}
		};

		requestScanCodeOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showSearchBox(true);
			}
		};

		searchEditTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit, including setText calls from this class, so clearing the
				// box or filling it from a scan also reruns the search.
				if (s.length() >= SEARCH_CHARS_TO_TRIGGER) {
					searchTasks(searchEditText.getText());
				} else {
					searchTasks(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		searchOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchTasks(searchEditText.getText());
			}

		};

		// Listener sur l'icône de croix de la barre de recherche qui s'occupe
		// de la fermer quand il n'y a pas de texte dedans ou de l'effacer s'il y
		// en a
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch counts as a cancel tap when a finger lifts past width minus right
				// padding minus icon width; with width 400, padding 10 and a 32-pixel icon, x must
				// exceed 358.
				@SuppressWarnings("deprecation")
				final boolean isCancelClicked = event.getAction() == MotionEvent.ACTION_UP
						&& searchEditText.getCompoundDrawables()[2] != null
						&& event.getX() > (searchEditText.getWidth()
								- searchEditText.getPaddingRight() - cancelImg
									.getIntrinsicWidth());

				if (isCancelClicked) {
					// A first tap clears the text, which the watcher turns into an empty-keyword
					// search; a tap on an already empty box closes it.
					if (searchEditText.getText().length() > 0) {
						searchEditText.setText("");
					} else {
						hideSearchBox();
					}
				}
				// Not consuming the event lets the EditText still handle the touch normally.
				return false;
			}
		});

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEditText, 0);
				}
			}
		});
		searchEditText.addTextChangedListener(searchEditTextWatcher);
		searchButton.setOnClickListener(requestSearchBoxOnClickListener);
		qrButton.setOnClickListener(requestScanCodeOnClickListener);

		// Starts with the search box hidden, so the first onResume fetches with null.
		searchKeyword = null;

		// Bouton de l'action bar pour le cancel
		leftActionBtn = (TextView) findViewById(R.id.leftActionButton);
		leftActionBtn.setText(Prefs.label(R.string.cancel));
		leftActionBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ic_refuse, 0, 0);
		leftActionBtn.setCompoundDrawablePadding(0);
		// Bouton de l'action bar pour sauvegarder
		rightActionBtn = (TextView) findViewById(R.id.rightActionButton);
		rightActionBtn.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ic_save, 0, 0);
		rightActionBtn.setCompoundDrawablePadding(0);
		leftActionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backBtn = (ImageView) findViewById(R.id.back_button);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}

			});
		}

	}

	protected abstract int getContentViewLayout();

	/**
	 * Lance la recherche avec le texte saisi, ou avec une chaîne vide si aucun
	 * texte n'est fourni.
	 * 
	 * @param searchEditable
	 *            la requête entrée dans la searchbox
	 */
	protected void searchTasks(final Editable searchEditable) {
		// A null editable becomes an empty keyword, so fetchItems receives "" here rather than the
		// null used when the box is hidden.
		if (searchEditable != null) {
			searchKeyword = searchEditable.toString();
		} else {
			searchKeyword = "";
		}
		fetchItems(searchKeyword);
	}

	/**
	 * Permet de déclencher le chargement des items que cette liste doit afficher
	 * 
	 * @param searchKeyword
	 *            le mot clé éventuellement fournie pour la recherche si il a été
	 *            fournie
	 */
	protected abstract void fetchItems(String searchKeyword);

	/**
	 * Permet d'afficher la boite de recherche
	 * 
	 * @param askScanCode
	 *            <code>true</code> pour lancer aussi le scan d'un code
	 */
	private void showSearchBox(boolean askScanCode) {
		// Setting the empty text fires the watcher, which already fetches with an empty keyword
		// before the box is shown.
		searchKeyword = "";
		// The icon's listener is switched to run a search; hideSearchBox restores the open-box
		// listener.
		searchButton.setOnClickListener(searchOnClickListener);
		searchEditText.setText(searchKeyword);
		searchEditText.setHint(Prefs.label(R.string.iz_enter_your_search));
		searchButton.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.requestFocus();
		if (askScanCode) {
			// On the emulator a fixed scan value is fed straight into onActivityResult instead of
			// launching a scanner.
			boolean isOnEmulator = "google_sdk".equals(Build.PRODUCT);
		if (isOnEmulator) {
			final Intent intent = new Intent();
			intent.putExtra(SCAN_RESULT, "urn:cs:code:Chang");
			onActivityResult(SCAN_REQUEST_CODE, RESULT_OK, intent);
		} else {

			final Intent intent = new Intent(SCAN_ACTIVITY);

			try {
				// If no installed app handles the scan action, the error is logged and a popup is
				// shown, while the search box stays open.
				startActivityForResult(intent, SCAN_REQUEST_CODE);
			} catch (final ActivityNotFoundException e) {
				Log.e("CARLTouch", e.getMessage(), e);
				PopupUtils.displaySimplePopup(this,
						Prefs.label(R.string.msg_activity_not_found_excep));
			}
		}
	}
	}

	/**
	 * Permet de cacher la boite de recherche
	 */
	private void hideSearchBox() {
		title.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		searchEditText.setVisibility(View.GONE);
		searchButton.setOnClickListener(requestSearchBoxOnClickListener);
		// Null marks the box as closed, and the list is reloaded with a null keyword.
		searchKeyword = null;
		KeyboardUtils.hideKeyboard(this, searchEditText);
		fetchItems(searchKeyword);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Active le scan de QR Code
		if (scanManager != null) {
			scanManager.register();
		}

		// Reloads on every resume with the current keyword; Android delivers onActivityResult
		// before onResume, so a scanned code is already in the box by then.
		fetchItems(searchKeyword);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Désactive le scan de QR CODE
		if (scanManager != null) {
			scanManager.unregister();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case SCAN_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				String resultValue = data.getStringExtra(SCAN_RESULT);
				onScanResultReceived(resultValue);
			}
			break;

		// Request code 1 is handed to the subclass's handleSearchResult when successful.
		case 1:
			if (resultCode == RESULT_OK) {
				handleSearchResult(data);
			}
		}

	}

	/**
	 * Gère le résultat de le recherche, pour réinitialiser la liste
	 * 
	 * @param data
	 *            Intent contenant les données de la recherche
	 */
	protected abstract void handleSearchResult(final Intent data);

	/**
	 * @see com.zallevia.touch.android.scan.ScanVisitable#onScanResultReceived(java.lang.String)
	 */
	@Override
	public boolean onScanResultReceived(String scanResult) {
		try {
			// Parses the scan with the configured barcode prefix; a non-null code opens the box if
			// needed and is written into it, which triggers the search through the watcher once it
			// has three or more characters.
			final String code = TextUtils.parseCARLSourceQRCode(scanResult,
					Prefs.barcodePrefix());
			if (code != null) {
				if (searchEditText.getVisibility() != View.VISIBLE) {
					showSearchBox(false);
				}
				searchEditText.setText(code);
			}
		} catch (ParseException e) {
			// A badly formatted code only shows a toast; the method still reports the scan as
			// consumed.
			Toast.makeText(this, Prefs.label(R.string.error_qrcode_format),
					Toast.LENGTH_SHORT).show();
		}

		//dans tous les cas on a consomme le scan
		return true;
	}

}
