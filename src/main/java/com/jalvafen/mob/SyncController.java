/*
 * Keeps the signed-in user's session figures in step with the server, once a minute, as a single
 * shared instance. startSync asks WebService for the user's info, copies points, total points,
 * level, reload time and daily bonus into the current user, notifies the listener, and refreshes
 * the coins and reload labels of the current screen. Every outcome ends in resetNextSync, which
 * schedules the next startSync on a Timer. The syncing flag makes further calls do nothing while a
 * request is pending. hasToSync lets stopSync halt the repeat, and creada records whether the
 * reload countdown thread has been started.
 */
package com.jalvafen.mob;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import application.PlayFulBetApplication;

import com.galvedex.LogBZ;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import model.PlayFullBetError;
import model.User;

import org.json.JSONException;

import utils.DateHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;

// Classe controladora encargada de realizar la sincronizacion con el server
public class SyncController {

    private static final long SYNC_WAIT_MINUTES = 1;
    /**
     * 1 * 60 * 1000 = 60000 ms, the delay handed to Timer.schedule between the end of one sync and
     * the start of the next.
     */
    private static final long SYNC_WAIT_TIME = SYNC_WAIT_MINUTES * 60 * 1000;
    AlertDialog alertDialog;
    MasterActivity activity;
    PlayFulBetTextView textReload;
    CountDownTimer count;
    /**
     * Target time in epoch milliseconds for the reload countdown; the ticker thread reads this
     * field every second, so a later updateReloadText call moves its target without starting a new
     * thread.
     */
    private Long reloadhour = Long.valueOf(0);

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static SyncController ourInstance = new SyncController();
    private boolean syncing;
    private Timer timer;
    /**
     * Read by the timer task; once stopSync clears it, a pending task fires but starts nothing.
     */
    private boolean hasToSync = true;
    private OnSyncListener onSyncListener;
    /**
     * True once the countdown ticker thread is running; only stopSync and setCreada clear it.
     */
    Boolean creada = false;

    private SyncController() {
    }

    public static SyncController getInstance() {
        return ourInstance;
    }

