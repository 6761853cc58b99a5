package utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import application.PlayFulBetApplication;

import java.util.Calendar;

/**
 * Esta clase se encarga de gestionar las preferencias de usuario.
 */

public class PreferenceUtil {

    /**
     * Función para registrar las preferencias separados por tipo de clave
     *
     * @param key   clave
     * @param value puede ser de diferente tipo respeta la clave
     */
    public static void setPreference(String key, Object value) {

        // Every method here uses the default shared preferences of the application context, which
        // must already be set.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PlayFulBetApplication.getContext()).edit();

        // A null value removes the key. Types other than String, Integer, Boolean or Long write
        // nothing, but commit still runs.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, ((Integer) value));
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }

        // commit writes synchronously and blocks the calling thread until the write is done.
        editor.commit();
    }

    /**
     * Función para eliminar una preferencia
     *
     * @param key el tipo de preferencia
     */
    public static void removePreference(String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PlayFulBetApplication.getContext()).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Función para buscar un elemento de tipo String
     * en las preferencias guardadas
     *
     * @param key          Clave del parámetro solicitado
     * @param defaultValor Valor del parámeto por defecto
     * @return El String solicitado
     */
    public static String getStringPreference(String key, String defaultValor) {
        return PreferenceManager.getDefaultSharedPreferences(PlayFulBetApplication.getContext()).getString(key, defaultValor);
    }

    /**
     * Se encarga de tomar el valor de la preferencia que se está buscando
     *
     * @param key clave
     * @return El String con el valor
     */
    public static String getStringPreference(String key) {
        // Returns null when the key is absent.
        return getStringPreference(key, null);
    }

    /**
     * Se encarga de tomar el valor de la preferencia que se está buscando
     *
     * @param key   clave
     * @param valor predeterminado si no se encuentra la vriable
     * @return El Integer con el valor encontrado
     */
    public static Integer getIntPreference(String key, int valor) {
        // Throws ClassCastException if the key holds a value of another type.
        return PreferenceManager.getDefaultSharedPreferences(PlayFulBetApplication.getContext()).getInt(key, valor);
    }

    /**
     * Se encarga de tomar el valor de la preferencia que se está buscando pero siempre retornará -1 como valor por defecto
     *
     * @param key clave
     * @return El Integer con el valor encontrado
     */
    public static Integer getIntPreference(String key) {
        // -1 stands for a missing key and cannot be told apart from a stored -1.
        return getIntPreference(key, -1);
    }

    /**
     * Funcion que se encarga de comprobar si la clave existe en las preferencias
     *
     * @param key clave
     * @return true si existe
     */
    public static boolean hasPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(PlayFulBetApplication.getContext()).contains(key);
    }

    /**
     * Funcion para obtener una preferencia de tipo Boolean
     *
     * @param key Clave
     * @return La preferencia solicitada
     */
    public static Boolean getBooleanPreference(String key) {
        // A missing key reads as true.
        return PreferenceManager.getDefaultSharedPreferences(PlayFulBetApplication.getContext()).getBoolean(key, true);
    }

    /**
     * Funcion para obtener una preferencia de tipo Long
     *
     * @param key Clave
     * @return La preferencia solicitada
     */
    public static Long getLongPreference(String key) {
        // A missing key reads as the current time in milliseconds, so two reads of it can differ.
        return PreferenceManager.getDefaultSharedPreferences(PlayFulBetApplication.getContext()).getLong(key, Calendar.getInstance().getTimeInMillis());
    }

}
