/*
 * Builds the activity tab of the home screen: a list of the user's pending bets with a line giving
 * their count and staked coins, and below it a paged feed of past activity, both fetched through
 * WebService and shown as inflated cards. onViewCreated calls configAll, which starts both
 * requests, and each success callback adds its cards to its container and hides its spinner. The
 * two loads share someTerminated: the first to finish only sets it, and the second attaches the
 * profile and friends tab listeners, so this class wires those buttons only after both lists have
 * arrived. Sorting from the options menu clears and reloads only the pending list, while the feed
 * pages forward when the scroll view reaches its bottom, tracked by currentPage and moreScroll.
 */
package fragments;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvafen.mob.DetalleEventoActivity;
import com.jalvafen.mob.DetallePorraActivity;
import com.jalvafen.mob.DetalleQuinielaActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;
import com.jalvafen.mob.UserRenderer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import model.Actividad;
import model.Pending;
import model.PlayFullBetError;
import model.SportFactory;

import utils.FontsHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetTextView;

/**
 * The host must be a HomeActivity: onCreateView, the error callbacks and the tab button listeners
 * all cast getActivity() to it.
 */
public class ActivityFragment extends Fragment {

    /**
     * Root view saved in onViewCreated; every later lookup of containers, spinners and bars goes
     * through it.
     */
    private View currentview;
    /**
     * Spinner for the pending list, shown by getPendings and hidden by configPendings.
     */
    ImageView loadPending;
    /**
     * Spinner for the activity feed, shown by getUserActivity and hidden by configUserActivity.
     */
    ImageView loadFinished;
    /**
     * Either "date" or "amount"; it is sent with each pending request and decides which menu item
     * onPrepareOptionsMenu ticks.
     */
    private String order = "date";
    /**
     * One-based feed page number, reset to 1 in configAll and raised by one by the scroll listener
     * before each next-page request.
     */
    int currentPage;
    /**
     * Gate for paging: cleared before a next-page request and set after a successful response to
     * whether that page had items, so an empty page stops further loads.
     */
    Boolean moreScroll;
    /**
     * Completion flag shared by the pending and feed loads; whichever finishes second sees it true
     * and wires the tab buttons.
     */
    Boolean someTerminated = false;
    /**
     * Tab bar found in onCreateView; it holds the sliding line and the three tab buttons.
     */
    LinearLayout tabs;
    /**
     * Screen height in pixels, read from the default display in onCreateView.
     */
    int height;

    public static ActivityFragment newInstance() {
        return new ActivityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hides the action bar's profile block and coin counter while this tab exists; the null
        // checks let the fragment run in a layout that lacks them, and onDestroy shows them again.
        super.onCreate(savedInstanceState);

        RelativeLayout toperfil = getActivity().findViewById(R.id.toperfil);
        if (toperfil != null) {
            toperfil.setVisibility(View.GONE);
        }
        PlayFulBetTextView user_coins = getActivity().findViewById(R.id.actionBarUserCoins);
        if (user_coins != null) {
            user_coins.setVisibility(View.GONE);
        }

        // Without this the framework would not call onCreateOptionsMenu or onPrepareOptionsMenu
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the hiding done in onCreate so the other tabs show the profile block and coins.
        RelativeLayout toperfil = getActivity().findViewById(R.id.toperfil);
        if (toperfil != null) {
            toperfil.setVisibility(View.VISIBLE);
        }
        PlayFulBetTextView user_coins = getActivity().findViewById(R.id.actionBarUserCoins);
        if (user_coins != null) {
            user_coins.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be stored before configAll, since every view lookup there and in the callbacks
        // reads currentview.
        currentview = view;
        configAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.activity_fragment, container, false);
        tabs = view.findViewById(R.id.tabs);
        View lineTab = tabs.findViewById(R.id.line_tab);
        // The screen is split into three equal tab slots; on a 1080-pixel-wide display singlewidth
        // is 360.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int width = size.x;
        height = size.y;
        int singlewidth = width / 3;

        // Slides the tab line from the previous tab's slot to the middle one: from PERFIL it moves
        // 0 to 360, from AMIGOS 720 to 360 in that example; any other previous tab gets no
        // animation.
        switch (((HomeActivity) getActivity()).getCurrentTab()) {
            case HomeActivity.PERFIL:
                createAnimationTranslation(lineTab, 0, singlewidth);
                break;
            case HomeActivity.AMIGOS:
                createAnimationTranslation(lineTab, 2 * singlewidth, singlewidth);
                break;
        }
        ((HomeActivity) getActivity()).setCurrentTab(HomeActivity.ACTIVIDAD);
        PlayFulBetTextView activity_button = tabs.findViewById(R.id.activity_button);
        activity_button.setTypeface(FontsHelper.getInstance().getBold());

        return view;
    }

