/*
 * Pairs a team name with its flag; the no-argument form starts with an empty name and flag 0.
 */
package net.valdelor.cricket2015.database;

public class SimpleTeam {
    public String name;
    public int flag;

    public SimpleTeam(){
        name = "";
        flag = 0;
    }
    public SimpleTeam(String name, int flag) {
        this.name = name;
        this.flag = flag;
    }
}
