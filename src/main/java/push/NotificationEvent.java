package push;

/**
 * Notification about an event; win tells whether the user's bet on it was won.
 */
public class NotificationEvent extends NotificationPush {
    private boolean win;

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }
}
