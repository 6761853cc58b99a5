/*
 * Builds a match result card for an event and adds it to the detail screen's card list. The event
 * name is split on " - " into two team names and the result on "-" into two scores. The side with
 * the higher score gets bold text.
 */
package com.jalvafen.mob;

import android.widget.LinearLayout;
import android.widget.TextView;

import model.Event;

import utils.FontsHelper;
import utils.MasterActivity;

import widgets.PlayFulBetTextView;

public class ResultEventRenderer {

	private LinearLayout cards;
	private LinearLayout card;
	private Event event;
	private DetalleEventoActivity detalleEvento;
	
	public ResultEventRenderer(Event event, DetalleEventoActivity detalleEventoActivity)
	{
		this.event = event;
		this.detalleEvento = detalleEventoActivity;
		cards = detalleEventoActivity.findViewById(R.id.tarjetasDeInfo);
		// The card is inflated with attachToRoot false, so paint decides whether it is added at
		// all.
		card = (LinearLayout)MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.result_event_layout, cards, false);
	}
	
	public void paint()
	{
		if(this.event.getResult() != null)
		{
			// An empty or single-space result means there is nothing to show, and the card is not
			// attached.
			if(!this.event.getResult().isEmpty() && !this.event.getResult().equals(" "))
			{
			
			String[] teams = this.event.getName().split(" - ");
			String[] results = this.event.getResult().split("-");
			
			PlayFulBetTextView team_1 = card.findViewById(R.id.team1);
			team_1.setText(teams[0]);
			
			PlayFulBetTextView team_2 = card.findViewById(R.id.team2);
			team_2.setText(teams[1]);
			
			TextView res1 = card.findViewById(R.id.result_1);
			res1.setText(results[0]);
			
			TextView res2 = card.findViewById(R.id.result_2);
			res2.setText(results[1]);
			
				// For name "A - B" and result "2-1", 2 > 1, so A and its score are bolded; equal
				// scores bold neither side.
				if(Integer.valueOf(results[0]) > Integer.valueOf(results[1]))
				{
					loadTeamandResult(team_1, res1, true);
					loadTeamandResult(team_2, res2, false);
				}
				else if(Integer.valueOf(results[0]) < Integer.valueOf(results[1]))
				{
					loadTeamandResult(team_1, res1, false);
					loadTeamandResult(team_2, res2, true);
				}
				else
				{
					loadTeamandResult(team_1, res1, false);
					loadTeamandResult(team_2, res2, false);
				}
					
				
			
			cards.addView(card);
			}
		}
		
		
		
	}

	private void loadTeamandResult(PlayFulBetTextView team, TextView result, Boolean win) {
		if(win)
		{
			// Only the winning side is changed; a false flag leaves the layout's typeface as it
			// is.
			team.setTypeface(FontsHelper.getInstance().getBold());
			result.setTypeface(FontsHelper.getInstance().getBold());
		}
		
	}
}
