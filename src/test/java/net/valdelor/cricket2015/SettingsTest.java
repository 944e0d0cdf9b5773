/*
 * Robolectric tests of the settings screen. open clicks the settings menu item, takes the intent
 * the main activity started and builds SettingsActivity from it. The helpers then call a
 * preference's own click or change listener and, for a change, store the value as the preference
 * would. The tests check the last-sync summary, how the reminder switch and lead-time field
 * reschedule alarms for starred matches, and which intents share and rate start.
 */
package net.valdelor.cricket2015;

import static net.valdelor.cricket2015.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings (job 7), opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SettingsActivity open(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// Robolectric only records the started intent, so the activity is built from it here.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	@SuppressWarnings("deprecation")
	private static Preference preference(SettingsActivity settings, String key) {
		// findPreference on a PreferenceActivity is deprecated, hence the suppression above.
		return settings.findPreference(key);
	}

	private static void click(SettingsActivity settings, String key) {
		Preference preference = preference(settings, key);
		// The listener is called directly rather than through a click on the list.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** Changes a preference as its dialog or check box does: the listener first, then the value is saved. */
	private static void change(Preference preference, Object value) {
		// A change the listener refuses would fail here, so refused values are tested apart,
		// further down.
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
		if (preference instanceof EditTextPreference) {
			((EditTextPreference) preference).setText((String) value);
		} else {
			((CheckBoxPreference) preference).setChecked((Boolean) value);
		}
	}

	@Test
	public void lastSyncSummary() throws Exception {
		MainActivity activity = start();
		// With no sync stored, the summary is the not-synced string.
		assertEquals(activity.getString(R.string.not_synced),
				preference(open(activity), SettingsActivity.KEY_LAST_SYNC).getSummary());

		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(SettingsActivity.KEY_LAST_SYNC, "17-12-2026 10:00").commit();
		// The summary is read when the screen is built, so the screen is opened again to see the
		// new value.
		assertEquals("17-12-2026 10:00", preference(open(activity), SettingsActivity.KEY_LAST_SYNC).getSummary());
	}

	@Test
	public void remindersSwitchAndMinutesAheadRescheduleFavourites() throws Exception {
		MainActivity activity = start();
		// Two starred matches give two alarms to switch off and on.
		Screen.click(activity, 0);
		Screen.click(activity, 1);
		SettingsActivity settings = open(activity);

		change(preference(settings, SettingsActivity.KEY_ENABLE_REMINDERS), false);
		// Switching reminders off cancels every alarm; switching them on schedules both again.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		change(preference(settings, SettingsActivity.KEY_ENABLE_REMINDERS), true);
		assertEquals(2, alarms().getScheduledAlarms().size());

		change(preference(settings, SettingsActivity.KEY_MIN_AHEAD), "5");
		assertEquals(2, alarms().getScheduledAlarms().size());
		// With a lead of 5, the first alarm is 5 * 60 * 1000 ms before the same base as the
		// ten-minute case, 1423864800000 ms.
		assertEquals(1423864800000L - 5 * 60 * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

		// An emptied field is refused and the lead time stays
		Preference minAhead = preference(settings, SettingsActivity.KEY_MIN_AHEAD);
		// The refused value is never saved, since change, the helper that calls setText, is not
		// used here.
		assertFalse(minAhead.getOnPreferenceChangeListener().onPreferenceChange(minAhead, ""));
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app())
				.getString(SettingsActivity.KEY_MIN_AHEAD, null));

		// With reminders off, a new lead time schedules nothing
		change(preference(settings, SettingsActivity.KEY_ENABLE_REMINDERS), false);
		change(preference(settings, SettingsActivity.KEY_MIN_AHEAD), "15");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void shareAndRateStartTheirIntents() throws Exception {
		MainActivity activity = start();
		SettingsActivity settings = open(activity);
		String link = activity.getString(R.string.play_store_link);

		click(settings, SettingsActivity.KEY_SHARE);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// Share goes through a chooser. The share intent is the chooser's EXTRA_INTENT, and its
		// text has the link added after a space.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_text) + " " + link, share.getStringExtra(Intent.EXTRA_TEXT));

		click(settings, SettingsActivity.KEY_RATE);
		// The first rate intent opens the store URI.
		assertEquals(Uri.parse(activity.getString(R.string.play_store_rate)),
				shadowOf(settings).getNextStartedActivity().getData());

		// Where no app handles the store URI, the web link opens instead
		shadowOf(settings.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
		click(settings, SettingsActivity.KEY_RATE);
		assertEquals(Uri.parse(link), shadowOf(settings).getNextStartedActivity().getData());
	}
}
