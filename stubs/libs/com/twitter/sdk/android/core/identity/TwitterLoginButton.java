/*
 * Stand-in for com.twitter.sdk.android.core.identity.TwitterLoginButton of Twitter Kit, which
 * can't be had here. Written from the app's calls (utils.MasterActivity hands activity results to
 * a new button, which hands them to the sign-in client).
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

public class TwitterLoginButton extends Button {

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        new TwitterAuthClient().onActivityResult(requestCode, resultCode, data);
    }
}
