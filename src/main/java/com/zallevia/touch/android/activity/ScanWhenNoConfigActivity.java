/*
 * Lets the user pick an interface language and scan a QR code carrying the server settings, so the
 * app can be configured by scanning. onCreate restores a saved spinner position or derives one
 * from the device locale. updateView then inflates the layout, wires the spinner, scan button and
 * skip zone, and applies the locale. Each new spinner choice goes through onLanguageChanged, which
 * swaps the Resources locale and inflates the layout again so every label reloads. A scan result
 * arrives from the external scanner through onActivityResult, or through onScanResultReceived.
 * onConfigScanned parses it, stores the server URL, sync URL and login in Prefs, and opens
 * IdentificationActivity.
 */
package com.zallevia.touch.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.Log;
import com.zallevia.touch.android.utils.PopupUtils;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

public class ScanWhenNoConfigActivity extends CarlActivity{
	
    private ImageView img;
    private String[] langCodes;
    /**
     * Index into langCodes of the applied language, or -1 while none has been applied; -1 also
     * keeps it out of the saved state.
     */
    private int selectedLanguagePosition;
    
    private final String SELECTED_LANGUAGE_POSITION = "selectedLanguagePosition";
    
	public ScanWhenNoConfigActivity(){
		super();
		setAdjustOrientation(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every create, so only a value that was actually saved replaces -1.
		selectedLanguagePosition = -1;
		if(savedInstanceState != null){
			selectedLanguagePosition = savedInstanceState.getInt(SELECTED_LANGUAGE_POSITION, selectedLanguagePosition);
		}
		
        langCodes = getAvailableLanguageCodes(this);
		
		//View each time onCreate is called because the current language should change
		if(selectedLanguagePosition != -1){
			// A restored position reapplies its locale and then inflates the layout, so the labels
			// come out in the chosen language.
			onLanguageChanged(selectedLanguagePosition, true);
		}else{
	        //Set the current position in spinner regarding the current language
	        int defaultPosition = getDefaultLangPosition(this, langCodes);
			updateView(defaultPosition);
		}
	}

	public static String[] getAvailableLanguageCodes(Context ctx) {
		return ctx.getResources().getStringArray(R.array.lang_code_list);
	}
	
	/**
	 * Returns the first index whose code equals the language part of the current locale, or 0 when
	 * none matches; for locale fr_FR and codes {"en","fr"} it returns 1, and for "de" it returns
	 * 0.
	 */
	public static int getDefaultLangPosition(Context ctx, String[] langCodes) {
		int defaultPosition = 0;
        String defaultLang = ctx.getResources().getConfiguration().locale.getLanguage();
        for (int i=0; i<langCodes.length; i++) {
        	if (langCodes[i].equals(defaultLang)) {
                defaultPosition = i;
                break;
        	}
        }
		return defaultPosition;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved only once a language has been applied, so a restore without the key reads back -1.
		if(selectedLanguagePosition != -1){
			outState.putInt(SELECTED_LANGUAGE_POSITION, selectedLanguagePosition);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds the whole content view so every string is read again under the current locale;
	 * spinner positions index langCodes, so lang_list and lang_code_list must line up entry by
	 * entry.
	 */
	protected void updateView(int langPosition){
		setContentView(R.layout.scan_when_no_config);
		setTitle(R.string.scan_no_config_title);
		
        Spinner languageSpinner = (Spinner) findViewById(R.id.language_spinner);
        img = (ImageView) findViewById(R.id.scan_img);
        Button scanButton = (Button) findViewById(R.id.scan_btn);
        View skipZone = findViewById(R.id.skip_zone);

        //Add languages to spinner
        ArrayAdapter<CharSequence> adapter = 
        		ArrayAdapter.createFromResource(this, R.array.lang_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        languageSpinner.setAdapter(adapter);
        // The selection is set before the listener is attached, and selectedLanguagePosition is
        // set by the onLanguageChanged call below, so a later callback for this same position is
        // ignored.
        languageSpinner.setSelection(langPosition);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Without this check each inflation would fire the listener, which calls
				// updateView, which fires the listener again, looping endlessly.
				if(selectedLanguagePosition != position){
					onLanguageChanged(position, true);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        //Set the current language for this activity
        onLanguageChanged(langPosition, false);
        
        // Kept because inside the anonymous listeners "this" is the listener, not the activity.
        final ScanWhenNoConfigActivity activity = this;
        
        scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
	            try{
	            // Request code 1 is the one onActivityResult checks; when no installed app handles
	            // the scan action, a popup replaces the crash.
	            startActivityForResult(intent, 1);
	            }
	            catch (ActivityNotFoundException e) {
	            	Log.e("CARLTouch", e.getMessage(), e);
	                PopupUtils.displaySimplePopup(activity, Prefs.label(R.string.msg_activity_not_found_excep));
	            }
			}
        });
        
        skipZone.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent =new Intent(activity, PrefsConnectionActivity.class);
				// The skip path opens the manual connection settings, tagged so they know they
				// came from this scan screen; finish removes this screen from the back stack.
				intent.putExtra("BackAction", PrefsConnectionActivity.BACK_ACTION_SCAN);
				startActivity(intent);
				finish();
			}
		});
        
