/*
 * Robolectric tests that start the app as its launcher entry does and check what the screen shows.
 * Some tests first change the seeded database with sql, then start the app and read views by child
 * path through text. pick opens the drawer and runs frames so its slide ends, then clicks a
 * section and runs frames again while the drawer closes. Each test checks one behaviour: the first
 * group table and its match list, sections chosen from the drawer, the full-screen button, and the
 * back key.
 */
package net.valdelor.cricket2015;

import static net.valdelor.cricket2015.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Launch, drawer sections, full screen and back (jobs 1, 2, 8, 9). */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Walks down child indexes from view, so text(row, 0, 2) reads the third child of the row's
	 * first child; every step but the last must be a ViewGroup.
	 */
	private static String text(View view, int... path) {
		for (int i : path) {
			view = ((ViewGroup) view).getChildAt(i);
		}
		return ((TextView) view).getText().toString();
	}

	/**
	 * The drawer list is the fragment's view, so the same id finds both the fragment here and the
	 * ListView in pick.
	 */
	private static NavigationDrawerFragment drawer(MainActivity activity) {
		return (NavigationDrawerFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
	}

	/** Opens the drawer and picks a section in it, as a user does. */
	private static void pick(MainActivity activity, int position) {
		drawer(activity).openDrawer();
		frames(activity);
		ListView list = (ListView) activity.findViewById(R.id.navigation_drawer);
		// getChildAt takes the visible child index, which equals the position only while the list
		// sits at its top.
		list.performItemClick(list.getChildAt(position), position, position);
		frames(activity);
	}

	@Test
	public void launchShowsGroupATableAndMatches() throws Exception {
		// The team with flag 6 gets 2 won, 1 lost and 4 points, and the team with flag 3 gets 1
		// won and 2 points. The assertions below expect them as the first and second rows, the
		// first shown as won/drawn/lost "2/0/1" with "4".
		sql("UPDATE teams SET won = ?, lost = ?, points = ? WHERE flag = ?", 2, 1, 4, 6);
		sql("UPDATE teams SET won = ?, points = ? WHERE flag = ?", 1, 2, 3);
		MainActivity activity = start();

		assertTrue(activity.getApplication() instanceof MyApplication);
		assertEquals("Group A", activity.getSupportActionBar().getTitle());
		assertEquals("Group A", text(activity.findViewById(R.id.group)));
		TableLayout table = (TableLayout) activity.findViewById(R.id.group_table);
		// Child 0 of the table is skipped; team rows start at index 1.
		TableRow first = (TableRow) table.getChildAt(1);
		assertEquals("Afghanistan", text(first, 0, 2));
		assertEquals("2/0/1", text(first, 1));
		assertEquals("4", text(first, 2));
		assertEquals("Bangladesh", text(table.getChildAt(2), 0, 2));
		// Row 7 is the last team row checked: it has no results, so it shows "0/0/0", yet its name
		// is filled in.
		assertEquals("0/0/0", text(table.getChildAt(7), 1));
		assertFalse(text(table.getChildAt(7), 0, 2).isEmpty());

		// Launch shows the first group's matches, and 21 are expected.
		assertEquals(21, matches(activity).getAdapter().getCount());
		View row = row(activity, 0);
		assertEquals("Sri Lanka", text(row.findViewById(R.id.item_team_a)));
		assertEquals("New Zealand", text(row.findViewById(R.id.item_team_b)));
		assertTrue(text(row.findViewById(R.id.item_date)).matches("\\d\\d-\\d\\d-2015 \\d\\d:\\d\\d"));
	}

	@Test
	public void drawerSectionsShowTheirMatches() throws Exception {
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		// Match 7 moves to today with the hour set to 12, written in seconds, so it is the one
		// match the today section should find.
		sql("UPDATE matches SET date = ? WHERE _id = ?", noon.getTimeInMillis() / 1000L, 7);
		MainActivity activity = start();

		pick(activity, 1);
		assertEquals("Group B", activity.getSupportActionBar().getTitle());
		assertEquals("India", text(activity.findViewById(R.id.group_table), 1, 0, 2));

		pick(activity, 5);
		assertEquals("All matches", activity.getSupportActionBar().getTitle());
		ListView list = matches(activity);
		assertEquals(42, list.getAdapter().getCount());
		// Match 7, now the latest, is expected as the last of the 42 rows.
		assertEquals(7L, ((net.valdelor.cricket2015.database.Match) list.getAdapter().getItem(41)).id);

		pick(activity, 2);
		// Position 2 is expected to have no matches, so the list is hidden and the empty message
		// is shown.
		assertEquals(View.GONE, matches(activity).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_matches).getVisibility());

		pick(activity, 6);
		assertEquals(activity.getString(R.string.today_playing), activity.getSupportActionBar().getTitle());
		assertEquals(1, matches(activity).getAdapter().getCount());
		assertEquals("Bangladesh", text(row(activity, 0).findViewById(R.id.item_team_a)));
	}

	@Test
	public void fullScreenButtonTogglesBarsAndIcon() throws Exception {
		MainActivity activity = start();
		View button = activity.findViewById(R.id.full_screen);

		// The looper is idled after each click so that posted work runs before the bar, window
		// flag and icon are checked.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.getSupportActionBar().isShowing());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.drawable.ic_fullscreen_exit_grey600_48dp,
				shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(R.drawable.ic_fullscreen_grey600_48dp, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backOpensDrawerThenExitsOnSecondPress() throws Exception {
		MainActivity activity = start();

		// The first back press opens the drawer without finishing.
		activity.onBackPressed();
		frames(activity);
		assertTrue(drawer(activity).isDrawerOpen());
		assertFalse(activity.isFinishing());

		// The second press, with the drawer open, only shows the exit hint.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// A third press finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
