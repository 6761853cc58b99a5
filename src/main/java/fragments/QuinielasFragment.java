/*
 * Shows quinielas in three tabs (available, started, finished) as a list that loads one page at a
 * time from WebService and appends each page to the adapter. Tapping a header tab resets
 * currentView, currentPage and moreScroll, empties the adapter and calls loadData, which picks the
 * loader for the current tab. Each loader shows the host's dialog, requests currentPage and passes
 * a successful result to configNoResults, which appends rows and decides whether scrolling to the
 * bottom may fetch the next page. Tapping a row opens DetalleQuinielaActivity for a result;
 * onActivityResult either hands that result to HomeActivity or reloads the tab from page 1.
 */
package fragments;

import adapters.QuinielasAdapter;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvafen.mob.DetalleQuinielaActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Quiniela;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class QuinielasFragment extends Fragment {

	/**
	 * Request code for DetalleQuinielaActivity; onActivityResult ignores results carrying any
	 * other code.
	 */
	public static final int REQUEST_QUINIELA = 1111;

	/**
	 * Chooses which web service call loadData makes.
	 */
	private enum ViewType {
		kDisponibles, kEmpezadas, kFinalizadas
	}

	private ViewType currentView = ViewType.kDisponibles;

	/**
	 * One-based page sent to the web service; the scroll listener increments it, and a tab change
	 * or reload resets it to 1.
	 */
	private int currentPage = 1;

	/**
	 * Infinite-scroll gate, true only after a page returned at least 15 items; it is cleared
	 * before each next-page request so that repeated onScroll calls at the bottom ask for each
	 * page only once.
	 */
	private boolean moreScroll = false;

	/**
	 * Empty-state label, shown only when a load brings nothing and the adapter has no rows.
	 */
	private PlayFulBetTextView noResults;
	// ListView adapter
	private QuinielasAdapter quinielasAdapter;

	public static QuinielasFragment newInstance() {
		return new QuinielasFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.porras_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((PlayFulBetTextView) view.findViewById(R.id.porrasQuinielasTitle)).setText(getString(R.string.quinielas));
		// Kept as final locals so each click listener can toggle all three tabs.
		final PlayFulBetTextView disponiblesText = view.findViewById(R.id.disponiblesText);
		final PlayFulBetTextView empezadasText = view.findViewById(R.id.empezadasText);
		final PlayFulBetTextView finalizadasText = view.findViewById(R.id.finalizadasText);
		// Set listeners
		disponiblesText.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				disponiblesText.setSelected(true);
				empezadasText.setSelected(false);
				finalizadasText.setSelected(false);
				disponiblesText.setTextColor(getResources().getColor(R.color.white));
				empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
				finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
				// moreScroll is reset along with the page: after the clear below, an empty list
				// gives 0 + 0 == 0 in onScroll, which would otherwise request page 2 of the new
				// tab before page 1.
				currentView = ViewType.kDisponibles;
				currentPage = 1;
				moreScroll = false;
				// Clears the adapter's list in place, so getQuinielas must return the list the
				// adapter displays.
				quinielasAdapter.getQuinielas().clear();
				quinielasAdapter.notifyDataSetChanged();
				loadData();
			}
		});
		empezadasText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disponiblesText.setSelected(false);
				empezadasText.setSelected(true);
				finalizadasText.setSelected(false);
				empezadasText.setTextColor(getResources().getColor(R.color.white));
				disponiblesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
				finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
				currentView = ViewType.kEmpezadas;
				currentPage = 1;
				moreScroll = false;
				quinielasAdapter.getQuinielas().clear();
				quinielasAdapter.notifyDataSetChanged();
				loadData();
			}
		});

		finalizadasText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disponiblesText.setSelected(false);
				empezadasText.setSelected(false);
				finalizadasText.setSelected(true);
				finalizadasText.setTextColor(getResources().getColor(R.color.white));
				empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
				disponiblesText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
				currentView = ViewType.kFinalizadas;
				currentPage = 1;
				moreScroll = false;
				quinielasAdapter.getQuinielas().clear();
				quinielasAdapter.notifyDataSetChanged();
				loadData();
			}
		});

		// View init
		disponiblesText.setSelected(true);
		empezadasText.setSelected(false);
		finalizadasText.setSelected(false);
		disponiblesText.setTextColor(getResources().getColor(R.color.white));
		empezadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
		finalizadasText.setTextColor(getResources().getColor(R.color.eventos_header_text_unselected));
		noResults = view.findViewById(R.id.norsults);

		ListView listQuinielas = view.findViewById(R.id.listView);
        listQuinielas.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //checkear si es el ultimo item para pedir el siguiente scroll
                if(moreScroll && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Cleared before the request so further scroll events wait until
                    // configNoResults sees a full page.
                    moreScroll = false;
                    currentPage++;
                    loadData();
                }
            }
        });
		listQuinielas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int item, long id) {
				Intent i = new Intent(getActivity(), DetalleQuinielaActivity.class);
				// Only the id goes to the detail screen; getItem is cast to Quiniela, so the
				// adapter must hold Quiniela objects.
				i.putExtra("EXTRA_QUINIELA", ((Quiniela) quinielasAdapter.getItem(item)).getId());
				startActivityForResult(i, REQUEST_QUINIELA);
			}
		});
		// ListView adapter
		quinielasAdapter = new QuinielasAdapter(getActivity());
		listQuinielas.setAdapter(quinielasAdapter);

		loadData();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result codes 4444, 3333 and 5555 go to the host
        // HomeActivity under request code 2222. Any other result reloads the current tab from page
        // 1.
        if (requestCode == REQUEST_QUINIELA) {
            // The cast assumes the host activity is a HomeActivity.
            if (resultCode == 4444 || resultCode == 3333 || resultCode == 5555) {
                ((HomeActivity) getActivity()).onActivityResult(2222, resultCode, data);
            } else {
                // recarga las quinielas desde la primera pagina
                quinielasAdapter.getQuinielas().clear();
                quinielasAdapter.notifyDataSetChanged();
                // With the adapter now empty, passing null shows the empty label and clears
                // moreScroll until the reload returns.
                configNoResults(null);
                currentPage = 1;
                moreScroll = false;
                loadData();
            }
        }
    }


    /**
     * The loaders read currentPage when they are called, so callers set the page and view first.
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
		default:
			break;
		}
	}

    /**
	 * Carga las quinielas disponibles
	 */
	private void loadDisponibles() {
        // getActivity is null once the fragment is detached, so the dialog step is skipped then.
        if (getActivity() != null) {
            ((MasterActivity) getActivity()).preparaDialog();
        }
        // The callback appends to whatever the adapter holds when the response arrives, not when
        // the request was made.
        WebService.getInstance().getQuinielasDisponibles(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Quiniela>() {
			@Override
			public void onSuccess(ArrayList<Quiniela> result) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
                // Only success reaches configNoResults; on error or failure moreScroll stays
                // false, so that page is not retried by scrolling until a tab tap or a return from
                // the detail screen reloads.
                configNoResults(result);
			}

			@Override
			public void onError(PlayFullBetError error) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
			}

			@Override
			public void onFailure(Exception exception) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
			}
		});
	}

	/**
	 * Carga de las quinielas empezadas
	 */
	private void loadEmpezadas() {
        if (getActivity() != null) {
            ((MasterActivity) getActivity()).preparaDialog();
        }
        // Same flow as loadDisponibles, against the started-quinielas call.
        WebService.getInstance().getQuinielasEmpezadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Quiniela>() {
			@Override
			public void onSuccess(ArrayList<Quiniela> result) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
                configNoResults(result);
			}

			@Override
			public void onError(PlayFullBetError error) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
			}

			@Override
			public void onFailure(Exception exception) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
			}
		});
	}

	/**
	 * Carga de las quinielas finalizadas
	 */
	private void loadFinalizadas() {
        if (getActivity() != null) {
            ((MasterActivity) getActivity()).preparaDialog();
        }
        // Same flow as loadDisponibles, against the finished-quinielas call.
        WebService.getInstance().getQuinielasFinalizadas(getActivity(), currentPage, new WebService.PlayFullBetCallBack<Quiniela>() {
			@Override
			public void onSuccess(ArrayList<Quiniela> result) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
                configNoResults(result);
			}

			@Override
			public void onError(PlayFullBetError error) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
			}

			@Override
			public void onFailure(Exception exception) {
                if (getActivity() != null) {
                    ((MasterActivity) getActivity()).amagaDialog();
                }
			}
		});
	}


	/**
	 *	Configura la UI con el resultado de la llamada
	 *	@param result
	 */
	private void configNoResults(ArrayList<Quiniela> result) {
		// A null or empty result, including the null passed from onActivityResult, takes the else
		// branch.
		if (result != null && !result.isEmpty()) {
			quinielasAdapter.getQuinielas().addAll(result);
			quinielasAdapter.notifyDataSetChanged();
			noResults.setVisibility(View.GONE);
            // Example: a page of 15 enables the next fetch, while a page of 14 is treated as the
            // last page.
            moreScroll = (result.size() >= 15);
		} else {
			// An empty later page leaves rows already listed without the label; isAdded guards
			// getString, which needs an attached fragment.
			if (quinielasAdapter.getCount() == 0 && isAdded()) {
				noResults.setText(getString(R.string.noPorras));
				noResults.setVisibility(View.VISIBLE);
			}
			moreScroll = false;
		}
	}

	private HomeActivity getHomeActivity() {
		// Returns null when the host is not a HomeActivity instead of failing on the cast.
		return getActivity() instanceof HomeActivity ? (HomeActivity) getActivity() : null;
	}
}
