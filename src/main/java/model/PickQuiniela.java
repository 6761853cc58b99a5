package model;

/**
 * One pick of the user's sheet: the option chosen in a market and whether it was right.
 */
public class PickQuiniela {

    private String marketId;
    private String optionId;
    private boolean correct;

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public boolean getCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