    /**
     * Animates translationX between two absolute offsets, not a delta, over 250 ms, slowing toward
     * the end.
     */
    private void createAnimationTranslation(View view, float fromX, float toX) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        translation.setDuration(250);
        translation.setInterpolator(new DecelerateInterpolator());
        translation.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the sort and search items that onPrepareOptionsMenu then ticks and hides.
        inflater.inflate(R.menu.activity_tab, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The order in use is checked, and this tab has no search.
        menu.findItem(order.equals("amount") ? R.id.coins : R.id.time).setChecked(true);
        menu.findItem(R.id.search).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LinearLayout pending_container = currentview.findViewById(R.id.pending_container);
        switch (item.getItemId()) {
            case R.id.time:
                order = "date";
                item.setChecked(true);
                pending_container.removeAllViews();
                getPendings();
                return true;
            case R.id.coins:
                order = "amount";
                item.setChecked(true);
                pending_container.removeAllViews();
                getPendings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void configAll() {
        loadPending = currentview.findViewById(R.id.loading_pending);
        // Both spinners play the same animated resource loaded through Ion from an
        // android.resource URI.
        Ion.with(loadPending)
                .load("android.resource://" + "com.jalvafen.mob" + "/" + R.drawable.spin_fb);
        loadFinished = currentview.findViewById(R.id.loading_finished);
        Ion.with(loadFinished)
                .load("android.resource://" + "com.jalvafen.mob" + "/" + R.drawable.spin_fb);
        // The pending request does not depend on the paging state, so it may start before
        // currentPage is set.
        getPendings();
        // Set before getUserActivity because that request sends currentPage, and the scroll
        // listener reads moreScroll.
        currentPage = 1;
        moreScroll = true;
        getUserActivity();
    }

    private void configPendings(ArrayList<Pending> pendings) {
        // Responses can arrive after the fragment has been detached; getActivity() is then null
        // and nothing is built.
        if (getActivity() != null) {
            LinearLayout pending_container = currentview.findViewById(R.id.pending_container);
            // Sum of the points of every pending card, shown in the summary line once the loop
            // ends.
            long acum = 0;
            if (!pendings.isEmpty()) {
                for (final Pending pending : pendings) {
                    LinearLayout card = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.card_fragment_activity, pending_container, false);
                    ImageView sport_icon = card.findViewById(R.id.sport_icon);
                    PlayFulBetTextView pending_text = card.findViewById(R.id.pending_text);
                    View card_banda = card.findViewById(R.id.banda);
                    View sport_circle = card.findViewById(R.id.sport_circle);
                    try {
                        // The icon name is turned into a drawable field name by dropping hyphens,
                        // so "a-b" looks up "ab"; any failure, such as no such field or a null
                        // icon, falls back to ic_others.
                        String strIcon = pending.getIcon();
                        if (strIcon.contains("-")) {
                            strIcon = strIcon.replace("-", "");
                        }
                        Field field = R.drawable.class.getField(strIcon);
                        int id = field.getInt(null);
                        sport_icon.setImageResource(id);
                    } catch (Exception e) {
                        sport_icon.setImageResource(R.drawable.ic_others);
                        Log.e("MyTag", "Failure to get drawable id.", e);
                    }
                    card_banda.setBackgroundColor(getActivity().getResources().getColor(R.color.playing));
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    ForegroundColorSpan foregroundCoins = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.playing));
                    ForegroundColorSpan foregroundEvent = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.lvl_regular));
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    // The message is points, a space and the coin word, then the preposition, then
                    // the event name. With 250 points and a five-letter coin word, spanCoins has 6
                    // characters, so characters 0 to 9 get the playing colour and bold, and the
                    // event name, from 9 plus the preposition's length to the end, gets the event
                    // colour and an underline.
                    String spanCoins = " " + getString(R.string.coins);
                    String mensaje = String.valueOf(pending.getPoints()) + spanCoins + getString(R.string.preposition_coins_in_event) + pending.getEventName();
                    Spannable spannable = new SpannableStringBuilder(mensaje);
                    spannable.setSpan(foregroundCoins, 0, String.valueOf(pending.getPoints()).length() + spanCoins.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(boldSpan, 0, String.valueOf(pending.getPoints()).length() + spanCoins.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(foregroundEvent, String.valueOf(pending.getPoints()).length() + spanCoins.length() + getString(R.string.preposition_coins_in_event).length(), spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannable.setSpan(underlineSpan, String.valueOf(pending.getPoints()).length() + spanCoins.length() + getString(R.string.preposition_coins_in_event).length(), spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    pending_text.setText(spannable, TextView.BufferType.SPANNABLE);
                    // Without a sport the circle keeps whatever background the card layout gives
                    // it.
                    if (pending.getSport() != null) {
                        sport_circle.setBackgroundResource(pending.getSport().getCircleColor());
                    }
                    acum += pending.getPoints();
                    card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pending's type picks the detail screen and its event id goes as
                            // a string extra; only events start for a result, and any other type
                            // does nothing on tap.
                            switch (pending.getType()) {
                                case "event":
                                    startActivityForResult((new Intent(getActivity(), DetalleEventoActivity.class)).putExtra("EVENT_ID", String.valueOf(pending.getIdEvent())), DetalleEventoActivity.REQUEST_DETALLE_EVENTO);
                                    break;
                                case "draw":
                                    startActivity((new Intent(getActivity(), DetallePorraActivity.class)).putExtra("EXTRA_PORRA", String.valueOf(pending.getIdEvent())));
                                    break;
                                case "tournament":
                                    startActivity((new Intent(getActivity(), DetalleQuinielaActivity.class)).putExtra("EXTRA_QUINIELA", String.valueOf(pending.getIdEvent())));
                                    break;
                            }

                        }
                    });
                    pending_container.addView(card);
                }
                PlayFulBetTextView pending_info = currentview.findViewById(R.id.info_pendings);
                // Fills the summary line with the number of pendings and their total points.
                pending_info.setText(String.format(getString(R.string.pending_events_and_coins), pendings.size(), acum));
            } else {
                // An empty list hides the whole pending bar, summary included.
                RelativeLayout pendingBar = currentview.findViewById(R.id.pendingBar);
                pendingBar.setVisibility(View.GONE);
            }
            // Hidden in both cases, so the spinner stops once a response has arrived.
            loadPending.setVisibility(View.GONE);
            // Only the second of the two loads to finish gets here with the flag set; a reload
            // after sorting sees it set and attaches the listeners again.
            if (someTerminated) {
                PlayFulBetTextView profile_button = tabs.findViewById(R.id.profile_button);
                profile_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).selectItem(HomeActivity.PERFIL);
                    }
                });
                PlayFulBetTextView friends_button = tabs.findViewById(R.id.friends_button);
                friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).selectItem(HomeActivity.AMIGOS);
                    }
                });

            } else {
                someTerminated = true;
            }
        }
    }

    /**
     * Cards are appended to the feed container, so each new page appears below the earlier ones.
     */
    private void configUserActivity(final ArrayList<Actividad> actividades) {
        if (getActivity() != null) {
            final LinearLayout actividad_container = currentview.findViewById(R.id.activity_container);
            for (final Actividad actividad : actividades) {
                LinearLayout card = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.card_fragment_activity, actividad_container, false);
                ImageView sport_icon = card.findViewById(R.id.sport_icon);
                PlayFulBetTextView pending_text = card.findViewById(R.id.pending_text);
                View card_banda = card.findViewById(R.id.banda);
                View sport_circle = card.findViewById(R.id.sport_circle);


                // Icon choice: with a sport and an event, tournaments and draws get fixed icons
                // and other feeds the sport's default icon; otherwise an avatar picture, otherwise
                // a font glyph.
                if (actividad.getSportName() != null && actividad.getEventId() != null) {
                    if (actividad.getType().contains("Feed::Tournament")) {
                        sport_icon.setImageResource(R.drawable.ic_calendar_selected);
                    } else if (actividad.getType().contains("Feed::Draw")) {
                        sport_icon.setImageResource(R.drawable.ic_hammer_selected);
                    } else
                        sport_icon.setImageResource(SportFactory.createSport(actividad.getSportName()).getDefaultIcon());
                } else if (actividad.getAvatarName() != null) {
                    // "profile.jpg" selects the bundled default picture; any other value is loaded
                    // as a URL by ImageLoader into the rounded image, which replaces the plain
                    // icon.
                    if (actividad.getAvatarUrl().equals("profile.jpg")) {
                        RoundedImageView sport_icon_image = card.findViewById(R.id.sport_icon_image);
                        sport_icon_image.setImageResource(R.drawable.general_profile);
                        sport_icon_image.setVisibility(View.VISIBLE);
                        sport_icon.setVisibility(View.GONE);
                    } else {
                        RoundedImageView sport_icon_image = card.findViewById(R.id.sport_icon_image);
                        ImageLoader.getInstance().displayImage(actividad.getAvatarUrl(), sport_icon_image);
                        sport_icon_image.setVisibility(View.VISIBLE);
                        sport_icon.setVisibility(View.GONE);
                    }
                } else {
                    Typeface font = FontsHelper.getInstance().getFontAwesome();
                    TextView sport_icon_text = card.findViewById(R.id.sport_icon_text);
                    String icon = actividad.getTypeIcon();
                    // The type icon names a string resource holding a FontAwesome glyph as HTML;
                    // getIdentifier returns 0 for an unknown name, and the text view then replaces
                    // the icon without any text.
                    int resId = getActivity().getResources().getIdentifier(icon, "string", getActivity().getApplicationContext().getPackageName());
                    if(resId > 0) {
                        // Set icon
                        sport_icon_text.setText(Html.fromHtml(getActivity().getResources().getString(resId)));
                    }
                    // Set FontAwesome font type
                    sport_icon_text.setTypeface(font);
                    sport_icon_text.setVisibility(View.VISIBLE);
                    sport_icon.setVisibility(View.GONE);
                }
                // Bands are red for lost and green for won only when an event is linked; zero
                // points or no event give gray.
                if (actividad.getPoints() < 0 && actividad.getEventId() != null) {
                    card_banda.setBackgroundColor(getActivity().getResources().getColor(R.color.lost));
                } else if (actividad.getPoints() > 0 && actividad.getEventId() != null) {
                    card_banda.setBackgroundColor(getActivity().getResources().getColor(R.color.won));
                } else {
                    card_banda.setBackgroundColor(getActivity().getResources().getColor(R.color.activity_gray));
                }
                // Feed text comes as HTML, so its markup is rendered rather than shown.
                pending_text.setText(Html.fromHtml(actividad.getDefaultString()));
                // A sport name gives that sport's circle colour, anything else a gray circle.
                if (actividad.getSportName() != null) {
                    sport_circle.setBackgroundResource(SportFactory.createSport(actividad.getSportName()).getCircleColor());
                } else {
                    sport_circle.setBackgroundResource(R.drawable.circle_gray_color);
                }
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps follow the same rule as the icon: an event id opens the tournament,
                        // draw or event detail by type; otherwise an avatar id renders that user;
                        // otherwise nothing happens.
                        if (actividad.getEventId() != null) {
                            if (actividad.getType().contains("Feed::Tournament")) {
                                startActivity((new Intent(getActivity(), DetalleQuinielaActivity.class)).putExtra("EXTRA_QUINIELA", String.valueOf(actividad.getEventId())));
                            } else if (actividad.getType().contains("Feed::Draw")) {
                                startActivity((new Intent(getActivity(), DetallePorraActivity.class)).putExtra("EXTRA_PORRA", String.valueOf(actividad.getEventId())));
                            } else
                                startActivityForResult((new Intent(getActivity(), DetalleEventoActivity.class)).putExtra("EVENT_ID", String.valueOf(actividad.getEventId())), DetalleEventoActivity.REQUEST_DETALLE_EVENTO);
                        } else if (actividad.getAvatarId() != null) {
                            new UserRenderer((MasterActivity) getActivity(), String.valueOf(actividad.getAvatarId())).render();
                        }
                    }
                });
                actividad_container.addView(card);
            }
            // Hides the feed spinner once a page has been added, including an empty page.
            loadFinished.setVisibility(View.GONE);
            final ScrollView scrollView = currentview.findViewById(R.id.scrollView);
            // One listener serves every page, so it is added with the first.
            if (currentPage == 1)
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {
                    // The scroll view's last child holds the content; diff is the gap between its
                    // bottom and the bottom of the visible area, so a 3000-pixel child in a
                    // 1800-pixel view scrolled by 1200 gives 0.
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    // Calculate the scrolldiff
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                            .getScrollY()));
                    if (diff == 0) {
                        // Bottom reached: load the next page
                        if (moreScroll && actividad_container.getChildCount() > 3) {
                            // Cleared before the request so further scroll events at the bottom do
                            // not fetch the same page again; the first page must have given more
                            // than three cards.
                            moreScroll = false;
                            currentPage += 1;
                            getUserActivity();
                        }

                    }
                }
            });
            // Same handoff as in configPendings: only the later of the two loads wires the tab
            // buttons.
            if (someTerminated) {
                PlayFulBetTextView profile_button = tabs.findViewById(R.id.profile_button);
                profile_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).selectItem(HomeActivity.PERFIL);
                    }
                });
                PlayFulBetTextView friends_button = tabs.findViewById(R.id.friends_button);
                friends_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).selectItem(HomeActivity.AMIGOS);
                    }
                });
            } else {
                someTerminated = true;
            }
        }
    }


    private void getPendings() {
        // The spinner shows while the request runs; the current order is sent along with the
        // session id.
        loadPending.setVisibility(View.VISIBLE);
        WebService.getInstance().getPendings(getActivity(), String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), order, new WebService.PlayFullBetCallBack<Pending>() {
            @Override
            public void onSuccess(ArrayList<Pending> result) {
                // On success the cards are built; configPendings checks itself for a detached
                // fragment.
                configPendings(result);
            }

            @Override
            public void onError(PlayFullBetError error) {
                // Errors and failures both close the dialog and show the sign-in buttons; the
                // spinner stays visible and someTerminated is not set, so the tab buttons are not
                // wired by this load.
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).amagaDialog();
                    ((HomeActivity) getActivity()).goSignInButtons();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).amagaDialog();
                    ((HomeActivity) getActivity()).goSignInButtons();
                }
            }
        });
    }

    private void getUserActivity() {
        // Requests page currentPage of the user's feed for the current session.
        loadFinished.setVisibility(View.VISIBLE);
        WebService.getInstance().getUserActividad(getActivity(), String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), currentPage, new WebService.PlayFullBetCallBack<Actividad>() {
            @Override
            public void onSuccess(ArrayList<Actividad> result) {
                configUserActivity(result);
                // Set after the cards are built; an empty page turns paging off for the rest of
                // this fragment's life.
                moreScroll = !result.isEmpty();
            }

            @Override
            public void onError(PlayFullBetError error) {
                // Handled the same way as a failed pending request, so the feed spinner stays
                // visible.
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).amagaDialog();
                    ((HomeActivity) getActivity()).goSignInButtons();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).amagaDialog();
                    ((HomeActivity) getActivity()).goSignInButtons();
                }
            }
        });
    }

    /**
     * Returns null instead of throwing when the host is not a HomeActivity.
     */
    private HomeActivity getHomeActivity() {
        if (getActivity() instanceof HomeActivity) {
            return (HomeActivity) getActivity();
        } else {
            return null;
        }
    }

}
