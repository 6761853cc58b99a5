package model;

/**
 * How many users the user has referred and the coins earned by it. Both are text, ready to show.
 */
public class ReferalInfo {

    private String count;
    private String points;

    public String getCount() {
        return count;
    }

    public String getPoints() {
        return points;
    }
}
