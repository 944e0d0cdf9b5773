/*
 * Reads and writes the app's SQLite tables for teams, matches and favourite matches, and turns
 * cursor rows into Team and Match objects. open() must be called first: it fetches the writable
 * database from OpenHelper into a shared field that every query uses, and that field is null until
 * then. Each match query passes its cursor through cursorToMatch, which runs a further query per
 * team to turn the stored flag into a team name. Adding or removing a favourite also hands the
 * match to RemindersManager, using the Context kept from the constructor.
 */
package net.valdelor.cricket2015.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.valdelor.cricket2015.RemindersManager;

public class MyDataSource {
    // Database fields
    private SQLiteDatabase database;
    private final OpenHelper dbHelper;

    /**
     * cursorToTeam finds these columns by name, so their order here doesn't matter; the group and
     * _id columns are not fetched.
     */
    private final String[] TeamsAllColumns = {
            OpenHelper.TEAMS_KEY_NAME,
            OpenHelper.TEAMS_KEY_FLAG,
            OpenHelper.TEAMS_KEY_WON,
            OpenHelper.TEAMS_KEY_DRAWN,
            OpenHelper.TEAMS_KEY_LOST,
            OpenHelper.TEAMS_KEY_POINTS
    };
    /**
     * KEY_ID must stay first because cursorToMatch reads the id by index 0 rather than by name.
     */
    private final String[] MatchesAllColumns = {
            OpenHelper.KEY_ID,
            OpenHelper.MATCHES_KEY_DATE,
            OpenHelper.MATCHES_KEY_POINTS_A,
            OpenHelper.MATCHES_KEY_POINTS_B,
            OpenHelper.MATCHES_KEY_TEAM_A,
            OpenHelper.MATCHES_KEY_TEAM_B
    };
    /**
     * Used here only to pass to RemindersManager when a favourite is added or deleted.
     */
    private Context context;

    public MyDataSource(Context context) {
        dbHelper = new OpenHelper(context);
        this.context = context;
    }

