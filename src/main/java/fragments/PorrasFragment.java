/*
 * Shows a paged list of Porra items under one of three header tabs, each tab backed by its own
 * WebService request. A header click or a return from the detail screen resets paging and empties
 * the adapter, then calls loadData, which picks the request from currentView. Each request shows
 * the host's dialog and hides it in every callback; on success configNoResults appends the page
 * and decides whether reaching the list's end fetches the next one. The click handlers, scroll
 * listener and callbacks share currentView, currentPage, moreScroll and the adapter's list.
 */
package fragments;

import adapters.PorrasAdapter;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvafen.mob.DetallePorraActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Porra;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class PorrasFragment extends Fragment {

    /**
     * Request code given to startActivityForResult when opening a detail screen, and matched in
     * onActivityResult.
     */
    public static final int REQUEST_PORRA = 1111;

    private enum ViewType {
        kDisponibles,
        kEmpezadas,
        kFinalizadas
    }

    /**
     * Chooses which of the three requests loadData makes; starts on kDisponibles to match the
     * header marked selected in onViewCreated.
     */
    private ViewType currentView = ViewType.kDisponibles;
    private PorrasAdapter porrasAdapter;

    private PlayFulBetTextView noResults;

    /**
     * Page number sent with each request, starting at 1; reset to 1 on every tab change or reload
     * and raised by one by the scroll listener.
     */
    private int currentPage = 1;
    /**
     * Allows the next page to load only after a page of 15 or more items arrived; cleared before
     * each request, so repeated onScroll calls at the bottom start just one request.
     */
    private boolean moreScroll = false;

    public static PorrasFragment newInstance() {
        return new PorrasFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null root, the layout's own root layout attributes are not applied against the
        // container.
        return inflater.inflate(R.layout.porras_layout, null);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        final PlayFulBetTextView disponiblesText = v.findViewById(R.id.disponiblesText);
        final PlayFulBetTextView empezadasText = v.findViewById(R.id.empezadasText);
        final PlayFulBetTextView finalizadasText = v.findViewById(R.id.finalizadasText);

        // Each header listener marks itself selected and white, greys the other two, switches
        // currentView and resets paging; the adapter is emptied first so the new tab's first page
        // is not appended to the old tab's rows.
        disponiblesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                disponiblesText.setSelected(true);
                empezadasText.setSelected(false);
                finalizadasText.setSelected(false);
                disponiblesText.setTextColor(getResources().getColor(R.color.white));
                empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                currentView = ViewType.kDisponibles;
                currentPage = 1;
                moreScroll = false;
                porrasAdapter.getPorras().clear();
                porrasAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        empezadasText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                disponiblesText.setSelected(false);
                empezadasText.setSelected(true);
                finalizadasText.setSelected(false);
                empezadasText.setTextColor(getResources().getColor(R.color.white));
                disponiblesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                currentView = ViewType.kEmpezadas;
                currentPage = 1;
                moreScroll = false;
                porrasAdapter.getPorras().clear();
                porrasAdapter.notifyDataSetChanged();
                loadData();
            }
        });
        finalizadasText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                disponiblesText.setSelected(false);
                empezadasText.setSelected(false);
                finalizadasText.setSelected(true);
                finalizadasText.setTextColor(getResources().getColor(R.color.white));
                empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                disponiblesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
                currentView = ViewType.kFinalizadas;
                currentPage = 1;
                moreScroll = false;
                porrasAdapter.getPorras().clear();
                porrasAdapter.notifyDataSetChanged();
                loadData();
            }
        });

        // Initial header look, matching the default kDisponibles view.
        disponiblesText.setSelected(true);
        empezadasText.setSelected(false);
        finalizadasText.setSelected(false);
        disponiblesText.setTextColor(getResources().getColor(R.color.white));
        empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
        finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));

        this.noResults = v.findViewById(R.id.norsults);

        final ListView listView = v.findViewById(R.id.listView);
        // Infinite scroll: onScroll fires often, so the moreScroll gate stops it from loading the
        // same page twice.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (moreScroll) {
                    // True when the last row is visible: e.g. first 10, visible 5, total 15 gives
                    // 10 + 5 == 15, so page 2 is requested.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        moreScroll = false;
                        currentPage++;
                        loadData();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // pos indexes the adapter, whose items are cast to Porra; only the id is passed,
                // under the key EXTRA_PORRA.
                Intent i_porra = new Intent(getActivity(), DetallePorraActivity.class);
                // PASSAMOS ID
                i_porra.putExtra("EXTRA_PORRA", ((Porra) porrasAdapter.getItem(pos)).getId());
                startActivityForResult(i_porra, REQUEST_PORRA);
            }
        });

        // Created before the first loadData because its callbacks and all listeners read the
        // porrasAdapter field.
        porrasAdapter = new PorrasAdapter(getActivity());
        listView.setAdapter(porrasAdapter);

        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the detail screen started in onItemClick are handled here.
        if (requestCode == REQUEST_PORRA) {
            switch (resultCode) {
                // These three result codes are passed on to the host's onActivityResult under
                // request code 2222, without reloading this list.
                case 4444:
                case 3333:
                case 5555:
                    ((HomeActivity) getActivity()).onActivityResult(2222, resultCode, data);
                    break;

                default:
                    // Any other result reloads the current tab from page 1; configNoResults(null)
                    // on the now empty adapter shows the no results text until the new page
                    // arrives.
                    porrasAdapter.getPorras().clear();
                    porrasAdapter.notifyDataSetChanged();
                    configNoResults(null);
                    currentPage = 1;
                    moreScroll = false;
                    loadData();
                    break;
            }
        }
    }

    /**
     * Dispatches on currentView to one of three loaders that differ only in the WebService method
     * called.
     */
    private void loadData() {
        switch (currentView) {
            case kDisponibles:
                loadDisponibles();
                break;
            case kEmpezadas:
                loadEmpezadas();
                break;
            case kFinalizadas:
                loadFinalizadas();
                break;
        }
    }

    /**
     * Shows the host dialog, then requests currentPage of the first tab. All three callbacks hide
     * the dialog, but only onSuccess changes the list; after an error or failure moreScroll stays
     * false, so scrolling does not retry until the list is reset.
     */
    private void loadDisponibles() {
        // The getActivity null checks skip the dialog when the fragment is not attached to an
        // activity.
        if (getActivity() != null) ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getPorrasDisponibles(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Porra>() {

            @Override
            public void onSuccess(ArrayList<Porra> porras) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
                configNoResults(porras);
            }

            @Override
            public void onError(PlayFullBetError errorMessage) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }

    /**
     * Same flow as loadDisponibles, using getPorrasEmpezadas for the second tab.
     */
    private void loadEmpezadas() {
        if (getActivity() != null) ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getPorrasEmpezadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Porra>() {

            @Override
            public void onSuccess(ArrayList<Porra> porras) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
                configNoResults(porras);
            }

            @Override
            public void onError(PlayFullBetError errorMessage) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }

    /**
     * Same flow as loadDisponibles, using getPorrasFinalizadas for the third tab.
     */
    private void loadFinalizadas() {
        if (getActivity() != null) ((MasterActivity) getActivity()).preparaDialog();
        WebService.getInstance().getPorrasFinalizadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Porra>() {

            @Override
            public void onSuccess(ArrayList<Porra> porras) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
                configNoResults(porras);
            }

            @Override
            public void onError(PlayFullBetError errorMessage) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) ((MasterActivity) getActivity()).amagaDialog();
            }
        });
    }

    /**
     * Handles a finished page, or null when a reload begins. An empty or null page ends paging and
     * shows the message only if no rows are loaded yet and the fragment is added, since getString
     * needs an attached activity. A non-empty page is appended and hides the message. Paging stays
     * on only for pages of 15 or more: 15 items enable page n+1, 9 items end the list.
     */
    private void configNoResults(ArrayList<Porra> porras) {
        if (porras == null || porras.isEmpty()) {
            if (porrasAdapter.getCount() == 0 && isAdded()) {
                this.noResults.setText(getString(R.string.noPorras));
                this.noResults.setVisibility(View.VISIBLE);
            }
            moreScroll = false;
        } else {
            this.porrasAdapter.getPorras().addAll(porras);
            this.porrasAdapter.notifyDataSetChanged();
            this.noResults.setVisibility(View.GONE);
            moreScroll = porras.size() >= 15;
        }
    }

    /**
     * Returns the host as HomeActivity, or null when the fragment is detached or hosted by another
     * activity.
     */
    private HomeActivity getHomeActivity() {
        if (getActivity() instanceof HomeActivity) {
            return (HomeActivity) getActivity();
        } else {
            return null;
        }
    }
}
