package model;

import java.io.Serializable;

/**
 * The "user_info" object of a user.
 */
public class UserInfo implements Serializable {

    private String birthdate;

    public String getBirthdate() {
        return birthdate;
    }
}
