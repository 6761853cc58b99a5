/*
 * Lists the current user's friends page by page, with an options menu that picks the relation
 * (followeds, followers or referrals) and the sort order (coins or rating). filter, order and
 * currentPage are shared by the menu, the scroll listener and getFriends: a menu choice clears the
 * rows and asks for page 1, while reaching the last row asks for the next page and appends it.
 * Each request shows HomeActivity's dialog and each answer hides it. While alive, the fragment
 * hides two views of the host activity and restores them in onDestroy, and it slides the tab
 * indicator over from the tab shown before.
 */
package fragments;

import adapters.FriendsAdapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.jalvafen.mob.FriendsInviteActivity;
import com.jalvafen.mob.HomeActivity;
import com.jalvafen.mob.R;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.User;

import utils.FontsHelper;

import webservices.WebService;

import widgets.PlayFulBetTextView;

public class FriendsFragment extends Fragment {

    FriendsAdapter friendsAdapter;
    /**
     * Set true in onViewCreated; cleared by the scroll listener before each next-page request and
     * set again by setAdapter from whether the page had users.
     */
    Boolean moreScroll;
    int currentPage;
    View currentview;
    LinearLayout tabs;

    /**
     * Relation sent to the server: followeds, followers or referrals. Menu item followers selects
     * followeds and menu item follows selects followers.
     */
    String filter="followeds";
    /**
     * Sort order sent to the server: coins or rating.
     */
    String order="coins";

