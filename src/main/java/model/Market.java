/*
 * A betting market with a deadline and a list of options, plus the user's chosen option and
 * remaining bets. Two values are derived lazily and cached in fields: the category label and the
 * total bet count summed over the options.
 */
package model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Market implements Serializable {

    long id;
    Date bet_limit_time;
    List<Market_options> market_options;
    String category;
    private int my_remaining_bets;
    private Market_options optionSelected;
    /**
     * Zero means the sum has not been computed yet, so getTotalBetsCount fills it on first use.
     */
    private int totalBets=0;

    public Market(){}

     public List<Market_options> getMarketOptions() {
        return market_options;
    }

    public void setMarketOptions(List<Market_options>  marketOptions) {
        this.market_options = marketOptions;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getBet_limit_time() {
        return bet_limit_time;
    }

    public void setBet_limit_time(Date bet_limit_time) {
        this.bet_limit_time = bet_limit_time;
    }

    /**
     * When no category was set and there are at least two options, the label is built from the
     * first and last option names and cached. For example, Home, Draw, Away gives "Home - Away".
     * With a single option or no options, the result stays null.
     */
    public String getCategory() {
        if(category==null&&market_options!=null&&market_options.size()>1){
            category=market_options.get(0).getName()+" - "+market_options.get(market_options.size()-1).getName();
        }
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public Market_options getOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(Market_options optionSelected) {
        this.optionSelected = optionSelected;
    }

    /**
     * If every option has zero bets, the sum stays 0 and is recomputed on each call. Once it is
     * nonzero it is kept, even if setMarketOptions later replaces the list.
     */
    public int getTotalBetsCount(){
        if(totalBets==0&&market_options!=null){
            for(Market_options option:market_options){
                totalBets+=option.getBets_count();
            }
        }return totalBets;
    }

    public int getMy_remaining_bets() {
        return my_remaining_bets;
    }

    public void setMy_remaining_bets(int my_remaining_bets) {
        this.my_remaining_bets = my_remaining_bets;
    }
}
