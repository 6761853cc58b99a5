/*
 * Bet count for one draw result, with a percentage label worked out against a given total.
 */
package model;

public class StatPorra {

    private String result;
    private int bets_count;
    private int pct;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getBetCount() {
        return bets_count;
    }

    public void setBetCount(int bets_count) {
        this.bets_count = bets_count;
    }

    /**
     * Uses integer division, so 2 of 3 gives 66%. A total of 0 or less gives 0%.
     */
    public String getPct(int totalBets) {
        if(totalBets>0) pct=bets_count*100/totalBets;
        else pct=0;
        return pct+"%";
    }
}
