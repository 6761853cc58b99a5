/*
 * Holds the data of one event shown to the user, including its betting figures, competition and
 * sport, and turns its date into display text. calcParsedDate and calcParsedDateForDetail build a
 * label: the eventodatehoy or eventodatemanana string plus the time when the event falls today or
 * tomorrow, and a full date-time otherwise. Either method stores that label in parsedDate, and
 * later calls return it unchanged. EventsComparator orders events by date. As a Serializable
 * class, every field, the two formatters included, is part of its serialized form.
 */
package model;

import android.content.Context;

import com.jalvafen.mob.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventShort implements Serializable {
    public static final String STATUS_PLAYING = "playing";
    private long id;
    private String name;
    private Date date;
    private String icon;
    /**
     * Cached display text. Once it is set by either calc method or by setParsedDate, both calc
     * methods return it as is, even if date changes afterwards.
     */
    private String parsedDate;
    private String result;
    private String url;
    private long betting_users_count;
    private int bet_coins;
    private boolean with_bets;
    private List<User> betting_friends;
    private Competicion competition;
    private Sport sport;

    /**
     * Both formatters take the device locale when the object is built. The full pattern gives
     * day/month/year plus hour:minute, and the short one gives only hour:minute, such as "20:30".
     */
    private DateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    private DateFormat shortDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public boolean isWith_bets() {
        return with_bets;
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

    public String getParsedDate() {
        return parsedDate;
    }

    public void setParsedDate(String parsedDate) {
        this.parsedDate = parsedDate;
    }

    /**
     * Same day means equal YEAR and equal DAY_OF_YEAR. Checking DAY_OF_YEAR alone would match the
     * same day of a different year.
     */
    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares the event's calendar day with now and with now plus one day, formats the text and
     * caches it in parsedDate. Example: an event at 20:30 on the day after now gives the
     * eventodatemanana string, a space and "20:30".
     */
    public String calcParsedDate(Context context){
        if(this.parsedDate != null){
            return parsedDate;
        }

        // A missing date returns the current moment's Date.toString() text and caches nothing, so
        // a later call made after setDate still computes a label.
        if(date == null){
            return new Date().toString();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());

        if(isSameDay(calendar, currentCalendar))
        {
            parsedDate = context.getResources().getString(R.string.eventodatehoy) + " " + shortDateFormat.format(date);
        }else{
            // Move to tomorrow to check whether the event is on the next day
            currentCalendar.add(Calendar.DAY_OF_YEAR, 1);
            // Calendar.add rolls over the year end: on the last day of a year, adding one day
            // lands on day 1 of the next year, so the YEAR check still matches.
            if(isSameDay(calendar, currentCalendar)){
                parsedDate = context.getResources().getString(R.string.eventodatemanana) + " " + shortDateFormat.format(date);
            }else{
                // Any other day, past days included, gets the full date and time.
                parsedDate = fullDateFormat.format(date);
            }
        }

        return parsedDate;
    }

    /**
     * Takes the same steps as calcParsedDate and writes the same parsedDate field, so whichever of
     * the two runs first fixes the text that both return.
     */
    public String calcParsedDateForDetail(Context context){
        if(this.parsedDate != null){
            return parsedDate;
        }

        if(date == null){
            return new Date().toString();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());

        if(isSameDay(calendar, currentCalendar))
        {
            parsedDate = context.getResources().getString(R.string.eventodatehoy) + " " + shortDateFormat.format(date);
        }else{
            // Move to tomorrow to check whether the event is on the next day
            currentCalendar.add(Calendar.DAY_OF_YEAR, 1);
            if(isSameDay(calendar, currentCalendar)){
                parsedDate = context.getResources().getString(R.string.eventodatemanana) + " " + shortDateFormat.format(date);
            }else{
                parsedDate = fullDateFormat.format(date);
            }
        }

        return parsedDate;
    }

    public long getBetting_users_count() {
        return betting_users_count;
    }

    public void setBetting_users_count(long betting_users_count) {
        this.betting_users_count = betting_users_count;
    }

    public List<User> getBetting_friends() {
        return betting_friends;
    }

    public void setBetting_friends(List<User> betting_friends) {
        this.betting_friends = betting_friends;
    }

    public static class EventsComparator implements Comparator<EventShort> {
        @Override
        public int compare(EventShort o1, EventShort o2) {
            // Both events need a non-null date, since compareTo on a null Date throws
            // NullPointerException. Earlier dates sort first.
            return (o1.getDate().compareTo(o2.getDate()));
        }
    }
}
