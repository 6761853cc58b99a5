package model;

/**
 * An error answer of the server, handed to the callbacks' onError.
 */
public class PlayFullBetError {

    private String error;

    public PlayFullBetError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
