/*
 * Daily bonus state, with separate day and position counters for the daily and extra bonuses and a
 * flag for whether the extra bonus applies.
 */
package model;

import java.io.Serializable;

public class RewardDailyBonus implements Serializable{
    /**
     * This is a boxed Boolean, so it stays null until set.
     */
    private Boolean isExtraBonus;
    private int dayDaily;
    private int dayExtra;
    private int positionDaily;
    private int positionExtra;

    /**
     * This can return null. Assigning it straight to a boolean then throws NullPointerException.
     */
    public Boolean isExtraBonus() {
        return isExtraBonus;
    }

    public void setExtraBonus(Boolean extraBonus) {
        isExtraBonus = extraBonus;
    }

    public int getDayDaily() {
        return dayDaily;
    }

    public void setDayDaily(int dayDaily) {
        this.dayDaily = dayDaily;
    }

    public int getDayExtra() {
        return dayExtra;
    }

    public void setDayExtra(int dayExtra) {
        this.dayExtra = dayExtra;
    }

    public int getPositionDaily() {
        return positionDaily;
    }

    public void setPositionDaily(int positionDaily) {
        this.positionDaily = positionDaily;
    }

    public int getPositionExtra() {
        return positionExtra;
    }

    public void setPositionExtra(int positionExtra) {
        this.positionExtra = positionExtra;
    }
}
