/*
 * Downloads one JSON feed on a background thread and copies its teams and matches into the app
 * database, then refreshes the screen. getAll runs an AsyncTask. Its onPreExecute runs on the main
 * thread: it sets the shared isWorking flag, shows the loading icon and opens the data source. Its
 * doInBackground passes the text from download to write. Its onPostExecute, again on the main
 * thread, closes the data source and clears the flag, then either records the sync time and
 * reselects the current drawer section, or shows a failure toast. Stored rows that are absent from
 * the feed are left in place.
 */
package net.valdelor.cricket2015.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.valdelor.cricket2015.MainActivity;
import net.valdelor.cricket2015.NavigationDrawerFragment;
import net.valdelor.cricket2015.R;
import net.valdelor.cricket2015.SettingsActivity;

/**
 * Fetches teams and matches from the feed server (R.string.feed_url) and writes them into the
 * database. The feed is {"teams": [...], "matches": [...]}, each element one row under its
 * table's column names; a row replaces the row with the same _id.
 */
public class Sync {
    /**
     * True while a sync runs, so a rebuilt menu shows the progress icon again.
     */
    public static boolean isWorking = false;

    /**
     * Each of these names is read from every team object in the feed; a team lacking any one of
     * them makes getString throw, which fails the whole sync.
     */
    private static final String[] TEAMS_COLUMNS = {
            OpenHelper.KEY_ID,
            OpenHelper.TEAMS_KEY_NAME,
            OpenHelper.TEAMS_KEY_FLAG,
            OpenHelper.TEAMS_KEY_GROUP,
            OpenHelper.TEAMS_KEY_WON,
            OpenHelper.TEAMS_KEY_DRAWN,
            OpenHelper.TEAMS_KEY_LOST,
            OpenHelper.TEAMS_KEY_POINTS
    };
    /**
     * The same rule holds for match objects: all seven keys must be present in each one.
     */
    private static final String[] MATCHES_COLUMNS = {
            OpenHelper.KEY_ID,
            OpenHelper.MATCHES_KEY_TEAM_A,
            OpenHelper.MATCHES_KEY_TEAM_B,
            OpenHelper.MATCHES_KEY_DATE,
            OpenHelper.MATCHES_KEY_POINTS_A,
            OpenHelper.MATCHES_KEY_POINTS_B,
            OpenHelper.MATCHES_KEY_STAGE
    };

    /**
     * Serves as the context for the database, preferences, strings and toast, and switches the
     * loading icon; it is held until the task's onPostExecute has run.
     */
    private final MainActivity activity;
    private final NavigationDrawerFragment drawer;

    public Sync(MainActivity activity, NavigationDrawerFragment drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    public void getAll() {
        new AsyncTask<String, Void, Boolean>() {
            // Opened in onPreExecute and closed in onPostExecute, so the background step works on
            // a database that is already open and never closes it itself.
            private MyDataSource data;

            @Override
            protected void onPreExecute() {
                isWorking = true;
                activity.switchLoadingIcon(true);
                // Opened on the main thread, so the database is never created by two threads
                // at once
                data = new MyDataSource(activity.getApplicationContext());
                data.open();
            }

            @Override
            protected Boolean doInBackground(String... address) {
                try {
                    // address[0] is the feed URL passed to execute. A missing teams or matches
                    // key, a bad row or a refused connection all land in the catch below; a
                    // runtime exception of any other kind is not caught here.
                    write(data.getDatabase(), new JSONObject(download(address[0])));
                    return true;
                } catch (IOException | JSONException | SQLException e) {
                    Log.d("Sync", "failed: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // Closed before the result is checked, so it is released on failure too.
                data.close();
                isWorking = false;
                activity.switchLoadingIcon(false);
                if (done) {
                    // One clock reading feeds both the readable string and the millisecond value,
                    // so the two stored times agree.
                    long now = System.currentTimeMillis();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString(SettingsActivity.KEY_LAST_SYNC,
                                    new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(now)))
                            .putLong(SettingsActivity.KEY_LAST_SYNC_MILLIS, now)
                            .commit();
                    // Shows the new data in the section on screen
                    drawer.selectItem(drawer.getCurrentSelectedPosition());
                } else {
                    // The last-sync preferences are not touched on failure, so the time of the
                    // previous good sync remains.
                    Toast.makeText(activity, R.string.sync_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(activity.getString(R.string.feed_url));
    }

    private static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each limit is ten seconds: one for opening the connection, one for any single wait on
        // the response. Either timeout raises an IOException, which doInBackground catches.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // getInputStream throws IOException for an HTTP error status of 400 or above, so only a
        // successful response body is read.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 8192 bytes is appended in order.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // Runs after try-with-resources has already closed the stream.
            connection.disconnect();
        }
    }

    /**
     * Writes all rows in one transaction, so a feed with a bad row changes nothing.
     */
    private static void write(SQLiteDatabase database, JSONObject feed) throws JSONException {
        // If either replaceRows call throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back every row written so far, teams included.
        database.beginTransaction();
        try {
            replaceRows(database, OpenHelper.TEAMS_TABLE_NAME, TEAMS_COLUMNS, feed.getJSONArray("teams"));
            replaceRows(database, OpenHelper.MATCHES_TABLE_NAME, MATCHES_COLUMNS, feed.getJSONArray("matches"));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private static void replaceRows(SQLiteDatabase database, String table, String[] columns,
            JSONArray rows) throws JSONException {
        // Each value is taken as a string, so a number in the feed such as 1 is written from the
        // text "1".
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (String column : columns) {
                values.put(column, row.getString(column));
            }
            // replaceOrThrow removes any stored row that clashes with the new one on a unique key
            // before inserting. On failure it throws SQLException instead of returning -1, which
            // aborts the transaction.
            database.replaceOrThrow(table, null, values);
        }
    }
}
