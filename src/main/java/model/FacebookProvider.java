/*
 * Signs a user in through Facebook and then against the app's server. init must run first. It
 * initializes the Facebook SDK, gives the activity a new CallbackManager and registers the login
 * callback. loginWithProvider then opens the Facebook login for the public_profile and email
 * permissions, and the outcome arrives in that callback. On success the access token is kept, a
 * Graph "me" request fills in name, email and id, and loginWithWebService sends them to the
 * server. A successful server reply goes through updateUser, which stores a logged-in User holding
 * this provider, before the activity moves to home.
 */
package model;

import android.os.Bundle;
import android.view.View;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.jalvafen.mob.LoginButtonsActivity;
import com.jalvafen.mob.R;

import java.io.Serializable;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import utils.CallbackWithRetry;
import utils.ExternalLoggingHelper;
import utils.MasterActivity;

import webservices.WebService;

public class FacebookProvider extends BaseProvider implements Serializable {
    /**
     * Filled by the login callback and the Graph reply. loginWithWebService sends whatever these
     * fields hold at that moment.
     */
    private String tokenFacebook;
    private String email;
    private String name;
    private String id;
    /**
     * Sent to the server as the provider type.
     */
    private String type = "facebook";
    private transient boolean firstIntent = true;

    public void init(final MasterActivity activity){
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        // LoginManager's callback below is registered with this manager, so login results reach it
        // only through the manager stored on the activity.
        activity.setCallbackManager(CallbackManager.Factory.create());

        LoginManager.getInstance().registerCallback(activity.getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        tokenFacebook = loginResult.getAccessToken().getToken();

                        // The Graph reply arrives asynchronously, and only then are name, email
                        // and id known. For that reason the server login starts inside
                        // onCompleted.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response != null && response.getJSONObject() != null) {
                                    name = response.getJSONObject().optString("name");
                                    email = response.getJSONObject().optString("email");
                                    id = response.getJSONObject().optString("id");

                                    loginWithWebService(activity);
                                } else {
                                    // Without a JSON body the activity is recreated instead of
                                    // logging in.
                                    activity.recreate();
                                }
                            }
                        });

                        Bundle parameters = new Bundle();
                        // Fields requested from the Graph API. Only name, email and id are read
                        // back.
                        parameters.putString("fields", "id,name,link,email");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {

                        // Cancel and error both switch off the Facebook loading state when the
                        // host is a LoginButtonsActivity, and both log the event. Neither one
                        // retries.
                        if (activity instanceof LoginButtonsActivity) {
                            ((LoginButtonsActivity) activity).updateLoadingFacebook(false);
                        }

                        ExternalLoggingHelper.logFabricError("FacebookLoginError", "Cancelled.", null);

                        LogBZ.e("FacebookCallback onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        ExternalLoggingHelper.logFabricError("FacebookLoginError", "Exception: " + exception.getMessage(), exception );

                        if (activity instanceof LoginButtonsActivity) {
                            ((LoginButtonsActivity) activity).updateLoadingFacebook(false);
                        }

                        LogBZ.e("FacebookCallback onError");
                        exception.printStackTrace();
                    }
                });
    }

    @Override
    public void loginWithWebService(final MasterActivity activity) {

        // The last argument is a single-space string. In onFailure below, super.onFailure runs
        // first, and the error is surfaced only when isLastRetry reports true.
        Call<Session> call = WebService.getInstance().createLoginWithProviderNew(tokenFacebook, email, name, id, type, " ");
        WebService.getInstance().executeLoginWithProviderNew(call,  new CallbackWithRetry<Session>(call, 2, 500L) {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response) {
                if(response.isSuccessful()){
                    // updateUser saves the user and makes it current before goToHome is called.
                    updateUser(response.body());
                    activity.goToHome();
                }else{
                    ExternalLoggingHelper.logFabricError("FacebookLoginError", "loginWithWebService - response code: "
                            + response.code(), null);

                    // A JSON error whose message is "Error with Facebook callback" sends the user
                    // back to the sign-in buttons and stops. A parse failure reaches onFailure with its
                    // exception, any other error the onFailure below.
                    if (response.errorBody() != null && response.errorBody() instanceof ResponseBody &&
                            response.errorBody() != null) {
                        try {
                            // OkHttp's string() reads the whole error body once, so the text is
                            // kept in errString for parsing.
                            String errString = response.errorBody().string();
                            JSONObject errorObj = new JSONObject(errString);
                            if (errorObj.getString("message").equalsIgnoreCase("Error with Facebook callback")) {
                                activity.goSignInButtons();
                                return;
                            }
                        } catch (Exception e) {
                            ExternalLoggingHelper.logFabricError("FacebookLoginError", "Exception: " + e.getMessage(),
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
                // Only the last attempt logs and shows the error. Earlier failures stay silent
                // here.
                if (isLastRetry()) {
                    ExternalLoggingHelper.logFabricError("FacebookLoginError", "onFailure: " + t.getMessage(), t);

                    // Needs a view with id coordinatorLayout in the activity's layout. The text
                    // comes from getUserErrorMessage. The snackbar stays until the user acts on
                    // it, and Retry recreates the activity to start over.
                    Snackbar mySnackbar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout), FacebookProvider.this.getUserErrorMessage(t, activity), Snackbar.LENGTH_INDEFINITE);
                    mySnackbar.setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            activity.recreate();

                        }
                    });
                    mySnackbar.show();
                }
            }
        });
    }

    public void loginWithProvider(final MasterActivity activity) {
        // The result comes back through the callback registered in init.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void updateUser(Session session) {
        User user = new User();
        user.setUserLogued(true);
        user.setSession(session);
        user.setProvider(this);
        user.saveUser(MasterActivity.getActivity());
        PlayFulBetApplication.setCurrentUser(user, email);
        onSessionChange(session);
    }
}
