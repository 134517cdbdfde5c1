package com.zallevia.touch.android.activity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.connection.DbDownloadAndReplaceHandler;
import com.zallevia.touch.android.dao.ActionDAO;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.database.DataBaseHelper;

import java.util.Locale;

/**
 * Login screen. Credentials may arrive prefilled from extras. When a password is given, the
 * connection starts on its own at the end of the first onCreate, not on a restart.
 */
public class IdentificationActivity extends CarlActivity {

	// Paramètres de l'activité
	public static final String EXTRA_LOGIN    = "Login";
	public static final String EXTRA_PASSWORD = "Password";
	public static final String EXTRA_LANG_CODE = "LangCode";
	public static final String EXTRA_SERVER_URL = "ServerURL";
	public static final String EXTRA_SYNC_SERVER_URL = "SyncServerURL";

	// Action à effectuer lors de l'appui sur la touche "Back" :
	// - BACK_ACTION_SCAN : revenir à l'activité ScanWhenNoConfigActivity.
	// - BACK_ACTION_PREFS : revenir à l'activité PrefsConnectionActivity.
	// - dans les autres cas la touche "Back" a son comportement standard.
	public static final String EXTRA_BACK_ACTION = "BackAction";
	public static final int BACK_ACTION_NORMAL = 0;
	public static final int BACK_ACTION_SCAN = 1;
	public static final int BACK_ACTION_PREFS = 2;

	// Clés de sauvegarde de l'état de l'activité
	public static final String EXTRA_STATE_ERROR_TITLE = "ErrorTitle";
	public static final String EXTRA_STATE_ERROR_MSG   = "ErrorMsg";

    private TextView loginEdit;
    private TextView pwdEdit;
    private String serverURL;
    private String syncServerURL;
    private int backAction = BACK_ACTION_NORMAL;
    private Button connectBtn;
    private String errorTitle;
    private String errorMsg;

