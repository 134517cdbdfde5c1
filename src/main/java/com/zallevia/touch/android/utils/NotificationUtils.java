/*
 * Builds and posts the app's status-bar notifications and, when given an Activity, toasts. Each
 * method fills a Notification.Builder with the shared icon, label text from Prefs.label and a
 * PendingIntent that opens one screen. It then posts the result through NotificationManager under
 * one of the fixed ids below. Each kind of notification reuses its id, so posting again replaces
 * the earlier one of that kind. clearNewTasksNotification removes the new-tasks one through the
 * same id.
 */
package com.zallevia.touch.android.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.PrefsAboutActivity;
import com.zallevia.touch.android.activity.PrefsConnectionActivity;
import com.zallevia.touch.android.activity.TasksListActivity;

public class NotificationUtils {

	/**
	 * Notification ids. Posting with an id that is already shown replaces that notification, so
	 * each id is one slot per kind of notification.
	 */
	private static final int NOTIFICATION_NEW_TASKS = 1;
	private static final int NOTIFICATION_SYNC_RUNNING = 2;
	private static final int NOTIFICATION_MESSAGE = 3;
	private static final int NOTIFICATION_ERROR_TO_SHARE = 4;
	private static final int NOTIFICATION_NEW_VERSION = 5;

	/**
	 * Posts a notification that, when tapped, starts an ACTION_SEND activity carrying the error
	 * report as a plain-text subject and body. The body has one line per field, written as label,
	 * " : ", then value. logDate is appended as its raw long number, not as a formatted date.
	 */
	public static void displayErrorToShare(Context context, long logDate,
			String threadname, String tag, String m, String stacktrace) {
		// Create an intent to share the error report
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		String subject = Prefs.label(R.string.error_to_share_mail_subject);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		String body = Prefs.label(R.string.error_to_share_mail_body) + "\n";
		body += Prefs.label(R.string.error_to_share_date) + " : " + logDate
				+ "\n";
		body += Prefs.label(R.string.error_to_share_threadname) + " : "
				+ threadname + "\n";
		body += Prefs.label(R.string.error_to_share_tag) + " : " + tag + "\n";
		body += Prefs.label(R.string.error_to_share_message) + " : " + m + "\n";
		body += Prefs.label(R.string.error_to_share_stacktrace) + " : "
				+ stacktrace + "\n";

		intent.putExtra(Intent.EXTRA_TEXT, body);

		// The share screen is started from a notification, outside any activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK. The other flags clear any existing task for it and put it over
		// the home screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); // 0x00080000
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 0x10000000
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // 0x00008000
		intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME); // 0x00004000

		// FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching PendingIntent and
		// makes a new one, so the extras are always those of the latest error.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Auto-cancel removes the notification once the user taps it.
		Notification notif = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notification)
				.setContentTitle(
						Prefs.label(R.string.error_to_share_notification_title))
				.setContentText(
						Prefs.label(R.string.error_to_share_notification_message))
				.setAutoCancel(true).setContentIntent(resultPendingIntent)
				.getNotification();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ERROR_TO_SHARE, notif);
	}

	/**
	 * When context is an Activity, shows message as a long toast through runOnUiThread, so callers
	 * on any thread can use it. Otherwise posts a notification whose ticker and title are the
	 * message and whose tap opens the connection preferences screen.
	 */
	public static void displayUserMessage(final Context context,
			final CharSequence message) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			});

		} else {

			int icon = R.drawable.notification;
			CharSequence tickerText = message;
			long when = System.currentTimeMillis();
			CharSequence contentTitle = message;
			// The message already serves as the title, so the body line is left empty.
			CharSequence contentText = "";
			Intent notificationIntent = new Intent(context,
					PrefsConnectionActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			Notification notification = new Notification.Builder(context)
					.setSmallIcon(icon).setTicker(tickerText).setWhen(when)
					.setContentTitle(contentTitle).setContentText(contentText)
					.setContentIntent(contentIntent)
					.setSound(Uri.parse(Prefs.soundURI())).setAutoCancel(true)
					.getNotification();

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_MESSAGE, notification);
		}

	}

	/**
	 * Posts or replaces the new-tasks notification; tapping it opens the task list. The message
	 * label is formatted with unreadTasksCount.
	 */
	public static void displayNewTasksNotification(Context context,
			int unreadTasksCount) {
		int icon = R.drawable.notification;
		CharSequence tickerText = Prefs
				.label(R.string.new_tasks_notification_ticker);
		long when = System.currentTimeMillis();
		CharSequence contentTitle = Prefs
				.label(R.string.new_tasks_notification_title);
		CharSequence contentText;
		// If the label cannot be formatted, the text falls back to the bare number, for example
		// "3", so a notification is still shown.
		try {
			contentText = LabelUtils.format(
					Prefs.label(R.string.new_tasks_notification_message),
					unreadTasksCount);
		} catch (Exception e) {
			Log.w("CARLTouch",
					"Bad format string: label='new_tasks_notification_message', value='"
							+ Prefs.label(R.string.new_tasks_notification_message)
							+ "'.", e);
			contentText = Integer.toString(unreadTasksCount);
		}

		Intent notificationIntent = new Intent(context, TasksListActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		android.util.Log.d("###Sound###", " " + Prefs.soundURI());

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent)
				.setSound(Uri.parse(Prefs.soundURI())).setAutoCancel(true)
				.getNotification();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_NEW_TASKS, notification);
	}

	/**
	 * Removes the notification posted by displayNewTasksNotification, since both use
	 * NOTIFICATION_NEW_TASKS. Nothing happens if it is not shown.
	 */
	public static void clearNewTasksNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_NEW_TASKS);
	}

	/**
	 * Announces the version name that Prefs reports as available on the server; tapping it opens
	 * the about screen. If the message label cannot be formatted, the text is the bare version
	 * name.
	 */
	public static void displayNewVersionNotification(Context context) {
		int icon = R.drawable.notification;
		CharSequence tickerText = Prefs
				.label(R.string.new_version_notification_ticker);
		long when = System.currentTimeMillis();
		CharSequence contentTitle = Prefs
				.label(R.string.new_version_notification_title);
		CharSequence contentText;
		try {
			contentText = LabelUtils.format(
					Prefs.label(R.string.new_version_notification_message),
					Prefs.touchVersionNameAvailableOnServer());
		} catch (Exception e) {
			Log.w("CARLTouch",
					"Bad format string: label='new_version_notification_message', value='"
							+ Prefs.label(R.string.new_version_notification_message)
							+ "'.", e);
			contentText = Prefs.touchVersionNameAvailableOnServer();
		}

		Intent notificationIntent = new Intent(context,
				PrefsAboutActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent)
				.setSound(Uri.parse(Prefs.soundURI())).setAutoCancel(true)
				.getNotification();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_NEW_VERSION, notification);
	}

}
