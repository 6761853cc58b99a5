/*
 * Renders a read-only exact-result card. It inflates the exact-score layout, labels the two
 * sliders with the team names taken from the event name, shows "-" for both scores, and adds the
 * card to the given container with its odds button disabled and styled for the event's sport.
 */
package com.jalvafen.mob;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.Event;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;
import widgets.PlayfulbetSeekBar;

public class ExactCardDisable {
    private Event event;
    private LinearLayout container;

    public ExactCardDisable(Event event, LinearLayout container) {
        this.event = event;
        this.container = container;
    }

    public void paint(){
        LinearLayout exactContent = (LinearLayout) MasterActivity.getActivity()
                .getLayoutInflater().inflate(R.layout.exact_content_layout, container, false);
        // The event name must contain " - ". Otherwise the array has one element and loadSeekBar2
        // throws ArrayIndexOutOfBoundsException on teams[1].
        String [] teams = event.getName().split(" - ");
        loadSeekBar1(exactContent,teams);
        loadSeekBar2(exactContent,teams);
        TextView cuota = exactContent.findViewById(R.id.buttonCuota);
        cuota.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawablebuttonBck()));
        cuota.setEnabled(false);
        container.addView(exactContent);
    }

    private void loadSeekBar1(LinearLayout view, String[] teams) {
        PlayfulbetSeekBar seekBar = view.findViewById(R.id.exact_seek_1);
        TextView exactResult = view.findViewById(R.id.exact_result_1);
        exactResult.setText("-");
        PlayFulBetTextView teamSeekBar = view.findViewById(R.id.teamSeekBar1);
        teamSeekBar.setText(teams[0]);
        seekBar.setProgressDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableProgressBarBck()));
        Drawable imgdrawable= MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableThumbProgressBar());
        seekBar.setThumb(imgdrawable);
        // Drawable.mutate returns this same drawable with its own state, so setting alpha 0 hides
        // the thumb just set on this bar without fading other drawables loaded from that resource.
        Drawable originalMutate = imgdrawable.mutate();
        originalMutate.setAlpha(0);
        seekBar.setClickable(false);
    }

    /**
     * Mirrors loadSeekBar1 for the second team and the second slider.
     */
    private void loadSeekBar2(LinearLayout view, String[] teams) {
        PlayfulbetSeekBar seekBar = view.findViewById(R.id.exact_seek_2);
        TextView exactResult = view.findViewById(R.id.exact_result_2);
        exactResult.setText("-");
        PlayFulBetTextView teamSeekBar = view.findViewById(R.id.teamSeekBar2);
        teamSeekBar.setText(teams[1]);
        seekBar.setProgressDrawable(MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableProgressBarBck()));
        Drawable imgdrawable= MasterActivity.getActivity().getResources().getDrawable(event.getSport().getDrawableThumbProgressBar());
        seekBar.setThumb(imgdrawable);
        Drawable originalMutate = imgdrawable.mutate();
        originalMutate.setAlpha(0);
        seekBar.setClickable(false);
    }
}
