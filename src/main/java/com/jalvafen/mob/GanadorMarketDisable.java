/*
 * Renders the winner market's options as read-only rows, leaving clickable only the option whose
 * id equals the one the user already pressed. paint() clears the container, then inflates one cell
 * per option with its name and odds, putting a gray separator before every cell after the first.
 * Tapping the kept option opens a bet sheet for it on the activity's coordinator layout and
 * registers it as the activity's current bet.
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

public class GanadorMarketDisable {

    private RelativeLayout market;
    private DetalleEventoActivity detalleEvento;

    private Event event;
    private ArrayList<Market_options> makOpt;

    /**
     * Id of the option already chosen; when null, every option is disabled.
     */
    private Integer buttonPressed;

    private static long MIN_COINS = 199;

    public GanadorMarketDisable(Event event, RelativeLayout market, DetalleEventoActivity detalleEvento) {
        this.event = event;
        this.detalleEvento = detalleEvento;
        this.market = market;
    }

    /**
     * Example: three options produce cell, line, cell, line, cell in the container.
     */
    public void paint(ArrayList<Market_options> makOpt, Integer buttonPressed) {
        this.makOpt = makOpt;
        this.buttonPressed = buttonPressed;
        LinearLayout container = market.findViewById(R.id.ganMarketcontainer);

        // Repeated calls redraw from scratch instead of adding more rows.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        for (int i = 0; i < makOpt.size(); i++) {
            Market_options option = makOpt.get(i);
            LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
            RelativeLayout option_cell = (RelativeLayout) inflater.inflate(R.layout.ganador_market_cell, container, false);
            loadTeam(option_cell,option);
            loadCuota(option_cell,option,i);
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

    private void loadCuota(RelativeLayout option_cell, Market_options option,Integer index) {
        TextView button = option_cell.findViewById(R.id.buttonCuota);
        button.setText(String.valueOf(option.getOdds()));
        button.setTextColor(detalleEvento.getResources().getColor(R.color.white));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        View button_bck = option_cell.findViewById(R.id.button_bck);
        button_bck.setBackgroundResource(event.getSport().getDrawablebuttonBck());

        // Only the option the user already bet on stays clickable
        if(buttonPressed == null)
            button_bck.setEnabled(false);
        else if(Long.valueOf(buttonPressed).equals(option.getId())){
            button.setSelected(true);
            button_bck.setSelected(true);
            setClickListener(option_cell);
        }else button_bck.setEnabled(false);
    }

    private void paintSeparatorLine(LinearLayout container) {
        LayoutInflater inflater = MasterActivity.getActivity().getLayoutInflater();
        View lineView = inflater.inflate(R.layout.gray_line,container,false);
        container.addView(lineView);
    }

    /**
     * The listener consumes every touch on the cell and acts only when the finger lifts.
     */
    private void setClickListener(RelativeLayout option_cell) {
        option_cell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP&&motionEvent.getActionMasked()!=MotionEvent.ACTION_POINTER_UP)openBetDialog(view);
                return true;
            }
        });
    }

    /**
     * Finds the option by comparing names with the cell's displayed text; if several match, the
     * last one is used, and with no match nothing opens.
     */
    private void openBetDialog(View view) {
        PlayFulBetTextView optionName = view.findViewById(R.id.option);
        Market_options selectedOption = null;
        for (Market_options option : makOpt){
            if(option.getName().equals(optionName.getText())) {
                selectedOption = option;
            }
        }
        if(selectedOption!=null) {
            BetRenderer betRenderer = new BetRenderer(selectedOption, event);
            CoordinatorLayout cl = detalleEvento.findViewById(R.id.coordinatorLayout);
            betRenderer.paint(cl);
            // The activity keeps this renderer as its current bet.
            detalleEvento.setCurrentBet(betRenderer);
        }
    }
}