    // Metodo encargado de iniciar el proceso de sync
    public void startSync(final MasterActivity context) {
        // A call made while a request is pending is ignored; syncing is cleared only in
        // resetNextSync or stopSync.
        if (!syncing) {
            syncing = true;
            // A sync started again after stopSync (a new sign-in) repeats every 60 s again.
            hasToSync = true;

            // Without a session no request is sent and no next sync is scheduled.
            if (PlayFulBetApplication.getCurrentUser().getSession() != null) {
                try {
                    // The session id goes as a string; each of the three callbacks ends in
                    // resetNextSync, so the minute loop continues after errors too.
                    WebService.getInstance().getInfoUser(context, String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), new WebService.PlayFullBetCallBack<User>() {
                        @Override
                        public void onSuccess(ArrayList<User> r) {
                            // Only the first returned user is used; a null or empty list leaves
                            // the session unchanged, but the labels are still refreshed and the
                            // next sync scheduled.
                            if (r != null && !r.isEmpty())
                                try {
                                    PlayFulBetApplication.getCurrentUser().getSession().setPoints(r.get(0).getPoints());
                                    PlayFulBetApplication.getCurrentUser().getSession().setTotal_points(r.get(0).getTotal_points());
                                    PlayFulBetApplication.getCurrentUser().setLevel(r.get(0).getLevel());
                                    PlayFulBetApplication.getCurrentUser().getSession().setReload_at(r.get(0).getReload_at());
                                    PlayFulBetApplication.getCurrentUser().getSession().setDaily_bonus(r.get(0).getDaily_bonus());
                                }
                            catch (Exception e) {
                                // A failure while copying fields is logged and the rest of
                                // onSuccess still runs.
                                LogBZ.printStackTrace(e);
                            }

                            if (onSyncListener != null) {
                                onSyncListener.onSyncCompleted();
                            }

                            // The lookup uses the currently registered screen; screens without the
                            // view skip the update.
                            PlayFulBetTextView userCoins = MasterActivity.getActivity().findViewById(R.id.actionBarUserCoins);

                            if (userCoins != null) {
                                updateCoinsText(userCoins, context);
                            }

                            // The found label is also kept in the textReload field.
                            textReload = MasterActivity.getActivity().findViewById(R.id.reload_text);

                            if (textReload != null) {

                                updateReloadText(textReload, context);
                            }

                            resetNextSync(context);
                        }

                        @Override
                        public void onError(PlayFullBetError pError) {
                            LogBZ.e(pError.getError());
                            // A server-reported error is only logged; the session keeps its old
                            // values.
                            resetNextSync(context);
                        }

                        @Override
                        public void onFailure(Exception ex) {
                            LogBZ.printStackTrace(ex);
                            resetNextSync(context);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    resetNextSync(context);
                }
            }

        }
    }

    public void updateCoinsText(PlayFulBetTextView userCoins, Activity activity) {
        try {
            // Produces the formatted points followed by the localized coins word; any exception,
            // such as a missing session, is logged and the label keeps its old text.
            userCoins.setText(String.format("%s %s", PlayFulBetApplication.formatPoints(PlayFulBetApplication.getCurrentUser().getSession().getPoints()), MasterActivity.getActivity().getString(R.string.coins)));
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

    }

    public void updateReloadText(final PlayFulBetTextView textReload, final Activity act) {

        if (MasterActivity.getActivity() != null) {
            // The coins of the same action bar: a screen being created is not yet the current one.
            PlayFulBetTextView userCoins = textReload.getRootView().findViewById(R.id.actionBarUserCoins);


            // With no reload time pending, the coins label is shown in place of the countdown.
            if (PlayFulBetApplication.getCurrentUser().getSession().getReload_at() == null) {

                // Sin recarga pendiente se muestran las monedas y se oculta el texto de recarga
                if (userCoins != null) {
                    userCoins.setVisibility(View.VISIBLE);
                }
                textReload.setVisibility(View.GONE);


            } else {
                if (userCoins != null) {
                    userCoins.setVisibility(View.GONE);
                }
                textReload.setVisibility(View.VISIBLE);

                // The parsed reload time plus 5 * 60 * 1000 = 300000 ms, so a reload time T counts
                // down to T + 300000.
                reloadhour = (DateHelper.formatDate(PlayFulBetApplication.getCurrentUser().getSession().getReload_at())) + (5 * 60 * 1000);
                textReload.setText(DateHelper.longtoString(DateHelper.calcdiff(reloadhour)));
                // One ticker per creada reset; later calls only change reloadhour and the text,
                // while the running ticker keeps writing to the label it was started with.
                if (!creada) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The ticker ends with the screen it counts down on.
                                while (!isInterrupted() && !act.isDestroyed()) {
                                    // Sleeps off the main thread, and the text is set through
                                    // runOnUiThread because views may only be touched on the UI
                                    // thread.
                                    Thread.sleep(1000);
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            textReload.setText(DateHelper.longtoString(DateHelper.calcdiff(reloadhour)));
                                        }
                                    });
                                }
                            } catch (InterruptedException ie) {
                            }
                        }
                    }.start();
                    // Set on the calling thread right after start, so a second call in the same
                    // pass does not start a second ticker.
                    creada = true;
                }
            }
        }
    }

    // Metodo encargado de resetear el proceso de sync
    private void resetNextSync(final MasterActivity context) {

        // Runs on every outcome, including errors, so listeners hear of completion either way.
        if (onSyncListener != null) {
            onSyncListener.onSyncCompleted();
        }

        // Cleared before scheduling so the timer's startSync call is not ignored.
        syncing = false;
        if (timer != null) {
            // A cancelled Timer can no longer schedule tasks, so the old one is dropped and a
            // fresh Timer is made below.
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (hasToSync) {
                    // Runs on the Timer's background thread, not the UI thread.
                    startSync(context);
                }
            }
        }, SYNC_WAIT_TIME);
    }

    // Metodo encargado de realizar el stopSync
    public void stopSync() {
        // Lets the next updateReloadText start a new ticker; a ticker already running is not
        // stopped here and ends only when its screen is destroyed.
        creada = false;
        syncing = false;
        // Also turns any already scheduled task into a no-op if cancelling races with it firing.
        hasToSync = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }


    }

    // Asignacion del listener del onSyncListener
    public void setOnSyncListener(OnSyncListener onSyncListener) {
        this.onSyncListener = onSyncListener;
    }

    // Interfaz para saber cuando ha terminado la sincronizacion
    public interface OnSyncListener {
        void onSyncCompleted();
    }

    /**
     * Lets a screen force the next updateReloadText to start a fresh ticker.
     */
    public void setCreada(Boolean creada) {
        this.creada = creada;
    }


}
