/*
 * Stand-in for com.ogury.consent.manager.ConsentListener of the Ogury consent manager, which
 * can't be had here. Written from the app's calls (RewardsDailyBonusActivity,
 * DetalleEventoActivity).
 */
package com.ogury.consent.manager;

import com.ogury.consent.manager.util.consent.ConsentException;

public interface ConsentListener {

    void onComplete(ConsentManager.Answer answer);

    void onError(ConsentException e);
}
