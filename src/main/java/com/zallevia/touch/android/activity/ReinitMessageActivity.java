package com.zallevia.touch.android.activity;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.connection.DbReinitHandler;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * This activity warns the user that the database contents must be replaced by the server version.
 */
public class ReinitMessageActivity extends CarlActivity implements ISimpleDialogListener {
	private static final String EXTRA_MANDATORY = "mandatory";
	private Handler handler;
	private boolean mandatory;

	/**
	 * Builds the intent that starts this activity.
	 * 
	 * @param context The application's context.
	 * @param mandatory Whether the reinitialization is mandatory. If true, the negative button postpones the message instead of cancelling it.
	 * @return The intent to start this activity.
	 */
	public static Intent buildIntent(Context context, boolean mandatory) {
		Intent intent = new Intent(context, ReinitMessageActivity.class);
		intent.putExtra(EXTRA_MANDATORY, mandatory);
		// Required because the delayed restart below starts this activity from the application
		// context, which has no task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();

		// Must come before any content is added, which is why it precedes the fragment
		// transaction.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// getExtras() is non-null only for intents built by buildIntent. Another caller without
		// extras causes a NullPointerException.
		mandatory = this.getIntent().getExtras().getBoolean(EXTRA_MANDATORY, false);

		String message = Prefs
				.label(mandatory ? R.string.reinit_mandatory_message : R.string.reinit_adviced_message);
		String cancelButtonLabel = Prefs.label(mandatory ? R.string.reinit_report_button : R.string.cancel);
		DialogFragment dialogFragment = CarlTouchSimpleDialogFragment.createBuilder(this, getFragmentManager())
				.setMessage(message)
				.setPositiveButtonText(Prefs.label(R.string.ok))
				.setNegativeButtonText(cancelButtonLabel)
				.getFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The dialog fragment is added into the content view under a tag instead of being shown
		// with show().
		ft.add(android.R.id.content, dialogFragment, "reinitMsgDialog");
		ft.commit();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// For a non-mandatory reinit, the negative button only dismisses and nothing is
		// rescheduled.
		if (mandatory) {
			// This will restart the message in 60 seconds
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Intent i = ReinitMessageActivity.buildIntent(TouchApplication.getInstance(), mandatory);
					startActivity(i);
				}
			};
			// 1000 * WAIT_SECONDS = 60,000 ms. The runnable holds this activity and runs on its Handler even
			// after the activity finishes.
			handler.postDelayed(runnable, 1000 * WAIT_SECONDS);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
        DbReinitHandler.reinit();
	}
    private static final int WAIT_SECONDS = 60;
}