    public IdentificationActivity() {
        super();
        setAdjustOrientation(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// Supprimer l'état d'authentification
        Prefs.clearAuthenticationStatus();

        // Démarrer ou arrêter SyncService selon l'état courant
        SyncService.ensureServiceIsStartedOrStoppedAsNeeded(this);

        // Récupérer les paramètres passés par EXTRA_xxx
		backAction = getIntent().getIntExtra(EXTRA_BACK_ACTION, BACK_ACTION_NORMAL);
    	final String langCode = getIntent().getStringExtra(EXTRA_LANG_CODE);
    	// Must run before setContentView so that the layout is inflated in the requested language.
    	if (langCode != null) {
    		// Changer temporairement la langue de l'UI
    		updateLocaleForThisActivity(langCode);
    	}
		serverURL = getIntent().getStringExtra(EXTRA_SERVER_URL);
        final String login    = getIntent().getStringExtra(EXTRA_LOGIN);
        final String password = getIntent().getStringExtra(EXTRA_PASSWORD);
        syncServerURL=getIntent().getStringExtra(EXTRA_SYNC_SERVER_URL);

        setContentView(R.layout.identification);
        // Titre de l'activité
        setTitle(R.string.identification_title);

        loginEdit = (TextView)findViewById(R.id.login_edit);
        pwdEdit   = (TextView)findViewById(R.id.pwd_edit);
        connectBtn = (Button)findViewById(R.id.connect_btn);

        // Starts with no error shown; an error saved before a restart is restored just below.
        hideError();

        // Si un login a été communiqué, saisir la valeur et donner le focus au champ password ; sinon le donner au champ login.
        if (login != null && !login.isEmpty()) {
            loginEdit.setText(login);
            pwdEdit.requestFocus();
        }
        else {
            loginEdit.requestFocus();
        }
        // Si un password a été communiqué, saisir la valeur
        if (password != null && !password.isEmpty()) {
            pwdEdit.setText(password);
        }

        // Ecran redémarré avec un état précis ? (par exemple rotation)
        if (savedInstanceState != null) {
            // Récupérer le titre et message d'erreur et les afficher
            errorTitle = savedInstanceState.getString(EXTRA_STATE_ERROR_TITLE);
            errorMsg = savedInstanceState.getString(EXTRA_STATE_ERROR_MSG);
            // A saved title restores the full error display. A message alone restores only the
            // plain message set by showMsg.
            if (errorTitle != null) {
                showError(errorTitle, errorMsg);
            }
            else if (errorMsg != null) {
                showMsg(errorMsg);
            }
        }

        // Listener sur le bouton de validation du clavier pour déclencher l'action de connexion
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Déclencher le callback du bouton de connexion si l'utilisateur a validé la saisie au clavier, même comportement que le clic sur le bouton de connexion
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done on the password field does exactly what tapping the connect
                    // button does.
                    return connectBtn.callOnClick();
                }
                return false; // Appel non géré
            }
        });

        final IdentificationActivity activity = this; // Pour le callback du listener sur le bouton connexion
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String login = IdentificationActivity.this.loginEdit.getText().toString();
                final String pwd = IdentificationActivity.this.pwdEdit.getText().toString();
                // Si login et password non renseignés, afficher un message d'erreur
                if (login.isEmpty() || pwd.isEmpty()) {
                    showError(Prefs.label(R.string.identification_invalid),
                            Prefs.label(R.string.identification_incorrect));
                }
                // Lancer le processus de synchronisation
                else {
                    // Handler onclick pour forcer la resynchro ou annuler
                    final DialogInterface.OnClickListener validatedListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Désactiver les champs de saisie
                            setFieldsEditable(false);
                            // Afficher un message et lancer le process de récupération de la DB
                            hideError();
                            showMsg(Prefs.label(R.string.server_connection_running));
                            final DbDownloadAndReplaceHandler.ConnectionInfoListener connectionListener = new DbDownloadAndReplaceHandler.ConnectionInfoListener() {
                                @Override
                                public void onConnectionFailed() {
                                    // Revalider les champs de saisie
                                    setFieldsEditable(true);
                                    showError(Prefs.label(R.string.identification_invalid),
                                            Prefs.label(R.string.server_connection_error));
                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    // Revalider les champs de saisie
                                    setFieldsEditable(true);
                                    showError(Prefs.label(R.string.identification_invalid),
                                            Prefs.label(R.string.identification_incorrect));
                                }

                                @Override
                                public void onAuthenticationSucceeded() {
                                    // Fermer l'activité
                                    finish();
                                }

                                @Override
                                public void onObsoleteVersion() {
                                    // Revalider les champs de saisie
                                    setFieldsEditable(true);
                                    showError(Prefs.label(R.string.identification_invalid),
                                            Prefs.label(R.string.obsolete_app_version));
                                    // Proposer la mise à jour de l'application
                                    final Intent intent = new Intent(activity, UpdateAppActivity.class);
                                    startActivity(intent);
                                }
                            };
                            // The outcome arrives through connectionListener. The fields stay
                            // disabled until one of the failure callbacks enables them again.
                            DbDownloadAndReplaceHandler.initProcess(activity, IdentificationActivity.this.serverURL, syncServerURL, login, pwd,
                                    connectionListener);
                        }
                    };

                    // Listener pour l'abandon du forçage de resynchro
                    final DialogInterface.OnClickListener cancelledListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Remonter sur l'action du bouton Back
                            onBackPressed();
                        }
                    };
                    // S'il reste des actions en attente, proposer de forcer la resynchro ; sinon la lancer directement
                    final SQLiteDatabase db = DataBaseHelper.getReadableDatabase(activity);
                    // Any pending action requires confirmation through the dialog; cancelling it
                    // behaves like the Back key.
                    final int pendingActionsCount = ActionDAO.getNumberOfPendingActions(db);
                    // validatedListener ignores its dialog and which arguments, so it is also
                    // called directly with null and 0 when nothing is pending.
                    if (pendingActionsCount > 0) {
                        final ForceResetDialog forceResetDialog = ForceResetDialog.newInstance(validatedListener, cancelledListener);
                        final FragmentManager fragmentManager = getFragmentManager();
                        forceResetDialog.show(fragmentManager, "forceReset");
                    }
                    else {
                        // Directement lancer la resynchro sans afficher la popup de confirmation
                        validatedListener.onClick(null, 0);
                    }
                }
            }
        });

        // Initialiser les préférences
        Prefs.initPrefs(this);

        // Si le mot de passe a été communiqué, appuyer sur "Connexion"
        if (savedInstanceState == null && password != null && !password.isEmpty()) {
            // The automatic connection runs after Prefs.initPrefs. It goes through the same
            // empty-field check and pending-action prompt as a manual tap.
            connectBtn.callOnClick();
        }
    }

    /**
     * Locks the inputs and the button while a connection attempt runs, so a second attempt cannot
     * be started.
     */
    protected void setFieldsEditable(boolean enabled) {
        loginEdit.setEnabled(enabled);
        pwdEdit.setEnabled(enabled);
        connectBtn.setEnabled(enabled);
    }

    /**
     * Resets errorTitle and errorMsg as well, so onSaveInstanceState keeps no error after this.
     */
    protected void hideError() {
        findViewById(R.id.global_ident_error).setVisibility(View.INVISIBLE);
        findViewById(R.id.global_ident_error_sep).setVisibility(View.INVISIBLE);
        findViewById(R.id.login_pwd_line).setBackgroundResource(R.color.authent_background_normal);
        findViewById(R.id.ident_error).setVisibility(View.GONE);
        errorTitle = null;
        errorMsg = null;
    }

    /**
     * Shows a message without a title. It is kept in errorMsg so that it comes back after a
     * restart.
     */
    protected void showMsg(String msg) {
        // Texte du message
        final TextView identError = (TextView)findViewById(R.id.ident_error);
        identError.setText(msg);
        // Message visible
        findViewById(R.id.ident_error).setVisibility(View.VISIBLE);
        errorMsg = msg;
    }

    /**
     * Shows a titled error and switches the login/password line to the error background. Both
     * strings are recorded for onSaveInstanceState.
     */
    protected void showError(String titre, String erreur) {
        // Texte du titre
        final TextView globalIdentError = (TextView)findViewById(R.id.global_ident_error);
        globalIdentError.setText(titre);
        // Titre visible
        findViewById(R.id.global_ident_error).setVisibility(View.VISIBLE);
        findViewById(R.id.global_ident_error_sep).setVisibility(View.VISIBLE);

        // Texte de l'erreur
        final TextView identError = (TextView)findViewById(R.id.ident_error);
        identError.setText(erreur);
        // Erreur visible
        findViewById(R.id.ident_error).setVisibility(View.VISIBLE);
        findViewById(R.id.login_pwd_line).setBackgroundResource(R.color.authent_background_error);
        errorTitle = titre;
        errorMsg = erreur;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Sauvegarder le titre et message d'erreur eventuels
        if (errorTitle == null) {
            outState.remove(EXTRA_STATE_ERROR_TITLE);
        }
        else {
            outState.putString(EXTRA_STATE_ERROR_TITLE, errorTitle);
        }
        if (errorMsg == null) {
            outState.remove(EXTRA_STATE_ERROR_MSG);
        }
        else {
            outState.putString(EXTRA_STATE_ERROR_MSG, errorMsg);
        }
    }

    @Override
    public void onBackPressed() {
        // Dans quel contexte l'activité a-t-elle été démarrée ?
        if (backAction == BACK_ACTION_SCAN) {
            // Démarré après le scan du QR code, revenir à ScanWhenNoConfigActivity
            startActivity(new Intent(this, ScanWhenNoConfigActivity.class));
            // finish() keeps this screen out of the back stack behind the screen just started.
            finish();
        }
        else if (backAction == BACK_ACTION_PREFS) {
            // Démarré depuis PrefsConnectionActivity, revenir dans cette activité
            final Intent intent = new Intent(this, PrefsConnectionActivity.class);
            // Lui transmettre le code action BACK_ACTION_SCAN
            intent.putExtra(EXTRA_BACK_ACTION, BACK_ACTION_SCAN);
            startActivity(intent);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    // Temporairement changer la locale (code langue) de l'UI
    private void updateLocaleForThisActivity(String locale) {
  	   final Resources resources = getResources();
  	   Configuration config = resources.getConfiguration();
  	   // Change config
  	   config.locale = new Locale(locale);
  	   // Changes only the language of the current resource configuration, in place.
  	   resources.updateConfiguration(config, resources.getDisplayMetrics());
  	}

}
