/*
 * Stand-in for com.ogury.consent.manager.util.consent.ConsentException of the Ogury consent
 * manager, which can't be had here. Written from the app's calls (RewardsDailyBonusActivity,
 * DetalleEventoActivity).
 */
package com.ogury.consent.manager.util.consent;

public class ConsentException extends Exception {

    public ConsentException(String message) {
        super(message);
    }
}
