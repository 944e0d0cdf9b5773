/*
 * Defines the SQLite schema for teams, matches and favourites and fills it with fixed seed rows.
 * Android calls onCreate the first time the database is opened: it creates and fills the teams
 * table, then the matches table, then creates an empty favourites table. When DATABASE_VERSION is
 * higher than the version stored on the device, onUpgrade drops all three tables and rebuilds them
 * from scratch. The column-name constants are public so that MyDataSource can build its queries
 * from them.
 */
package net.valdelor.cricket2015.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {

    /**
     * Primary-key column shared by all three tables.
     */
    public static final String KEY_ID = "_id";
    // TEAMS TABLE SETTINGS
    public static final String TEAMS_TABLE_NAME = "teams";
    public static final String TEAMS_KEY_NAME = "team_name";
    /**
     * Team identifier used by the matches table and by getTeamNameByFlag; it is separate from _id.
     */
    public static final String TEAMS_KEY_FLAG = "flag";
    /**
     * Stored as an integer; the seeded values are 0, 1 and -1 for the Unknown team.
     */
    public static final String TEAMS_KEY_GROUP = "group_name";
    public static final String TEAMS_KEY_WON = "won";
    public static final String TEAMS_KEY_DRAWN = "drawn";
    public static final String TEAMS_KEY_LOST = "lost";
    public static final String TEAMS_KEY_POINTS = "points";
    /**
     * This column order fixes the positional VALUES in TEAMS_INIT: _id, name, flag, group, won,
     * drawn, lost, points.
     */
    private static final String TEAMS_CREATE = "CREATE TABLE " + TEAMS_TABLE_NAME + " (" +
            KEY_ID + " integer primary key autoincrement, " +
            TEAMS_KEY_NAME + " text, " +
            TEAMS_KEY_FLAG + " integer, " +
            TEAMS_KEY_GROUP + " integer, " +
            TEAMS_KEY_WON + " integer, " +
            TEAMS_KEY_DRAWN + " integer, " +
            TEAMS_KEY_LOST + " integer, " +
            TEAMS_KEY_POINTS + " integer" +
            ");";
    /**
     * Flag of the placeholder Unknown team, the last seeded row; no seeded match refers to it.
     */
    public static final int UNKNOWN_TEAM_FLAG = 14;
    /**
     * NULL lets SQLite assign _id starting at 1, so in a fresh table flag 0 gets _id 1 and each
     * _id is one more than its flag; flags 0 to 6 go in group 0 and 7 to 13 in group 1, all with
     * zero results and points.
     */
    private static final String[] TEAMS_INIT = {
            "INSERT INTO teams VALUES(NULL, \"New Zealand\",0 , 0,0,0,0,0); ", //0
            "INSERT INTO teams VALUES(NULL, \"England\",1 , 0,0,0,0,0); ", //1
            "INSERT INTO teams VALUES(NULL, \"Australia\",2 , 0,0,0,0,0); ", //2
            "INSERT INTO teams VALUES(NULL, \"Bangladesh\",3 , 0,0,0,0,0); ", //3
            "INSERT INTO teams VALUES(NULL, \"Scotland\",4 , 0,0,0,0,0); ", //4
            "INSERT INTO teams VALUES(NULL, \"Sri Lanka\",5 , 0,0,0,0,0); ", //5
            "INSERT INTO teams VALUES(NULL, \"Afghanistan\",6 , 0,0,0,0,0); ", //6
            "INSERT INTO teams VALUES(NULL, \"India\",7 , 1,0,0,0,0); ", //7
            "INSERT INTO teams VALUES(NULL, \"West Indies\",8 , 1,0,0,0,0); ", //8
            "INSERT INTO teams VALUES(NULL, \"South Africa\",9 , 1,0,0,0,0); ", //9
            "INSERT INTO teams VALUES(NULL, \"Pakistan\",10 , 1,0,0,0,0); ", //10
            "INSERT INTO teams VALUES(NULL, \"Ireland\",11 , 1,0,0,0,0); ", //11
            "INSERT INTO teams VALUES(NULL, \"Zimbabwe\",12 , 1,0,0,0,0); ", //12
            "INSERT INTO teams VALUES(NULL, \"United Arab Emirates\",13 , 1,0,0,0,0); ", //13
            "INSERT INTO teams VALUES(NULL, \"Unknown\", " + String.valueOf(UNKNOWN_TEAM_FLAG) + ", -1,0,0,0,0); " //14
    };

    // MATCHES TABLE SETTINGS
    public static final String MATCHES_TABLE_NAME = "matches";
    /**
     * These two columns hold team flags, not team _id values.
     */
    public static final String MATCHES_KEY_TEAM_A = "team_a";
    public static final String MATCHES_KEY_TEAM_B = "team_b";
    public static final String MATCHES_KEY_POINTS_A = "points_a";
    public static final String MATCHES_KEY_POINTS_B = "points_b";

    /**
     * Match start time in seconds since the epoch, compared in MyDataSource against
     * System.currentTimeMillis() / 1000.
     */
    public static final String MATCHES_KEY_DATE = "date";
    /**
     * Mirrors the team group: every seeded match has stage 0 or 1 and both of its teams come from
     * that group, for example row 3 pairs flags 9 and 12, both in group 1, with stage 1; each
     * stage has 21 rows.
     */
    public static final String MATCHES_KEY_STAGE = "stage";
    /**
     * Unlike the teams, the seed rows below give explicit ids 1 to 42 in ascending date order (ids
     * 11 and 12 share a start time), so a match keeps the same id each time onCreate runs.
     */
    private static final String MATCHES_CREATE = "CREATE TABLE " + MATCHES_TABLE_NAME + " (" +
            KEY_ID + " integer primary key autoincrement, " +
            MATCHES_KEY_TEAM_A + " integer, " +
            MATCHES_KEY_TEAM_B + " integer, " +
            MATCHES_KEY_DATE + " integer, " +
            MATCHES_KEY_POINTS_A + " integer, " +
            MATCHES_KEY_POINTS_B + " integer, " +
            MATCHES_KEY_STAGE + " integer" +
            ");";
    // _id, team_a, team_b, date, points_a, points_b, stage
    private static final String[] MATCHES_INIT = {
            "INSERT INTO matches VALUES(1, 5, 0, 1423864800, 0, 0, 0); ",
            "INSERT INTO matches VALUES(2, 1, 2, 1423884600, 0, 0, 0); ",
            "INSERT INTO matches VALUES(3, 9, 12, 1423962000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(4, 7, 10, 1423971000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(5, 8, 11, 1424037600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(6, 0, 4, 1424124000, 0, 0, 0); ",
            "INSERT INTO matches VALUES(7, 3, 6, 1424230200, 0, 0, 0); ",
            "INSERT INTO matches VALUES(8, 12, 13, 1424296800, 0, 0, 1); ",
            "INSERT INTO matches VALUES(9, 1, 0, 1424394000, 0, 0, 0); ",
            "INSERT INTO matches VALUES(10, 10, 8, 1424469600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(11, 2, 3, 1424489400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(12, 9, 7, 1424489400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(13, 5, 6, 1424556000, 0, 0, 0); ",
            "INSERT INTO matches VALUES(14, 1, 4, 1424642400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(15, 8, 12, 1424748600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(16, 11, 13, 1424835000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(17, 6, 4, 1424901600, 0, 0, 0); ",
            "INSERT INTO matches VALUES(18, 5, 3, 1424921400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(19, 9, 8, 1425007800, 0, 0, 1); ",
            "INSERT INTO matches VALUES(20, 2, 0, 1425085200, 0, 0, 0); ",
            "INSERT INTO matches VALUES(21, 7, 13, 1425105000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(22, 1, 5, 1425160800, 0, 0, 0); ",
            "INSERT INTO matches VALUES(23, 10, 12, 1425180600, 0, 0, 1); ",
            "INSERT INTO matches VALUES(24, 9, 11, 1425353400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(25, 10, 13, 1425430800, 0, 0, 1); ",
            "INSERT INTO matches VALUES(26, 2, 6, 1425450600, 0, 0, 0); ",
            "INSERT INTO matches VALUES(27, 3, 4, 1425506400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(28, 7, 8, 1425623400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(29, 9, 10, 1425690000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(30, 12, 11, 1425699000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(31, 0, 6, 1425765600, 0, 0, 0); ",
            "INSERT INTO matches VALUES(32, 2, 5, 1425785400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(33, 1, 3, 1425871800, 0, 0, 0); ",
            "INSERT INTO matches VALUES(34, 7, 11, 1425949200, 0, 0, 1); ",
            "INSERT INTO matches VALUES(35, 5, 4, 1426044600, 0, 0, 0); ",
            "INSERT INTO matches VALUES(36, 9, 13, 1426122000, 0, 0, 1); ",
            "INSERT INTO matches VALUES(37, 3, 0, 1426208400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(38, 1, 6, 1426217400, 0, 0, 0); ",
            "INSERT INTO matches VALUES(39, 7, 12, 1426294800, 0, 0, 1); ",
            "INSERT INTO matches VALUES(40, 2, 4, 1426303800, 0, 0, 0); ",
            "INSERT INTO matches VALUES(41, 8, 13, 1426370400, 0, 0, 1); ",
            "INSERT INTO matches VALUES(42, 10, 11, 1426390200, 0, 0, 1); "
    };

    // FAVOURITES TABLE SETTINGS
    public static final String FAVOURITE_TABLE_NAME = "fav";
    /**
     * Holds a matches _id; each addFavourite call adds one row.
     */
    public static final String FAVOURITE_KEY_MATCH = "match_id";
    private static final String FAVOURITE_CREATE = "CREATE TABLE " + FAVOURITE_TABLE_NAME + " (" +
            KEY_ID + " integer primary key autoincrement, " + FAVOURITE_KEY_MATCH + " integer" + ");";


    // DATABASE SETTINGS
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "Cricket2015";


    public OpenHelper(Context context) {
        // Passing null selects the default cursor factory; the version number decides whether
        // onCreate or onUpgrade runs on open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TEAMS_CREATE);
        for (String str : TEAMS_INIT) {
            db.execSQL(str);
        }

        db.execSQL(MATCHES_CREATE);
        for (String str : MATCHES_INIT) {
            db.execSQL(str);
        }

        // Favourites start empty; MyDataSource.addFavourite adds rows later.
        db.execSQL(FAVOURITE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards everything, the user's favourites included, and onCreate then
        // restores only the seed data; oldVersion and newVersion are not consulted.
        db.execSQL("DROP TABLE IF EXISTS " + TEAMS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + MATCHES_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FAVOURITE_TABLE_NAME);
        onCreate(db);
    }
}
