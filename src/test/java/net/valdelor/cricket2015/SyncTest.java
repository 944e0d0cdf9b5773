/*
 * Robolectric tests of syncing against a local HTTP server bound to the host, port and path of the
 * app's feed address, so the app's own request reaches it. Each test sets the feed text before
 * starting or refreshing, then waits with settle. It then checks the flag, the progress icon, the
 * score on screen, what the database holds and the last-sync preferences.
 */
package net.valdelor.cricket2015;

import static net.valdelor.cricket2015.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import net.valdelor.cricket2015.database.MyDataSource;
import net.valdelor.cricket2015.database.Sync;
import net.valdelor.cricket2015.database.Team;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sync from the feed server (job 5), against a server started here on the configured address. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private HttpServer server;
	/**
	 * Volatile because the server answers on its own thread while the test thread swaps the text.
	 */
	private volatile String feed;

	@Before
	public void serveFeed() throws Exception {
		URI address = URI.create(app().getString(R.string.feed_url));
		// A backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		server.createContext(address.getPath(), exchange -> {
			byte[] body = feed.getBytes("UTF-8");
			// The exact body length is sent as the content length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String feed(int scoreA, String lastMatch) {
		// One team and two matches. scoreA becomes points_a of match 1, the first row on screen,
		// and lastMatch is appended as the second match.
		return "{\"teams\": [{\"_id\": 1, \"team_name\": \"New Zealand\", \"flag\": 0, \"group_name\": 0,"
				+ " \"won\": 1, \"drawn\": 0, \"lost\": 0, \"points\": 2}],"
				+ " \"matches\": [{\"_id\": 1, \"team_a\": 5, \"team_b\": 0, \"date\": 1423864800,"
				+ " \"points_a\": " + scoreA + ", \"points_b\": 331, \"stage\": 0}, " + lastMatch + "]}";
	}

	/**
	 * The one stage-2 match the feed adds.
	 */
	private static final String QUARTER_FINAL = "{\"_id\": 43, \"team_a\": 0, \"team_b\": 14,"
			+ " \"date\": 1426906800, \"points_a\": 0, \"points_b\": 0, \"stage\": 2}";

	private static String scoreOnScreen(MainActivity activity) {
		return ((TextView) row(activity, 0).findViewById(R.id.item_points_a)).getText().toString();
	}

	/** Whether the progress icon shows in the action bar. */
	private static boolean spinning(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (spinning(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		// isShown also needs every ancestor visible, so a hidden action item does not count.
		return view instanceof ProgressBar && view.isShown();
	}

	/** The quarter-finals and the leader of group A, as the database holds them. */
	private static String stored() {
		MyDataSource data = new MyDataSource(app());
		data.open();
		Team leader = data.getGroup(0).get(0);
		// Formatted as the count of stage-2 matches, the leader's name and the leader's points;
		// after a good sync this is "1 New Zealand 2".
		String stored = data.getMatches(2).size() + " " + leader.name + " " + leader.points;
		data.close();
		return stored;
	}

	@Test
	public void launchAndRefreshWriteTheFeed() throws Exception {
		feed = feed(233, QUARTER_FINAL);
		MainActivity activity = start();

		// The launch sync has finished by the time start returns.
		assertFalse(Sync.isWorking);
		assertEquals("233", scoreOnScreen(activity));
		assertEquals("1 New Zealand 2", stored());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
		assertTrue(preferences.getString(SettingsActivity.KEY_LAST_SYNC, "")
				.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
		assertTrue(preferences.getLong(SettingsActivity.KEY_LAST_SYNC_MILLIS, 0) > 0);

		feed = feed(250, QUARTER_FINAL);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		// onPreExecute runs inside execute on the main thread, so the flag and spinner are set
		// before the menu click returns.
		assertTrue(Sync.isWorking);
		assertTrue(spinning(activity.getWindow().getDecorView()));
		settle();
		assertFalse(Sync.isWorking);
		assertFalse(spinning(activity.getWindow().getDecorView()));
		assertEquals("250", scoreOnScreen(activity));
	}

	@Test
	public void failedSyncKeepsDataAndLastSync() throws Exception {
		// A feed whose last match lacks its columns is no feed: none of its rows is written
		feed = feed(233, "{\"_id\": 43}");
		MainActivity activity = start();
		assertEquals(activity.getString(R.string.sync_failed), ShadowToast.getTextOfLatestToast());
		// getString throws on the second match, so the transaction rolls back and match 1 keeps a
		// score of 0 rather than 233.
		assertEquals("0", scoreOnScreen(activity));

		// With the server stopped, the request fails with an IOException. Stored data and last
		// sync stay as they were: no stage-2 match, the leader at 0 points, and no last-sync key.
		server.stop(0);
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		settle();
		assertFalse(Sync.isWorking);
		assertEquals("0", scoreOnScreen(activity));
		assertEquals("0 New Zealand 0", stored());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains(SettingsActivity.KEY_LAST_SYNC));
	}
}
