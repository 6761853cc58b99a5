/*
 * Models one sporting event: its sport, competition, date, status, result and markets, plus the
 * bets and bettors attached to it, with display helpers built on those fields. The date helpers
 * turn the event date into a today, tomorrow or full-date string by comparing local day numbers,
 * and they cache that string in parsedDate. getApuestasSort flattens the bet map into a sorted
 * list, getStatusLayout maps the status to a layout, and EventsComparator orders events by date.
 */
package model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalvafen.mob.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import utils.DateHelper;
import utils.ParseHelper;

public class Event implements Serializable {

    public static final String STATUS_PLAYING = "playing";
    private String status;
    private String url;
    private Sport sport;
    private Competicion competition;
    private String result;
    private long id;
    private String name;
    private Date date;
    private String icon;
    /**
     * Formatters held per instance and built with the default locale when the Event is created;
     * the short one supplies the time after the today or tomorrow label, and the full one covers
     * every other day.
     */
    private DateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    private DateFormat shortDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private HashMap<Long, Bet> apuestas;
    /**
     * Starts as an empty list so that isWith_bets can test its size; that check also copes with a
     * null set through the setter.
     */
    private List<MyOption> my_bets = new ArrayList<>();
    private List<Market> markets;
    /**
     * Cache for the formatted date: once it is set, by either calc method or by the setter, both
     * calc methods return it unchanged even if the date or the current day later changes.
     */
    private String parsedDate;
    private long betting_users_count;
    private List<BetOptionNew> betting_friends;

    private int bet_coins;
    private boolean with_bets;
    /**
     * Gson maps this field to the JSON key badass instead of its Java name.
     */
    @SerializedName("badass")
    private ArrayList<BetOptionNew> maxBeters;

    /**
     * True if the with_bets flag is set or my_bets holds at least one entry, so an event with the
     * user's own bets counts even when the flag is false.
     */
    public boolean isWith_bets() {
        return with_bets || (my_bets != null && my_bets.size() > 0);
    }

    public void setWith_bets(boolean with_bets) {
        this.with_bets = with_bets;
    }

    public int getBet_coins() {
        return bet_coins;
    }

    public void setBet_coins(int bet_coins) {
        this.bet_coins = bet_coins;
    }

    public List<Market> getMarkets() {
        return markets;
    }

    public void setMarkets(List<Market> markets) {
        this.markets = markets;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Competicion getCompeticion() {
        return competition;
    }

    public void setCompeticion(Competicion competition) {
        this.competition = competition;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<MyOption> getMy_bets() {
        return my_bets;
    }

    public void setMy_bets(List<MyOption> my_bets) {
        this.my_bets = my_bets;
    }

    public String getParsedDate() {
        return parsedDate;
    }

    public void setParsedDate(String parsedDate) {
        this.parsedDate = parsedDate;
    }

    /**
     * Returns the cached string if there is one. With no date it returns the current time's
     * Date.toString() without caching it, so a call made after a date is set still computes a
     * value. Otherwise it compares the local day numbers of the event and of now, and caches the
     * result.
     */
    public String calcParsedDate(Context context) {
        String dateStr;
        if (parsedDate != null) {
            return parsedDate;
        }
        if (date == null)
            return new Date().toString();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        long eventDay = DateHelper.localDay(cal);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        long currentDay = DateHelper.localDay(now);

        // For an event at 18:30, this gives the "today" string plus " 18:30" when the day matches.
        // When the event is on the next day, it uses the "tomorrow" string instead. Otherwise it
        // gives the full dd/MM/yyyy HH:mm form.
        if (eventDay == currentDay) {
            dateStr = context.getResources().getString(R.string.eventodatehoy) + " " + shortDateFormat.format(date);
        } else if (eventDay - currentDay == 1) {
            dateStr = context.getResources().getString(R.string.eventodatemanana) + " " + shortDateFormat.format(date);
        } else {

            // Any day difference other than 0 or 1, negative ones included, ends up here.
            dateStr = fullDateFormat.format(date);

        }

        parsedDate = dateStr;
        return parsedDate;
    }

    /**
     * Runs the same steps as calcParsedDate and writes the same parsedDate cache, so whichever of
     * the two runs first fixes the string that both return afterwards.
     */
    public String calcParsedDateForDetail(Context context) {
        String dateStr;
        if (parsedDate != null) {
            return parsedDate;
        }
        if (date == null)
            return new Date().toString();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        long eventDay = DateHelper.localDay(cal);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        long currentDay = DateHelper.localDay(now);

        if (eventDay == currentDay) {
            dateStr = context.getResources().getString(R.string.eventodatehoy) + " " + shortDateFormat.format(date);
        } else if (eventDay - currentDay == 1) {
            dateStr = context.getResources().getString(R.string.eventodatemanana) + " " + shortDateFormat.format(date);
        } else {

            dateStr = fullDateFormat.format(date);

        }

        parsedDate = dateStr;
        return parsedDate;
    }


    public HashMap<Long, Bet> getApuestas() {
        return apuestas;
    }

    public void setApuestas(HashMap<Long, Bet> apuestas) {
        this.apuestas = apuestas;
    }

    /**
     * Copies every value of the bet map into a new list and sorts it with
     * ParseHelper.BetsComparator, leaving the map untouched. Returns null, not an empty list, when
     * no map is set.
     */
    public ArrayList<Bet> getApuestasSort() {
        if (getApuestas() != null) {
            ArrayList<Bet> betsSort = new ArrayList<>();

            Iterator<Long> iter = getApuestas().keySet().iterator();
            while (iter.hasNext()) {
                Long key = iter.next();
                betsSort.add(getApuestas().get(key));
            }
            Collections.sort(betsSort, new ParseHelper.BetsComparator());
            return betsSort;
        }
        return null;
    }

    /**
     * Replaces a null list with an empty one and stores it, so items added to the returned list
     * are still there on later calls.
     */
    public ArrayList<BetOptionNew> getMaxBeters() {
        if (maxBeters == null) {
            maxBeters = new ArrayList<>();
        }
        return maxBeters;
    }

    public void setMaxBeters(ArrayList<BetOptionNew> maxBeters) {
        this.maxBeters = maxBeters;
    }

    public long getBetting_users_count() {
        return betting_users_count;
    }

    public void setBetting_users_count(long betting_users_count) {
        this.betting_users_count = betting_users_count;
    }

    public List<BetOptionNew> getBetting_friends() {
        return betting_friends;
    }

    public void setBetting_friends(List<BetOptionNew> betting_friends) {
        this.betting_friends = betting_friends;
    }

    /**
     * Maps a missing status to the empty string, so callers can compare it without a null check.
     */
    public String getStatus() {
        if (status == null) return "";
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Gives the layout id for finished, playing or canceled; any other status string yields -1.
     */
    public int getStatusLayout() {
        int layout = -1;
        switch (status) {
            case "finished":
                layout = R.layout.state_finished_layout;
                break;
            case STATUS_PLAYING:
                layout = R.layout.state_playing_layout;
                break;
            case "canceled":
                layout = R.layout.state_canceled_layout;
                break;
        }
        return layout;
    }


    /**
     * Orders events by date, earliest first; both events need a non-null date.
     */
    public static class EventsComparator implements Comparator<Event> {
        @Override
        public int compare(Event o1, Event o2) {
            return o1.getDate().compareTo(o2.getDate());
        }
    }
}
