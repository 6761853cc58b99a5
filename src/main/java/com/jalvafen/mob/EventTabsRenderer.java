/*
 * Builds the players card and, when any friend has bet, the friends card for an event detail
 * screen, then appends both to the activity's info-card container. The constructor finds that
 * container and inflates both card layouts without attaching them, so each paint method only fills
 * its card and adds it at the end. The players card shows each option of the first market with its
 * percentage and a progress bar. The friends card shows, for each option of that market, the
 * avatars of friends whose bet contains that option, plus a row for friends whose bet contains the
 * second market's id. Call paint once per instance, because a second call would add the same card
 * views again, and Android rejects a view that already has a parent.
 */
package com.jalvafen.mob;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.BetOptionNew;
import model.Event;
import model.Market;
import model.Market_options;

import utils.FontsHelper;
import utils.MasterActivity;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;

public class EventTabsRenderer {

    private Event event;
    private DetalleEventoActivity detalleEvento;
    /**
     * Caps both the avatars in each option row and the friends collected for the exact-result row;
     * it is static and not final, so all instances share it.
     */
    private static int LIMIT_FRIENDS = 20;
    private LinearLayout marketPlayers;
    private LinearLayout marketFriends;
    private LinearLayout cards;
    /**
     * Inflating with cards as the parent and attachToRoot false gives each card the container's
     * layout params without adding it, so it appears only once it is filled.
     */
    public EventTabsRenderer(Event event, DetalleEventoActivity detalleEvento){
        this.event=event;
        this.detalleEvento=detalleEvento;
        this.cards = detalleEvento.findViewById(R.id.tarjetasDeInfo);
        this.marketPlayers = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.players_tab_layout, cards, false);
        this.marketFriends = (LinearLayout) MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.friends_tab_layout, cards, false);
    }

    public void paint() {
        paintPlayersCard();

        //Paint the friends card only when some friends have bet
        if(!event.getBetting_friends().isEmpty()) {
            paintFriendsCard();
        }
    }

    /**
     * The line takes the container's layout params and is appended at the container's current end,
     * so callers add it just before a cell to place it between cells.
     */
    private void paintSeparatorLine(LinearLayout container) {
        View separatorLine = MasterActivity
                .getActivity().getLayoutInflater()
                .inflate(R.layout.brown_line, container, false);
        container.addView(separatorLine);
    }

    private void paintPlayersCard() {

        PlayFulBetTextView numPlayers = marketPlayers.findViewById(R.id.num_players);
        numPlayers.setText(String.format(detalleEvento.getString(R.string.players_number), NumberHelper.humanize(event.getBetting_users_count())));

        PlayFulBetTextView symbol = marketPlayers.findViewById(R.id.symbol);
        final FontsHelper instance = FontsHelper.getInstance();
        final Typeface fontAwesome = instance.getFontAwesome();
        // The fa_user text goes through Html.fromHtml and is shown in the FontAwesome typeface, so
        // it renders as an icon glyph rather than as letters.
        symbol.setText(Html.fromHtml(MasterActivity.getActivity().getResources().getString(R.string.fa_user)));
        symbol.setTypeface(fontAwesome);

        LinearLayout leftContainer = marketPlayers.findViewById(R.id.cell_container);

        // Only the first market is drawn, so an event with no markets throws
        // IndexOutOfBoundsException here.
        Market market = event.getMarkets().get(0);
        // The cast only holds if getMarketOptions returns an ArrayList.
        ArrayList<Market_options> options = (ArrayList<Market_options>) market.getMarketOptions();
        for (int cont = 0; cont < options.size(); cont++) {
            Market_options option = options.get(cont);

            RelativeLayout cell = (RelativeLayout) MasterActivity
                    .getActivity().getLayoutInflater()
                    .inflate(R.layout.players_tab_cell, leftContainer, false);

            PlayFulBetTextView tabOption = cell.findViewById(R.id.option);
            tabOption.setText(option.getName());

            TextView percentage = cell.findViewById(R.id.percentage);
            // The same text drives both the label and the bar, and the percentage is worked out
            // from this option against the whole market's bet count.
            String pctText = option.getPct(market.getTotalBetsCount());
            percentage.setText(pctText);

            ProgressBar progress = cell.findViewById(R.id.progressBar);
            progress.setMax(100);

            // Removing the percent sign must leave a plain integer: "37%" gives 37 on a bar whose
            // max is 100, while text like "37.5%" makes Integer.valueOf throw
            // NumberFormatException.
            int progressInt = Integer.valueOf(pctText
                    .replace("%", ""));

            progress.setProgress(progressInt);

            Drawable drawableProgressBar = MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableProgressBar());
            progress.setProgressDrawable(drawableProgressBar);

            // A separator goes before every cell except the first, so three options give cell,
            // line, cell, line, cell.
            if (cont > 0) {
                paintSeparatorLine(leftContainer);
            }
            leftContainer.addView(cell);
        }

        cards.addView(marketPlayers);
    }

    private void paintFriendsCard() {


        PlayFulBetTextView numFriends = marketFriends.findViewById(R.id.num_friends);
        // The count shown is the size of the loaded friends list, not a server total like the
        // players count.
        numFriends.setText(String.format(detalleEvento.getString(R.string.friends_number), NumberHelper.humanize(event.getBetting_friends().size())));

        PlayFulBetTextView symbol = marketFriends.findViewById(R.id.symbol);
        final FontsHelper instance = FontsHelper.getInstance();
        final Typeface fontAwesome = instance.getFontAwesome();
        symbol.setText(Html.fromHtml(MasterActivity.getActivity().getResources().getString(R.string.fa_users)));
        symbol.setTypeface(fontAwesome);

        LinearLayout leftContainer = marketFriends.findViewById(R.id.cell_container);


        Market market = event.getMarkets().get(0);
        ArrayList<Market_options> options = (ArrayList<Market_options>) market.getMarketOptions();
        List<BetOptionNew> betting_friends = event.getBetting_friends();
        // Collects friends across every option pass and is only painted after the option rows.
        List<BetOptionNew> exactResultFriends = new ArrayList<BetOptionNew>();
        // Stays 0 when the event has a single market; otherwise it holds the second market's id,
        // which is compared below with the ids of the friends' chosen options, and a value of 0
        // skips the exact-result row.
        Long exactResultMarketId = new Long(0);
        if (event.getMarkets().size() > 1)
            exactResultMarketId = event.getMarkets().get(1).getId();
        for (int cont = 0; cont < options.size(); cont++) {
            Market_options option = options.get(cont);

            RelativeLayout cell = (RelativeLayout) MasterActivity
                    .getActivity().getLayoutInflater()
                    .inflate(R.layout.friends_tab_cell, leftContainer, false);

            PlayFulBetTextView tabOption = cell.findViewById(R.id.option);
            tabOption.setText(option.getName());

            LinearLayout innerContainer = cell.findViewById(R.id.friends);

            // For each option, every friend's chosen options are scanned, and the friend is shown
            // in this row when one of those options has this option's id.
            for (int k = 0; k < betting_friends.size(); k++) {
                if (cont >= options.size()) break;
                List<Market_options> friendOptions = betting_friends.get(k).getOptions();
                for (final Market_options friendOption : friendOptions) {

                    if (option.getId().equals(friendOption.getId())) {
                        // Once the row holds LIMIT_FRIENDS avatars, this break leaves only the
                        // current friend's option loop, which also skips the exact-result check
                        // for that option and the friend's later ones.
                        if (innerContainer.getChildCount() >= LIMIT_FRIENDS) break;
                        final BetOptionNew currentFriend = betting_friends.get(k);

                        LinearLayout friendCell = (LinearLayout) MasterActivity.getActivity().getLayoutInflater()
                                .inflate(R.layout.detalle_evento_friends, innerContainer, false);
                        RoundedImageView image = friendCell.findViewById(R.id.avatar);
                        ImageLoader.getInstance().displayImage(currentFriend.getUser().getAvatar(), image);

                        // currentFriend is final so the listener keeps this friend; a tap opens
                        // that user's profile through UserRenderer, keyed by the user id as a
                        // string.
                        friendCell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new UserRenderer((MasterActivity) MasterActivity.getActivity(), String.valueOf(currentFriend.getUser().getId())).render();
                            }
                        });

                        PlayFulBetTextView textCoins = friendCell.findViewById(R.id.text_coins);
                        textCoins.setText(PlayFulBetApplication.formatPoints(betting_friends.get(k).getPoints()));

                        innerContainer.addView(friendCell);
                    }
                    // This check runs again on every option pass, so one friend is added once per
                    // option of the first market. With 3 options and 10 such friends, the list
                    // fills to 20 after two passes, and the third pass adds nothing.
                    if (exactResultMarketId.equals(friendOption.getId())) {
                        if (exactResultFriends.size() >= LIMIT_FRIENDS) break;
                        exactResultFriends.add(betting_friends.get(k));
                    }
                }

            }

            if (cont > 0) {
                paintSeparatorLine(leftContainer);
            }

            leftContainer.addView(cell);
        }

        // The row is built only when a second market exists, and it is added only if at least one
        // friend matched.
        if (exactResultMarketId != 0L) {

            RelativeLayout cell = (RelativeLayout) MasterActivity
                    .getActivity().getLayoutInflater()
                    .inflate(R.layout.friends_tab_cell, leftContainer, false);

            PlayFulBetTextView tabOption = cell.findViewById(R.id.option);
            tabOption.setText(R.string.exact_result);

            LinearLayout innerContainer = cell.findViewById(R.id.friends);

            // The same BetOptionNew objects are added on each pass, so the set collapses the
            // repeats; it also drops the order in which friends were found.
            Set<BetOptionNew> friendsSet = new HashSet<BetOptionNew>();
            friendsSet.addAll(exactResultFriends);

            exactResultFriends.clear();
            exactResultFriends.addAll(friendsSet);

            if (exactResultFriends.size() > 0) {
                for (int i = 0; i < exactResultFriends.size(); i++) {
                    LinearLayout friendCell = (LinearLayout) MasterActivity.getActivity().getLayoutInflater()
                            .inflate(R.layout.detalle_evento_friends, innerContainer, false);
                    RoundedImageView image = friendCell.findViewById(R.id.avatar);
                    final BetOptionNew currentFriend = exactResultFriends.get(i);
                    ImageLoader.getInstance().displayImage(currentFriend.getUser().getAvatar(), image);

                    friendCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UserRenderer((MasterActivity) MasterActivity.getActivity(), String.valueOf(currentFriend.getUser().getId())).render();
                        }
                    });

                    PlayFulBetTextView textCoins = friendCell.findViewById(R.id.text_coins);
                    textCoins.setText(PlayFulBetApplication.formatPoints(exactResultFriends.get(i).getPoints()));

                    innerContainer.addView(friendCell);
                }
                // This separator always has option rows above it, so it is added without the cont
                // check used in the loop.
                paintSeparatorLine(leftContainer);

                leftContainer.addView(cell);
            }
        }
        // Added after the players card, so the friends card appears below it.
        cards.addView(marketFriends);
    }
}
