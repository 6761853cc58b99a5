package com.jalvafen.mob;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvedex.LogBZ;

import java.util.ArrayList;
import java.util.Arrays;

import fragments.ActivityFragment;
import fragments.BusquedaFragment;
import fragments.CouponsFragment;
import fragments.EventosFragment;
import fragments.FriendsFragment;
import fragments.PorrasFragment;
import fragments.ProfileFragment;
import fragments.QuinielasFragment;
import fragments.SportsFragment;

import model.Competicion;
import model.EventShort;
import model.PlayFullBetError;
import model.Sport;

import org.json.JSONException;

import push.MyFirebaseMessagingService;

import utils.MasterActivitySecondLevel;

import webservices.WebService;

/**
 * Main screen after sign-in. It shows one section at a time in content_frame, chosen from the
 * drawer list, the search item, the fragments, a notification or the widget.
 */
public class HomeActivity extends MasterActivitySecondLevel {

    /**
     * Sections for selectItem. 9, 10 and 11 are the profile, activity and friends tabs that the
     * fragments select; a sport is SPORTS plus its index in the sports list.
     */
    public static final int EVENTOS = 0;
    public static final int PORRAS = 1;
    public static final int QUINIELAS = 2;
    public static final int COUPONS = 3;
    public static final int REWARDS = 4;
    public static final int PERFIL = 9;
    public static final int ACTIVIDAD = 10;
    public static final int AMIGOS = 11;
    public static final int SPORTS = 12;

    /**
     * The section of each fixed drawer entry, in the order of the home_sections array. The sports
     * follow them.
     */
    private static final int[] SECTIONS = {EVENTOS, PORRAS, QUINIELAS, COUPONS, PERFIL, ACTIVIDAD, AMIGOS, REWARDS};

    private static final int REQUEST_DETALLE = 2222;
    private static final int GO_PERFIL_RESULT = 3333;
    private static final int GO_INVITE_RESULT = 5555;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ArrayAdapter<String> drawerAdapter;
    private ActionBarDrawerToggle drawerToggle;
    private ArrayList<Sport> sports = new ArrayList<>();

