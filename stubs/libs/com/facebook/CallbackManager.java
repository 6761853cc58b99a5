/*
 * Stand-in for com.facebook.CallbackManager of the Facebook Android SDK, which can't be had here.
 * Written from the app's calls (model.FacebookProvider, utils.MasterActivity): the activity hands
 * its results here, and the login stand-in answers the callback registered for this manager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
