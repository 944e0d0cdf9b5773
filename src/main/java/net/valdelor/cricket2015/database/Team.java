package net.valdelor.cricket2015.database;

/**
 * A team as it stands in its group table: name and flag, and its results.
 */
public class Team extends SimpleTeam {
    public int won;
    public int drawn;
    public int lost;
    public int points;
}
