/*
 * A draw-style contest, with its dates, participants, prize, the user's own entry, friends'
 * entries, winners, final scores and result statistics. Most members are accessors. calcParsedDate
 * turns the start date into a display label and caches it on the instance. isWithBets also reports
 * true whenever an entry of the user's own is present.
 */
package model;

import android.content.Context;

import com.jalvafen.mob.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import utils.DateHelper;

public class Porra {

    private String id;
    private DrawResult drawResult;
    private int points;
    private String name;
    private Date startDate;
    private long usersPlayed;
    private int prize;
    private Date finishDate;
    private BetPorra drawInscription;
    private ArrayList<User> winners;
    /**
     * Friends' bets are keyed by User, so lookups depend on how User defines equality.
     */
    private HashMap<User,BetPorra> friends;
    private ArrayList<Integer> options;
    /**
     * Each instance has its own formatters, which use the device's default time zone and locale.
     */
    DateFormat fullDateFormat= new SimpleDateFormat("dd/MM/yyyy HH:mm");
    DateFormat shortDateFormat= new SimpleDateFormat("HH:mm");
    /**
     * Holds the first label calcParsedDate computes. setStartDate does not clear it.
     */
    String parsedDate;
    private boolean withBets;
    private int finalScoreTeam1 = 0;
    /**
     * The final scores default to 0 until they are set, so 0-0 cannot be told apart from not yet
     * set.
     */
    private int finalScoreTeam2 = 0;
    private Sport sport;
    private Competicion  competicion;

    private ArrayList<StatPorra> stats;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DrawResult getDrawResult() {
        return drawResult;
    }

    public void setDrawResult(DrawResult drawResult){this.drawResult=drawResult;}

    public int getPoints() {
        return points;
    }

    public void setPoints(int points){
        this.points=points;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name=name;
    }

    public Date getStartDate(){return startDate;}

    public void setStartDate(Date startDate){
        this.startDate=startDate;
    }

    public long getUsersPlayed(){
        return usersPlayed;
    }

    public void setUsersPlayed(long usersPlayed){
        this.usersPlayed=usersPlayed;
    }

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public BetPorra getDrawInscription() {
        return drawInscription;
    }

    public void setDrawInscription(BetPorra drawInscription) {
        this.drawInscription = drawInscription;
    }

    public ArrayList<User> getWinners() {
        return winners;
    }

    public void setWinners(ArrayList<User> winners) {
        this.winners = winners;
    }

    public HashMap<User, BetPorra> getFriends() {
        return friends;
    }

    public void setFriends(HashMap<User, BetPorra> friends) {
        this.friends = friends;
    }

    public ArrayList<Integer> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Integer> options) {
        this.options = options;
    }



    /**
     * The cached label is returned on every later call, so a "today" label computed on one day is
     * still returned afterwards. The resource strings come from ctx only the first time.
     */
    public String calcParsedDate(Context ctx){
        if(parsedDate!=null) return parsedDate;
        // With no start date, the current time is returned as text and is not cached, so a start
        // date set later is still used.
        if(this.startDate==null) return new Date().toString();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.startDate);
        // Local days since the epoch are compared. For example, a start at 18:30 on the 15th,
        // seen on the 14th, gives the "tomorrow" label plus "18:30". Other days use the full
        // dd/MM/yyyy HH:mm form.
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
        // Having the user's own entry counts as having bets, whatever the withBets flag says.
        if (drawInscription!=null) return true;
        return withBets;
    }

    public void setWithBets(boolean withBets) {
        this.withBets = withBets;
    }

    public int getFinalScoreTeam1() {
        return this.finalScoreTeam1;
    }


    public void setFinalScoreTeam1(int finalScoreTeam1){this.finalScoreTeam1 = finalScoreTeam1;}

    public int getFinalScoreTeam2()
    {
        return finalScoreTeam2;
    }

    public void setFinalScoreTeam2(int finalScoreTeam2) {
        this.finalScoreTeam2 = finalScoreTeam2;
    }

    public Sport getSport() {
        return sport;
    }

    public void setSport(Sport sport) {
        this.sport = sport;
    }

    public Competicion getCompeticion() {
        return competicion;
    }

    public void setCompeticion(Competicion competicion) {
        this.competicion = competicion;
    }

    public ArrayList<StatPorra> getStats() {
        return stats;
    }

    public void setStats(ArrayList<StatPorra> stats) {
        this.stats = stats;
    }
}
