/*
 * Shows the preference screen from R.xml.preferences and attaches listeners to its entries. It
 * fills in the last-sync summary, opens a share chooser, opens the store rating link with a
 * fallback, and turns reminders on or off through RemindersManager. Changing the minutes-ahead
 * value is validated and then triggers a reschedule of every favourite's alarm. The key constants
 * are shared with RemindersManager, which reads KEY_MIN_AHEAD.
 */
package net.valdelor.cricket2015;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * This activity is created for user to have some basic settings like reminders
 * and sync.
 * 
 */

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Constants for preferences in XML
	 */
	public static final String KEY_ENABLE_REMINDERS = "key_enable_reminders";
	/**
	 * Stored as a string of minutes; RemindersManager parses it (default "10") and converts to
	 * milliseconds, so "15" gives 900000 ms.
	 */
	public static final String KEY_MIN_AHEAD = "key_min_ahead";
	public static final String KEY_SHARE = "key_share";
	public static final String KEY_RATE = "key_rate";
	public static final String KEY_LAST_SYNC_MILLIS = "key_last_sync_millis";
	public static final String KEY_LAST_SYNC = "key_last_sync";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Its stored text is used only as the summary line.
		EditTextPreference last_sync = (EditTextPreference) findPreference(KEY_LAST_SYNC);
		String text = last_sync.getText();
		// A null value or one shorter than two characters counts as never synced.
		if (text == null || text.length() < 2) {
			last_sync.setSummary(getResources().getString(R.string.not_synced));
		} else {
			last_sync.setSummary(text);
		}

		Preference share = findPreference(KEY_SHARE);

		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.share_subject));
				share.putExtra(
						Intent.EXTRA_TEXT,
						getString(R.string.share_text) + " "
								+ getString(R.string.play_store_link));
				// The chooser asks the user for a target app on each share.
				startActivity(Intent
						.createChooser(share, "Share with your friends!"));
				// Returning false leaves the preference's own click handling to run as well.
				return false;
			}
		});

		Preference rate = findPreference(KEY_RATE);
		rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri.parse(getString(R.string.play_store_rate));
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// If no app can open the rating URI, the store link is opened with a plain view
				// intent instead.
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.play_store_link))));
				}
				return false;
			}
		});

		CheckBoxPreference enable_reminders = (CheckBoxPreference) findPreference(KEY_ENABLE_REMINDERS);
		enable_reminders
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// A checkbox reports a Boolean: true schedules an alarm for every
						// favourite match, false cancels them all.
						if (newValue instanceof Boolean) {
							if ((Boolean) newValue) {
								RemindersManager
										.setAll(getApplicationContext());
							} else {
								RemindersManager
										.cancelAll(getApplicationContext());
							}
						}
						// Returning true lets the checkbox store its new state.
						return true;
					}
				});

		Preference min_ahead = findPreference(KEY_MIN_AHEAD);
		min_ahead
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// An emptied or too long number is refused; RemindersManager could not read it.
						try {
							Integer.valueOf((String) newValue);
						} catch (NumberFormatException e) {
							// Returning false leaves the previously stored value in place.
							return false;
						}
						// Cancelling first means each favourite ends up with exactly one alarm,
						// scheduled by setAll while reminders are on. The new value is saved only
						// after this returns, so it is stored here first for setAll to read.
						RemindersManager.cancelAll(getApplicationContext());
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
								.edit().putString(KEY_MIN_AHEAD, (String) newValue).commit();
						// With reminders off, the alarms stay cancelled and only the new value is
						// kept.
						if (enable_reminders.isChecked()) {
							RemindersManager.setAll(getApplicationContext());
						}
						// Returning true lets the preference save the same value written just
						// above.
						return true;
					}
				});
	}
}
