/*
 * Shows the search results for one query in a single list, switching between event results and
 * user results through two tab buttons. newInstance stores the query and any events found,
 * onAttach keeps the HomeActivity, and onViewCreated wires the views and opens the events tab
 * through configuraSelector. configuraSelector reuses a list that is already held or asks
 * WebService for one through buscarEventos or buscarUsers. Their callbacks merge each page into
 * the events or users field, rebuild the adapter, update the count and restore the scroll
 * position. lastTipe records the active tab; it gates both tab switching and the scroll listener,
 * which pages users by pageusuarios and moreScrollusuarios.
 */
package fragments;

import adapters.EventosAdapter;
import adapters.FriendsAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvedex.GalveDex;
import com.jalvafen.mob.DetalleEventoActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;
import com.jalvafen.mob.UserRenderer;

import java.util.ArrayList;

import model.EventShort;
import model.PlayFullBetError;
import model.User;

import utils.FontsHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetTextView;

public class BusquedaFragment extends Fragment {

    /**
     * These are the values configuraSelector compares case-insensitively, and the value stored in
     * lastTipe once a tab is set up.
     */
    public static final String TYPE_EVENTS = "events";
    public static final String TYPE_USERS = "users";

    /**
     * Stays null until the first users reply arrives; null is what makes configuraSelector fetch
     * instead of reusing a list.
     */
    private ArrayList<User> users;
    private ArrayList<EventShort> events;

    PlayFulBetTextView searchCount;
    ListView searchList;
    PlayFulBetButton usuarios;
    PlayFulBetButton eventos;

    FriendsAdapter usuariosAdapter;
    EventosAdapter eventosAdapter;
    Boolean moreScroll = false;
    /**
     * moreScrollusuarios is armed only 100 ms after a non-empty users page arrives, and onScroll
     * clears it before each request, so one arming allows one page request.
     */
    boolean moreScrollEventos;
    boolean moreScrollusuarios;

    String lastTipe = "";
    /**
     * Both page counters start at 1 and are sent with each request; pageusuarios grows only in
     * onScroll, so a retry resends the same page.
     */
    int pageusuarios = 1;
    int pageeventos = 1;
    /**
     * Holds the last visible row at the moment a page is requested. Each reply installs a new
     * adapter, and setSelection on this value brings the list back: with rows 0 to 19 and row 19
     * visible, page 2 arrives and the list reopens at row 19.
     */
    int currentusuarios = 0;
    int currenteventos = 0;
    private String searchString;
    /**
     * Set by casting in onAttach, so attaching this fragment to an activity that is not a
     * HomeActivity throws ClassCastException.
     */
    HomeActivity hActivity;


