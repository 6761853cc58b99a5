/*
 * A plain record of one of the user's picks, with points staked, state, benefits, the option's
 * name, tip and odds, and the ids linking it to an option and a market.
 */
package model;

import java.io.Serializable;

public class MyOption implements Serializable{

    private Long points;
    private String state;
    private Long benefits;
    /**
     * getOptionName/setOptionName and getOption_name/setOption_name read and write this same
     * field.
     */
    private String option_name;
    private String tip;
    private Long id;
    /**
     * The odds are a primitive float, so they read as 0 until set.
     */
    private float odds;
    private int option_id;
    private int market_id;

    /**
     * The id is the only value the constructor fills. Boxed fields stay null and primitive fields
     * stay 0 until their setters are called.
     */
    public MyOption(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOptionName() {
        return option_name;
    }

    public void setOptionName(String v) {
        this.option_name = v;
    }


    public String getTip() {
        return tip;
    }

    public Long getBenefits() {
        return benefits;
    }

    public void setBenefits(Long v) {
        this.benefits = v;
    }

    public String getState() {
        return state;
    }

    public void setState(String v) {
        this.state = v;
    }

    public void setTip(String v) {
        this.tip = v;
    }

    public Long getPoints() {
        return points;
    }

    public void setPoints(Long v) {
        this.points = v;
    }


    public int getOption_id() {
        return option_id;
    }

    public void setOption_id(int option_id) {
        this.option_id = option_id;
    }

    public int getMarket_id() {
        return market_id;
    }

    public void setMarket_id(int market_id) {
        this.market_id = market_id;
    }

    public String getOption_name() {
        return option_name;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }

    public float getOdds() {
        return odds;
    }

    public void setOdds(float odds) {
        this.odds = odds;
    }

}
