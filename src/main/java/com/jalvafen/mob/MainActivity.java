/*
 * Launch screen that routes the user. With the openTutorial flag set, it hands off to
 * TutorialActivity at once. Otherwise it shows the splash and, after 500 ms, either replays the
 * stored login or opens LoginButtonsActivity. The signin, identificate and home flags make each
 * navigation method act only on its first call, so repeated calls from login callbacks or timers
 * start one activity, not several.
 */
package com.jalvafen.mob;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import application.PlayFulBetApplication;

import com.batch.android.Batch;
import com.galvedex.GalveDex;
import com.parse.ParseAnalytics;

import org.json.JSONException;

import utils.MasterActivity;

public class MainActivity extends MasterActivity {
    boolean signin = false;
    boolean identificate = false ;
    boolean home = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GalveDex.printSignature(this);

        // "openTutorial" defaults to true, so a store without that key shows the tutorial. In that
        // branch no layout is set: the tutorial opens a new MainActivity when done.
        if(getPFBSharedPreferences().getBoolean("openTutorial",true)) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        } else{

            setContentView(R.layout.splash_layout);

            // The 500 ms delay keeps the splash on screen before routing, and the check then runs
            // on the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (PlayFulBetApplication.getCurrentUser().isUserLogued()) {

                        try {
                            doLogin();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        goSignInButtons();
                    }
                }
            }, 500);

            loadSVG();

            ParseAnalytics.trackAppOpened(getIntent());
        }

    }

    /**
     * Only when a provider is stored does it set up the Twitter, Facebook and Google sign-in
     * helpers and replay that provider's web-service login. With no provider, it clears every
     * preference, openTutorial included, so the next cold start shows the tutorial again; it then
     * routes to the sign-in buttons.
     */
    private void doLogin() throws JSONException {

        if (PlayFulBetApplication.getCurrentUser().getProvider() != null) {
            initTwitter(this);
            initFacebook(this);
            initGoogle(this);
            PlayFulBetApplication.getCurrentUser().getProvider().loginWithWebService(this);
        }

        else{
            getPFBSharedPreferences().edit().clear().apply();
            goSignInButtons();
        }
    }



    @Override
    public void goToHome() {

        if (!home){
            home = true;
            Intent i = new Intent(MainActivity.this, HomeActivity.class);
            // The widget asks for the profile.
            i.putExtra("goPerfil", getIntent().getBooleanExtra("goPerfil", false));
            startActivity(i);
            finish();
        }

    }

    @Override
    public void goSignInButtons() {

        // Navigation waits another 500 ms and then finishes this activity, so back does not return
        // to the splash.
        if (!signin){
            signin = true;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(MainActivity.this,LoginButtonsActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 500);



        }
    }

    public void goLoginEmail() {

        if(!identificate) {
            identificate = true;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(MainActivity.this,LoginEmailActivity.class);
                    startActivity(i);
                    finish();
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        // Call the onDestroy() method of the Batch SDK
        Batch.onDestroy(this);

        // Always call the superclass method last
        super.onDestroy();
    }

    @Override
    public void onSyncCompleted() {
        super.onSyncCompleted();
    }
}
