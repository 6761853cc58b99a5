/*
 * Contract for a login method that authenticates and stores the session.
 */
package model;

import utils.MasterActivity;

public interface Provider {

    void loginWithWebService(MasterActivity activity);

    void updateUser(Session session);

}
