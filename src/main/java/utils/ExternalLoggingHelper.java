package utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class ExternalLoggingHelper {
    /**
     * Writes to logcat, sends an Answers custom event named by type, and reports e to Crashlytics
     * when it is given. Any exception thrown by this logging is reported here and never reaches
     * the caller.
     */
    public static void logFabricError(String type, String extraInfo, Throwable e) {
        try {
            // Se ponen los datos del error en el error log
            Log.e(type, "ERROR [" + type + "]. Extras: " + extraInfo);

            // Se crea el custom event
            CustomEvent event = new CustomEvent(type);
            // Keeps only the first 100 characters; shorter text is kept whole.
            if (extraInfo != null)
                event.putCustomAttribute("extras", extraInfo.substring(0, extraInfo.length() < 100 ? extraInfo.length() : 100));

            // Loggear el custom event
            Answers.getInstance().logCustom(event);

            // Si hay alguna excepción definida, se hace print de record stack y se loggea al gestor de errores
            if (e != null) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (Exception ex) {
            // En caso de que haya una excepción se imprime la traza en consola y se loggea al gestor de errores
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
