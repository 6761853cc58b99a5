/*
 * Holds the final goals of each of the two teams of a draw as plain ints.
 */
package model;

/**
 * Final score of a draw.
 */
public class DrawResult {

    private int team1;
    private int team2;

    public int getTeam1() {
        return team1;
    }

    public void setTeam1(int team1) {
        this.team1 = team1;
    }

    public int getTeam2() {
        return team2;
    }

    public void setTeam2(int team2) {
        this.team2 = team2;
    }
}
