/*
 * Base for providers that forwards session changes to tracking and turns a thrown error into a
 * message for the user, letting the server's HTTP code win over the exception text.
 */
package model;

import android.content.Context;

import application.TrackingContext;

import com.jalvafen.mob.R;

abstract class BaseProvider implements Provider {

    void onSessionChange(Session session) {
        TrackingContext.onSessionChange(session);
    }

    /**
     * Starts from the connection-error string and uses the exception's localized message instead
     * if it is non-empty; a PlayfulbetServerException then overrides both by code: 400, 401 and
     * 404 give the user/password error, 403 gives the unconfirmed-account error, and any other
     * code gives the server error.
     */
    String getUserErrorMessage(Throwable e, Context context) {
        // Default
        String msg = context.getString(R.string.error_conexion);
        if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
            msg = e.getLocalizedMessage();
        }

        if (e instanceof PlayfulbetServerException) {
            switch (((PlayfulbetServerException) e).getResponse().code()) {
                case 400:
                case 401:
                case 404:
                    msg = context.getString(R.string.login_error_user_or_password);
                    break;
                case 403:
                    msg = context.getString(R.string.login_error_account_not_confirmed);
                    break;
                default:
                    msg = context.getString(R.string.login_error_server_error);
                    break;
            }

        }

        return msg;
    }
}
