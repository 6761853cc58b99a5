/*
 * Holds one score pick on a draw: the goals chosen for each team, when the pick was made and the
 * draw it belongs to. The id, date and draw are write-only here; only the two scores can be read
 * back.
 */
package model;

import java.util.Date;

/**
 * A user's score pick on a draw.
 */
public class BetPorra {

    private String id;
    private int scoreTeam1;
    private int scoreTeam2;
    private Date createdAt;
    private Porra porra;

    public void setId(String id) {
        this.id = id;
    }

    public int getScoreTeam1() {
        return scoreTeam1;
    }

    public void setScoreTeam1(int scoreTeam1) {
        this.scoreTeam1 = scoreTeam1;
    }

    public int getScoreTeam2() {
        return scoreTeam2;
    }

    public void setScoreTeam2(int scoreTeam2) {
        this.scoreTeam2 = scoreTeam2;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setPorra(Porra porra) {
        this.porra = porra;
    }
}
