/*
 * Renders the event's top bettors as a card appended to the tarjetasDeInfo container of a
 * DetalleEventoActivity. The constructor inflates the empty card without attaching it. paint fills
 * the card with one cell per BetOptionNew, showing avatar, username, points and chosen options,
 * and tapping a cell opens that user through UserRenderer. paint adds the same card view to the
 * container, so call it once per renderer.
 */
package com.jalvafen.mob;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import model.BetOptionNew;
import model.Event;
import model.Market_options;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;

public class MaxBetersRenderer {
    private Event event;
    private LinearLayout cards;
    private RelativeLayout maxBetersCard;
    private DetalleEventoActivity detalleEvento;

    public MaxBetersRenderer(Event event, DetalleEventoActivity detalleEvento) {
        this.event = event;
        cards = detalleEvento.findViewById(R.id.tarjetasDeInfo);
        maxBetersCard = (RelativeLayout) MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.max_beters_layout, cards, false);
        this.detalleEvento = detalleEvento;
    }

    public void paint() {
        ArrayList<BetOptionNew> maxBeters = event.getMaxBeters();

        // With no bettors the loop is skipped, but the card is still added with an empty holder.
        if (!maxBeters.isEmpty()) {
            LinearLayout maxBetersHolder = maxBetersCard.findViewById(R.id.maxBetersContainer);
            for (int i = 0; i < maxBeters.size(); i++) {
                RelativeLayout maxBeterCell = (RelativeLayout) MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.max_beters_cell, maxBetersHolder, false);

                setMaxBeterAvatar(maxBeters, i, maxBeterCell);
                setMaxBeterName(maxBeters, i, maxBeterCell);
                setMaxBeterOption(maxBeters, i, maxBeterCell);

                // A gray line goes in before every cell except the first, so three bettors give
                // cell, line, cell, line, cell.
                if (i > 0) {
                    paintSeparatorLine(maxBetersHolder);
                }

                // i is copied because the anonymous listener can only capture effectively final
                // locals. The user id is turned into a String for UserRenderer.
                final int currentMaxbeter = i;
                maxBeterCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserRenderer userRenderer = new UserRenderer(detalleEvento, String.valueOf(maxBeters.get(currentMaxbeter).getUser().getId()));
                        userRenderer.render();
                    }
                });

                maxBetersHolder.addView(maxBeterCell);
            }
        }

        cards.addView(maxBetersCard);
    }

    private void setMaxBeterAvatar(ArrayList<BetOptionNew> maxBeters, int i, RelativeLayout maxBeterCell) {
        RoundedImageView avatar = maxBeterCell.findViewById(R.id.maxBeterImage);
        // Drops the site prefix that is glued before an https URL, keeping the address from https:
        // onward. Avatars without that prefix pass through unchanged.
        String avatarUrl = maxBeters.get(i).getUser().getAvatar().replace("http://game-site.examplehttps:", "https:");
        ImageLoader.getInstance().displayImage(avatarUrl, avatar);
    }

    private void setMaxBeterName(ArrayList<BetOptionNew> maxBeters, int i, RelativeLayout maxBeterCell) {
        PlayFulBetTextView name = maxBeterCell.findViewById(R.id.maxBeterName);
        name.setText(maxBeters.get(i).getUser().getUsername());
    }

    private void setMaxBeterOption(ArrayList<BetOptionNew> maxBeters, int i, RelativeLayout maxBeterCell) {
        PlayFulBetTextView info = maxBeterCell.findViewById(R.id.maxBeterInfo);
        // The line is built as points, a space, the coins label, then " @ " and the option names
        // joined by ", ". Options A and B give "<formatted points> <coins> @ A, B"; with no
        // options the text ends in " @ ".
        String points = String.format("%s %s",
                PlayFulBetApplication.formatPoints(maxBeters.get(i).getPoints()),
                MasterActivity.getActivity().getString(R.string.coins));

        List<Market_options> marketOptions = maxBeters.get(i).getOptions();
        ArrayList<String> optionNames = new ArrayList<>();
        for (Market_options marketOption: marketOptions) {
            optionNames.add(marketOption.getName());
        }

        info.setText(points + " @ " + TextUtils.join(", ", optionNames));
    }
    private void paintSeparatorLine(LinearLayout maxBetersHolder) {
        maxBetersHolder.addView(MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.gray_line, maxBetersHolder, false));
    }
}
