/*
 * Shows a list of events in one of four tabs, loading them page by page from
 * WebService.getEventsNew and handing them to an EventosAdapter. The tab in use (currentTipo) and
 * the page (currentPage) are shared by the tab listeners, the scroll listener, pull-to-refresh and
 * the detail result. Each of these either restarts at page 1 and replaces the rows, or raises the
 * page and appends. moreScroll gates paging so only one next-page request is sent until that
 * page's rows arrive. When created with an event id, the fragment opens the detail screen for that
 * event for a result, and most results reload the first page.
 */
package fragments;

import adapters.EventosAdapter;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.facebook.ads.AdView;
import com.jalvafen.mob.DetalleEventoActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import java.util.ArrayList;
import java.util.List;

import model.EventShort;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class EventosFragment extends Fragment{

    ListView lista;
    EventosAdapter eventosAdapter;
    /**
     * Starts false, so no paging happens before the first page arrives; setAdapter sets it true
     * only when a page brought rows, and the scroll listener clears it before asking for the next
     * page.
     */
    Boolean moreScroll=false;
    /**
     * Page sent to the server, starting at 1; reset to 1 on every refresh, tab change and reload
     * after the detail screen, and raised by one per scroll-triggered load.
     */
    int currentPage=1;
    ProgressBar pg;
    Handler handler=new Handler();
    PlayFulBetTextView noeventos;
    /**
     * Starts as populares, which is the tab highlighted in onViewCreated; loadContent reads it
     * both to build the request and to drop answers for a tab no longer shown.
     */
    TipoEventos currentTipo=TipoEventos.populares;
    /**
     * Set only by newInstance(String); when not null, onViewCreated opens the detail screen for
     * this id.
     */
    String pushEventId;
    SwipeRefreshLayout refreshLayout;
    private AdView adView;
    /**
     * The four tabs; configuraSelector maps each header text to one of these values, and the
     * server request receives the value unchanged.
     */
    public enum TipoEventos{
        proximos,populares,amigos,enjuego;
    }

    public EventosFragment(){};
    public static EventosFragment newInstance(){
        return new EventosFragment();
    };
    /**
     * Used when the screen is opened for a given event; the id is kept in a field, not in the
     * arguments bundle.
     */
    public static EventosFragment newInstance(String pushEventId){
        EventosFragment eventosFragment=new EventosFragment();
        eventosFragment.pushEventId=pushEventId;
        return eventosFragment;
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with no parent, so it is not attached here and the framework adds
        // the returned view to the container.
        return getActivity().getLayoutInflater().inflate(R.layout.eventos_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        lista = view.findViewById(R.id.listView);
        // Starts empty; rows come only from loadContent through setAdapter.
        eventosAdapter=new EventosAdapter(new ArrayList<EventShort>(), getActivity(), EventosAdapter.tipoAdapter.tipoEventos, null);
        pg=view.findViewById(R.id.progressBar);
        noeventos=view.findViewById(R.id.norsults);
        lista.setAdapter(eventosAdapter);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts at page 1 and replaces the rows; the true isRefreshing flag is
                // passed through to swapEvents.
                currentPage=1;
                try {
                    loadContent(true, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The pull spinner is hidden as soon as the request is sent, not when it answers;
                // the progress bar shown by loadContent covers the wait.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                            refreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        lista.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads the next page when the adapter's last row is on screen, paging is allowed
                // and there are more than three items. Example: with 20 rows, index 19 becoming
                // visible sends page 2, and moreScroll stays false until setAdapter has appended
                // that page.
                if ((lista.getLastVisiblePosition() == eventosAdapter.getCount() - 1) && moreScroll && totalItemCount>3) {
                    // load more list items:
                    moreScroll=false;
                    currentPage++;
                    try {
                        loadContent(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }


        });
        final PlayFulBetTextView proximosText=view.findViewById(R.id.proximosText);
        final PlayFulBetTextView popularesText=view.findViewById(R.id.popularesText);
        final PlayFulBetTextView enJuegoText=view.findViewById(R.id.enjuegoText);
        final PlayFulBetTextView amigosText=view.findViewById(R.id.amigosText);
        proximosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularesText.setSelected(false);
                enJuegoText.setSelected(false);
                proximosText.setSelected(true);
                amigosText.setSelected(false);
                amigosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                proximosText.setTextColor(getResources().getColor(R.color.white));
                popularesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                enJuegoText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                // The selected header is made unclickable so it can't be tapped again, and the
                // other three become clickable; configuraSelector also skips the reload when the
                // tab does not change.
                proximosText.setClickable(false);
                popularesText.setClickable(true);
                amigosText.setClickable(true);
                enJuegoText.setClickable(true);
                configuraSelector(TipoEventos.proximos);
            }
        });
        popularesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularesText.setSelected(true);
                enJuegoText.setSelected(false);
                proximosText.setSelected(false);
                amigosText.setSelected(false);
                amigosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                proximosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                popularesText.setTextColor(getResources().getColor(R.color.white));
                enJuegoText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                proximosText.setClickable(true);
                popularesText.setClickable(false);
                amigosText.setClickable(true);
                enJuegoText.setClickable(true);
                configuraSelector(TipoEventos.populares);
            }
        });
        amigosText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularesText.setSelected(false);
                enJuegoText.setSelected(false);
                proximosText.setSelected(false);
                amigosText.setSelected(true);
                amigosText.setTextColor(getResources().getColor(R.color.white));
                proximosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                popularesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                enJuegoText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                proximosText.setClickable(true);
                popularesText.setClickable(true);
                amigosText.setClickable(false);
                enJuegoText.setClickable(true);
                    configuraSelector(TipoEventos.amigos);
            }
        });
        enJuegoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularesText.setSelected(false);
                enJuegoText.setSelected(true);
                proximosText.setSelected(false);
                amigosText.setSelected(false);
                amigosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                proximosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                popularesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                enJuegoText.setTextColor(getResources().getColor(R.color.white));
                proximosText.setClickable(true);
                popularesText.setClickable(true);
                amigosText.setClickable(true);
                enJuegoText.setClickable(false);
                configuraSelector(TipoEventos.enjuego);
            }
        });


        // The starting look matches the starting currentTipo, populares.
        popularesText.setSelected(true);
        proximosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
        popularesText.setTextColor(getResources().getColor(R.color.white));
        enJuegoText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
        amigosText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
        // Since currentTipo already is populares, this delayed call only resets currentPage to 1
        // and sends no request; the first load is the one at the end of this method.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                configuraSelector(TipoEventos.populares);
            }
        },150);
        LinearLayout adNetwork=view.findViewById(R.id.publisherAdView);
        // The banner is placed in the publisherAdView layout; getHomeActivity gives null when the
        // activity is not a HomeActivity.
        PlayFulBetApplication.getInstance().showBannerFBAds(adNetwork, adView, getHomeActivity());
        if(pushEventId!=null){
            // The result comes back to onActivityResult under REQUEST_DETALLE_EVENTO.
            startActivityForResult(new Intent(getHomeActivity(), DetalleEventoActivity.class)
                    .putExtra("EVENT_ID", pushEventId), DetalleEventoActivity.REQUEST_DETALLE_EVENTO);
        }

        try {
            // First page of the starting tab, appended to the still empty adapter.
            loadContent(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is assigned only in onViewCreated; once set, the adapter's cache is expired
        // and the rows are redrawn on every return to the screen.
        if(eventosAdapter!=null){
            eventosAdapter.expiryCache();
            eventosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed only if one is held in adView.
        if(adView!=null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Short form used by tab changes, scrolling and reloads, with isRefreshing false.
     */
    private void loadContent(Boolean borra) throws JSONException {
        loadContent(borra,false);
    }
    /**
     * borra true replaces the list and false appends to it. isRefreshing is passed on to
     * swapEvents. The request uses currentTipo and currentPage as they are when the call is made;
     * its answer is dropped once another tab has been selected.
     */
    private void loadContent(final Boolean borra,final Boolean isRefreshing) throws JSONException {
        // The progress bar stays until an answer for the current tab arrives; answers for another
        // tab return early and leave it to that tab's own request.
        pg.setVisibility(View.VISIBLE);
        noeventos.setVisibility(View.GONE);
        // Captured so the callbacks can compare the tab at send time with the tab at answer time.
        final TipoEventos tipo=currentTipo;
        // The retry button of both failures repeats the same call with the same page and flags.
        final DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    loadContent(borra, isRefreshing);
                } catch (JSONException e) {
                    LogBZ.printStackTrace(e);
                }
            }
        };

        WebService.getInstance().getEventsNew(currentTipo, String.valueOf(currentPage), new Callback<List<EventShort>>() {
            @Override
            public void onResponse(Call<List<EventShort>> call, Response<List<EventShort>> response) {
                if (tipo!=currentTipo) return;
                if (response.isSuccessful()) {
                    pg.setVisibility(View.GONE);
                    lista.setVisibility(View.VISIBLE);
                    // The body is copied into a new list before it reaches the adapter, so later
                    // appends do not change the response's list.
                    setAdapter(new ArrayList<>(response.body()), borra, isRefreshing);
                } else {
                    pg.setVisibility(View.GONE);
                    // Until a retry succeeds the list is hidden and the no-events text is shown.
                    try {
                        GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), retry);
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }
                    noeventos.setVisibility(View.VISIBLE);
                    lista.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<EventShort>> call, Throwable t) {
                if (tipo!=currentTipo) return;
                // Unlike the error answer above, a failed call hides the no-events text; the retry
                // dialog is shown only while the fragment is attached to an activity.
                pg.setVisibility(View.GONE);
                noeventos.setVisibility(View.GONE);
                lista.setVisibility(View.VISIBLE);
                // As for an error answer, retry asks for the same page; the rows kept stay shown.
                if (getActivity() != null)
                    GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), retry);
            }
        });
    }


    /**
     * Called only with answers for the tab still shown. borra replaces the rows via swapEvents and
     * scrolls back to the top; otherwise the page is appended to the adapter's own list.
     */
    private void setAdapter(ArrayList<EventShort> lista, Boolean borra, Boolean isRefreshing){
        if(borra) {
            eventosAdapter.swapEvents(lista,isRefreshing);
            this.lista.setSelection(0);
        }
        else{
            eventosAdapter.getEventos().addAll(lista);
            eventosAdapter.notifyDataSetChanged();
        }
        // An empty page turns paging off and a non-empty one allows the next scroll trigger.
        // Example: page 3 returning no rows leaves the list as it was and stops further requests.
        moreScroll=!lista.isEmpty();
        // With no rows, only amigos and enjuego show the no-events text; populares and proximos
        // leave the views as loadContent set them, with the list visible.
        if(eventosAdapter.getCount()>0) {
            this.lista.setVisibility(View.VISIBLE);
            noeventos.setVisibility(View.GONE);
        }
        else {
            switch(currentTipo){
                case amigos:
                case enjuego:
                    LogBZ.d("No eventos visible");
                    this.lista.setVisibility(View.GONE);
                    noeventos.setVisibility(View.VISIBLE);
                    break;
                case populares:
                case proximos: {
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== DetalleEventoActivity.REQUEST_DETALLE_EVENTO){
            // 3333, 4444 and 5555 are handled by HomeActivity; any other result reloads the list
            switch (resultCode){
                case 4444:
                case 3333:
                case 5555:
                    ((HomeActivity)getActivity()).onActivityResult(2222, resultCode, data);
                    break;
                default:
                    // Any other result reloads page 1 of the current tab, replacing the rows;
                    // paging stays off until that page arrives.
                    moreScroll=false;
                    currentPage=1;
                    try {
                        loadContent(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    private void configuraSelector(TipoEventos selectedTab){
        // A reload is sent only when the chosen tab differs from currentTipo, while the page is
        // reset to 1 either way.
        Boolean refrescar=false;
        currentPage=1;
        switch (selectedTab){
            case amigos:
                if(currentTipo!=TipoEventos.amigos) refrescar=true;
                currentTipo=TipoEventos.amigos;
                break;
            case enjuego:
                if(currentTipo!=TipoEventos.enjuego) refrescar=true;
                currentTipo=TipoEventos.enjuego;
                break;
            case populares:
                if(currentTipo!=TipoEventos.populares) refrescar=true;
                currentTipo=TipoEventos.populares;
                break;
            case proximos:
                if(currentTipo!=TipoEventos.proximos) refrescar=true;
                currentTipo=TipoEventos.proximos;
                break;
        }
        // Replaces the rows with page 1 of the new tab; an answer still on its way for the old tab
        // is dropped by loadContent's check.
        if(refrescar) {
            try {
                loadContent(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the fragment is detached or its activity is not a HomeActivity.
     */
    private HomeActivity getHomeActivity(){
        Activity homeA=getActivity();
        if(homeA!=null && homeA instanceof HomeActivity) {
            return (HomeActivity)getActivity();
        }
        else return null;
    }


}
