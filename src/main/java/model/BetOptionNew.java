package model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's bet on an event: the user, the coins and the options chosen.
 */
public class BetOptionNew implements Serializable {

    private User user;
    private int points;
    private List<Market_options> options;

    public User getUser() {
        return user;
    }

    public int getPoints() {
        return points;
    }

    public List<Market_options> getOptions() {
        return options;
    }

    /**
     * Two bets are equal when they belong to the same user.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BetOptionNew)) return false;

        return ((BetOptionNew) obj).getUser().getId() == getUser().getId();
    }

    @Override
    public int hashCode() {
        return getUser().getId();
    }
}
