package model;

/**
 * The answer to a redeemed coupon: whether it worked and the coins it gave.
 */
public class ResultCoupon {

    private boolean success;
    private int points;

    public boolean isSuccess() {
        return success;
    }

    public int getPoints() {
        return points;
    }
}