    /**
     * The last of the profile, activity and friends tabs, set by those fragments.
     */
    private int currentTab;

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent by EditProfileActivity once the sign-in screen is on its way.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        drawerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.home_sections))));
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < SECTIONS.length) {
                    selectItem(SECTIONS[position]);
                } else {
                    selectItem(SPORTS + position - SECTIONS.length);
                }
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.home_drawer_open, R.string.home_drawer_close);
        drawerToggle.getDrawerArrowDrawable().setColor(Color.WHITE);
        drawerLayout.addDrawerListener(drawerToggle);

        configuraActionBar();
        loadSports();

        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("broadcast_logout"));
        SyncController.getInstance().startSync(this);

        // A notification or the widget may choose the first section; otherwise it is the events.
        if (!showFromIntent(getIntent())) {
            selectItem(EVENTOS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showFromIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * Public because CouponsFragment refreshes the coins with it. The drawer button takes the
     * place of the back arrow, and the profile image opens the profile instead of closing this
     * screen.
     */
    @Override
    public void configuraActionBar() {
        super.configuraActionBar();
        drawerToggle.syncState();
        findViewById(R.id.toperfil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(PERFIL);
            }
        });
    }

    /**
     * Shows a section in content_frame; REWARDS opens the daily rewards screen on top.
     */
    public void selectItem(int item) {
        switch (item) {
            case EVENTOS:
                showFragment(EventosFragment.newInstance());
                break;
            case PORRAS:
                showFragment(PorrasFragment.newInstance());
                break;
            case QUINIELAS:
                showFragment(QuinielasFragment.newInstance());
                break;
            case COUPONS:
                showFragment(CouponsFragment.newInstance());
                break;
            case REWARDS:
                startActivity(new Intent(this, RewardsDailyBonusActivity.class));
                break;
            case PERFIL:
                showFragment(ProfileFragment.newInstance());
                break;
            case ACTIVIDAD:
                showFragment(ActivityFragment.newInstance());
                break;
            case AMIGOS:
                showFragment(FriendsFragment.newInstance());
                break;
            default:
                showFragment(SportsFragment.newInstance(sports.get(item - SPORTS), null));
                break;
        }
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Called by the competition tag of an event card.
     */
    public void selectSportsFilter(Sport sport, Competicion competicion) {
        showFragment(SportsFragment.newInstance(sport, competicion));
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    private void showFragment(Fragment fragment) {
        // The shown section goes first: its onDestroy shows the action bar views the next one hides.
        Fragment shown = getFragmentManager().findFragmentById(R.id.content_frame);
        if (shown != null) {
            getFragmentManager().beginTransaction().remove(shown).commit();
            getFragmentManager().executePendingTransactions();
        }
        getFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
    }

    /**
     * Builds the section again. The events list is a new one, so an event opened from a
     * notification does not open again.
     */
    private void reloadSection() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof EventosFragment) {
            showFragment(EventosFragment.newInstance());
        } else if (fragment != null) {
            getFragmentManager().beginTransaction().detach(fragment).commit();
            getFragmentManager().executePendingTransactions();
            getFragmentManager().beginTransaction().attach(fragment).commit();
        }
    }

    /**
     * Adds one drawer entry per sport, after the fixed sections.
     */
    private void loadSports() {
        try {
            WebService.getInstance().getSports(this, new WebService.PlayFullBetCallBack<Sport>() {
                @Override
                public void onSuccess(ArrayList<Sport> result) {
                    sports = result;
                    for (Sport sport : result) {
                        drawerAdapter.add(sport.getName());
                    }
                }

                @Override
                public void onError(PlayFullBetError error) {
                    LogBZ.e(error.getError());
                }

                @Override
                public void onFailure(Exception e) {
                    LogBZ.printStackTrace(e);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the widget's goPerfil (handed on by MainActivity) and a notification's fromPush and
     * batchPushPayload (icon, action, id). Returns true when it showed a section.
     */
    private boolean showFromIntent(Intent intent) {
        if (intent.getBooleanExtra("goPerfil", false)) {
            selectItem(PERFIL);
            return true;
        }
        Bundle payload = intent.getBundleExtra("batchPushPayload");
        if (!intent.getBooleanExtra("fromPush", false) || payload == null) {
            return false;
        }
        String action = payload.getString(MyFirebaseMessagingService.ACTION);
        String id = payload.getString(MyFirebaseMessagingService.EVENT_ID);
        if (MyFirebaseMessagingService.SHOW_EVENT.equals(action)) {
            // The fragment opens the event itself.
            showFragment(EventosFragment.newInstance(id));
            return true;
        } else if (MyFirebaseMessagingService.SHOW_FRIENDS.equals(action)) {
            selectItem(AMIGOS);
            return true;
        } else if (MyFirebaseMessagingService.SHOW_ACTIVITY.equals(action) || MyFirebaseMessagingService.SHOW_SECTION.equals(action)) {
            selectItem(ACTIVIDAD);
            return true;
        } else if (MyFirebaseMessagingService.SHOW_DRAW.equals(action)) {
            startActivityForResult(new Intent(this, DetallePorraActivity.class).putExtra(DetallePorraActivity.EXTRA_PORRA, id), REQUEST_DETALLE);
        } else if (MyFirebaseMessagingService.SHOW_TOUR.equals(action)) {
            startActivityForResult(new Intent(this, DetalleQuinielaActivity.class).putExtra(DetalleQuinielaActivity.EXTRA_QUINIELA, id), REQUEST_DETALLE);
        } else if (MyFirebaseMessagingService.SHOW_USER.equals(action)) {
            new UserRenderer(this, id).render();
        }
        return false;
    }

    /**
     * Public because the fragments hand on the results 3333, 4444 and 5555 of their detail
     * screens under request 2222; those are handled here and never passed back to them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETALLE) {
            switch (resultCode) {
                case GO_PERFIL_RESULT:
                    selectItem(PERFIL);
                    break;
                case GO_INVITE_RESULT:
                    startActivityForResult(new Intent(this, FriendsInviteActivity.class), REQUEST_DETALLE);
                    break;
                default:
                    reloadSection();
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * Items not handled here return false, so they reach the fragments' own menus.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.search) {
            showSearchDialog();
            return true;
        }
        return false;
    }

    private void showSearchDialog() {
        final EditText query = new EditText(this);
        query.setId(R.id.search_query);
        query.setHint(R.string.home_search_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_search)
                .setView(query)
                .setPositiveButton(R.string.home_search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The results screen shows the first page of events it is given.
                        final String text = query.getText().toString();
                        preparaDialog();
                        WebService.getInstance().buscareventos(HomeActivity.this, text, 1, new WebService.PlayFullBetCallBack<EventShort>() {
                            @Override
                            public void onSuccess(ArrayList<EventShort> result) {
                                amagaDialog();
                                showFragment(BusquedaFragment.newInstance(text, result));
                            }

                            @Override
                            public void onError(PlayFullBetError error) {
                                amagaDialog();
                                showFragment(BusquedaFragment.newInstance(text, null));
                            }

                            @Override
                            public void onFailure(Exception e) {
                                amagaDialog();
                                showFragment(BusquedaFragment.newInstance(text, null));
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A detail screen may have changed the balance (a bet, a pool entry).
        SyncController.getInstance().updateCoinsText(findViewById(R.id.actionBarUserCoins), this);
    }

    /**
     * SyncController has new coins and reload time for the action bar.
     */
    @Override
    public void onSyncCompleted() {
        SyncController.getInstance().updateCoinsText(findViewById(R.id.actionBarUserCoins), this);
        SyncController.getInstance().updateReloadText(findViewById(R.id.reload_text), this);
    }
}
