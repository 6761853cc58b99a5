/*
 * Turns JSON text from the server into the app's model objects. Simpler types (sports, teams,
 * users, sessions, widgets and similar) are mapped by reflection through the shared Gson instance,
 * often after unwrapping one named member such as "data" or "user_info". Activities, pending
 * items, draws, quinielas, countries and timezones are built field by field with org.json. Most of
 * those wrap each optional section in its own try block, so a malformed part is logged and left
 * unset while the rest of the object is still filled. List parsers walk a JSON array, turn each
 * element back into a string and hand it to the matching single-object parser. Dates come as
 * strings and are reshaped into the "yyyy-MM-dd HH:mm:ss" pattern before they are handed to
 * GalveDex.stringToDate.
 */
package utils;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import model.Actividad;
import model.Basket;
import model.Bet;
import model.BetPorra;
import model.BetQuiniela;
import model.Competicion;
import model.Country;
import model.DailyBonus;
import model.DrawResult;
import model.Esports;
import model.Event;
import model.EventShort;
import model.Football;
import model.GamePromotion;
import model.Market;
import model.Market_options;
import model.Option;
import model.Others;
import model.Pending;
import model.PickQuiniela;
import model.Porra;
import model.Quiniela;
import model.ReferalInfo;
import model.Session;
import model.Sport;
import model.StatPorra;
import model.Team;
import model.Tennis;
import model.Timezone;
import model.User;
import model.UserInfo;
import model.Widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseHelper {

    /**
     * Gson instance shared by every reflection-based parser. The field is neither final nor
     * private, so each of those methods rebuilds it if it finds it null before use.
     */
    static Gson gson = new Gson();


    /**
     * Maps a JSON array of sports. For a Collection target Gson builds an ArrayList, which is why
     * the result can be returned as ArrayList. A null or empty input string gives null rather than
     * an empty list.
     */
    public static ArrayList<Sport> parseSports(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        // The anonymous TypeToken subclass keeps the element type at runtime. Without it Gson
        // would not know to build Sport objects for the elements.
        Type arrayType = new TypeToken<Collection<Sport>>() {
        }.getType();
        return gson.fromJson(input, arrayType);
    }

    public static ArrayList<Team> parseTeams(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<Collection<Team>>() {
        }.getType();
        return gson.fromJson(input, arrayType);
    }

    /**
     * Maps one team object, then keeps only its events dated strictly after the current time. Each
     * event must therefore carry a date.
     */
    public static Team parseTeam(String input) {
        if (gson == null) {
            gson = new Gson();
        }

        Team res = null;
        Type arrayType = new TypeToken<Team>() {
        }.getType();
        JsonParser parser = new JsonParser();
        // The cast requires the top-level JSON value to be an object; an array or primitive throws
        // ClassCastException here.
        JsonObject jsonObject = (JsonObject) parser.parse(input);
        res = gson.fromJson(jsonObject, arrayType);
        // An absent or empty event list is left exactly as parsed. Otherwise the list is replaced
        // by a new list of future events, which may end up empty.
        if (res.getEvents() != null && res.getEvents().size() > 0) {
            ArrayList<Event> eventsFuture = new ArrayList<>();
            for (int i = 0; i < res.getEvents().size(); i++) {
                // The current time is taken again on each pass, so every event is compared with
                // the moment it is checked.
                if (res.getEvents().get(i).getDate().after(new Date())) {
                    eventsFuture.add(res.getEvents().get(i));
                }

            }
            res.setEvents(eventsFuture);

        }

        return res;
    }

    public static ArrayList<User> parseUsers(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<Collection<User>>() {
        }.getType();
        return gson.fromJson(input, arrayType);
    }

    /**
     * Each array element wraps the user in "invited_user" next to a sibling "promotion_bonus". The
     * user is mapped through parseUser and the bonus is copied on afterwards, with optInt giving 0
     * when the bonus is missing. A JSONException on any element ends the loop, and only the users
     * parsed before it are returned.
     */
    public static ArrayList<User> parseInvitados(String input) {
        ArrayList<User> users = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(input);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                User u = parseUser(object.getJSONObject("invited_user").toString());
                u.setPromotion_bonus(object.optInt("promotion_bonus"));
                users.add(u);
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

        return users;
    }

    public static ReferalInfo parseReferralInfo(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<ReferalInfo>() {
        }.getType();
        JsonParser parser = new JsonParser();
        // getAsJsonObject throws IllegalStateException when the top-level value is not an object.
        JsonObject jsonObject = parser.parse(input).getAsJsonObject();
        return gson.fromJson(jsonObject, arrayType);
    }

    public static User parseUser(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<User>() {
        }.getType();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(input).getAsJsonObject();
        return gson.fromJson(jsonObject, arrayType);
    }

    /**
     * Returns null when the response has no "daily_bonus" member. Otherwise that nested object is
     * mapped to DailyBonus.
     */
    public static DailyBonus parseDaily(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        DailyBonus u = null;
        Type arrayType = new TypeToken<DailyBonus>() {
        }.getType();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(input);
        if (jsonObject.has("daily_bonus")) {
            jsonObject = jsonObject.getAsJsonObject("daily_bonus");
            if (jsonObject != null) u = gson.fromJson(jsonObject, arrayType);
        }
        return u;
    }

    public static UserInfo parseUserInfo(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<UserInfo>() {
        }.getType();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(input);
        // The payload sits under "user_info". When that member is absent the lookup yields null,
        // and Gson then maps a null element to a null UserInfo.
        jsonObject = jsonObject.getAsJsonObject("user_info");
        return gson.fromJson(jsonObject, arrayType);
    }

    public static Bet parseBet(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<Bet>() {
        }.getType();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(input);
        // Only the "data" member is mapped; the rest of the envelope is ignored.
        jsonObject = jsonObject.getAsJsonObject("data");
        return gson.fromJson(jsonObject, arrayType);
    }

    public static Option parseOption(String json) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<Option>() {
        }.getType();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(json);
        return gson.fromJson(jsonObject, arrayType);
    }

    /**
     * Each element is turned back into text and mapped through parseGame. A JSONException returns
     * the games collected so far.
     */
    public static ArrayList<GamePromotion> parseGames(String input) {
        ArrayList<GamePromotion> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(input);
            for (int i = 0; i < array.length(); i++) {
                list.add(parseGame(array.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

        return list;
    }

    public static GamePromotion parseGame(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<GamePromotion>() {
        }.getType();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(input);
        return gson.fromJson(jsonObject, arrayType);
    }

    public static Widget parseWidget(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        Type arrayType = new TypeToken<Widget>() {
        }.getType();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(input);
        return gson.fromJson(jsonObject, arrayType);
    }

    /**
     * Builds the user's bet list from a flat array of bet records. Each record carries
     * option{id,name,odds}, points, benefits, id, state, icon_url, odds and event{id,name,date}.
     * Records for the same option id are merged into one Bet whose points and benefits are totals.
     * Records for the same event id share one Event, whose apuestas map holds that event's bets
     * keyed by option id. The result is ordered by event date, earliest first.
     */
    public static ArrayList<Bet> parseUserBets(String input) {
        if (gson == null) {
            gson = new Gson();
        }

        ArrayList<Bet> listaBets = new ArrayList<>();

        // Bets grouped by option id, events by event id
        HashMap<Long, Bet> mapa = new HashMap<>();
        // The top-level value must be a JSON array; anything else fails the cast.
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = (JsonArray) parser.parse(input);
        Type dateType = new TypeToken<Date>() {
        }.getType();

        HashMap<Long, Event> events = new HashMap<>();
        if (jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                Market_options option = new Market_options();
                // Ids and odds are read as strings and parsed, so they are accepted whether the
                // server sends them quoted or as plain numbers.
                option.setId(Long.parseLong(jsonArray.get(i).getAsJsonObject().get("option").getAsJsonObject().get("id").getAsString()));
                option.setName(jsonArray.get(i).getAsJsonObject().get("option").getAsJsonObject().get("name").getAsString());
                option.setOdds(Double.parseDouble(jsonArray.get(i).getAsJsonObject().get("option").getAsJsonObject().get("odds").getAsString()));
                // A repeated option id adds to the first Bet made for it. Example: two records for
                // option 7 with points 10 and 5 and benefits 20 and 8 give one Bet with points 15
                // and benefits 28. The other fields of the later record are ignored.
                if (mapa.containsKey(option.getId())) {
                    mapa.get(option.getId()).setBenefits(mapa.get(option.getId()).getBenefits() + jsonArray.get(i).getAsJsonObject().get("benefits").getAsInt());
                    mapa.get(option.getId()).setPoints(mapa.get(option.getId()).getPoints() + jsonArray.get(i).getAsJsonObject().get("points").getAsInt());

                    // Copies the merged totals into the event's entry for this option id, which
                    // was stored when the first record for the option created its Bet.
                    mapa.get(option.getId()).getEvento().getApuestas().get(option.getId()).setBenefits(mapa.get(option.getId()).getBenefits());
                    mapa.get(option.getId()).getEvento().getApuestas().get(option.getId()).setPoints(mapa.get(option.getId()).getPoints());

                } else {

                    // The first record seen for an option supplies the Bet's id, state, icon and
                    // odds; later records for that option only add to its totals.
                    Bet bet = new Bet();
                    bet.setPoints(jsonArray.get(i).getAsJsonObject().get("points").getAsInt());
                    bet.setBenefits(jsonArray.get(i).getAsJsonObject().get("benefits").getAsInt());
                    bet.setId(Long.valueOf(jsonArray.get(i).getAsJsonObject().get("id").getAsString()));
                    bet.setState(jsonArray.get(i).getAsJsonObject().get("state").getAsString());
                    bet.setIcon_url(jsonArray.get(i).getAsJsonObject().get("icon_url").getAsString());
                    bet.setOdds(Double.valueOf(jsonArray.get(i).getAsJsonObject().get("odds").getAsString()));
                    bet.setOptionMarket(option);

                    Long eventId = Long.parseLong(jsonArray.get(i).getAsJsonObject().get("event").getAsJsonObject().get("id").getAsString());

                    Event eventBet = null;
                    // Reusing the Event already built for this id puts bets on different options
                    // of the same event under one shared Event.
                    if (events.containsKey(eventId)) {
                        eventBet = events.get(eventId);
                    } else {
                        eventBet = new Event();
                        eventBet.setId(Long.parseLong(jsonArray.get(i).getAsJsonObject().get("event").getAsJsonObject().get("id").getAsString()));
                        eventBet.setName(jsonArray.get(i).getAsJsonObject().get("event").getAsJsonObject().get("name").getAsString());
                        // The event date is converted with Gson's own Date handling rather than a
                        // fixed pattern.
                        eventBet.setDate(gson.fromJson(jsonArray.get(i).getAsJsonObject().get("event").getAsJsonObject().get("date"), dateType));
                    }
                    // The apuestas map is created the first time an event receives a bet.
                    if (eventBet.getApuestas() == null) {
                        eventBet.setApuestas(new HashMap<Long, Bet>());
                    }

                    if (eventBet.getApuestas().containsKey(bet.getOptionMarket())) {
                        eventBet.getApuestas().get(bet.getOptionMarket()).setPoints(eventBet.getApuestas().get(bet.getOptionMarket()).getPoints() + bet.getPoints());
                        eventBet.getApuestas().get(bet.getOptionMarket()).setBenefits(eventBet.getApuestas().get(bet.getOptionMarket()).getBenefits() + bet.getBenefits());
                    } else {
                        eventBet.getApuestas().put(bet.getOptionMarket().getId(), bet);
                    }

                    // Storing the event, whether new or reused, makes it available to later
                    // records with the same event id.
                    events.put(eventId, eventBet);
                    bet.setEvento(eventBet);
                    mapa.put(option.getId(), bet);
                }
            }
        }

        // HashMap iteration order is not defined, so the sort below is what fixes the final order.
        for (Long id : mapa.keySet()) {
            listaBets.add(mapa.get(id));
        }
        Collections.sort(listaBets, new BetsComparator());

        return listaBets;
    }

    /**
     * Orders bets by their event's date, earliest first. Every bet must have an event with a
     * non-null date, or compare throws.
     */
    public static class BetsComparator implements Comparator<Bet> {

        @Override
        public int compare(Bet e1, Bet e2) {
            return e1.getEvento().getDate().compareTo(e2.getEvento().getDate());
        }
    }

    /**
     * Maps each array element through parseSingleEventShort. A JSONException stops the loop and
     * returns what was parsed so far.
     */
    public static ArrayList<EventShort> parseEventShorts(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        ArrayList<EventShort> events = new ArrayList<EventShort>();

        try {
            JSONArray jsonArray = new JSONArray(input);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                events.add(parseSingleEventShort(jsonObject.toString()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return events;
    }


    /**
     * Maps one event summary directly with Gson.
     */
    public static EventShort parseSingleEventShort(String jsonObject) {
        if (gson == null) {
            gson = new Gson();
        }

        Type arrayType = new TypeToken<EventShort>() {
        }.getType();

        EventShort event = gson.fromJson(jsonObject, arrayType);
        try {
            JSONObject object = new JSONObject(jsonObject);
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

        return event;
    }

    /**
     * Upgrades the event's generic sport to the subtype matching its sport id. The event must
     * already hold a sport.
     */
    public static Event parseSingleEvent(Event event) {

        calcSportInteger(event.getSport().getId(), event);
        return event;
    }

    /**
     * Sport ids 1 to 5 select Football, Basket, Tennis, Esports and Others. Each subtype is built
     * from the current sport object, so its existing data carries over. Example: id 3 wraps the
     * parsed sport in a Tennis. Any other id leaves the sport as it was.
     */
    private static void calcSportInteger(int id, Event e) {
        switch (id) {
            case 1: {
                Football f = new Football(e.getSport());
                e.setSport(f);
            }
            break;
            case 2: {
                Basket f = new Basket(e.getSport());
                e.setSport(f);
            }
            break;
            case 3: {
                Tennis f = new Tennis(e.getSport());
                e.setSport(f);
            }
            break;
            case 4: {

                Esports f = new Esports(e.getSport());
                e.setSport(f);
            }
            break;
            case 5: {
                Others f = new Others(e.getSport());
                e.setSport(f);
            }
            break;
        }
    }

    /**
     * Uses the same id-to-subtype mapping as the Event version, but builds empty subtypes because
     * a Pending holds no parsed sport data to copy. An unknown id leaves the Pending's sport
     * untouched.
     */
    private static void calcSportInteger(int id, Pending e) {
        switch (id) {
            case 1: {
                Football f = new Football();
                e.setSport(f);
            }
            break;
            case 2: {
                Basket f = new Basket();
                e.setSport(f);
            }
            break;
            case 3: {
                Tennis f = new Tennis();
                e.setSport(f);
            }
            break;
            case 4: {

                Esports f = new Esports();
                e.setSport(f);
            }
            break;
            case 5: {
                Others f = new Others();
                e.setSport(f);
            }
            break;
        }
    }

    /**
     * Reads sport.id and uses it to pick the subtype. It then passes jsonObject.getString("sport")
     * to Gson to build that subtype for the event. A missing "sport" member or id is logged and
     * leaves the event's sport unchanged.
     */
    private static void calcSport(JSONObject jsonObject, Event event) {
        int id = 0;
        try {
            id = jsonObject.getJSONObject("sport").getInt("id");

            switch (id) {
                case 1: {
                    Type arrayType = new TypeToken<Football>() {
                    }.getType();
                    Football f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    event.setSport(f);
                }
                break;
                case 2: {
                    Type arrayType = new TypeToken<Basket>() {
                    }.getType();
                    Basket f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    event.setSport(f);
                }
                break;
                case 3: {
                    Type arrayType = new TypeToken<Tennis>() {
                    }.getType();
                    Tennis f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    event.setSport(f);
                }
                break;
                case 4: {

                    Type arrayType = new TypeToken<Esports>() {
                    }.getType();
                    Esports f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    event.setSport(f);
                }
                break;
                case 5: {
                    Type arrayType = new TypeToken<Others>() {
                    }.getType();
                    Others f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    event.setSport(f);
                }
                break;
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }
    }

    /**
     * Follows the same id-to-subtype steps as calcSport, but stores the result on a Quiniela.
     */
    private static void calcSportQuiniela(JSONObject jsonObject, Quiniela quiniela) {
        int id = 0;
        try {
            id = jsonObject.getJSONObject("sport").getInt("id");
            switch (id) {
                case 1: {
                    Type arrayType = new TypeToken<Football>() {
                    }.getType();
                    Football f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    quiniela.setSport(f);
                }
                break;
                case 2: {
                    Type arrayType = new TypeToken<Basket>() {
                    }.getType();
                    Basket f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    quiniela.setSport(f);
                }
                break;
                case 3: {
                    Type arrayType = new TypeToken<Tennis>() {
                    }.getType();
                    Tennis f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    quiniela.setSport(f);
                }
                break;
                case 4: {

                    Type arrayType = new TypeToken<Esports>() {
                    }.getType();
                    Esports f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    quiniela.setSport(f);
                }
                break;
                case 5: {
                    Type arrayType = new TypeToken<Others>() {
                    }.getType();
                    Others f = gson.fromJson(jsonObject.getString("sport"), arrayType);
                    quiniela.setSport(f);

                }
                break;
            }
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Maps a JSON array of competitions. The empty list created first is replaced by Gson's
     * result, which is null for empty input.
     */
    public static ArrayList<Competicion> parseCompeticiones(String input) {
        if (gson == null) {
            gson = new Gson();
        }
        ArrayList<Competicion> competiciones = new ArrayList<Competicion>();

        Type arrayType = new TypeToken<Collection<Competicion>>() {
        }.getType();

        competiciones = gson.fromJson(input, arrayType);


        return competiciones;
    }


    public static Session parseSessions(String input) {
        if (gson == null) {
            gson = new Gson();
        }

        Type arrayType = new TypeToken<Session>() {
        }.getType();

        return gson.fromJson(input, arrayType);
    }

    /**
     * Builds an activity feed entry by hand. The "type" string decides which extra fields are
     * read. Draw, tournament and event entries take the matching id and name pair. Following,
     * follower and referral entries take avatar id, name and URL. Self-promotion entries take none
     * of these. A failure on a required common field is logged, and the partly filled object is
     * still returned.
     */
    public static Actividad parseActividad(String jsonObject) {
        Actividad act = new Actividad();
        try {
            JSONObject object = new JSONObject(jsonObject);
            act.setDefaultString(object.getString("default_string"));
            // Hyphens in the icon name become underscores; for example "a-b" becomes "a_b".
            act.setTypeIcon(object.getString("type_icon").replace("-", "_"));
            act.setType(object.getString("type"));

            // The type-specific fields have their own try, so if one of them is missing the common
            // fields below are still read.
            try {
                // These checks use the type stored just above, so setType has to come before them.
                if (act.getType().contains("Feed::Draw")) {
                    act.setEventId(object.getString("draw_id"));
                    act.setEventName(object.getString("draw_name"));
                } else if (act.getType().contains("Feed::Tournament")) {
                    act.setEventId(object.getString("tournament_id"));
                    act.setEventName(object.getString("tournament_name"));
                } else if (act.getType().contains("Feed::Event")) {
                    act.setEventId(object.getString("event_id"));
                    act.setEventName(object.getString("event_name"));
                } else if (!act.getType().contains("Feed::SelfPromotion")) {
                    if (act.isReferralPromotion() ||
                            act.getType().contains("Feed::Following") ||
                            act.getType().contains("Feed::Follower")) {
                        act.setAvatarId(object.getString("avatar_id"));
                        act.setAvatarName(object.getString("avatar_name"));
                        act.setAvatarUrl(object.getString("avatar_url"));
                    }

                }
            } catch (Exception e) {
                LogBZ.printStackTrace(e);
            }

            act.setId(object.getString("id"));
            // points and sport_name are optional and default to 0 and an empty string. The
            // getString calls around them throw if their key is missing, which ends parsing at
            // that point.
            act.setPoints(object.optInt("points"));
            act.setSportName(object.optString("sport_name"));
            act.setUserId(object.getString("user_id"));
            act.setUserName(object.getString("user_name"));
            // Both timestamps go through configActividadDate. A malformed timestamp throws, and
            // the outer catch logs it.
            act.setCreatedDate(configActividadDate(object.getString("created_at")));
            act.setUpdatedDate(configActividadDate(object.getString("updated_at")));


        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }


        return act;
    }

    /**
     * Each array element is turned back into text and passed to parseActividad.
     */
    public static ArrayList<Actividad> parseActividades(String input) {

        ArrayList<Actividad> actividades = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(input);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                actividades.add(parseActividad(jsonObject.toString()));
            }

        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

        return actividades;
    }

    /**
     * Merges three arrays from one object into a single list: first "events", then "draws", then
     * "tournaments". If one array is missing, getJSONArray throws. The items already collected are
     * kept, but the groups after it are skipped.
     */
    public static ArrayList<Pending> parsePendings(String input) {

        ArrayList<Pending> pendings = new ArrayList();

        try {
            JSONObject root = new JSONObject(input);
            JSONObject jsonObject;
            JSONArray jsonArray = root.getJSONArray("events");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                pendings.add(parsePendingEvent(jsonObject.toString()));
            }
            jsonArray = root.getJSONArray("draws");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                pendings.add(parsePendingDraw(jsonObject.toString()));
            }
            jsonArray = root.getJSONArray("tournaments");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                pendings.add(parsePendingTournament(jsonObject.toString()));
            }

        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

        return pendings;
    }

    /**
     * The nested "event" object supplies name, id and icon through parseSingleEventShort. The
     * stake comes from the outer "points". The sport subtype is chosen from event.sport_id. Any
     * failure is logged and the partly filled Pending is returned.
     */
    public static Pending parsePendingEvent(String jsonObject) {
        Pending pend = new Pending();
        try {
            JSONObject object = new JSONObject(jsonObject);
            EventShort es = parseSingleEventShort(object.getJSONObject("event").toString());
            pend.setEventName(es.getName());
            pend.setIdEvent(es.getId());
            pend.setPoints(object.getLong("points"));
            pend.setIcon(es.getIcon());
            pend.setType("event");

            calcSportInteger(object.getJSONObject("event").getInt("sport_id"), pend);


        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }


        return pend;
    }

    /**
     * Draws use their "fee" as the points value. The sport is always Football and the icon name is
     * fixed.
     */
    public static Pending parsePendingDraw(String jsonObject) {
        Pending pend = new Pending();
        try {
            JSONObject object = new JSONObject(jsonObject);
            object = object.getJSONObject("draw");
            pend.setEventName(object.getString("name"));
            pend.setIdEvent(object.getInt("id"));
            pend.setPoints(object.getLong("fee"));
            pend.setType("draw");
            pend.setSport(new Football());


            pend.setIcon("ic_hammer_selected");
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }


        return pend;
    }

    /**
     * Tournaments get a fixed 200 points and a fixed icon. The sport subtype comes from
     * tournament.sport.id.
     */
    public static Pending parsePendingTournament(String jsonObject) {
        Pending pend = new Pending();
        try {
            JSONObject object = new JSONObject(jsonObject);
            object = object.getJSONObject("tournament");
            pend.setEventName(object.getString("name"));
            pend.setIdEvent(object.getInt("id"));
            pend.setPoints(200L);
            pend.setType("tournament");
            calcSportInteger(object.getJSONObject("sport").getInt("id"), pend);
            pend.setIcon("ic_calendar_selected");
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }


        return pend;
    }

    // Parses "yyyy-MM-ddTHH:mm:ss+HH:mm" (or "...Z") and shifts the time by the offset
    private static Date configActividadDate(String date) throws ParseException {
        // The string must contain "T"; without it the time part is missing and reading it throws.
        // Only the date before "T" is parsed with the pattern, and the time is then set field by
        // field.
        String[] subDate = date.split("T");
        String date1 = subDate[0];

        Date dateD = GalveDex.stringToDate(date1, "yyyy-MM-dd");

        // The Calendar uses the device's default time zone, and the parsed date starts at its
        // midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateD);
        String time = "";
        String hourEvent = subDate[1];
        // Example: "10:30:00+02:00" splits into the time "10:30:00" and the offset "02:00". The
        // fields are set to 10, 30 and 0, and then 2 hours and 0 minutes are added, giving
        // 12:30:00. The "-" branch splits the same way on "-".
        if (hourEvent.contains("+")) {
            time = hourEvent.split("\\+")[0];
            hourEvent = hourEvent.split("\\+")[1];
        } else if (hourEvent.contains("-")) {
            time = hourEvent.split("-")[0];
            hourEvent = hourEvent.split("-")[1];
        } else {
            // A UTC time such as "10:30:00Z" has no offset to add.
            time = hourEvent.replace("Z", "");
            // "0:0" makes the two add calls below add nothing.
            hourEvent = "0:0";
        }

        cal.set(Calendar.HOUR, Integer.parseInt(time.split(":")[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
        // Seconds must be whole digits. A fractional value such as "00.5" makes parseInt throw
        // NumberFormatException.
        cal.set(Calendar.SECOND, Integer.parseInt(time.split(":")[2]));


        cal.add(Calendar.HOUR, Integer.parseInt(hourEvent.split(":")[0]));
        cal.add(Calendar.MINUTE, Integer.parseInt(hourEvent.split(":")[1]));

        return cal.getTime();

    }

    /**
     * Throws only when the input is not a JSON object. The id and both scores default to empty or
     * 0 when missing. The creation date and the nested draw are each guarded, so a failure in
     * either is logged and leaves that field unset.
     */
    public static BetPorra parseBetPorra(String input) throws JSONException {
        BetPorra be = new BetPorra();
        JSONObject bet = new JSONObject(input);
        be.setId(bet.optString("id"));
        be.setScoreTeam1(bet.optInt("score_team_1"));
        be.setScoreTeam2(bet.optInt("score_team_2"));
        try {
            // Replacing "T" with a space and dropping "Z" reshapes a timestamp into the
            // "yyyy-MM-dd HH:mm:ss" pattern.
            be.setCreatedAt(GalveDex.stringToDate(bet.optString("created_at").replace("T", " ").replace("Z", ""), "yyyy-MM-dd HH:mm:ss"));
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            // The nested "draw" goes through parsePorra. parsePorra can call back into
            // parseBetPorra for its own "draw_inscription", so nesting ends only where the data
            // ends.
            be.setPorra(parsePorra(bet.getJSONObject("draw").toString()));
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }


        return be;
    }

    /**
     * Unlike most list parsers here, this one lets a JSONException from the array or any element
     * reach the caller.
     */
    public static ArrayList<BetPorra> parseBetPorras(String input) throws JSONException {

        ArrayList<BetPorra> betPorras = new ArrayList();

        JSONArray array = new JSONArray(input);
        for (int i = 0; i < array.length(); i++) {
            betPorras.add(parseBetPorra(array.getJSONObject(i).toString()));

        }

        return betPorras;

    }

    /**
     * Builds a draw. Each optional section has its own try block, so a bad section is logged and
     * skipped while the rest still fill in. Only a top-level value that is not an object throws to
     * the caller.
     */
    public static Porra parsePorra(String input) throws JSONException {

        Porra porra = new Porra();

        JSONObject object = new JSONObject(input);
        porra.setId(object.optString("id"));
        porra.setPoints(object.optInt("fee"));
        porra.setName(object.optString("name"));
        try {
            porra.setStartDate(GalveDex.stringToDate(object.optString("start_date").replace("T", " ").replace("Z", ""), "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
        }
        porra.setUsersPlayed(object.optInt("betting_users_count"));
        try {

            String finishedAt = object.optString("finished_at");
            // The finish date is set only when the value is neither empty nor the literal text
            // "null".
            if (finishedAt != null && !finishedAt.equals("null") && !finishedAt.equals("")) {
                porra.setFinishDate(GalveDex.stringToDate(finishedAt.replace("T", " ").replace("Z", ""), "yyyy-MM-dd HH:mm:ss"));
            }
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        porra.setPrize(object.optInt("prize"));

        try {

            JSONObject drawInscription = object.optJSONObject("draw_inscription");
            // The user's own entry in the draw is parsed as a BetPorra when present.
            if (drawInscription != null) porra.setDrawInscription(parseBetPorra(drawInscription.toString()));
        } catch (Exception e2) {
            LogBZ.printStackTrace(e2);
        }
        try {
            JSONArray options = object.optJSONArray("available_options");
            ArrayList<Integer> availableOptions = new ArrayList<>();
            if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    availableOptions.add(options.getInt(i));
                }
            }

            // The options list is set even when "available_options" is absent, in which case it is
            // empty.
            porra.setOptions(availableOptions);

        } catch (Exception k) {
            LogBZ.printStackTrace(k);
        }


        try {
            // "friends" is required in this block. If it is missing, the exception is logged and
            // no friends map is set from it.
            JSONArray friends = object.getJSONArray("friends");
            HashMap<User, BetPorra> friendsBets = new HashMap<>();
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.getJSONObject(i);
                User u = new User();
                u.setAvatar(friend.getString("avatar"));
                u.setUsername(friend.getString("username"));
                // Each friend object holds both the user fields and the bet fields, so the same
                // object feeds the User and parseBetPorra.
                friendsBets.put(u, parseBetPorra(friend.toString()));

            }
            porra.setFriends(friendsBets);
        } catch (Exception k) {
            LogBZ.printStackTrace(k);
        }

        try {

            JSONArray friendsInscriptions = object.optJSONArray("friends_inscriptions");

            HashMap<User, BetPorra> friendsBets = new HashMap<>();

            if (friendsInscriptions != null) {
                for (int i = 0; i < friendsInscriptions.length(); i++) {
                    JSONObject friend = friendsInscriptions.getJSONObject(i);
                    User u = new User();
                    u.setAvatar(friend.getString("avatar"));
                    u.setUsername(friend.getString("username"));
                    friendsBets.put(u, parseBetPorra(friend.toString()));
                }

            }

            // When "friends_inscriptions" is present, its map replaces any map set from "friends"
            // above.
            if (friendsInscriptions != null) porra.setFriends(friendsBets);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        try {
            JSONArray arrayUsers = object.optJSONArray("winners_users");
            ArrayList<User> winners = new ArrayList<>();
            if (arrayUsers != null) {
                for (int i = 0; i < arrayUsers.length(); i++) {
                    User u = new User();
                    JSONObject obj = arrayUsers.getJSONObject(i);
                    u.setId(obj.optInt("id"));
                    u.setAvatar(obj.optString("avatar"));
                    winners.add(u);
                }

            }

            porra.setWinners(winners);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            JSONObject sportJson = object.optJSONObject("sport");
            Sport s = new Sport();
            // Without a "sport" object the draw still gets an empty Sport rather than null.
            if (sportJson != null) {
                s.setId(sportJson.getInt("id"));
                s.setName(sportJson.optString("name"));
                s.setMobile_icon_url(sportJson.getString("mobile_icon_url"));
            }
            porra.setSport(s);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        try {
            JSONObject resultJson = object.optJSONObject("result");
            DrawResult c = new DrawResult();
            // Without a "result" object the draw still gets an empty DrawResult.
            if (resultJson != null) {
                c.setTeam1(resultJson.getInt("team1"));
                c.setTeam2(resultJson.getInt("team2"));
            }
            porra.setDrawResult(c);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {
            JSONObject competition = object.optJSONObject("competition");
            Competicion c = new Competicion();
            // Without a "competition" object the draw still gets an empty Competicion.
            if (competition != null) {
                c.setId(competition.getInt("id"));
                c.setName(competition.optString("name"));
                c.setFlag_url(competition.getString("flag_url"));
            }
            porra.setCompeticion(c);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        try {

            // Each stat is a two-item array of result text and bet count. Example: ["1-0", 12]
            // gives result "1-0" and a betCount of 12.
            JSONArray stats = object.optJSONArray("stats");
            ArrayList<StatPorra> statsSet = new ArrayList<>();
            if (stats != null) {

                for (int i = 0; i < stats.length(); i++) {
                    JSONArray statJson = stats.getJSONArray(i);
                    StatPorra statP = new StatPorra();
                    statP.setResult(statJson.getString(0));
                    statP.setBetCount(statJson.getInt(1));
                    statsSet.add(statP);
                }

            }
            porra.setStats(statsSet);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        porra.setWithBets(object.optBoolean("has_played"));

        return porra;

    }

    public static ArrayList<Porra> parsePorras(String input) throws JSONException {

        ArrayList<Porra> porras = new ArrayList();

        JSONArray array = new JSONArray(input);
        for (int i = 0; i < array.length(); i++) {
            porras.add(parsePorra(array.getJSONObject(i).toString()));

        }

        return porras;

    }

    /**
     * Reads hits, misses and prize, then parses the nested "tournament" through parseQuiniela.
     * That member is required, and a JSONException from it reaches the caller. The creation date
     * comes from "start_date".
     */
    public static BetQuiniela parseBetQuiniela(String input) throws JSONException {
        BetQuiniela be = new BetQuiniela();

        JSONObject bet = new JSONObject(input);
        be.setRights(bet.optInt("rights"));
        be.setWrongs(bet.optInt("wrongs"));
        be.setPrize(bet.optDouble("prize"));
        be.setQuiniela(parseQuiniela(bet.getJSONObject("tournament").toString()));
        try {
            be.setCreatedDate(GalveDex.stringToDate(bet.optString("start_date").replace("T", " ").replace("Z", ""), "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
        }

        return be;
    }

    /**
     * A JSONException from the array or any element reaches the caller.
     */
    public static ArrayList<BetQuiniela> parseBetQuinielas(String input) throws JSONException {

        ArrayList<BetQuiniela> betQuinielas = new ArrayList();

        JSONArray array = new JSONArray(input);
        for (int i = 0; i < array.length(); i++) {
            betQuinielas.add(parseBetQuiniela(array.getJSONObject(i).toString()));
        }

        return betQuinielas;

    }

    /**
     * Builds a quiniela: its markets and their options, sport, friends' bets, the user's own
     * inscription, prize table and picks. Each section is guarded on its own. Prize lookup depends
     * on the markets list set earlier in this method, so that order matters.
     */
    public static Quiniela parseQuiniela(String input) throws JSONException {

        Quiniela quiniela = new Quiniela();

        JSONObject object = new JSONObject(input);
        quiniela.setId(object.optString("id"));
        quiniela.setName(object.optString("name"));
        quiniela.setInscriptions(object.optInt("tournament_inscriptions_count"));
        quiniela.setSportName(object.optString("sport_name"));
        quiniela.setTotalPointsPlayed(object.optInt("played_points"));
        quiniela.setFee(object.optInt("fee"));
        try {
            quiniela.setStartDate(GalveDex.stringToDate(object.optString("start_time").replace("T", " ").replace("Z", ""), "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
        }
        try {

            JSONArray marketsJson = object.optJSONArray("markets");
            ArrayList<Market> markets = new ArrayList<>();
            if (marketsJson != null) {

                for (int i = 0; i < marketsJson.length(); i++) {
                    Market m = new Market();
                    JSONObject marketJson = marketsJson.getJSONObject(i);
                    m.setId(marketJson.optInt("id"));
                    try {
                        m.setBet_limit_time(GalveDex.stringToDate(marketJson.optString("bet_limit_time").replace("T", " ").replace("Z", ""), "yyyy-MM-dd HH:mm:ss"));
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }
                    ArrayList<Market_options> options = new ArrayList<>();
                    // "market_options" is required for every market. If it is missing, the whole
                    // markets block fails and the quiniela's markets stay unset.
                    JSONArray optionsJson = marketJson.getJSONArray("market_options");

                    for (int k = 0; k < optionsJson.length(); k++) {
                        Market_options option = new Market_options();
                        JSONObject optionJson = optionsJson.getJSONObject(k);
                        option.setId(optionJson.getInt("id"));
                        option.setName(optionJson.optString("name"));
                        // A literal "null" leaves the option's correct flag untouched. "true" sets
                        // it to true, and any other value sets it to false.
                        if (!optionJson.optString("correct").equals("null"))
                            option.setCorrect(optionJson.optString("correct").equals("true"));
                        options.add(option);
                    }
                    m.setMarketOptions(options);
                    markets.add(m);
                }

            }
            quiniela.setMarkets(markets);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        // The key includes the trailing question mark as it appears in the payload.
        quiniela.setWithBets(object.optBoolean("has_played?"));

        try {
            JSONObject sport = object.getJSONObject("sport");
            // The sport subtype is chosen first, and then its name, id and icon are set from the
            // raw "sport" object.
            calcSportQuiniela(object, quiniela);

            quiniela.getSport().setName(sport.optString("name"));
            quiniela.getSport().setId(sport.getInt("id"));
            quiniela.getSport().setMobile_icon_url(sport.getString("mobile_icon_url"));
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        // Friends are read first, and then each inscription is matched to a friend by user_id. A
        // friend without a matching inscription gets no entry. If no inscription matches at all,
        // every friend is added with an empty BetQuiniela. Example: with friends 4 and 9 and only
        // an inscription for 9, the map holds 9 alone. With no inscriptions it holds both, each
        // with a blank bet.
        try {
            HashMap<User, BetQuiniela> friendsBets = new HashMap<>();
            ArrayList<User> userFriends = new ArrayList<>();
            JSONArray friends = object.getJSONArray("friends");
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.getJSONObject(i);
                User u = new User();
                u.setId(friend.getInt("id"));
                u.setUsername(friend.getString("username"));
                u.setAvatar(friend.getString("avatar"));
                userFriends.add(u);
            }
            // A failure among the inscriptions is logged inside this block, and the matches found
            // before it are still stored below.
            try {

                JSONArray inscriptions = object.optJSONArray("inscriptions");


                if (inscriptions != null) {
                    for (int i = 0; i < inscriptions.length(); i++) {
                        JSONObject friend = inscriptions.getJSONObject(i);
                        BetQuiniela bQ = parseBetQuiniela(friend.toString());
                        for (User u : userFriends) {
                            if (u.getId() == (friend.getInt("user_id"))) {
                                friendsBets.put(u, bQ);
                            }
                        }
                    }

                }

            } catch (Exception k) {
                LogBZ.printStackTrace(k);
            }
            if (friendsBets.size() == 0) {
                for (User u : userFriends) {
                    friendsBets.put(u, new BetQuiniela());
                }
            }
            quiniela.setFriends(friendsBets);
        } catch (Exception k) {
            LogBZ.printStackTrace(k);
        }

        try {
            JSONObject inscriptionObject = object.optJSONObject("inscription");
            // The user's own inscription is kept, or null when there is none.
            quiniela.setBetQuiniela(inscriptionObject != null ? parseBetQuiniela(inscriptionObject.toString()) : null);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        try {

            // Prizes are keyed by the number of markets
            JSONObject prizes = object.optJSONObject("prizes");
            // Prize tables are keyed by market count as text. For example, 14 markets selects
            // prizes["14"]. If the markets list was never set, this lookup throws and is logged,
            // and the prize list stays unset.
            JSONObject premios = prizes != null ? prizes.optJSONObject("" + quiniela.getMarkets().size()) : null;
            ArrayList<String> prizesList = new ArrayList<>();

            if (premios != null) {
                // Only the values of the table are collected. Their key order is not defined, so
                // they are sorted afterwards.
                Iterator<?> keys = premios.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    prizesList.add(premios.get(key).toString());

                }
            }
            quiniela.setPremios(sortPrizes(prizesList));

        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
        try {

            JSONArray picks = object.optJSONArray("picks");
            // Picks are keyed by market id. A later pick for the same market replaces an earlier
            // one.
            HashMap<String, PickQuiniela> picksByMarket = new HashMap<>();
            if (picks != null) {

                for (int i = 0; i < picks.length(); i++) {
                    PickQuiniela pickQuiniela = new PickQuiniela();
                    JSONObject pickJson = picks.getJSONObject(i);
                    pickQuiniela.setMarketId(pickJson.getString("market_id"));
                    pickQuiniela.setOptionId(pickJson.getString("option_id"));
                    pickQuiniela.setCorrect(pickJson.optBoolean("correct"));

                    picksByMarket.put(pickQuiniela.getMarketId(), pickQuiniela);
                }

            }
            quiniela.setPicks(picksByMarket);
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }

        return quiniela;

    }

    /**
     * A JSONException from the array or any element reaches the caller.
     */
    public static ArrayList<Quiniela> parseQuinielas(String input) throws JSONException {

        ArrayList<Quiniela> quinielas = new ArrayList();

        JSONArray array = new JSONArray(input);
        for (int i = 0; i < array.length(); i++) {
            quinielas.add(parseQuiniela(array.getJSONObject(i).toString()));
        }

        return quinielas;

    }

    /**
     * Each element is a two-item array of code and name. A malformed pair is logged, and a Country
     * with unset fields is still added. A non-array element throws and ends the loop with the
     * countries gathered so far.
     */
    public static ArrayList<Country> parseCountries(String input) {

        ArrayList<Country> countries = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(input);
            for (int i = 0; i < array.length(); i++) {
                JSONArray country = array.getJSONArray(i);
                Country c = new Country();
                try {
                    c.setCode(country.getString(0));
                    c.setName(country.getString(1));
                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                }
                countries.add(c);
            }

        } catch (JSONException e2) {
            LogBZ.printStackTrace(e2);
        }

        return countries;

    }

    /**
     * Uses the same pair layout and failure handling as parseCountries, with each pair read as
     * timezone code and name.
     */
    public static ArrayList<Timezone> parseTimezones(String input) {

        ArrayList<Timezone> timezones = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(input);
            for (int i = 0; i < array.length(); i++) {
                JSONArray timezone = array.getJSONArray(i);
                Timezone c = new Timezone();
                try {
                    c.setCode(timezone.getString(0));
                    c.setName(timezone.getString(1));
                } catch (Exception e) {
                    LogBZ.printStackTrace(e);
                }

                timezones.add(c);
            }

        } catch (JSONException e2) {
            LogBZ.printStackTrace(e2);
        }

        return timezones;

    }

    // Sorts prize amounts in descending order
    private static ArrayList<String> sortPrizes(ArrayList<String> list) {
        // Sorts the given list in place and returns that same list. Each value must parse as an
        // Integer. Text such as "12.5" throws NumberFormatException, which the caller's try block
        // logs.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.valueOf(o2).compareTo(Integer.valueOf(o1));
            }

        });

        return list;
    }


}
