package application;

import com.galvedex.LogBZ;

import java.util.UUID;

import model.Session;
import utils.PreferenceUtil;

/**
 * Tracking of sign-in, logout and registration, and the referrer and device id sent with
 * registrations and provider sign-ins. Events are written to the log.
 */
public class TrackingContext {

    private static final String DEVICE_ID_KEY = "tracking_device_id";

    public static void onSessionChange(Session session) {
        LogBZ.d("Tracking: session of user " + session.getId());
    }

    public static void reportLogout() {
        LogBZ.d("Tracking: logout");
    }

    public static void reportRegistrationByEmailSuccess() {
        LogBZ.d("Tracking: registration by email succeeded");
    }

    public static void reportRegistrationByEmailFailed() {
        LogBZ.d("Tracking: registration by email failed");
    }

    /**
     * Nothing records an install referrer here, so it is empty.
     */
    public static String getCurrentReferrer() {
        return "";
    }

    /**
     * A random id made on first use and kept in the default preferences, so it stays the same for
     * this install.
     */
    public static String getCurrentDeviceId() {
        String deviceId = PreferenceUtil.getStringPreference(DEVICE_ID_KEY);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            PreferenceUtil.setPreference(DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }
}