    public FriendsFragment(){
    }
    public static FriendsFragment newInstance(){
        return new FriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity's profile header and coin counter are hidden for this screen when
        // present; onDestroy shows them again.
        RelativeLayout toperfil= getActivity().findViewById(R.id.toperfil);
        if (toperfil!=null) {
            toperfil.setVisibility(View.GONE);
        }
        PlayFulBetTextView actionBarUserCoins= getActivity().findViewById(R.id.actionBarUserCoins);
        if (actionBarUserCoins!=null) {
            actionBarUserCoins.setVisibility(View.GONE);
        }
        // Lets onCreateOptionsMenu add the friends_tab items and onPrepareOptionsMenu adjust them.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RelativeLayout toperfil= getActivity().findViewById(R.id.toperfil);
        if (toperfil!=null) {
            toperfil.setVisibility(View.VISIBLE);
        }
        PlayFulBetTextView actionBarUserCoins= getActivity().findViewById(R.id.actionBarUserCoins);
        if (actionBarUserCoins!=null) {
            actionBarUserCoins.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(false);
        // Titles carry the current user's counts, read from the user held by
        // PlayFulBetApplication.
        menu.findItem(R.id.followers).setTitle(String.format(getString(R.string.followeds_count),PlayFulBetApplication.getCurrentUser().getFolloweds_count()));
        // The items of the filter and the order in use are the checked ones.
        menu.findItem(filter.equals("followers") ? R.id.follows : filter.equals("referrals") ? R.id.referals : R.id.followers).setChecked(true);
        menu.findItem(R.id.follows).setTitle(String.format(getString(R.string.followers_count),PlayFulBetApplication.getCurrentUser().getFollowers_count()));
        menu.findItem(R.id.referals).setTitle(String.format(getString(R.string.referals_count),PlayFulBetApplication.getCurrentUser().getReferrals_count()));
        menu.findItem(order.equals("rating") ? R.id.rating : R.id.coins).setChecked(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each filter or order item clears the rows, restarts at page 1 and fetches again with the
        // new value; paging resumes once setAdapter sees a non-empty page.
        switch (item.getItemId()){
            case R.id.followers: {
                filter="followeds";
                item.setChecked(true);
                friendsAdapter.getUsers().clear();
                friendsAdapter.notifyDataSetChanged();
                currentPage=1;
                getFriends();
                return true;
            }
            case R.id.follows: {
                filter="followers";
                item.setChecked(true);
                friendsAdapter.getUsers().clear();
                friendsAdapter.notifyDataSetChanged();
                currentPage=1;
                getFriends();
                return true;
            }
            case R.id.referals: {
                filter="referrals";
                item.setChecked(true);
                friendsAdapter.getUsers().clear();
                friendsAdapter.notifyDataSetChanged();
                currentPage=1;
                getFriends();
                return true;
            }
            case R.id.coins: {
                order="coins";
                item.setChecked(true);
                friendsAdapter.getUsers().clear();
                friendsAdapter.notifyDataSetChanged();
                currentPage=1;
                getFriends();
                return true;
            }
            case R.id.rating: {
                order="rating";
                item.setChecked(true);
                friendsAdapter.getUsers().clear();
                friendsAdapter.notifyDataSetChanged();
                currentPage=1;
                getFriends();
                return true;
            }
            // Share opens the invite screen and leaves the list unchanged.
            case R.id.share: {
                startActivity(new Intent(getActivity(), FriendsInviteActivity.class));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friends_fragment, container, false);

        tabs = rootView.findViewById(R.id.tabs);

        // The tab bar stays unclickable until configAll has shown the first answered page.
        tabs.setClickable(false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        //truco para calcular dinamicamente el tamaño de los tabs en proporcion a la pantalla
        display.getSize(size);
        int anchoPantalla = size.x;
        // Three tabs share the width. Example: a 1080-pixel screen gives 360 per tab, so the
        // indicator slides from 0 to 720 when coming from profile and from 360 to 720 when coming
        // from activity.
        int anchoTab =anchoPantalla/3;

        // Any other previous tab leaves the indicator where it is; afterwards HomeActivity is told
        // that the friends tab is current.
        View linetab =tabs.findViewById(R.id.line_tab);
        // 9: pestaña de perfil, 10: pestaña de actividad, 11: pestaña de amigos
        switch (((HomeActivity)getActivity()).getCurrentTab()){
            case HomeActivity.PERFIL:{
                createAnimationTranslation(linetab,0,(anchoTab*2));
                break;
            }
            case HomeActivity.ACTIVIDAD:{
                createAnimationTranslation(linetab,anchoTab,(anchoTab*2));
                break;
            }
        }
        ((HomeActivity)getActivity()).setCurrentTab(HomeActivity.AMIGOS);

        PlayFulBetTextView friendstext=tabs.findViewById(R.id.friends_button);
        friendstext.setTypeface(FontsHelper.getInstance().getBold());
        PlayFulBetTextView activitytext=tabs.findViewById(R.id.activity_button);
        // The activity and profile texts switch tab through HomeActivity.selectItem.
        activitytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).selectItem(HomeActivity.ACTIVIDAD);
            }
        });
        PlayFulBetTextView profiletext=tabs.findViewById(R.id.profile_button);
        profiletext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).selectItem(HomeActivity.PERFIL);
            }
        });


        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentview=view;
        final ListView lista=view.findViewById(R.id.cards_container);

        // Starts empty; pages are only ever appended to the adapter's own list.
        friendsAdapter=new FriendsAdapter(new ArrayList<User>());
        lista.setAdapter(friendsAdapter);

        currentPage=1;
        moreScroll=true;


        lista.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                // Next page when the last adapter row is visible, paging is on and there are more
                // than three items; moreScroll is cleared first so further scroll events don't
                // repeat the request.
                if ((lista.getLastVisiblePosition() == friendsAdapter.getCount() - 1) && moreScroll && totalItemCount > 3) {
                    moreScroll = false;
                    currentPage++;
                    getFriends();
                }
            }
        });
        getFriends();


    }

    private void createAnimationTranslation(View view,float start, float end) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationX",start,end);
        // Slides translationX from start to end over 250 ms, slowing towards the end.
        animation.setDuration(250);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

    }

    /**
     * Appends a page to the rows already shown; a menu choice clears them beforehand when a fresh
     * list is wanted.
     */
    private void setAdapter(ArrayList<User> usuarios){
        friendsAdapter.getUsers().addAll(usuarios);
        friendsAdapter.notifyDataSetChanged();
        //solo seguir paginando si la pagina trajo usuarios
        moreScroll=!usuarios.isEmpty();
    }



    /**
     * Success path: append the page, hide the dialog if still attached, and unlock the tab bar.
     */
    private void configAll(ArrayList<User> data) {
        setAdapter(data);
        if(getActivity()!=null) ((HomeActivity)getActivity()).amagaDialog();
        tabs.setClickable(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friends_tab, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The dialog is shown before every request, scroll pages included; the current user's session
     * id is sent as a string together with page, filter and order.
     */
    private void getFriends() {
        ((HomeActivity)getActivity()).preparaDialog();
        WebService.getInstance().getUserFriends(getActivity(), String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()), currentPage, filter, order, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> data) {
                configAll(data);
            }

            @Override
            public void onError(PlayFullBetError playFullBetError) {
                // On an error answer or a failure only the dialog is hidden. After a failed scroll
                // page the rows stay, moreScroll stays false and the raised currentPage is kept,
                // so paging stops until a later load succeeds.
                if(getActivity()!=null) ((HomeActivity)getActivity()).amagaDialog();
            }

            @Override
            public void onFailure(Exception exception) {
                if(getActivity()!=null) ((HomeActivity)getActivity()).amagaDialog();
            }
        });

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
