/*
 * Stand-in for com.batch.android.BatchUserDataEditor of the Batch push SDK, which can't be had
 * here. Written from the app's calls (EditProfileActivity): it logs what it is given.
 */
package com.batch.android;

import android.util.Log;

public class BatchUserDataEditor {
    private String identifier;

    public BatchUserDataEditor setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public void save() {
        Log.d("Batch", "user identifier " + identifier);
    }
}