    /**
     * The list and query are kept only in fields, not in the arguments bundle. events may be null.
     * The events tab, selected when the view is created, then loads them from the server.
     */
    public static BusquedaFragment newInstance(String searchString, ArrayList<EventShort> events){
        BusquedaFragment fragment = new BusquedaFragment();
        fragment.events  = events;
        fragment.searchString = searchString;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onViewCreated; its cache is expired and the rows are
        // redrawn each time the fragment resumes, for example after DetalleEventoActivity closes.
        if (eventosAdapter !=null){
            eventosAdapter.expiryCache();
            eventosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Activity a){
        super.onAttach(a);
        hActivity = (HomeActivity)a;
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflated with no parent, and the framework adds the returned view to the container
        // itself.
        return this.getActivity().getLayoutInflater().inflate(R.layout.busqueda_layout, null);
    }

    @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PlayFulBetTextView pBuscar = view.findViewById(R.id.busquedaSearchText);
        // The header shows the hint followed by the query in quotes, for example the hint text
        // then "futbol" in quotes.
        pBuscar.setText(String.format("%s \"%s\"", getString(R.string.hintbusqueda),searchString));
        searchCount = view.findViewById(R.id.busquedaResultCount);
        searchList =view.findViewById(R.id.busquedaList);
        eventosAdapter = new EventosAdapter(events, this.getActivity(), EventosAdapter.tipoAdapter.tipoEventos,null);
        searchList.setAdapter(eventosAdapter);
        // The posted task sets moreScroll on the main thread 200 ms after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moreScroll = true;
            }
        },200);
        usuarios = view.findViewById(R.id.usuarios);
        eventos = view.findViewById(R.id.eventos);
        eventos.setTypeface(FontsHelper.getInstance().getBold());
        eventos.setSelected(true);
        if (events!=null){
            // The count reads as a number plus a label, for example 12 and the events label; with
            // no events it shows 0.
            searchCount.setText(String.format("%d %s", events.size(),getString(R.string.busquedaResultadosEncontradoseventos)));
        }else{
            searchCount.setText(String.format("%d %s", 0,getString(R.string.busquedaResultadosEncontradoseventos)));
        }
        // Both tab listeners swap the selected state and the bold or medium typeface before
        // calling configuraSelector, which ignores a tap on the tab that is already active.
        view.findViewById(R.id.usuarios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.eventos).setSelected(false);
                view.findViewById(R.id.usuarios).setSelected(true);
                usuarios.setTypeface(FontsHelper.getInstance().getBold());
                eventos.setTypeface(FontsHelper.getInstance().getMedium());
                configuraSelector(TYPE_USERS);
            }
        });
        view.findViewById(R.id.eventos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.eventos).setSelected(true);
                view.findViewById(R.id.usuarios).setSelected(false);
                usuarios.setTypeface(FontsHelper.getInstance().getMedium());
                eventos.setTypeface(FontsHelper.getInstance().getBold());
                configuraSelector(TYPE_EVENTS);
            }
        });

        searchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (usuariosAdapter!=null && lastTipe.equalsIgnoreCase(TYPE_USERS)){
                    // A new users page is requested only on the users tab, when the last visible
                    // row is the adapter's last row, more than 3 rows are loaded, and the users
                    // page flag is armed. Only the users list pages on scroll. The events page
                    // counter is not advanced here.
                    if (searchList.getLastVisiblePosition() == usuariosAdapter.getCount() - 1 && (moreScrollusuarios && totalItemCount > 3)) {
                        moreScrollusuarios = false;
                        pageusuarios++;
                        currentusuarios = searchList.getLastVisiblePosition();
                        buscarUsers();
                    }
                }
            }
        });
        // lastTipe is still empty here, so this call passes the events check and either shows the
        // passed events or starts buscarEventos.
        configuraSelector(TYPE_EVENTS);
    }

    private void configuraSelector(String tipo){
        // lastTipe starts empty, so the call from onViewCreated sets up the events tab. Tapping the
        // tab that is already active does nothing.
        if (tipo.equalsIgnoreCase(TYPE_EVENTS) && !lastTipe.equalsIgnoreCase(tipo)){
            // Events passed to newInstance or fetched earlier are shown at once with a new
            // adapter; otherwise the count shows 0 until buscarEventos replies.
            if (events !=null){
                searchCount.setText(String.format("%d %s",events.size(),getString(R.string.busquedaResultadosEncontradoseventos)));
                eventosAdapter = new EventosAdapter(events, this.getActivity(), EventosAdapter.tipoAdapter.tipoEventos,null);
                searchList.setAdapter(eventosAdapter);
                eventosAdapter.notifyDataSetChanged();
            }else{
                searchCount.setText(String.format("%d %s",0,getString(R.string.busquedaResultadosEncontradoseventos)));

                hActivity.preparaDialog();
                buscarEventos();
            }
            // The list is shared by both tabs, so each tab installs its own click listener that
            // reads positions from its own field.
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The event id is sent as a string under EVENT_ID, and the activity, not the
                    // fragment, starts the detail screen and receives its result.
                    getActivity().startActivityForResult(new Intent(getActivity(), DetalleEventoActivity.class).putExtra("EVENT_ID", String.valueOf(events.get(position).getId())), DetalleEventoActivity.REQUEST_DETALLE_EVENTO);
                }
            });
            lastTipe = tipo;
        }
        if (tipo.equalsIgnoreCase(TYPE_USERS) && !lastTipe.equalsIgnoreCase(tipo)){
            // Users fetched on an earlier visit are kept when the tab changes, so coming back
            // shows them again without a request.
            if(users !=null){
                searchCount.setText(String.format("%d %s",users.size(),getString(R.string.busquedaResultadosEncontradosusers)));
                usuariosAdapter = new FriendsAdapter(users);
                searchList.setAdapter(usuariosAdapter);
            }else{
                searchCount.setText(String.format("%d %s",0,getString(R.string.busquedaResultadosEncontradosusers)));
                hActivity.preparaDialog();
                buscarUsers();
            }
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicking a user row needs the activity to be a MasterActivity to build the
                    // UserRenderer.
                    new UserRenderer((MasterActivity) getActivity(),String.valueOf(users.get(position).getId())).render();
                }
            });
            lastTipe = tipo;
        }
    }

    /**
     * Shared by both fetch callbacks to delay re-arming the paging flags.
     */
    Handler handler = new Handler();
    private void buscarUsers() {
        // Sends the query with the current users page; preparaDialog is called before each call,
        // and each reply path calls amagaDialog first.
        WebService.getInstance().buscarusuarios(getActivity(), searchString, pageusuarios, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                hActivity.amagaDialog();
                // The reply may arrive after the fragment has left its activity, and getString
                // needs it attached.
                if (getActivity() == null) return;
                if(result.size()> 0){
                    // A non-empty list gets the new page appended; otherwise the page becomes the
                    // list. For example, 20 users plus a page of 20 gives 40, and the count reads
                    // 40.
                    if (users!=null && users.size() > 0) {
                        users.addAll(result);
                    } else {
                        users  = result;
                    }
                    usuariosAdapter = new FriendsAdapter(users);
                    searchList.setAdapter(usuariosAdapter);
                    searchCount.setText(String.format("%d %s",users.size(),getString(R.string.busquedaResultadosEncontradosusers)));
                    // Paging stays disarmed for 100 ms after the new rows are set.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreScrollusuarios = true;
                        }
                    },100);
                }else{
                    // An empty page keeps the rows already loaded, and moreScrollusuarios stays
                    // false as onScroll left it, so scrolling asks for no further pages.
                    if (users!=null && users.size() > 0) {
                        usuariosAdapter = new FriendsAdapter(users);
                        searchList.setAdapter(usuariosAdapter);
                    }else{
                        moreScrollusuarios = false;
                        usuariosAdapter =  new FriendsAdapter(new ArrayList<User>());
                        searchList.setAdapter(usuariosAdapter);
                    }
                }
                searchList.setSelection(currentusuarios);
            }

            @Override
            public void onError(PlayFullBetError error) {
                // Server errors take the same path as connection failures, so both offer a retry.
                onFailure(null);
            }

            @Override
            public void onFailure(Exception error) {
                hActivity.amagaDialog();
                if (getActivity() == null) return;
                // With no users yet, the list must not keep the events rows under the users tab.
                if (users == null) {
                    usuariosAdapter = new FriendsAdapter(new ArrayList<User>());
                    searchList.setAdapter(usuariosAdapter);
                }
                // Retry asks for the same page again, and its rows re-arm the paging.
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hActivity.preparaDialog();
                        buscarUsers();
                    }
                });
            }
        });
    }

    private void buscarEventos() {
        // Merges the reply into events the same way buscarUsers merges users, and sets
        // moreScrollEventos instead of moreScrollusuarios.
        WebService.getInstance().buscareventos(getActivity(), searchString,pageeventos, new WebService.PlayFullBetCallBack<EventShort>() {
            @Override
            public void onSuccess(ArrayList<EventShort> result) {
                hActivity.amagaDialog();
                // Like the users reply, this reply can arrive after the fragment has left its
                // activity.
                if (getActivity() == null) return;
                if(result.size()> 0){
                    if (events!=null  && events.size() > 0) {
                        events.addAll(result);
                    } else {
                        events = result;
                    }
                    eventosAdapter = new EventosAdapter(events, getActivity(), EventosAdapter.tipoAdapter.tipoEventos,null);
                    searchList.setAdapter(eventosAdapter);
                    eventosAdapter.notifyDataSetChanged();
                    searchCount.setText(String.format("%d %s",events.size(),getString(R.string.busquedaResultadosEncontradoseventos)));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreScrollEventos = true;
                        }
                    },100);
                }else{
                    if (events!=null && events.size() > 0) {
                        eventosAdapter = new EventosAdapter(events, getActivity(), EventosAdapter.tipoAdapter.tipoEventos,null);
                        searchList.setAdapter(eventosAdapter);
                    }else{
                        eventosAdapter =  new EventosAdapter(new ArrayList<EventShort>(), getActivity(), EventosAdapter.tipoAdapter.tipoEventos,null);
                        eventosAdapter.notifyDataSetChanged();
                        searchList.setAdapter(eventosAdapter);
                        moreScrollEventos = false;
                    }
                }
                searchList.setSelection(currenteventos);
            }

            @Override
            public void onError(PlayFullBetError error) {
                hActivity.amagaDialog();
                // On error or failure the list shows an empty events adapter while the events
                // field keeps its value; if it is still null, the next switch back to the events
                // tab fetches again.
                eventosAdapter =  new EventosAdapter(new ArrayList<EventShort>(), getActivity(), EventosAdapter.tipoAdapter.tipoEventos,null);
                eventosAdapter.notifyDataSetChanged();
                searchList.setAdapter(eventosAdapter);
                moreScrollEventos = false;
            }

            @Override
            public void onFailure(Exception error) {
                hActivity.amagaDialog();
                eventosAdapter =  new EventosAdapter(new ArrayList<EventShort>(), getActivity(), EventosAdapter.tipoAdapter.tipoEventos,null);
                eventosAdapter.notifyDataSetChanged();
                searchList.setAdapter(eventosAdapter);
                moreScrollEventos = false;
            }
        });
    }

    /**
     * Returns null when the fragment is detached or the activity is not a HomeActivity, so callers
     * get no ClassCastException.
     */
    private HomeActivity getHomeActivity(){
        Activity activity = getActivity();

        if (activity != null && activity instanceof HomeActivity){
            return (HomeActivity)getActivity();
        }else{
            return null;
        }
    }
}
