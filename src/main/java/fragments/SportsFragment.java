/*
 * Shows a paged list of one sport's events, which a spinner can narrow to a single competition.
 * Shortly after the view is built, a delayed call fetches the competitions. fillSpinner then fills
 * the spinner with a whole-sport entry followed by each competition. Each spinner selection
 * restarts at page 1 through loadContent for the whole sport, building dataSource, or
 * filtraCompeticion for one competition, building dataSourceFiltrado. Both paths share
 * currentPage, the moreScroll flag and one EventosAdapter, and after each page a scroll listener
 * asks for the next one. A failed request offers a retry dialog that repeats the same request.
 */
package fragments;

import adapters.EventosAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.koushikdutta.ion.Ion;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.Competicion;
import model.EventShort;
import model.PlayFullBetError;
import model.Sport;

import org.json.JSONException;

import utils.FontsHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class SportsFragment extends Fragment{

    /**
     * Read from the arguments in onCreateView; its id goes into every request and its name labels
     * the whole-sport spinner entry.
     */
    Sport sportSelected;
    ListView lista;
    Spinner spinner;
    HomeActivity hActivity;

    /**
     * Page number of whichever list is active; both branches share it, and a spinner selection
     * puts it back to 1.
     */
    int currentPage = 1;
    /**
     * Gate for the scroll listeners: set true 100 ms after a non-empty page and false as soon as a
     * next page is requested, so one scroll burst triggers one request.
     */
    boolean moreScroll = false;

    /**
     * Whole-sport events, appended page by page and emptied only when the whole-sport entry is
     * selected.
     */
    ArrayList<EventShort> dataSource = new ArrayList<>();
    /**
     * Events of the selected competition, appended page by page and emptied when a competition is
     * selected.
     */
    ArrayList<EventShort> dataSourceFiltrado = new ArrayList<>();
    /**
     * Spinner entries in spinner order, with the whole-sport entry at index 0.
     */
    ArrayList<Competicion> dataSourceCompeticiones = new ArrayList<>();

    /**
     * Runs the initial delayed load and the delayed moreScroll resets; a spinner selection drops
     * everything still pending.
     */
    Handler handler = new Handler();
    EventosAdapter eAdapter;

    /**
     * Flag URL per competition name; two competitions with the same name keep the URL of the later
     * one.
     */
    HashMap<String,String> imagesCompeticiones = new HashMap<>();

    /**
     * comp may be null, in which case the spinner opens on the whole-sport entry.
     */
    public static SportsFragment newInstance(Sport s, Competicion comp){
        SportsFragment fSports = new SportsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("sport",s);
        arguments.putSerializable("comp",comp);
        fSports.setArguments(arguments);
        return fSports;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a HomeActivity.
        hActivity = (HomeActivity)activity;
    }



    @Override
    public void onResume() {
        super.onResume();
        if(eAdapter != null){
            // Skipped until onViewCreated has made the adapter; a later resume refreshes the rows
            // already shown.
            eAdapter.expiryCache();
            eAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Competition to preselect, read from the arguments just before the competitions are
     * requested.
     */
    Competicion comp;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.sports_layout, null);
        hActivity = (HomeActivity)getActivity();
        // Needs the arguments that newInstance sets; without them getArguments() is null and this
        // line throws.
        sportSelected = (Sport) getArguments().get("sport");
        currentPage = 1;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lista = view.findViewById(R.id.listView);
        spinner = view.findViewById(R.id.picker);
        // Starts empty; rows appear only once a spinner selection loads a page.
        eAdapter = new EventosAdapter(new ArrayList<EventShort>(),getActivity(), EventosAdapter.tipoAdapter.tipoSports,sportSelected);
        lista.setAdapter(eAdapter);

                // Placeholder entry shown until fillSpinner replaces the spinner adapter.
                String[] cargandoCompeticion = {getString(R.string.cargandocompeticiones)};
                ArrayAdapter<String> spinnerArrayComp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cargandoCompeticion);
                spinner.setAdapter(spinnerArrayComp);

                // The list loads once the competitions have arrived: the spinner's first selection
                // is the whole sport, or the preselected competition that fillSpinner picks.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Read here so that fillSpinner, which runs after the competitions
                            // arrive, can see it.
                            comp = (Competicion) getArguments().get("comp");
                            loadCompeticiones();
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                },150);
    }

    /**
     * The retry dialog calls this method again, so a failure can be retried any number of times.
     */
    private void loadCompeticiones() throws JSONException {
        // No competition callback hides this dialog on success; that is left to the first event
        // page, which the spinner selection requests.
        hActivity.preparaDialog();
        WebService.getInstance().getCompeticiones(getActivity(), Integer.valueOf(sportSelected.getId()).toString(), new WebService.PlayFullBetCallBack<Competicion>() {
            @Override
            public void onSuccess(ArrayList<Competicion> competiciones) {
                fillSpinner(competiciones);
            }

            @Override
            public void onFailure(Exception e) {
                // If the fragment is detached, nothing is shown and no retry is offered.
                if(getActivity() != null)
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            loadCompeticiones();
                        } catch (JSONException e1) {
                            LogBZ.printStackTrace(e1);
                        }
                    }
                });

            }

            @Override
            public void onError(PlayFullBetError e) {
                // A refusal is shown as a failure, with its retry.
                if(getActivity() != null)
                hActivity.amagaDialog();
                onFailure(null);
            }

        });
    }

    /**
     * Rebuilds the spinner from the server list, and wires selection to the two loaders.
     */
    private void fillSpinner(ArrayList<Competicion> competiciones) {
        // One slot more than the server list, because index 0 is the whole-sport entry; index i +
        // 1 lines up with the same entry in dataSourceCompeticiones, which is emptied (a rebuilt
        // view fills it again) and filled in the same order.
        String[] names = new String[competiciones.size() + 1];
        names[0] = sportSelected.getName();
        dataSourceCompeticiones.clear();

        // First entry stands for the whole sport, without competition filter
        Competicion c = new Competicion();
        // -99 marks the whole-sport entry; onItemSelected tests for it to choose between
        // loadContent and filtraCompeticion.
        c.setId(-99);
        c.setName(sportSelected.getName());
        dataSourceCompeticiones.add(c);

        for (int i = 0; i < competiciones.size(); i++) {
            names[i + 1] = competiciones.get(i).getName();
            // Keyed by name because the spinner rows look flags up by the name they display.
            imagesCompeticiones.put(competiciones.get(i).getName(),competiciones.get(i).getFlag_url());
            dataSourceCompeticiones.add(competiciones.get(i));
        }

        // The names array only sets the row count; the rows take their text from
        // dataSourceCompeticiones by position.
        CompeticionAdapter spinnerArrayAdapter = new CompeticionAdapter(getActivity(),R.layout.competicion_selector_cell,names);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both branches start again from page 1, emptying the list they build up. Paging
                // waits for the new list, so the old list's scroll listener loads no more pages.
                moreScroll = false;
                // Drops any pending moreScroll = true from the previous list, which could
                // otherwise restart its paging.
                handler.removeCallbacksAndMessages(null);
                // For example, position 0 has id -99 and loads the whole sport, while position 2
                // filters by the second server competition.
                if(dataSourceCompeticiones.get(position).getId() != -99)
                {
                    currentPage = 1;
                    try {
                        dataSourceFiltrado.clear();
                        filtraCompeticion(dataSourceCompeticiones.get(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    currentPage = 1;
                    // Emptied here so that page 1 is not appended after the previous whole-sport
                    // pages.
                    SportsFragment.this.dataSource.clear();
                    try {
                        loadContent(currentPage, dataSourceCompeticiones.get(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A preselected competition is picked in the spinner, which filters by it.
        if (comp != null)
            for (int i = 0; i < dataSourceCompeticiones.size(); i++)
                if (dataSourceCompeticiones.get(i).getId().equals(comp.getId()))
                    spinner.setSelection(i, false);
    }

    /**
     * currentPage must already hold the page wanted: 1 after a selection, or the number raised by
     * the scroll listener.
     */
    private void filtraCompeticion(final Competicion c) throws JSONException {

        LogBZ.d("FILTRANDO POR " + c.getName());

        WebService.getInstance().getEventsSportsCompetition(getActivity(), Integer.valueOf(sportSelected.getId()).toString(), Integer.valueOf(currentPage).toString(), c.getId().toString(), new WebService.PlayFullBetCallBack<EventShort>() {
            @Override
            public void onSuccess(ArrayList<EventShort> events) {
                // The adapter first receives an empty list and then the accumulated list with this
                // page appended.
                eAdapter.setEventos(new ArrayList<EventShort>());
                dataSourceFiltrado.addAll(events);
                eAdapter.setEventos(dataSourceFiltrado);
                eAdapter.notifyDataSetChanged();

                // Keeps the row that triggered paging in view; the value starts at 0 and only the
                // scroll listener below changes it.
                lista.setSelection(currentItemFiltrado);

                if(getActivity() != null)
                hActivity.amagaDialog();

                // An empty page leaves moreScroll false, so paging of this competition stops until
                // the spinner selection changes.
                if (events.size() > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreScroll = true;
                        }
                    }, 100);
                }

                // Replaces any earlier listener, so only the list loaded last pages further.
                lista.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // For example, with 10 rows, last visible row 9 and moreScroll true, page
                        // 2 is requested; a list of 3 rows or fewer never pages.
                        if (lista.getLastVisiblePosition() == eAdapter.getCount() - 1 && moreScroll && totalItemCount>3) {
                            moreScroll = false;
                            currentPage++;

                            try {
                                // Saved so that, once the next page arrives, setSelection returns
                                // to this row.
                                currentItemFiltrado = lista.getLastVisiblePosition();
                                filtraCompeticion(c);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                if(getActivity() != null)
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Retries the same page, since currentPage is not changed on failure.
                            filtraCompeticion(c);
                        } catch (JSONException e) {
                            LogBZ.printStackTrace(e);
                        }
                    }
                });
            }

            @Override
            public void onError(PlayFullBetError e) {
                if(getActivity() != null)
                hActivity.amagaDialog();
                onFailure(null);
            }
        });
    }

    /**
     * comp does not go into the request; it is only handed on to setAdapter, which passes it back
     * here for the next page.
     */
    private void loadContent(int page, final Competicion comp) throws JSONException {
        WebService.getInstance().getEventsSports(getActivity(), Integer.valueOf(sportSelected.getId()).toString(), Integer.toString(page), new WebService.PlayFullBetCallBack<EventShort>() {
            @Override
            public void onSuccess(ArrayList<EventShort> events) {
                if(getActivity() != null)
                hActivity.amagaDialog();
                // Appends this page to dataSource and reinstalls the scroll listener.
                setAdapter(events,comp);
                // As with filtering, an empty page ends whole-sport paging.
                if (events.size() > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moreScroll = true;
                        }
                    }, 100);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(getActivity() != null)
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // page is the number that failed, so the retry repeats that page.
                            loadContent(page,comp);
                        } catch (JSONException e1) {
                            LogBZ.printStackTrace(e1);
                        }
                    }
                });
            }

            @Override
            public void onError(PlayFullBetError e) {
                if(getActivity() != null)
                hActivity.amagaDialog();
                onFailure(null);
            }
        });
    }


    private void setAdapter(ArrayList<EventShort> dataSourceFromServer, final Competicion competicion) {
        // Appends rather than replaces; the spinner's whole-sport branch clears the list before
        // page 1.
        dataSource.addAll(dataSourceFromServer);
        eAdapter.setEventos(dataSource);
        eAdapter.notifyDataSetChanged();

        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the same trigger as the filtered list: the last row is visible, moreScroll
                // is set and there are more than 3 rows.
                if (lista.getLastVisiblePosition() == eAdapter.getCount() - 1 && moreScroll && totalItemCount>3) {
                    moreScroll = false;
                    currentPage++;

                    try {
                        loadContent(currentPage,competicion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Returns null instead of throwing when the host is not a HomeActivity.
     */
    private HomeActivity getHomeActivity(){
        if (getActivity() instanceof HomeActivity) {
            return (HomeActivity) getActivity();
        }
        return null;
    }

    /**
     * Row index to restore after a filtered page loads; only the filtered scroll listener writes
     * it.
     */
    int currentItemFiltrado= 0;
    /**
     * Draws each spinner entry with its name and flag; the whole-sport entry is set apart by bold
     * text, no icon and a background color.
     */
    public class CompeticionAdapter extends ArrayAdapter<String> {

        private CompeticionAdapter(Context context, int textViewResourceId,String[] objects)
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return getCustomView(pos, convertView, parent);
        }
        private View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater=MasterActivity.getActivity().getLayoutInflater();
            // A new row is inflated on every call, for both the closed spinner and its drop-down.
            View vi	= inflater.inflate(R.layout.competicion_selector_cell, parent, false);
            PlayFulBetTextView title	= vi.findViewById(R.id.txtTitle);
            title.setText(dataSourceCompeticiones.get(position).getName());
            ImageView icon			= vi.findViewById(R.id.imgIcon);

            // A flag is loaded only when a URL was recorded under this name; the whole-sport entry
            // has none unless a competition shares the sport's name.
            if(imagesCompeticiones.get(dataSourceCompeticiones.get(position).getName()) != null)
            Ion.with(getContext()).load(imagesCompeticiones.get(dataSourceCompeticiones.get(position).getName())).intoImageView(icon);

            // Matches the whole-sport entry at index 0, and also any competition whose name equals
            // the sport's name when case is ignored.
            if(dataSourceCompeticiones.get(position).getName().equalsIgnoreCase(sportSelected.getName())) {
                title.setTypeface(FontsHelper.getInstance().getBold());
                icon.setVisibility(View.GONE);
                vi.setBackgroundColor(getContext().getResources().getColor(R.color.wrapper_color));
            }
            return vi;

        }
    }
}
