/*
 * Renders the interactive exact-result card. Two sliders set the two teams' scores, and the scores
 * joined as "home-away" are matched by name against the given market options, both to show the
 * odds and to open a bet. paint must run before any touch, because it sets the result views and
 * the odds button that the listeners read. Releasing the odds button opens a BetRenderer over the
 * activity's coordinator layout and stores it as the activity's current bet.
 */
package com.jalvafen.mob;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

import model.Event;
import model.Market_options;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;
import widgets.PlayfulbetSeekBar;

public class ExactCardEnable {
    private Event event;
    private LinearLayout container;
    /**
     * The options of the exact-result market, whose names must be score strings such as "2-1" for
     * a slider match to find them.
     */
    private ArrayList<Market_options> makOpt;
    private DetalleEventoActivity detalleEvento;
    private TextView exactResult1;
    private TextView exactResult2;
    private TextView cuotaButton;

    public ExactCardEnable(ArrayList<Market_options> makOpt, Event event, LinearLayout container,
                           DetalleEventoActivity detalleEvento) {
        this.event = event;
        this.container = container;
        this.makOpt = makOpt;
        this.detalleEvento = detalleEvento;
    }

    public void paint() {
        LinearLayout exactContent = (LinearLayout) MasterActivity.getActivity()
                .getLayoutInflater().inflate(R.layout.exact_content_layout, container, false);
        String[] teams = event.getName().split(" - ");
        loadSeekBar1(exactContent, teams);
        loadSeekBar2(exactContent, teams);
        // This is assigned after both loadSeekBar calls, but before setClickListener, which reads
        // it; the slider listeners read it only later, when progress changes.
        cuotaButton = exactContent.findViewById(R.id.buttonCuota);
        View buttonBck = exactContent.findViewById(R.id.button_bck);
        buttonBck.setBackgroundResource(event.getSport().getDrawablebuttonBck());
        setClickListener(buttonBck);
        container.addView(exactContent);
    }

    private void setClickListener(final View buttonBck) {

        // Returning true consumes every touch, so the view's own click handling never runs, and
        // the pressed look of both views is driven here through setSelected.
        cuotaButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    cuotaButton.setSelected(true);
                    buttonBck.setSelected(true);
                } else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    cuotaButton.setSelected(false);
                    buttonBck.setSelected(false);
                } else if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getActionMasked() != MotionEvent.ACTION_POINTER_UP) {
                    openBetDialog(cuotaButton, buttonBck);
                    // Stays pressed only while the bet panel it opened is up.
                    cuotaButton.setSelected(detalleEvento.getCurrentBet() != null);
                    buttonBck.setSelected(detalleEvento.getCurrentBet() != null);
                } else if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    cuotaButton.setSelected(false);
                    buttonBck.setSelected(false);
                } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                }
                return true;
            }


        });
    }

    private void openBetDialog(TextView cuotaButton, View buttonBck) {
        for (Market_options option : makOpt) {
            // Joins the two displayed scores, so sliders at 2 and 0 give "2-0".
            String result = exactResult1.getText() + "-" + exactResult2.getText();
            // Each option whose name matches opens a bet panel and replaces the activity's current
            // bet. If no name matches, nothing opens.
            if (option.getName().equals(result)) {
                BetRenderer betRenderer = new BetRenderer(option, event);
                CoordinatorLayout coord = detalleEvento.findViewById(R.id.coordinatorLayout);
                betRenderer.setCallback(cuotaButton, buttonBck);
                betRenderer.paint(coord);
                detalleEvento.setCurrentBet(betRenderer);
            }
        }
    }

    private void loadSeekBar1(LinearLayout view, String[] teams) {
        PlayfulbetSeekBar seekBar = view.findViewById(R.id.exact_seek_1);
        // Stored in a field so that either slider's listener can read both scores.
        exactResult1 = view.findViewById(R.id.exact_result_1);
        PlayFulBetTextView teamSeekBar = view.findViewById(R.id.teamSeekBar1);
        teamSeekBar.setText(teams[0]);
        seekBar.setProgressDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableProgressBarBck()));
        seekBar.setThumb(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableThumbProgressBar()));
        setSeekOnClickListener(seekBar, exactResult1);
    }

    private void loadSeekBar2(LinearLayout view, String[] teams) {
        PlayfulbetSeekBar seekBar = view.findViewById(R.id.exact_seek_2);
        exactResult2 = view.findViewById(R.id.exact_result_2);
        PlayFulBetTextView teamSeekBar = view.findViewById(R.id.teamSeekBar2);
        teamSeekBar.setText(teams[1]);
        seekBar.setProgressDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableProgressBarBck()));
        seekBar.setThumb(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableThumbProgressBar()));
        setSeekOnClickListener(seekBar, exactResult2);
    }

    /**
     * Fires on every progress change, including ones made in code. It writes the new value, then
     * looks up the odds again. For example, with the second score at "1", moving the first slider
     * to 3 matches the option named "3-1". When no option matches, the button keeps its previous
     * odds text.
     */
    private void setSeekOnClickListener(final PlayfulbetSeekBar seekBar, final TextView exact_result) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                exact_result.setText(String.valueOf(progress));
                for (Market_options option : makOpt) {
                    String result = exactResult1.getText() + "-" + exactResult2.getText();
                    if (option.getName().equals(result)) {
                        // The odds value is shown using its toString form, with no formatting
                        // applied.
                        cuotaButton.setText(option.getOdds().toString());
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


    }

}
