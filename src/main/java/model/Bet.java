/*
 * Holds one user's bet: the event and market option it was placed on, odds, state, points and
 * benefits, timestamps, and the user's name and avatar for display. It is Serializable, and
 * equality depends only on the attached market option, so two bets on the same option compare
 * equal whatever their ids or users.
 */
package model;

import java.io.Serializable;
import java.util.Date;

public class Bet implements Serializable {

    /**
     * Fields with no access modifier are package-private, so other classes in model can read or
     * set them directly as well as through the accessors.
     */
    Long id;
    Boolean from_api;
    Date created_at;
    Date updated_at;
    Date event_date;
    String icon_url;
    Integer competition_id;
    Long user_id;
    Long option_id;
    Double odds;
    String state;
    /**
     * points and benefits are primitives and default to 0 when never set, whereas the boxed fields
     * stay null.
     */
    int points;
    int benefits;
    private String userName;
    private String userAvatar;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Event getEvento() {
        return evento;
    }

    public void setEvento(Event evento) {
        this.evento = evento;
    }

    public Market_options getOptionMarket() {
        return optionMarket;
    }

    public void setOptionMarket(Market_options optionMarket) {
        this.optionMarket = optionMarket;
    }

    /**
     * The event and market option this bet refers to; equals compares only optionMarket.
     */
    Event evento;
    Market_options optionMarket;


    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getBenefits() {
        return benefits;
    }

    public void setBenefits(int benefits) {
        this.benefits = benefits;
    }


    public Integer getCompetition_id() {
        return competition_id;
    }

    public void setCompetition_id(Integer competition_id) {
        this.competition_id = competition_id;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getEvent_date() {
        return event_date;
    }

    public void setEvent_date(Date event_date) {
        this.event_date = event_date;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Boolean getFrom_api() {
        return from_api;
    }

    public void setFrom_api(Boolean from_api) {
        this.from_api = from_api;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOption_id() {
        return option_id;
    }

    public void setOption_id(Long option_id) {
        this.option_id = option_id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Double getOdds() {
        return odds;
    }

    public void setOdds(Double odds) {
        this.odds = odds;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * Two bets are equal when their option markets are equal by Market_options.equals; id, user,
     * odds and state play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof Bet)) return false;

        Bet bet = (Bet) obj;
        return bet.getOptionMarket().equals(this.getOptionMarket());

    }

    /**
     * Constants for the pending, won and lost values of the state field.
     */
    public static class BetStatus {
        public static final String PENDING = "pending";
        public static final String WON = "won";
        public static final String LOST = "lost";
    }
}
