/*
 * Signs a user in with a Google account and then against the app's server. init builds a
 * GoogleSignInClient that asks for an ID token for the default web client id and for the email.
 * loginWithProvider starts that client's sign-in screen with request code 101, and
 * handleSignInResult reads the resulting Intent. From the signed-in account, updateUI keeps the ID
 * token, name, email and id, then calls loginWithWebService. That method fetches an OAuth2 token
 * for the email on a background thread before sending the login request. A successful reply is
 * stored through updateUser and the activity moves to home, while a rejected one also signs the
 * Google client out.
 */
package model;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.jalvafen.mob.LoginButtonsActivity;
import com.jalvafen.mob.R;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import utils.CallbackWithRetry;
import utils.ExternalLoggingHelper;
import utils.MasterActivity;

import webservices.WebService;

public class GoogleProvider extends BaseProvider implements Serializable {
    private String tokenGoogle;
    private String email;
    private String name;
    private String id;
    /**
     * Sent to the server as the provider type.
     */
    private String type = "google_oauth2";
    private transient boolean firstIntent = true;
    /**
     * Transient, so it is null after deserialization until init runs again. loginWithProvider
     * needs it set, and logout rebuilds it itself.
     */
    private transient GoogleSignInClient mGoogleSignInClient;

    public void init(MasterActivity activity){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void loginWithWebService(MasterActivity activity) {
        // email, set in updateUI, is the account name that the token task looks up.
        new RetrieveTokenTask(activity).execute(email);
    }

    /**
     * Fetches the token off the UI thread and then starts the server login from onPostExecute.
     */
    private class RetrieveTokenTask extends AsyncTask<String, Void, String> {
        MasterActivity activity;

        public RetrieveTokenTask(MasterActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            String scopes = "oauth2:profile email";

            try {

                Account account = new Account(accountName, "com.google");
                // A blocking call, which is why it runs in doInBackground. It returns an OAuth2
                // access token for the profile and email scopes.
                return GoogleAuthUtil.getToken(this.activity, account, scopes);

            } catch (IOException e) {
                LogBZ.e("RetrieveTokenTask Error: " + e);
            } catch (UserRecoverableAuthException e) {
                // The user's consent is needed. The consent intent is started with request code
                // 101 and the task still returns null, so onPostExecute sends the user to the
                // sign-in buttons.
                this.activity.startActivityForResult(e.getIntent(), 101);
            } catch (GoogleAuthException e) {
            }
            // Every failure path ends here with null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // With no token there is no server call.
            if (s == null || s.isEmpty()) {
                this.activity.goSignInButtons();
            } else {
                //Executed on UI thread.
                Call<Session> call = WebService.getInstance().createLoginWithProviderGoogle(tokenGoogle, tokenGoogle, "true",
                        email, name, type, id);

                // The fetched token s only decides whether to go on. The request built above
                // carries tokenGoogle, the ID token from updateUI, in both token slots, along with
                // "true". It is wrapped in CallbackWithRetry with 3 and 500L.
                WebService.getInstance().executeLoginWithProviderNew(call, new CallbackWithRetry<Session>(call, 3, 500L) {
                    @Override
                    public void onResponse(Call<Session> call, Response<Session> response) {
                        if (response.isSuccessful()) {
                            updateUser(response.body());
                            RetrieveTokenTask.this.activity.goToHome();
                        } else {
                            try {
                                // A rejected login signs the Google client out, so the next
                                // sign-in does not start from the cached account. Any exception
                                // here is only printed.
                                if (mGoogleSignInClient != null) {
                                    mGoogleSignInClient.signOut()
                                            .addOnCompleteListener(RetrieveTokenTask.this.activity, new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    LogBZ.d("Google account sign out");
                                                    Log.e("Playfulbet", "Google account sign out");
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ExternalLoggingHelper.logFabricError("GoogleLoginError", "loginWithWebService - response code: "
                                    + response.code(), null);

                            if (response.errorBody() != null && response.errorBody() instanceof ResponseBody &&
                                    response.errorBody() != null) {
                                try {
                                    String errString = response.errorBody().string();
                                    JSONObject errorObj = new JSONObject(errString);
                                    // The message "Error with Google callback" returns to the
                                    // sign-in buttons. Other errors reach onFailure once.
                                    if (errorObj.getString("message").equalsIgnoreCase("Error with Google callback")) {
                                        RetrieveTokenTask.this.activity.goSignInButtons();
                                        return;
                                    }
                                } catch (Exception e) {
                                    ExternalLoggingHelper.logFabricError("GoogleLoginError", "Exception: " + e.getMessage(),
                                            e);
                                    e.printStackTrace();
                                    onFailure(call, e);
                                    return;
                                }
                            }
                            onFailure(call, new PlayfulbetServerException(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<Session> call, Throwable t) {
                        super.onFailure(call, t);
                        // Only the last attempt logs and shows a snackbar. Its text is the
                        // throwable's localized message and its Retry action recreates the
                        // activity. The layout needs a coordinatorLayout view.
                        if (isLastRetry()) {
                            ExternalLoggingHelper.logFabricError("GoogleLoginError", "onFailure: " + t.getMessage(), t);

                            Snackbar mySnackbar = Snackbar.make(RetrieveTokenTask.this.activity.findViewById(R.id.coordinatorLayout),
                                    t.getLocalizedMessage(), Snackbar.LENGTH_INDEFINITE);
                            mySnackbar.setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    RetrieveTokenTask.this.activity.recreate();

                                }
                            });
                            mySnackbar.show();
                        }
                    }
                });
            }
        }
    }

    public void loginWithProvider(final MasterActivity activity) {
        // Needs init to have run, since mGoogleSignInClient is set only there or in logout.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, 101);
    }

    @Override
    public void updateUser(Session session) {
        // Builds a fresh logged-in User that owns this provider, saves it, makes it current
        // together with the Google email and reports the session change.
        User user = new User();
        user.setUserLogued(true);
        user.setSession(session);
        user.setProvider(this);
        user.saveUser(MasterActivity.getActivity());
        PlayFulBetApplication.setCurrentUser(user, email);
        onSessionChange(session);
    }

    /**
     * Handles the sign-in activity result. An exception while reading the Intent is logged and
     * otherwise dropped, which leaves the loading state as it was.
     */
    public void handleSignInResult(final Activity activity, Intent data) {
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(activity, task);
        } catch (Exception e) {
            ExternalLoggingHelper.logFabricError("signInResult:failed", "code: " + e.getMessage(), e);
        }
    }

    private void handleSignInResult(final Activity activity, Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed. That path logs the error and
            // clears the Google loading state.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(activity, account);
        } catch (ApiException e) {
            ExternalLoggingHelper.logFabricError("signInResult:failed", "code: " + e.getMessage(), e);

            if (activity instanceof LoginButtonsActivity) {
                ((LoginButtonsActivity) activity).updateLoadingGoogle(false);
            }

            LogBZ.e("FacebookCallback onError");
        }
    }

    private void updateUI(Activity activity, GoogleSignInAccount account) {

        // This is the ID token requested through requestIdToken in init.
        tokenGoogle = account.getIdToken();

        name = account.getDisplayName();
        email = account.getEmail();
        id = account.getId();

        // The cast requires the caller to be a MasterActivity. The server login runs
        // asynchronously, so the loading flag below is cleared as soon as the token task starts,
        // not when it finishes.
        loginWithWebService((MasterActivity) activity);

        if (activity instanceof LoginButtonsActivity) {
            ((LoginButtonsActivity) activity).updateLoadingGoogle(false);
        }
    }

    public void logout(MasterActivity activity){
        // The client is transient and may be null after deserialization, so it is built before
        // signing out.
        if(mGoogleSignInClient==null){
            init(activity);
        }
        mGoogleSignInClient.signOut();
    }
}
