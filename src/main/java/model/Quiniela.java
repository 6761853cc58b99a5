/*
 * A pool of several markets with an entry fee. It holds the start date, friends' bets, the user's
 * own bet, prizes and picks keyed by string. calcParsedDate turns the start date into a display
 * label and caches it. getInscriptions falls back to deriving the entry count from points played
 * and the fee.
 */
package model;

import android.content.Context;

import com.galvedex.LogBZ;
import com.jalvafen.mob.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import utils.DateHelper;

public class Quiniela {

    private String id;
    private String name;
    private Date startDate;
    private long inscriptions;
    private String sportName;
    /**
     * Caches the first label from calcParsedDate. setStartDate does not reset it.
     */
    String parsedDate;
    private int fee;
    /**
     * This field has a setter but no getter, and it is read only by getInscriptions.
     */
    private int totalPointsPlayed;
    private ArrayList<Market> markets;
    private HashMap<User,BetQuiniela> friends;
    private boolean withBets;
    DateFormat fullDateFormat= new SimpleDateFormat("dd/MM/yyyy HH:mm");
    DateFormat shortDateFormat= new SimpleDateFormat("HH:mm");

    private Sport sport;
    private BetQuiniela betQuiniela;
    private ArrayList<String> premios;
    private HashMap<String, PickQuiniela> picks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){this.name=name;}

    public Date getStartDate(){return startDate;}

    public void setStartDate(Date startDate){
        this.startDate=startDate;
    }

    /**
     * Zero means the count is unknown, so it is derived by integer division. For example, 500
     * points played at a fee of 50 gives 10. A fee of 0 throws ArithmeticException, which is
     * logged, so the count stays 0 and is worked out again on the next call.
     */
    public long getInscriptions(){
        if(inscriptions==0){
            try{this.inscriptions=totalPointsPlayed/fee;}catch (Exception e){LogBZ.printStackTrace(e);}
        }return inscriptions;
    }

    public void setInscriptions(long inscriptions){
        this.inscriptions=inscriptions;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    /**
     * The label and formatters are per instance. A later call on another day still returns the
     * first label.
     */
    public String calcParsedDate(Context ctx){
        if(parsedDate!=null) return parsedDate;
        // A null start date gives the current time as text, which is not cached.
        if(this.startDate==null) return new Date().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.startDate);
        // Local days since the epoch are compared. The same day gives the "today" label with
        // HH:mm, the next day gives "tomorrow", and anything else uses the full dd/MM/yyyy
        // HH:mm form.
        long day1 = DateHelper.localDay(calendar);
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        long day2 = DateHelper.localDay(calendar);

        if(day1==day2){
            parsedDate=ctx.getResources().getString(R.string.eventodatehoy)+" "+shortDateFormat.format(this.startDate);
        }else if(day1-day2==1){
            parsedDate=ctx.getResources().getString(R.string.eventodatemanana)+" "+shortDateFormat.format(this.startDate);
        }else parsedDate=fullDateFormat.format(this.startDate);

        return parsedDate;
    }

    public boolean isWithBets() {
        // Having the user's own bet counts as having bets even when the flag is false.
        if (withBets||getBetQuiniela()!=null) return true;
        return false;
    }

    public void setWithBets(boolean withBets) {
        this.withBets = withBets;
    }

    public ArrayList<Market> getMarkets() {
        return markets;
    }

    public void setMarkets(ArrayList<Market> markets) {
        this.markets = markets;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public HashMap<User, BetQuiniela> getFriends() {
        return friends;
    }

    public void setFriends(HashMap<User, BetQuiniela> friends) {
        this.friends = friends;
    }
    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setTotalPointsPlayed(int pts) {
        this.totalPointsPlayed = pts;
    }

    public BetQuiniela getBetQuiniela() {
        return betQuiniela;
    }

    public void setBetQuiniela(BetQuiniela betQuiniela) {
        this.betQuiniela = betQuiniela;
    }

    public ArrayList<String> getPremios() {
        return premios;
    }

    public void setPremios(ArrayList<String> premios) {
        this.premios = premios;
    }

    public HashMap<String, PickQuiniela> getPicks() {
        return picks;
    }

    public void setPicks(HashMap<String, PickQuiniela> picks) {
        this.picks = picks;
    }
}
