/*
 * One selectable outcome of a market, with its odds, bet count and settled result. Its fields are
 * marked @Expose for Gson. Two options count as equal when their ids match, and its percentage
 * helper turns a market total into a share label.
 */
package model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Market_options implements Serializable{

    @Expose
    private long id;
    @Expose
    private String name;
    @Expose
    private Double odds;
    @Expose
    private Boolean correct;
    @Expose
    private long bets_count;
    @Expose
    private int pct;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getOdds() {
        return odds;
    }

    public void setOdds(Double odds) {
        this.odds = odds;
    }

    /**
     * Compares boxed ids through Long.equals. Null and objects of any other type give false.
     */
    @Override
    public boolean equals(Object object)
    {
        if(object==null) return false;

        boolean sameSame = false;

        if (object instanceof Market_options)
        {
            sameSame = this.getId().equals(((Market_options) object).getId());
        }

        return sameSame;
    }

    /**
     * The percentage uses long integer division and truncates. For example, 1 bet out of 3 gives
     * 33%. A total of 0 or less gives 0% and avoids division by zero. The result also overwrites
     * the pct field.
     */
    public String getPct(int totalBets) {
        if(totalBets>0) pct=(int) (bets_count*100/totalBets);
        else pct=0;
        return pct+"%";
    }

    public long getBets_count() {
        return bets_count;
    }

    public void setBets_count(int betsCount) {
        this.bets_count = betsCount;
    }

    /**
     * A null correct means the option is not settled, and that reads as false.
     */
    public boolean isCorrect(){
        if(correct==null){
            return false;
        }else return correct;
    }

    public void setCorrect(boolean correct){
        this.correct=correct;
    }

    /**
     * True once any result has been set, whether the option won or lost.
     */
    public boolean hasFinished() {
        if(correct==null){
            return  false;
        }return true;
    }
}