    public void open() throws SQLException {
        // getWritableDatabase runs OpenHelper's onCreate or onUpgrade when the database is missing
        // or older, and throws if the database can't be opened.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the teams whose group column equals the argument, highest points first; with the
     * seeded data, groups 0 and 1 each give seven teams, and the Unknown team (group -1) is in
     * neither.
     */
    public List<Team> getGroup(int group) {
        List<Team> mTeams = new ArrayList<>();
        String tableName = OpenHelper.TEAMS_TABLE_NAME;
        String selection = OpenHelper.TEAMS_KEY_GROUP + " LIKE ?";
        String[] selectionArgs = {String.valueOf(group)};
        String groupBy = null;
        String having = null;
        String orderBy = OpenHelper.TEAMS_KEY_POINTS + " DESC";

        Cursor cursor = database.query(tableName, TeamsAllColumns, selection, selectionArgs, groupBy, having, orderBy);
        // On an empty cursor moveToFirst leaves it after the last row, so the loop never runs and
        // an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            mTeams.add(cursorToTeam(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return mTeams;
    }

    public List<Match> getMatches(int group) {
        List<Match> mMatches = new ArrayList<>();
        String tableName = OpenHelper.MATCHES_TABLE_NAME;
        // Passing 5 drops the WHERE clause and returns every match; any other value keeps only the
        // matches whose stage equals it, for example 1 gives the 21 rows seeded with stage 1.
        String selection = group != 5 ? OpenHelper.MATCHES_KEY_STAGE + " LIKE ?" : null;
        String[] selectionArgs = group != 5 ? new String[] {String.valueOf(group)} : null;
        String groupBy = null;
        String having = null;
        String orderBy = OpenHelper.MATCHES_KEY_DATE;

        Cursor cursor = database.query(tableName, MatchesAllColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Match mMatch = cursorToMatch(cursor);
            mMatches.add(mMatch);
            cursor.moveToNext();
        }
        cursor.close();
        return mMatches;
    }

    /**
     * Precondition: a match with this id must exist, because the row is read straight after
     * moveToFirst without checking that it found one.
     */
    public Match getMatchById(long id) {
        String tableName = OpenHelper.MATCHES_TABLE_NAME;
        String selection = OpenHelper.KEY_ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(id)};
        String groupBy = null;
        String having = null;
        String orderBy = OpenHelper.MATCHES_KEY_DATE;

        Cursor cursor = database.query(tableName, MatchesAllColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        Match mMatch = cursorToMatch(cursor);
        cursor.close();
        return mMatch;
    }

    public List<Match> getNowPlaying() {
        List<Match> mMatches = new ArrayList<>();
        // Window length in seconds: a match counts as now playing if its start date falls within
        // the last 6000 seconds (100 minutes).
        long duration = 6000L;
        // Stored dates are in seconds, so the milliseconds are divided by 1000 to put both sides
        // of the comparison in the same unit.
        long currTime = System.currentTimeMillis() / 1000L;
        long start = currTime - duration;

        String tableName = OpenHelper.MATCHES_TABLE_NAME;
        // Both bounds are strict, so with currTime 10000, start is 4000 and the query keeps dates
        // from 4001 to 9999.
        String selection = OpenHelper.MATCHES_KEY_DATE + "<? AND " + OpenHelper.MATCHES_KEY_DATE + ">?";
        String[] selectionArgs = {String.valueOf(currTime), String.valueOf(start)};
        String groupBy = null;
        String having = null;
        String orderBy = OpenHelper.MATCHES_KEY_DATE;

        Cursor cursor = database.query(tableName, MatchesAllColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Match mMatch = cursorToMatch(cursor);
            mMatches.add(mMatch);
            cursor.moveToNext();
        }
        cursor.close();
        return mMatches;
    }

    public List<Match> getToday() {
        List<Match> mMatches = new ArrayList<>();

        // The bounds are built in the device's default time zone, from 00:01 to 23:59 local time,
        // and converted to seconds.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // clear() also zeroes the seconds and milliseconds, so each bound falls exactly on the
        // minute instead of carrying over the current time's seconds.
        calendar.clear();
        calendar.set(year, month, day, 0, 1);
        long start = calendar.getTimeInMillis() / 1000L;
        Log.d("time", String.valueOf(start));
        calendar.clear();
        calendar.set(year, month, day, 23, 59);
        long end = calendar.getTimeInMillis() / 1000L;
        Log.d("time", String.valueOf(end));

        String tableName = OpenHelper.MATCHES_TABLE_NAME;
        // Both comparisons are strict, so matches dated at or before 00:01 or at or after 23:59
        // are not returned.
        String selection = OpenHelper.MATCHES_KEY_DATE + ">? AND " + OpenHelper.MATCHES_KEY_DATE + "<?";
        String[] selectionArgs = {String.valueOf(start), String.valueOf(end)};
        String groupBy = null;
        String having = null;
        String orderBy = OpenHelper.MATCHES_KEY_DATE;

        Cursor cursor = database.query(tableName, MatchesAllColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Match mMatch = cursorToMatch(cursor);
            mMatches.add(mMatch);
            cursor.moveToNext();
        }
        cursor.close();

        return mMatches;
    }

    /**
     * Loads every match ordered by date and then keeps the ones whose id is in fav, so the result
     * is in date order, not in the order of fav.
     */
    public List<Match> getMatches(List<Integer> fav) {
        List<Match> mMatches = new ArrayList<>();
        String tableName = OpenHelper.MATCHES_TABLE_NAME;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = OpenHelper.MATCHES_KEY_DATE;

        Cursor cursor = database.query(tableName, MatchesAllColumns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Match mMatch = cursorToMatch(cursor);
            mMatches.add(mMatch);
            cursor.moveToNext();
        }
        cursor.close();
        List<Match> mMatchesReturn = new ArrayList<>();
        for (Match match : mMatches) {
            // The long id is cast to int so that it boxes to an Integer; a boxed Long never equals
            // an Integer in contains.
            if (fav.contains((int)match.id)) {
                mMatchesReturn.add(match);
            }
        }
        return mMatchesReturn;
    }

    /**
     * Returns the stored match ids in no set order; a match that was added twice appears twice.
     */
    public List<Integer> getFavourites() {
        List<Integer> mFav = new ArrayList<>();
        String tableName = OpenHelper.FAVOURITE_TABLE_NAME;
        String[] columns = {OpenHelper.FAVOURITE_KEY_MATCH};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            mFav.add(cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.FAVOURITE_KEY_MATCH)));
            cursor.moveToNext();
        }
        cursor.close();
        return mFav;
    }

    public void deleteFavourite(int id) {
        // Removes every favourite row for this match, duplicates included, and then cancels its
        // reminder.
        database.delete(OpenHelper.FAVOURITE_TABLE_NAME,
                OpenHelper.FAVOURITE_KEY_MATCH + "=?", new String[] {String.valueOf(id)});
        RemindersManager.cancelSingle(context, id);
    }

    /**
     * The fav table has no unique constraint, so calling this twice for one match stores two rows;
     * the date is passed with the id to RemindersManager.setSingle.
     */
    public void addFavourite(int match_id, long date) {
        ContentValues values = new ContentValues();
        values.put(OpenHelper.FAVOURITE_KEY_MATCH, match_id);
        database.insert(OpenHelper.FAVOURITE_TABLE_NAME, null, values);
        RemindersManager.setSingle(context, match_id, date);
    }

    /**
     * Gives callers the shared database, which is null until open() has run.
     */
    public SQLiteDatabase getDatabase(){
        return database;
    }

    /**
     * Reads the cursor's current row; columns are looked up by name, so the cursor must include
     * every column in TeamsAllColumns.
     */
    private Team cursorToTeam(Cursor cursor) {
        Team mTeam = new Team();
        mTeam.name = cursor.getString(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_NAME));
        mTeam.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_FLAG));
        mTeam.won = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_WON));
        mTeam.drawn = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_DRAWN));
        mTeam.lost = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_LOST));
        mTeam.points = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_POINTS));
        return mTeam;
    }

    /**
     * Each call issues two more queries through getTeamNameByFlag, so a list of n matches costs 2n
     * extra queries on top of the main one.
     */
    private Match cursorToMatch(Cursor cursor) {
        Match mMatch = new Match();
        mMatch.id = cursor.getLong(0);
        // Matches store a team's flag, not its _id, so the name is looked up by flag.
        mMatch.team_a.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_TEAM_A));
        mMatch.team_a.name = getTeamNameByFlag(mMatch.team_a.flag);
        mMatch.team_b.flag = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_TEAM_B));
        mMatch.team_b.name = getTeamNameByFlag(mMatch.team_b.flag);
        mMatch.points_a = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_POINTS_A));
        mMatch.points_b = cursor.getInt(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_POINTS_B));
        mMatch.date = cursor.getLong(cursor.getColumnIndexOrThrow(OpenHelper.MATCHES_KEY_DATE));
        return mMatch;
    }

    /**
     * Precondition: a team with this flag exists, because the first row is read without a check;
     * the seeded teams cover flags 0 to 14, and if several rows share a flag the first one
     * returned is used.
     */
    public String getTeamNameByFlag(int flag) {
        String[] columns = {OpenHelper.TEAMS_KEY_NAME};
        String tableName = OpenHelper.TEAMS_TABLE_NAME;
        String selection = OpenHelper.TEAMS_KEY_FLAG + " LIKE ?";
        String[] selectionArgs = {String.valueOf(flag)};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        Cursor cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        String mResult = cursor.getString(cursor.getColumnIndexOrThrow(OpenHelper.TEAMS_KEY_NAME));
        cursor.close();
        return mResult;
    }
}
