/*
 * Signs a user in with Twitter and then with the backend. init builds the auth client and a
 * callback. loginWithProvider shows the loading state and starts authorization. On success the
 * callback stores the token, secret, name and id, asks for the e-mail, and only then calls
 * loginWithWebService. A successful backend answer goes to updateUser, which saves the signed-in
 * User and moves the app home. A backend error either sends the user back to the sign-in buttons
 * or falls into onFailure, whose last retry shows a Snackbar. The provider is serialized inside
 * the stored User, so its SDK objects are transient.
 */
package model;

import android.view.View;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;
import com.google.android.material.snackbar.Snackbar;
import com.jalvafen.mob.LoginButtonsActivity;
import com.jalvafen.mob.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.Serializable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import utils.CallbackWithRetry;
import utils.ExternalLoggingHelper;
import utils.MasterActivity;

import webservices.WebService;

/**
 * Twitter login: the Twitter sign-in gives a token and a secret, the e-mail address is asked for
 * next, and then the backend is asked for a Session.
 */
public class TwitterProvider extends BaseProvider implements Serializable {
    /**
     * Token, secret, name and id are filled by the sign-in callback, and email by the e-mail
     * request. All stay null until then, and loginWithWebService sends whatever they hold.
     */
    private String tokenTwitter;
    private String secretTwitter;
    private String email;
    private String name;
    private String id;
    private String type = "twitter";
    /**
     * These are transient, so they are not written with the stored User. After loadUser they are
     * null until init runs again.
     */
    private transient TwitterAuthClient authClient;
    private transient Callback<TwitterSession> callback;

    /**
     * Captures the activity in both callbacks, so the same activity later receives the loading
     * updates, the error handling and the backend login.
     */
    public void init(final MasterActivity activity){
        authClient = new TwitterAuthClient();

        // The result comes back through MasterActivity.onActivityResult and a TwitterLoginButton.
        callback = new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                tokenTwitter = result.data.getAuthToken().token;
                secretTwitter = result.data.getAuthToken().secret;
                name = result.data.getUserName();
                // The numeric Twitter user id is turned into text because the backend login takes
                // strings.
                id = String.valueOf(result.data.getUserId());

                // The e-mail request needs the signed-in Twitter session, so it runs only after
                // authorization. If the e-mail is refused, onError runs and the backend is never
                // called.
                authClient.requestEmail(result.data, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                        email = result.data;

                        loginWithWebService(activity);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        onError(activity, exception);
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                onError(activity, exception);
            }
        };
    }

    /**
     * Logs the failure and turns off the Twitter loading state on the login-buttons screen. No
     * message is shown to the user here.
     */
    private void onError(MasterActivity activity, TwitterException exception) {
        ExternalLoggingHelper.logFabricError("TwitterLoginError", "Exception: " + exception.getMessage(), exception);

        if (activity instanceof LoginButtonsActivity) {
            ((LoginButtonsActivity) activity).updateLoadingTwitter(false);
        }

        LogBZ.e("TwitterCallback failure");
    }

    @Override
    public void loginWithWebService(final MasterActivity activity) {

        // The id goes in the nickname and uid fields, the secret in the secret field.
        Call<Session> call = WebService.getInstance().createLoginWithProviderNew(tokenTwitter, email, name, id, type, secretTwitter);
        // CallbackWithRetry gets the call, 2 and 500L. onFailure below defers to it first and acts
        // only when isLastRetry reports the last try.
        WebService.getInstance().executeLoginWithProviderNew(call,  new CallbackWithRetry<Session>(call, 2, 500L) {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response) {
                if(response.isSuccessful()){
                    // The session is saved before moving home, so the home screen finds the
                    // signed-in user.
                    updateUser(response.body());
                    activity.goToHome();
                }else{
                    ExternalLoggingHelper.logFabricError("TwitterLoginError", "loginWithWebService - response code: "
                            + response.code(), null);

                    if (response.errorBody() != null && response.errorBody() instanceof ResponseBody) {
                        try {
                            // string() consumes the error body, so it can be read only once.
                            String errString = response.errorBody().string();
                            JSONObject errorObj = new JSONObject(errString);
                            // Only this exact backend message, compared ignoring case, sends the
                            // user back to the sign-in buttons and skips the failure path. A body
                            // without a message key makes getString throw JSONException, which is
                            // logged and falls through to onFailure.
                            if (errorObj.getString("message").equalsIgnoreCase("Error with Twitter callback")) {
                                activity.goSignInButtons();
                                return;
                            }
                        } catch (Exception e) {
                            ExternalLoggingHelper.logFabricError("TwitterLoginError", "Exception: " + e.getMessage(),
                                    e);
                            e.printStackTrace();
                        }
                    }
                    // Non-success answers go through onFailure below, so a server error ends with
                    // the same handling as a network error.
                    onFailure(call, new PlayfulbetServerException(response));
                }
            }

            @Override
            public void onFailure(Call<Session> call, Throwable t) {
                // The base class handles the failure first. The logging, the loading reset and the
                // Snackbar below run only on the last try.
                super.onFailure(call, t);
                if (isLastRetry()) {
                    ExternalLoggingHelper.logFabricError("TwitterLoginError", "onFailure: " + t.getMessage(), t);

                    if (activity instanceof LoginButtonsActivity) {
                        ((LoginButtonsActivity) activity).updateLoadingTwitter(false);
                    }

                    // LENGTH_INDEFINITE keeps the message on screen until it is dismissed or its
                    // action is used. The activity must contain a view with id coordinatorLayout
                    // to host it.
                    Snackbar mySnackbar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout), TwitterProvider.this.getUserErrorMessage(t, activity), Snackbar.LENGTH_INDEFINITE);
                    mySnackbar.setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Retry recreates the activity rather than repeating the request, so
                            // the login starts again from that screen.
                            activity.recreate();

                        }
                    });
                    mySnackbar.show();
                }
            }
        });
    }

    public void loginWithProvider(final MasterActivity activity) {
        // Requires init, as the other providers do.
        if (activity instanceof LoginButtonsActivity) {
            ((LoginButtonsActivity) activity).updateLoadingTwitter(true);
        }
        // The outcome arrives later, in the callback built by init.
        authClient.authorize(activity, callback);
    }

    @Override
    public void updateUser(Session session) {
        // Builds a fresh signed-in User that carries this provider, and saves it through
        // MasterActivity's static activity before publishing it as the current user with the
        // e-mail. onSessionChange then hands the session on.
        User user = new User();
        user.setUserLogued(true);
        user.setSession(session);
        user.setProvider(this);
        user.saveUser(MasterActivity.getActivity());
        PlayFulBetApplication.setCurrentUser(user, email);
        onSessionChange(session);
    }
}
