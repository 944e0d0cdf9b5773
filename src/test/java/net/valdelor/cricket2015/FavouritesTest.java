/*
 * Robolectric tests of starring matches, the favourites and now-playing lists, and reminder
 * alarms. They tap rows through Screen.click, then check three things: the starred ids read back
 * through a fresh data source, the star drawable, and the alarms the shadow alarm manager holds.
 * The reminder test fires an alarm and reads the notification it leaves.
 */
package net.valdelor.cricket2015;

import static net.valdelor.cricket2015.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.valdelor.cricket2015.database.MyDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites, now playing and reminders (jobs 3, 4, 6). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Opens and closes its own data source, so it reads what the app has committed.
	 */
	private static List<Integer> favourites() {
		MyDataSource data = new MyDataSource(app());
		data.open();
		List<Integer> favourites = data.getFavourites();
		data.close();
		return favourites;
	}

	private static int star(MainActivity activity, int position) {
		ImageView star = (ImageView) row(activity, position).findViewById(R.id.item_fav);
		// Reports which drawable resource the star was built from: filled when starred, outline
		// when not.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	private static String teamA(MainActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.item_team_a)).getText().toString();
	}

	@Test
	public void tapStarsAndUnstarsAndFavouritesListsStarred() throws Exception {
		MainActivity activity = start();

		click(activity, 0);
		assertEquals(Arrays.asList(1), favourites());
		assertEquals(R.drawable.ic_star_black_16dp, star(activity, 0));
		// The reminder is expected 10 * 60 * 1000 ms, ten minutes, before 1423864800000 ms.
		assertEquals(1423864800000L - 10 * 60 * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

		click(activity, 0);
		assertTrue(favourites().isEmpty());
		assertEquals(R.drawable.ic_star_outline_black_16dp, star(activity, 0));
		// Unstarring cancels the alarm as well.
		assertNull(alarms().peekNextScheduledAlarm());

		click(activity, 1);
		click(activity, 3);
		shadowOf(activity).clickMenuItem(R.id.action_fav);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.favorites), activity.getSupportActionBar().getTitle());
		assertEquals(2, matches(activity).getAdapter().getCount());
		// After rows 1 and 3 are starred, favourites holds two rows, with England's match first.
		assertEquals("England", teamA(activity, 0));

		// A tap in the favourites list unstars and drops that row, leaving match 7 and its one
		// alarm.
		click(activity, 0);
		assertEquals(1, matches(activity).getAdapter().getCount());
		assertEquals(Arrays.asList(7), favourites());
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void nowPlayingListsMatchesStartedWithin100Minutes() throws Exception {
		long now = System.currentTimeMillis() / 1000L;
		// Match 5 started 30 minutes ago and match 6 started 110 minutes ago; only the first falls
		// within 100 minutes, so one row is expected.
		sql("UPDATE matches SET date = ? WHERE _id = ?", now - 30 * 60, 5);
		sql("UPDATE matches SET date = ? WHERE _id = ?", now - 110 * 60, 6);
		MainActivity activity = start();

		shadowOf(activity).clickMenuItem(R.id.action_now_playing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.now_playing), activity.getSupportActionBar().getTitle());
		assertEquals(1, matches(activity).getAdapter().getCount());
		assertEquals("West Indies", teamA(activity, 0));
	}

	@Test
	public void reminderNotifiesOnlyForMatchesNotLongStarted() throws Exception {
		sql("UPDATE matches SET date = ? WHERE _id = ?", System.currentTimeMillis() / 1000L + 3600, 2);
		MainActivity activity = start();
		NotificationManager notifications = (NotificationManager) app()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Match 1 is starred and its alarm fired; no notification is expected for it.
		click(activity, 0);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		click(activity, 0);
		// The last row is expected to be the match moved an hour ahead. Firing its alarm should
		// post a notification with the reminder title and the text "England - Australia".
		click(activity, matches(activity).getAdapter().getCount() - 1);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(activity.getString(R.string.notification_reminder_title),
				notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("England - Australia", notification.extras.getString(Notification.EXTRA_TEXT));
	}
}