        // Called directly because the inflation just replaced the ImageView, so the animation must
        // be started on the new drawable.
        onWindowFocusChanged(true);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	    // The scan_img drawable must be an AnimationDrawable, or the cast throws.
	    AnimationDrawable Anim = (AnimationDrawable) img.getDrawable();
	    Anim.start();
	}
	
	private void onLanguageChanged(int position, boolean doUpdateView){
		// Positions at or past the end of langCodes are ignored, leaving the selection and the
		// locale unchanged.
		if(langCodes.length > position){
			selectedLanguagePosition = position;
	        String langCode = langCodes[position];
	        //Set the new language for the activity
	        updateLocaleForThisActivity(langCode);
			
			if(doUpdateView){
				updateView(position);	//View again to apply the new language
			}
		}
	}

	/*
	 * Update Locale regarding the current selection
	*/
    private void updateLocaleForThisActivity(String langCode) {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // This changes the Configuration of this activity's Resources and pushes it back; only
        // resources loaded afterwards use the new language, hence the re-inflation.
        conf.locale = new Locale(langCode);
        res.updateConfiguration(conf, res.getDisplayMetrics());      
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1 with RESULT_OK is handled; a cancelled scan leaves the screen as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                onConfigScanned(contents);
            }
        }
    }

	@Override
    public boolean onScanResultReceived(String scanResult){
		// Results delivered through CarlActivity's scan hook take the same path as those from the
		// external scanner.
		onConfigScanned(scanResult);
		return true;
    }
    
	private void onConfigScanned(String config) {
		
		String serverURL = null;
		String login = null;
		String syncServerURL = null;
		
        String[] values = config.split("[?=]");
        if(values.length >= 1){
        	serverURL = values[0];	//Server URL is first parameter
        	try{
        		// HttpGet throws IllegalArgumentException for a URI it cannot parse; the object is
        		// built only for that check and then dropped.
        		new HttpGet(serverURL);	//Validate URL
        	}catch(IllegalArgumentException e){
        		Log.e("CARLTouch", "The given URL is not valid.", e);
        		Toast.makeText(this, Prefs.label(R.string.error_qrcode_configuration_format), Toast.LENGTH_SHORT).show();
        		serverURL = null;
        	}
        }
        // Keys are matched by position only: userLogin must be at index 1 and syncServerURL at
        // index 3, and any other order is ignored.
        if(values.length >= 3){
        	if(("userLogin").equals(values[1])){
            	login = values[2];	//The user Login is the second parameter
        	}
        }
        if(values.length >= 5){
        	if(("syncServerURL").equals(values[3])){
        		syncServerURL = values[4];
        	}
        }
        
        // With an invalid URL nothing is stored and the user stays on this screen to scan again.
        if(serverURL != null){
        
            Prefs.setHttpServerURL(serverURL);
            // The sync URL and login are written even when they are null.
            Prefs.setSyncServerURL(syncServerURL);
            Prefs.setUserLogin(login);
            
			Intent intent = new Intent(this, IdentificationActivity.class);
			intent.putExtra("BackAction", IdentificationActivity.BACK_ACTION_SCAN);
			// The language of the current selection is handed on, so the identification screen can
			// keep it.
			intent.putExtra("LangCode", langCodes[selectedLanguagePosition]);
			intent.putExtra("ServerURL", serverURL);
			if(login != null){
			    intent.putExtra("Login", login);
			}
			if(syncServerURL != null){
				intent.putExtra("SyncServerURL", syncServerURL);
			}
			startActivity(intent);
			finish();
        }
	}

}
