package com.galvedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Internal class. Static helpers: signature hash, simple dialogs, e-mail check and date parsing.
 */
public class GalveDex {

    /**
     * Logs the SHA hash, in Base64, of each certificate the app is signed with (the key hash that
     * Facebook asks for). An app without signatures logs nothing.
     */
    public static void printSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null)
                return;
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }

    public static void showSimpleMessage(Activity activity, String message) {
        showSimpleMessage(activity, message, false);
    }

    /**
     * Shows the message with an OK button. With finish true, OK also finishes the activity.
     */
    public static void showSimpleMessage(final Activity activity, String message, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish)
                            activity.finish();
                    }
                })
                .show();
    }

    /**
     * Shows the message with a retry button that calls onRetry.
     */
    public static void showRetryError(Activity activity, String message, DialogInterface.OnClickListener onRetry) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(com.jalvafen.mob.R.string.retry, onRetry)
                .show();
    }

    public static boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Parses value with the given SimpleDateFormat pattern in the device's time zone.
     */
    public static Date stringToDate(String value, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(value);
    }
}
