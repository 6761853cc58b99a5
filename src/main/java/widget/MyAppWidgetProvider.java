/*
 * Home-screen widget showing the logged-in user's level, rating, coins and pending and live bet
 * counts. onUpdate walks the widget ids. For a logged-out user it pushes a retry view at once. For
 * a logged-in user it wires the refresh and profile taps and starts an async fetch, whose callback
 * fills and pushes the views through configAll. onReceive turns broadcasts carrying widget ids
 * back into onUpdate, which is how the refresh taps take effect.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import application.PlayFulBetApplication;

import com.jalvafen.mob.MainActivity;
import com.jalvafen.mob.R;

import model.Level;
import model.LevelFactory;
import model.Widget;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import webservices.WebService;

public class MyAppWidgetProvider extends AppWidgetProvider {

    /**
     * These fields are shared between onUpdate and the network callback. Each onUpdate overwrites
     * them, so a late callback uses whatever the most recent call left.
     */
    RemoteViews views;
    AppWidgetManager appWidgetManager;
    Context context;
    int appWidgetId;
    int[] appWidgetIds;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        final int N = appWidgetIds.length;
        this.appWidgetIds = appWidgetIds;

        for (int i = 0; i < N; i++) {
            appWidgetId = appWidgetIds[i];

            // This branch pushes nothing itself, so the widget changes only when the widget
            // response arrives. A failed or unsuccessful response leaves it as it was.
            if(PlayFulBetApplication.getCurrentUser().isUserLogued()) {
                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.putExtra("goPerfil", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        intentMain, 0);

                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);

                Intent intentUpdate = new Intent(context, MyAppWidgetProvider.class);
                // Carries the full id array so onReceive can rebuild the update for every widget.
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
                // with this array.
                intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, 0, intentUpdate,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.refresh_button, pendingUpdate);
                views.setOnClickPendingIntent(R.id.fullInfo, pendingIntent);

                // Called once per id, so each id fires a separate request, and every callback
                // pushes to all ids.
                getInfoWidget();
            }else {
                // Create a new view for my widget and
                // attach a listener to the button
                views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
                // The logged-out layout hides fullInfo and makes text_unlogued a retry trigger.
                // Tapping it re-runs onUpdate, which takes the logged-in branch once a user has
                // logged in.
                views.setViewVisibility(R.id.fullInfo, View.GONE);
                Intent intent = new Intent(context, MyAppWidgetProvider.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.text_unlogued, pendingIntent);
                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }

        }
    }

    /**
     * Does not call super. Only intents carrying a non-empty EXTRA_APPWIDGET_IDS array reach
     * onUpdate, and all others are dropped here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        }
    }

    private void configAll(Widget widget) {
        views.setTextViewText(R.id.level, String.format(context.getString(R.string.widget_level), widget.getLevel()));
        // Keeps the part before the first dot and subtracts one, so "12.7" gives "12" and then 11.
        // That part must parse as an integer, or parseInt throws.
        String separators[] = widget.getRating().split("\\.");
        String ratingNew = separators[0];
        int rating_int = Integer.parseInt(ratingNew) - 1;
        ratingNew = String.valueOf(rating_int);

        views.setTextViewText(R.id.rating, ratingNew);
        views.setTextViewText(R.id.coins, String.format("%s %s", widget.getPoints(), context.getString(R.string.coins)));
        views.setTextViewText(R.id.pendings, String.format(context.getString(R.string.bets_pending_in_live), widget.getPending_events(), widget.getLive_events()));

        LevelFactory levelFactory = new LevelFactory();
        Level level = levelFactory.createLevel(widget.getLevel());
        views.setImageViewResource(R.id.donut, level.getdonut());

        // Push the filled views to the widgets
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private void getInfoWidget() {
        WebService.getInstance().getWidgetNew(new Callback<Widget>() {
            @Override
            public void onResponse(Call<Widget> call, Response<Widget> response) {
                if (response.isSuccessful()) {
                    // configAll runs after onUpdate has returned and relies on the fields that
                    // onUpdate set.
                    configAll(response.body());

                }
            }

            // Failures are ignored, so the widget keeps its previous content.
            @Override
            public void onFailure(Call<Widget> call, Throwable t) {

            }
        });
    }
}
