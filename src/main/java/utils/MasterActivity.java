/*
 * Base activity for the app's screens. It keeps the application's current-activity reference and a
 * static last-activity pointer in step with the lifecycle, and registers itself as the sync
 * listener on resume. It owns a progress dialog created in onCreate. It holds static Facebook,
 * Twitter and Google providers that must be initialised through the init methods before the
 * matching login call.
 */
package utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import application.PlayFulBetApplication;

import com.batch.android.Batch;
import com.galvedex.LogBZ;
import com.facebook.CallbackManager;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.LoginButtonsActivity;
import com.jalvafen.mob.R;
import com.jalvafen.mob.SyncController;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import model.FacebookProvider;
import model.GoogleProvider;
import model.TwitterProvider;

public class MasterActivity extends AppCompatActivity implements SyncController.OnSyncListener {

    private static String TAG = MasterActivity.class.getSimpleName();
    ProgressDialog progressDialog;

    WebView splashWebview;

    /**
     * Set in onResume and onActivityResult but not reset by clearReferences, so getActivity
     * returns the last one set even after that activity pauses.
     */
    private static Activity myOwnActivity;

    /**
     * Módulo para Facebook
     **/
    public static FacebookProvider facebookProvider;
    /**
     * Static, so every activity shares one provider of each kind, and each init call replaces the
     * previous one.
     */
    public static TwitterProvider twitterProvider;
    public static GoogleProvider googleProvider;
    /**
     * Must be set through setCallbackManager on the login buttons screen before a result arrives,
     * because onActivityResult uses it there.
     */
    private CallbackManager callbackManager;

    /**
     * Función que carga el svg de la pantalla de splash
     */
    protected void loadSVG() {

        // Builds a page with no margins that shows the asset anim.svg at 180 by 140.
        String html = ("<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<center><body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\">" +
                "<div style=\"whidth: 100%; margin: 0 auto;\">" +
                "<img height=\""
                + 140 + "\" width=\"" + 180
                + " \"src=\"file:///android_asset/anim.svg\" /></div></body></center></head></html>");

        // The subclass's layout must contain R.id.webView; otherwise this returns null and the
        // next line throws.
        splashWebview = findViewById(R.id.webView);
        final WebSettings webSettings = splashWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        splashWebview.setBackgroundColor(Color.TRANSPARENT);
        splashWebview.setHorizontalScrollBarEnabled(false);
        splashWebview.setVerticalScrollBarEnabled(false);
        splashWebview.setFocusable(false);
        splashWebview.loadDataWithBaseURL("fake://not/needed", html, "text/html", "utf-8", "");
    }

    public WebView getSplashWebview() {
        return splashWebview;
    }

    public CallbackManager getCallbackManager () {
        return callbackManager;
    }

    public void setCallbackManager (CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity. preparaDialog and amagaDialog show and dismiss it, and
        // MyProgressDialog ignores a repeated show or dismiss.
        progressDialog = new MyProgressDialog(this);
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume this activity becomes the application's current activity, the static pointer
        // and the sync listener.
        PlayFulBetApplication.setCurrentActivity(this);
        setMyOwnActivity(this);
        SyncController.getInstance().setOnSyncListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // clearReferences only clears the application's pointer if it still points here, so a
        // different activity already registered is left in place.
        clearReferences();

        super.onPause();
    }

    /**
     * Esta función se encarga de mostrar el dialogo de progreso
     */
    public void preparaDialog() {
        try {
            // A failure to show, for example when the window can no longer be used, is printed and
            // swallowed.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Esta función se encarga de ocultar el dialogo de progreso
     */
    public void amagaDialog() {

        try {
            // Skipped while the activity is finishing.
            if (progressDialog != null && !isFinishing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogBZ.e("Error ocultando dialog");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setMyOwnActivity(this);

        // Only the login buttons screen forwards results: to the Facebook callback manager and to
        // a newly created TwitterLoginButton.
        if (this instanceof LoginButtonsActivity) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            new TwitterLoginButton(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void clearReferences() {
        Activity currActivity = PlayFulBetApplication.getCurrentActivity();
        if (this.equals(currActivity))
            PlayFulBetApplication.setCurrentActivity(null);
    }

    public void goToHome() {
        Intent intent = new Intent(MasterActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing means Back does not return to this screen.
        finish();
    }

    public void goSignInButtons() {

        // The handler runs on the calling thread's looper. After 500 ms it opens the login buttons
        // screen and finishes this one.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(MasterActivity.this, LoginButtonsActivity.class);
                startActivity(in);
                finish();

            }
        }, 500);
    }

    protected void loginFacebook() {
        // Requires initFacebook to have run earlier in some activity, since the provider is
        // static; the same holds for the Twitter and Google logins.
        facebookProvider.loginWithProvider(this);
    }

    protected void loginTwitter() {
        twitterProvider.loginWithProvider(this);
    }

    protected void loginGoogle() {
        googleProvider.loginWithProvider(this);
    }

    /**
     * Esta función se encarga de inicializar facebook
     */
    protected void initFacebook(MasterActivity activity) {

        /**
         * Crea una nueva instancia de Facebook
         */
        facebookProvider = new FacebookProvider();
        facebookProvider.init(activity);

    }

    /**
     * Esta función se encarga de inicializar twitter
     */
    protected void initTwitter(MasterActivity activity) {

        /**
         * Crea una nueva instancia de twitter
         */
        twitterProvider = new TwitterProvider();
        twitterProvider.init(activity);

    }

    protected void initGoogle(MasterActivity activity) {

        /**
         * Crea una nueva instancia de Google
         */
        googleProvider = new GoogleProvider();
        googleProvider.init(activity);

    }

    protected void logoutGoogle(MasterActivity activity) {
        // Logout works even if initGoogle never ran, by creating a provider that has not been
        // initialised.
        if (googleProvider == null)
            googleProvider = new GoogleProvider();

        googleProvider.logout(activity);
    }

    public SharedPreferences getPFBSharedPreferences() {
        // A named preferences file, separate from the default preferences that PreferenceUtil
        // reads and writes.
        return getSharedPreferences("playfulbetPreferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onSyncCompleted() {
    }

    public static Activity getActivity() {
        return myOwnActivity;
    }

    public static void setMyOwnActivity(Activity activity) {
        myOwnActivity = activity;
    }

}
