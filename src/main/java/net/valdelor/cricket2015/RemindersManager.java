package net.valdelor.cricket2015;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import net.valdelor.cricket2015.database.Match;
import net.valdelor.cricket2015.database.MyDataSource;

/**
 * Used for handling notifications and alarms
 * 
 */

public class RemindersManager extends BroadcastReceiver {
	/**
	 * Request code for the reminder broadcasts
	 */
	public static final int SHOW_NOTIFICATION = 55698;

	/**
	 * Removes broadcast for single match
	 */
	public static void cancelSingle(Context context, long id) {
		// Cancel must build the same intent as setSingle: same component, same action (the match
		// id) and same request code.
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent mIntent = new Intent(context, RemindersManager.class);

		// PendingIntent matching ignores extras. The action therefore carries the match id, which
		// gives each match its own alarm under one shared request code.
		mIntent.setAction(String.valueOf(id));

		alarmManager.cancel(PendingIntent.getBroadcast(context,
				SHOW_NOTIFICATION, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Reads how many minutes ahead of a match the user wants the reminder
	 * 
	 * @param context
	 * @return time ahead in milliseconds
	 */
	private static long getTimeAhead(Context context) {
		// The preference is stored as a string. The default "10" gives 10 * 60 * 1000 = 600,000
		// ms. A non-numeric value throws NumberFormatException.
		return Integer.valueOf(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						SettingsActivity.KEY_MIN_AHEAD, "10"))
				* 60 * 1000;
	}

	public static void setSingle(Context context, long id, long date) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long millsAhead = getTimeAhead(context);
		Intent mIntent = new Intent(context, RemindersManager.class);

		mIntent.setAction(String.valueOf(id));

		// Seconds are converted to milliseconds, minus the lead time. Example: 1,500,000,000 s
		// with 10 minutes ahead triggers at 1,499,999,400,000 ms. A matching earlier alarm is
		// replaced.
		alarmManager.set(AlarmManager.RTC_WAKEUP, date * 1000L - millsAhead,
				PendingIntent.getBroadcast(context, SHOW_NOTIFICATION, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Cancels all broadcasts of reminders for favourite matches
	 */
	public static void cancelAll(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Only matches that are favourites now are reached. Alarms of matches already removed from
		// favourites are not cancelled here.
		List<Match> mFav = getAllFavorites(context);
		for (Match match : mFav) {
			Intent mIntent = new Intent(context, RemindersManager.class);
			mIntent.setAction(String.valueOf(match.id));
			alarmManager.cancel(PendingIntent.getBroadcast(context,
					SHOW_NOTIFICATION, mIntent,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * Sets reminder broadcasts for all favourite matches
	 */
	public static void setAll(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long millsAhead = getTimeAhead(context);

		List<Match> mFav = getAllFavorites(context);
		for (Match match : mFav) {
			Intent mIntent = new Intent(context, RemindersManager.class);
			mIntent.setAction(String.valueOf(match.id));
			// A trigger time already in the past fires at once. onReceive then drops reminders for
			// matches that are long started.
			alarmManager.set(AlarmManager.RTC_WAKEUP, match.date * 1000L
					- millsAhead,
					PendingIntent.getBroadcast(context, SHOW_NOTIFICATION,
							mIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		}

	}

	/**
	 * Helper method to return our favorite matches saved in the database
	 * 
	 * @param context
	 * @return favourite matches
	 */
	private static List<Match> getAllFavorites(Context context) {
		MyDataSource datasource = new MyDataSource(context);
		datasource.open();
		// The list is read in full before the database is closed.
		List<Match> mFav = datasource
				.getMatches(datasource.getFavourites());
		datasource.close();
		return mFav;
	}

	/**
	 * Helper method, used for getting a match by it's ID.
	 * 
	 * @return the match
	 */
	private Match getMatchById(Context context, long id) {
		MyDataSource datasource = new MyDataSource(context);
		datasource.open();
		Match mMatch = datasource.getMatchById(id);
		datasource.close();
		return mMatch;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is the match id set by setSingle or setAll. A non-numeric action throws here.
		long id = Long.valueOf(intent.getAction());
		Match mMatch = getMatchById(context, id);

		// Notify unless the match started more than a minute ago
		if (((mMatch.date * 1000L) + 60 * 1000L) >= System.currentTimeMillis()) {
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context).setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setVibrate(new long[] { 1000L, 1000L, 1000L })
					.setSound(alarmSound)
					.setLights(Color.YELLOW, 3000, 3000)
					.setContentTitle(
							context.getResources().getString(
									R.string.notification_reminder_title))
					.setContentText(mMatch.team_a.name + " - " + mMatch.team_b.name);

			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(context, MainActivity.class);

			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotifyMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id = 1
			mNotifyMgr.notify(1, mBuilder.build());
		} else {
			Log.d("Pass", mMatch.team_a.name + " - " + mMatch.team_b.name);
		}
	}
}
