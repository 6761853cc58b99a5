/*
 * Builds a market card for the event detail screen and adds it to the screen's info container. The
 * constructor inflates the card without attaching it. paint fills the title from the event's first
 * market, then picks an enabled or disabled option renderer. Which one it picks depends on the
 * event status, the user's existing bets and whether the session points reach MIN_COINS. It then
 * appends one bet-state row per bet when the event has bets, and finally attaches the card.
 * GanadorMarketEnable and GanadorMarketDisable both receive this same card view, so all rendering
 * writes into one shared layout.
 */
package com.jalvafen.mob;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import java.util.ArrayList;
import java.util.List;

import model.Event;
import model.Market;
import model.Market_options;
import model.MyOption;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;

/**
 * Usado en
 * DetalleEventoActivity
 */
public class GanadorMarketRenderer
{

	/**
	 * Event being shown; its status, markets and my-bets list decide how the card is rendered.
	 */
	private Event event;

	private RelativeLayout market;
	private LinearLayout cards;

	/**
	 * Minimum session points for enabled options. The comparison is >=, so exactly 199 points
	 * enables the options, while 198 gives the disabled card plus the req_coins panel.
	 */
	private static long MIN_COINS = 199L;

	private DetalleEventoActivity detalleEvento;

	public GanadorMarketRenderer(Event event, DetalleEventoActivity detalleEvento)
	{
		this.event = event;
		this.detalleEvento = detalleEvento;

		cards = detalleEvento.findViewById(R.id.tarjetasDeInfo);
		// The inflate call passes cards as parent only so layout params resolve against it;
		// attachToRoot false leaves the actual adding to paint.
		market = (RelativeLayout) MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.ganador_market_layout, cards, false);
	}

	/**
	 * Añade "market" a la vista "cards"
	 */
	public void paint()
	{
		// Only the first market is rendered, so an event with no markets throws here. The cast
		// needs getMarketOptions to return an ArrayList.
		Market normalMarket = event.getMarkets().get(0);
		ArrayList<Market_options> options = (ArrayList<Market_options>) normalMarket.getMarketOptions();

		PlayFulBetTextView title = market.findViewById(R.id.defNormalMarket);
		title.setText(normalMarket.getCategory());

		// Options are configured first and bet-state rows appended after; the card is attached
		// only once both have filled it.
		configBets(options);

		configStates();

		cards.addView(market);
	}

	/**
	 * Si el evento es with_bet, se configuran las apuestas realizadas
	 */
	private void configStates()
	{
		// Bet rows depend only on the with_bets flag, not on the status checked in configBets, so
		// a finished event with bets still gets its rows.
		if (event.isWith_bets())
		{
			setOptionsBet();
		}
	}

	/**
	 * Si el estado es válido y el usuario tiene monedas suficientes para realizar una apuesta -> habilita los botones para apostar
	 *
	 * @param options Opciones de ganador
	 */
	private void configBets(ArrayList<Market_options> options)
	{
		String state = event.getStatus();

		// Canceled, playing and finished events get disabled options with nothing marked (null),
		// whatever the coins or bets. Any other status falls through to the checks below. A null
		// status would throw on equals.
		if (state.equals("canceled") || state.equals("playing") || state.equals("finished"))
		{
			new GanadorMarketDisable(event, market, detalleEvento).paint(options, null);
		}
		else
		{
			int coins = PlayFulBetApplication.getCurrentUser().getSession().getPoints();

			// Existing bets take precedence over the coin check, because configWithBets makes the
			// enable or disable decision itself.
			if (!event.getMy_bets().isEmpty())
			{
				configWithBets();
			}
			else if (coins >= MIN_COINS)
			{
				new GanadorMarketEnable(event, market, detalleEvento).paint(options);
			}
			else
			{
				// With too few points the options are painted disabled and the req_coins panel
				// inside the card is made visible.
				new GanadorMarketDisable(event, market, detalleEvento).paint(options, null);
				RelativeLayout requeried_coins = market.findViewById(R.id.req_coins);
				requeried_coins.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setOptionsBet()
	{
		List<MyOption> options = event.getMy_bets();

		// Adds one row per bet in list order; an empty list adds none.
		if (!options.isEmpty())
		{
			for (MyOption option : options)
			{
				setBetStateLayout(option);
			}
		}
	}

	private void setBetStateLayout(MyOption option)
	{
		LinearLayout states_container = market.findViewById(R.id.states_container);

		RelativeLayout bet_state = (RelativeLayout) MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.bet_state_layout, states_container, false);
		PlayFulBetTextView option_text = bet_state.findViewById(R.id.option_text);
		PlayFulBetTextView benefits_text = bet_state.findViewById(R.id.benefits_text);

		// Bold amount plus option, e.g. 50 points on option A gives "<b>50 " + coins string +
		// "</b> @ A", rendered through Html.fromHtml below.
		String points = "<b>" + option.getPoints() + " " + MasterActivity.getActivity().getString(R.string.coins) + "</b>";
		String option_n = " @ " + option.getOption_name();
		String words_bet = "";
		String benefits = "";

		// Each state sets the lead words, text colors and background shape. Any state other than
		// won, pending or lost uses the default branch, which has won colors with the pending
		// shape. A null state would throw here.
		switch (option.getState())
		{
			case "won":
				words_bet = MasterActivity.getActivity().getResources().getString(R.string.apuestaHasGanado) + " ";
				option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
				benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
				bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.won_bet_state_shape));
				benefits = "<b><font color='#38C790'>+ " + option.getBenefits() + "</font></b>";
				break;
			case "pending":
				words_bet = MasterActivity.getActivity().getResources().getString(R.string.apuestaPuedesGanar) + " ";
				option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.playing));
				benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.playing));
				bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.pending_bet_state_shape));
				benefits = "<b><font color='#38C790'>+ " + option.getBenefits() + "</font></b>";
				break;
			case "lost":
				words_bet = MasterActivity.getActivity().getResources().getString(R.string.apuestaHasPerdido) + " ";
				option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.lost));
				benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.lost));
				bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.lost_bet_state_shape));
				benefits = "<b><font color='#eb6767'>+ " + option.getBenefits() + "</font></b>";
				// For lost bets the benefits line is removed from layout, so the text set on it
				// below is never shown.
				benefits_text.setVisibility(View.GONE);
				break;
			default:
				words_bet = MasterActivity.getActivity().getResources().getString(R.string.apuestaPodriasGanar) + " ";
				option_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
				benefits_text.setTextColor(MasterActivity.getActivity().getResources().getColor(R.color.won));
				bet_state.setBackgroundDrawable(MasterActivity.getActivity().getResources().getDrawable(R.drawable.pending_bet_state_shape));
				benefits = "<b><font color='#38C790'>+ " + option.getBenefits() + "</font></b>";
				break;
		}

		option_text.setText(Html.fromHtml(points + option_n));
		benefits_text.setText(Html.fromHtml(words_bet + benefits));

		states_container.addView(bet_state);
	}

	/**
	 * Si el usuario ya apostó a una opción de ganador, se deshabilitan los botones marcando esa opción
	 * Si no, se habilitan los botones cuando el usuario posee monedas suficientes para apostar
	 */
	private void configWithBets()
	{
		List<MyOption> myBets = event.getMy_bets();
		MyOption option = null;

		if (!myBets.isEmpty())
		{
			for (MyOption o : myBets)
			{
				// Takes the first bet whose option name contains no "-". If no bet qualifies,
				// option stays null and the coin rule decides.
				if (!o.getOptionName().contains("-"))
				{
					option = o;
					break;
				}
			}
		}

		Market normalMarket = event.getMarkets().get(0);

		ArrayList<Market_options> options = (ArrayList<Market_options>) normalMarket.getMarketOptions();

		// Same coin rule as configBets: e.g. 250 points enables the options, while 150 disables
		// them and reveals req_coins.
		if (option == null)
		{
			int coins = PlayFulBetApplication.getCurrentUser()
					.getSession().getPoints();

			if (coins >= MIN_COINS)
			{
				new GanadorMarketEnable(event, market, detalleEvento).paint(options);
			}
			else
			{
				new GanadorMarketDisable(event, market, detalleEvento).paint(options, null);
				RelativeLayout requeried_coins = market.findViewById(R.id.req_coins);
				requeried_coins.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			int option_id = option.getOption_id();
			// An option id of -1 paints everything disabled without marking; any other id is
			// passed to the disabled renderer as the option to mark.
			if (option_id != -1)
			{
				new GanadorMarketDisable(event, market, detalleEvento).paint(options, option_id);
			}
			else
			{
				new GanadorMarketDisable(event, market, detalleEvento).paint(options, null);
			}
		}

	}
}
