/*
 * Holds the email and password login for an account and runs it against the web service.
 * loginWithWebService calls connect, which builds the login call, attaches a retrying callback and
 * then hands both to WebService to run. A successful response bumps a stored login counter, sends
 * a login event to Answers, saves a logged-in User that carries the session and this provider, and
 * opens the home screen. A failed response, or an exception on the success path, ends on the last
 * retry in an error snackbar whose Retry action recreates the activity.
 */
package model;

import android.view.View;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.android.material.snackbar.Snackbar;
import com.jalvafen.mob.LoginEmailActivity;
import com.jalvafen.mob.R;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Response;

import utils.CallbackWithRetry;
import utils.ExternalLoggingHelper;
import utils.MasterActivity;
import utils.PreferenceUtil;

import webservices.WebService;

public class MailProvider extends BaseProvider implements Provider, Serializable {
    private static final String TAG = MailProvider.class.getSimpleName();
    public static final String LOGIN_FAILURE_ERROR = "MailLoginError";

    private String type="mail";
    private transient boolean firstIntent= Boolean.TRUE;

    /**
     * The username is used for the login call, and again as the analytics attribute and when the
     * current user is set. The password is used only for the login call.
     */
    private String username;
    private String password;

    public MailProvider(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void loginWithWebService(final MasterActivity activity) {
        // Exceptions thrown while the call is being built or handed over are logged under
        // LOGIN_FAILURE_ERROR and then swallowed. The caller gets no error and no snackbar
        // appears.
        try {
            connect(activity);
        } catch (Exception e) {
            ExternalLoggingHelper.logFabricError(LOGIN_FAILURE_ERROR, "Exception: " + e.getMessage(), e);
            LogBZ.printStackTrace(e);
        }

    }

    private void connect(final MasterActivity activity)
    {
        Call<Session> call = WebService.getInstance().createLoginUserNew(username, password);
        // The callback is built with the same call object plus 2 and 1000L. The user only sees an
        // error once isLastRetry() reports true.
        CallbackWithRetry<Session> callback = new CallbackWithRetry<Session>(call, 2, 1000L)
        {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response)
            {
                if (response.isSuccessful()) {
                    try {
                        // The counter defaults to 0, so the first successful login stores 1.
                        int numberLogins = PreferenceUtil.getIntPreference("playfulbet_pref_number_logins",0);
                        numberLogins++;
                        PreferenceUtil.setPreference("playfulbet_pref_number_logins",numberLogins);
                        Answers.getInstance().logLogin(new LoginEvent().putMethod("email").putSuccess(true).putCustomAttribute("Email", username));

                        updateUser(response.body());
                        activity.goToHome();
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                        // A failure while saving the user or opening home goes down the same path
                        // as a server error, so the user still gets the error snackbar.
                        onFailure(call, e);
                    }
                } else {
                    // Wrapping a non-2xx response keeps its status code and any JSON "message"
                    // available to getUserErrorMessage.
                    onFailure(call, new PlayfulbetServerException(response));
                }
            }


            @Override
            public void onFailure(Call<Session> call, Throwable t) {
                // The base handler runs first, so its retry handling happens before the
                // isLastRetry check.
                super.onFailure(call, t);
                if (isLastRetry())
                {
                    ExternalLoggingHelper.logFabricError(LOGIN_FAILURE_ERROR, "onFailure: " + t.getMessage(), t);

                    String userErrorMessage = getUserErrorMessage(t, activity);

                    // The snackbar stays until it is acted on. Retry recreates the whole activity
                    // rather than reissuing this call.
                    Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout), userErrorMessage, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    activity.recreate();
                                }
                            });
                    snackbar.show();
                    // Only a LoginEmailActivity has its loading indicator turned off here. Other
                    // activities keep whatever state they had.
                    if(activity instanceof LoginEmailActivity)((LoginEmailActivity)activity).updateLoading(false);
                }
            }
        }
                ;

        // Nothing is sent until this line. The same call instance given to the callback is the one
        // that runs.
        WebService.getInstance().executeLoginUserNew(call, callback);
    }


    @Override
    public void updateUser(Session session) {
        User user = new User();
        user.setUserLogued(true);
        user.setSession(session);
        user.setProvider(this);
        user.saveUser(MasterActivity.getActivity());
        PlayFulBetApplication.setCurrentUser(user,username);
    }
}
