/*
 * Shows the state of a database download and replacement as a text label and one action button,
 * driven entirely by intent extras. The application holds a reference to this activity while it
 * exists, and each intent that reaches onNewIntent redraws the screen. The FINISH extra closes it;
 * otherwise label text, button text, button action and its parameters are taken from the extras.
 * OK and Retry call DbDownloadAndReplaceHandler directly, while both cancel actions first ask for
 * confirmation in a dialog. Back is ignored.
 */
package com.zallevia.touch.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.connection.DbDownloadAndReplaceHandler;
import com.zallevia.touch.android.utils.CarlTouchSimpleDialogFragment;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.HashMap;

public class DbDownloadActivity extends CarlActivity implements ISimpleDialogListener {
	public static final String EXTRA_INFORMATION_TEXT = "InformationText";

	public static final String EXTRA_FINISH = "Finish";

	public static final String EXTRA_ACTION_BUTTON_TEXT = "ActionButtonText";

	public static final String EXTRA_BTN_CLICK_ACTION = "ButtonClickAction";
	public static final String EXTRA_BTN_CLICK_PARAMS = "ButtonClickParams";

	/**
	 * Actions arrive as constant names in EXTRA_BTN_CLICK_ACTION and are parsed with valueOf, so
	 * the extra must match a constant name exactly.
	 */
	public static enum ButtonClickAction {
		OK, CancelInit, CancelDl, Retry
	}

	private TextView informationLabel;
	private Button actionButton;

	private ButtonClickAction buttonClickAction;
	/**
	 * Raw map from the intent, passed as is to the download or retry call.
	 */
	private HashMap buttonClickParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		TouchApplication.getInstance().registerDbDownloadActivity(this);
		setContentView(R.layout.db_download);
		setTitle(R.string.db_download_title);

		informationLabel = (TextView)findViewById(R.id.information_text);
		actionButton = (Button)findViewById(R.id.action_btn);

		final String informationTextValue = getIntent().getStringExtra(EXTRA_INFORMATION_TEXT);
		// Opens only when the first text equals the localized generating label; any other text
		// closes the activity at once, and later updates come through onNewIntent.
		if (!Prefs.label(R.string.db_download_generating).equals(informationTextValue)) {
			this.finish();
		} else {
			onNewIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		final DbDownloadActivity activity = this;
		setIntent(intent);
		// FINISH takes precedence over every other extra in the intent.
		if (getIntent().getBooleanExtra(EXTRA_FINISH, false) == true) {
			this.finish();
		} else {
			// A null text or button label hides that view; a null action leaves the button doing
			// nothing.
			setInformationLabelText(getIntent().getStringExtra(EXTRA_INFORMATION_TEXT));
			setActionButtonText(getIntent().getStringExtra(EXTRA_ACTION_BUTTON_TEXT));
			final String clickActionName = getIntent().getStringExtra(EXTRA_BTN_CLICK_ACTION);
			buttonClickAction = clickActionName == null ? null : ButtonClickAction.valueOf(clickActionName);
			buttonClickParams = (HashMap)getIntent().getSerializableExtra(EXTRA_BTN_CLICK_PARAMS);
			// The listener is set again for each intent and reads the fields only when clicked, so
			// it always uses the latest action and parameters.
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buttonClickAction != null) {
						switch (buttonClickAction) {
						case OK:
							DbDownloadAndReplaceHandler.startDbDownload(activity, buttonClickParams);
							break;
						case CancelInit:
							// The request code is the constant's hashCode, which
							// onPositiveButtonClicked compares against to tell the two cancel
							// kinds apart.
							CarlTouchSimpleDialogFragment.createBuilder(activity, getFragmentManager()).setRequestCode(buttonClickAction.hashCode())
									.setMessage(Prefs.label(R.string.db_download_cancel_confirm))
									.setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText(Prefs.label(R.string.cancel)).show();
							break;
						case CancelDl:
							CarlTouchSimpleDialogFragment.createBuilder(activity, getFragmentManager()).setRequestCode(buttonClickAction.hashCode())
									.setMessage(Prefs.label(R.string.db_download_cancel_confirm))
									.setPositiveButtonText(Prefs.label(R.string.ok)).setNegativeButtonText(Prefs.label(R.string.cancel)).show();
							break;
						case Retry:
							DbDownloadAndReplaceHandler.retryDbDownload(activity, buttonClickParams);
							break;
						}
					}
				}
			});
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// A confirmation with any other code is ignored.
		if (requestCode == ButtonClickAction.CancelInit.hashCode()) {
			DbDownloadAndReplaceHandler.cancelDbInit(this);
		} else if (requestCode == ButtonClickAction.CancelDl.hashCode()) {
			DbDownloadAndReplaceHandler.cancelDbDownload(this);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TouchApplication.getInstance().unregisterDbDownloadActivity();
	}

	@Override
	public void onBackPressed() {
		// disable back
	}

	public void setInformationLabelText(String informationLabelText) {
		if (informationLabelText == null) {
			informationLabel.setVisibility(View.GONE);
		} else {
			informationLabel.setText(informationLabelText);
			informationLabel.setVisibility(View.VISIBLE);
		}
	}

	public void setActionButtonText(String actionButtonText) {
		if (actionButtonText == null) {
			actionButton.setVisibility(View.GONE);
		} else {
			actionButton.setText(actionButtonText);
			actionButton.setVisibility(View.VISIBLE);
		}
	}

}
