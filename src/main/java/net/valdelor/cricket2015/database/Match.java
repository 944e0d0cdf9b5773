/*
 * Plain data holder for one match; the constructor creates both teams so that their fields can be
 * set directly.
 */
package net.valdelor.cricket2015.database;

public class Match {
    public long id;
    public SimpleTeam team_a;
    public SimpleTeam team_b;
    public int points_a;
    public int points_b;
    public long date;

    public Match() {
        team_a = new SimpleTeam();
        team_b = new SimpleTeam();
    }
}
