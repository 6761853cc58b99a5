/*
 * Renders the winner market's options as tappable rows, each opening a bet sheet for its option.
 * paint() clears the container and inflates one cell per option with its name, odds and the
 * sport's button background, separated by gray lines. Each cell's touch listener highlights the
 * odds button while it is pressed. On release it opens a bet renderer, passes that renderer the
 * button and background through setCallback, and registers it as the activity's current bet.
 */
package com.jalvafen.mob;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

import model.Event;
import model.Market_options;

import utils.FontsHelper;
import utils.MasterActivity;

import widgets.PlayFulBetTextView;

public class GanadorMarketEnable {

    private RelativeLayout market;
    private DetalleEventoActivity detalleEvento;

    private Event event;
    private ArrayList<Market_options> makOpt;

    private static long MIN_COINS = 199;

    public GanadorMarketEnable(Event event, RelativeLayout market, DetalleEventoActivity detalleEvento) {
        this.event = event;
        this.detalleEvento = detalleEvento;
        this.market = market;
    }

    /**
     * Calling again replaces all rows; cells follow the list order of the options.
     */
    public void paint(ArrayList<Market_options> makOpt) {
        this.makOpt = makOpt;
        LinearLayout container = market.findViewById(R.id.ganMarketcontainer);

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        for (int i = 0; i < makOpt.size(); i++) {
            Market_options option = makOpt.get(i);
            LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
            RelativeLayout option_cell = (RelativeLayout) inflater.inflate(R.layout.ganador_market_cell, container, false);
            loadTeam(option_cell,option);
            loadCuota(option_cell,option);
            if(i>0)
                paintSeparatorLine(container);

            container.addView(option_cell);
        }
    }


    private void loadTeam(RelativeLayout option_cell, Market_options option) {
         PlayFulBetTextView option_name = option_cell.findViewById(R.id.option);
         option_name.setText(option.getName());
         option_name.setTextSize(15);
         option_name.setTypeface(FontsHelper.getInstance().getBold());
    }

    private void loadCuota(RelativeLayout option_cell, Market_options option) {
        TextView button = option_cell.findViewById(R.id.buttonCuota);
        button.setText(String.valueOf(option.getOdds()));
        button.setTextColor(detalleEvento.getResources().getColor(R.color.white));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        View button_bck = option_cell.findViewById(R.id.button_bck);
        button_bck.setBackgroundResource(event.getSport().getDrawablebuttonBck());
        setClickListener(option_cell, button, button_bck);
    }

    private void paintSeparatorLine(LinearLayout container) {
        LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
        View lineView = inflater.inflate(R.layout.gray_line,container,false);
        container.addView(lineView);
    }

    /**
     * A press selects both views and a cancel clears them; a release opens the bet sheet and keeps
     * them selected; a lifted extra finger clears them. Returning true consumes every touch, so no
     * click listener on the cell would fire.
     */
    private void setClickListener(RelativeLayout option_cell, final TextView button, final View bck) {
        option_cell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    button.setSelected(true);
                    bck.setSelected(true);
                }
                else if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL){
                    button.setSelected(false);
                    bck.setSelected(false);
                }
                else if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP&&motionEvent.getActionMasked()!=MotionEvent.ACTION_POINTER_UP){
                    // Unlike a cancelled touch, a completed tap leaves the option highlighted
                    // after the sheet opens.
                    openBetDialog(view, button, bck);
                    button.setSelected(true);
                    bck.setSelected(true);
                }
                else if(motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP){
                    button.setSelected(false);
                    bck.setSelected(false);
                }
                return true;
            }
        });
    }

    /**
     * Compares each option's name to the cell text as strings; every option with a matching name
     * paints its own renderer, so with duplicate names the last one becomes the current bet.
     */
    private void openBetDialog(View view, TextView button, View bck) {
        PlayFulBetTextView optionName = view.findViewById(R.id.option);
        for (Market_options option : makOpt){
            if(option.getName().equals(optionName.getText().toString())){
                BetRenderer  betRenderer = new BetRenderer(
                        option,
                        event
                );
                CoordinatorLayout cl = detalleEvento.findViewById(R.id.coordinatorLayout);
                // The callback is set before paint, so the renderer already holds the views it may
                // update.
                betRenderer.setCallback(button,bck);
                betRenderer.paint(cl);
                detalleEvento.setCurrentBet(betRenderer);
            }
        }
    }
}
