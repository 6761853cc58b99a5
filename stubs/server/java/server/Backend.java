package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * State and rules of the stand-in backend (see BackendServer): users, sports, events with their
 * markets and bets, pools (draws), pick-sheets (tournaments), activity feed and coupons, kept in
 * memory and seeded from seed.json. Each public method answers one endpoint with the JSON the app's
 * parsers read, or throws ApiError. Callers hold the lock of this object.
 */
class Backend {

    static final int PAGE_EVENTS = 20, PAGE_USERS = 20, PAGE_POOLS = 15, PAGE_FEED = 10, PAGE_BETS = 25;
    static final Set<String> PROVIDERS = new HashSet<>(List.of("facebook", "google_oauth2", "twitter"));

    // Gson Date fields (events, bets) read ISO-8601; ParseHelper string dates read the wall time
    // before any offset; activity dates must be yyyy-MM-ddTHH:mm:ss+HH:MM.
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter WALL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneId.systemDefault());
    static final DateTimeFormatter FEED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneOffset.UTC);

    static class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static class User {
        int id, points, level, promotionBonus;
        Integer referredBy;
        String username, email, password, token, avatar, background, rating, xpPercent, countryCode, timeZone, birthdate, bonusDay;
        boolean confirmed;
        long reloadAt;
        Map<String, String> providers = new HashMap<>();
        Set<Integer> followeds = new LinkedHashSet<>();
        Set<String> coupons = new HashSet<>();
    }

    static class Sport {
        int id;
        String name, type, icon;
    }

    static class Competition {
        int id, sport;
        String name, flag;
    }

    static class Event {
        long id, start;
        int competition;
        String name, result;
        boolean canceled;
        List<Market> markets = new ArrayList<>();
    }

    static class Market {
        long id, start;
        String name;
        Event event;
        Integer winner;
        List<Option> options = new ArrayList<>();
    }

    static class Option {
        long id;
        String name;
        double odds;
        Market market;
    }

    static class Bet {
        long id, at;
        int points;
        User user;
        Option option;
    }

    static class Draw {
        int id, competition, fee, prize;
        String name;
        long start, finished;
        int[] result;
        List<Entry> entries = new ArrayList<>();
    }

    static class Tournament {
        int id, sport, fee;
        String name;
        long start;
        JsonObject prizes;
        List<Market> markets = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
    }

    /** A user's entry in a draw (two scores) or a tournament (one option per market). */
    static class Entry {
        long id, at;
        User user;
        int score1, score2;
        Map<Long, Option> picks = new HashMap<>();
    }

    static class Activity {
        long id, at;
        User user;
        String type, icon, text, sport;
        int points;
        JsonObject refs = new JsonObject();
    }

    static class Coupon {
        String code;
        int points;
        boolean welcomeOnly;
    }

    final String url;
    final JsonObject settings;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<Integer, Sport> sports = new LinkedHashMap<>();
    final Map<Integer, Competition> competitions = new LinkedHashMap<>();
    final Map<Long, Event> events = new LinkedHashMap<>();
    final Map<Long, Option> options = new HashMap<>();
    final List<Bet> bets = new ArrayList<>();
    final Map<Integer, Draw> draws = new LinkedHashMap<>();
    final Map<Integer, Tournament> tournaments = new LinkedHashMap<>();
    final List<Activity> activities = new ArrayList<>();
    final Map<String, Coupon> coupons = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final JsonArray countries, timeZones, gamePromotions;
    long nextId = 100000;

    Backend(String seedPath, String url) throws IOException {
        this.url = url;
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        long now = now();
        settings = seed.getAsJsonObject("settings");
        countries = seed.getAsJsonArray("countries");
        timeZones = seed.getAsJsonArray("time_zones");
        gamePromotions = seed.getAsJsonArray("game_promotions");

        for (JsonElement el : seed.getAsJsonArray("users")) {
            JsonObject o = el.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.username = o.get("username").getAsString();
            u.email = o.get("email").getAsString();
            u.password = o.get("password").getAsString();
            u.confirmed = o.get("confirmed").getAsBoolean();
            u.token = o.has("token") ? o.get("token").getAsString() : null;
            u.points = o.get("points").getAsInt();
            u.level = o.get("level").getAsInt();
            u.rating = o.get("rating").getAsString();
            u.xpPercent = o.get("xp_percent").getAsString();
            u.countryCode = o.get("country_code").getAsString();
            u.timeZone = o.get("time_zone").getAsString();
            u.birthdate = o.get("birthdate").getAsString();
            u.referredBy = o.has("referred_by") ? o.get("referred_by").getAsInt() : null;
            u.promotionBonus = o.has("promotion_bonus") ? o.get("promotion_bonus").getAsInt() : 0;
            for (JsonElement f : o.getAsJsonArray("followeds")) u.followeds.add(f.getAsInt());
            if (u.token != null) tokens.put(u.token, u);
            users.put(u.id, u);
        }
        for (JsonElement el : seed.getAsJsonArray("sports")) {
            JsonObject o = el.getAsJsonObject();
            Sport s = new Sport();
            s.id = o.get("id").getAsInt();
            s.name = o.get("name").getAsString();
            s.type = o.get("type").getAsString();
            s.icon = o.get("icon").getAsString();
            sports.put(s.id, s);
        }
        for (JsonElement el : seed.getAsJsonArray("competitions")) {
            JsonObject o = el.getAsJsonObject();
            Competition c = new Competition();
            c.id = o.get("id").getAsInt();
            c.sport = o.get("sport").getAsInt();
            c.name = o.get("name").getAsString();
            c.flag = o.get("flag").getAsString();
            competitions.put(c.id, c);
        }
        for (JsonElement el : seed.getAsJsonArray("events")) {
            JsonObject o = el.getAsJsonObject();
            Event e = new Event();
            e.id = o.get("id").getAsLong();
            e.name = o.get("name").getAsString();
            e.competition = o.get("competition").getAsInt();
            e.start = now + o.get("start").getAsLong() * 60000;
            e.result = o.has("result") ? o.get("result").getAsString() : null;
            e.canceled = o.has("canceled") && o.get("canceled").getAsBoolean();
            // Winner market: home, draw (when three odds are given), away.
            String[] teams = e.name.split(" - ");
            JsonArray odds = o.getAsJsonArray("odds");
            Market winner = market(e, e.id * 10 + 1, "Winner");
            option(winner, teams[0], odds.get(0).getAsDouble());
            if (odds.size() == 3) option(winner, "X", odds.get(1).getAsDouble());
            option(winner, teams[1], odds.get(odds.size() - 1).getAsDouble());
            // Exact result market: one option "a-b" per score up to 5, odds growing with goals and margin.
            if (o.has("exact") && o.get("exact").getAsBoolean()) {
                Market exact = market(e, e.id * 10 + 2, "Exact result");
                for (int a = 0; a <= 5; a++)
                    for (int b = 0; b <= 5; b++)
                        option(exact, a + "-" + b, Math.round((4 + 1.5 * (a + b) + 2 * Math.abs(a - b)) * 10) / 10.0);
            }
            events.put(e.id, e);
        }
        for (JsonElement el : seed.getAsJsonArray("bets")) {
            JsonObject o = el.getAsJsonObject();
            Event e = events.get(o.get("event").getAsLong());
            String pick = o.get("pick").getAsString();
            Market m = e.markets.get(pick.contains("-") ? 1 : 0);
            Option opt = pick.contains("-") ? m.options.stream().filter(x -> x.name.equals(pick)).findFirst().get()
                    : m.options.get(pick.equals("1") ? 0 : pick.equals("X") ? 1 : m.options.size() - 1);
            addBet(users.get(o.get("user").getAsInt()), opt, o.get("points").getAsInt(), now + o.get("at").getAsLong() * 60000);
        }
        for (JsonElement el : seed.getAsJsonArray("draws")) {
            JsonObject o = el.getAsJsonObject();
            Draw d = new Draw();
            d.id = o.get("id").getAsInt();
            d.name = o.get("name").getAsString();
            d.competition = o.get("competition").getAsInt();
            d.start = now + o.get("start").getAsLong() * 60000;
            d.fee = o.get("fee").getAsInt();
            d.prize = o.get("prize").getAsInt();
            if (o.has("result")) {
                JsonArray r = o.getAsJsonArray("result");
                d.result = new int[]{r.get(0).getAsInt(), r.get(1).getAsInt()};
                d.finished = now + o.get("finished").getAsLong() * 60000;
            }
            draws.put(d.id, d);
            for (JsonElement en : o.getAsJsonArray("entries")) {
                JsonObject eo = en.getAsJsonObject();
                JsonArray sc = eo.getAsJsonArray("score");
                addDrawEntry(users.get(eo.get("user").getAsInt()), d, sc.get(0).getAsInt(), sc.get(1).getAsInt(), now + eo.get("at").getAsLong() * 60000);
            }
        }
        for (JsonElement el : seed.getAsJsonArray("tournaments")) {
            JsonObject o = el.getAsJsonObject();
            Tournament t = new Tournament();
            t.id = o.get("id").getAsInt();
            t.name = o.get("name").getAsString();
            t.sport = o.get("sport").getAsInt();
            t.fee = o.get("fee").getAsInt();
            t.start = now + o.get("start").getAsLong() * 60000;
            t.prizes = o.getAsJsonObject("prizes");
            for (JsonElement me : o.getAsJsonArray("markets")) {
                JsonObject mo = me.getAsJsonObject();
                Market m = new Market();
                m.id = mo.get("id").getAsLong();
                m.name = mo.get("name").getAsString();
                m.start = now + mo.get("start").getAsLong() * 60000;
                m.winner = mo.has("winner") ? mo.get("winner").getAsInt() : null;
                // Options 1, X, 2 named after the teams (no draw in basket and tennis), ids market*10+i.
                String[] teams = m.name.split(" - ");
                List<String> names = t.sport == 1 ? List.of(teams[0], "X", teams[1]) : List.of(teams[0], teams[1]);
                for (String n : names) {
                    Option op = new Option();
                    op.id = m.id * 10 + m.options.size();
                    op.name = n;
                    op.market = m;
                    m.options.add(op);
                }
                t.markets.add(m);
            }
            tournaments.put(t.id, t);
            for (JsonElement en : o.getAsJsonArray("entries")) {
                JsonObject eo = en.getAsJsonObject();
                JsonArray picks = eo.getAsJsonArray("picks");
                Map<Long, Option> chosen = new HashMap<>();
                for (int i = 0; i < t.markets.size(); i++) chosen.put(t.markets.get(i).id, t.markets.get(i).options.get(picks.get(i).getAsInt()));
                addTournamentEntry(users.get(eo.get("user").getAsInt()), t, chosen, now + eo.get("at").getAsLong() * 60000);
            }
        }
        // Settled seed bets leave their won/lost line in the feed two hours after the start.
        for (Bet b : bets) {
            String state = betState(b);
            Event e = b.option.market.event;
            if (state.equals("won") || state.equals("lost"))
                activity(b.user, state.equals("won") ? "Feed::EventWon" : "Feed::EventLost", state.equals("won") ? "fa-check" : "fa-times",
                        (state.equals("won") ? "You won <b>" + benefits(b) + " coins</b>" : "You lost <b>" + b.points + " coins</b>")
                                + " with <b>" + b.option.name + "</b> in " + e.name,
                        state.equals("won") ? benefits(b) : -b.points, sportOf(e).type, eventRefs(e), e.start + 120 * 60000);
        }
        // Prizes of the finished pools and pick-sheets, and the bonus of each referral.
        for (Draw d : draws.values()) {
            if (d.result == null) continue;
            List<Entry> won = d.entries.stream().filter(en -> en.score1 == d.result[0] && en.score2 == d.result[1]).collect(Collectors.toList());
            JsonObject refs = new JsonObject();
            refs.addProperty("draw_id", String.valueOf(d.id));
            refs.addProperty("draw_name", d.name);
            for (Entry en : won)
                activity(en.user, "Feed::DrawWon", "fa-check", "You won <b>" + d.prize / won.size() + " coins</b> in the pool " + d.name,
                        d.prize / won.size(), sports.get(competitions.get(d.competition).sport).type, refs, d.finished);
        }
        for (Tournament t : tournaments.values()) {
            if (!status(t).equals("finished")) continue;
            JsonObject refs = new JsonObject();
            refs.addProperty("tournament_id", String.valueOf(t.id));
            refs.addProperty("tournament_name", t.name);
            long end = t.markets.stream().mapToLong(m -> m.start).max().getAsLong() + 120 * 60000;
            for (Entry en : t.entries)
                if (tournamentPrize(t, en) > 0)
                    activity(en.user, "Feed::TournamentWon", "fa-check", "You won <b>" + tournamentPrize(t, en) + " coins</b> in the pick-sheet " + t.name,
                            tournamentPrize(t, en), sports.get(t.sport).type, refs, end);
        }
        for (User u : users.values())
            if (u.referredBy != null)
                activity(users.get(u.referredBy), "Feed::ReferralPromotion", "fa-user-plus", "<b>" + u.username + "</b> joined with your invitation: <b>+"
                        + u.promotionBonus + " coins</b>", u.promotionBonus, null, userRefs(u), now - 5000 * 60000L);
        for (JsonElement el : seed.getAsJsonArray("activities")) {
            JsonObject o = el.getAsJsonObject();
            activity(users.get(o.get("user").getAsInt()), o.get("type").getAsString(), o.get("icon").getAsString(), o.get("text").getAsString(),
                    o.get("points").getAsInt(), null, new JsonObject(), now + o.get("at").getAsLong() * 60000);
        }
        for (JsonElement el : seed.getAsJsonArray("coupons")) {
            JsonObject o = el.getAsJsonObject();
            Coupon c = new Coupon();
            c.code = o.get("code").getAsString().toUpperCase();
            c.points = o.get("points").getAsInt();
            c.welcomeOnly = o.has("welcome_only") && o.get("welcome_only").getAsBoolean();
            coupons.put(c.code, c);
        }
        for (User u : users.values()) startReload(u);
    }

    // ---------------------------------------------------------------- building blocks

    int setting(String key) {
        return settings.get(key).getAsInt();
    }

    /** Wall-clock time from java.time, which Robolectric leaves alone when it instruments this class. */
    long now() {
        return Instant.now().toEpochMilli();
    }

    static ApiError fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return new ApiError(status, o);
    }

    static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    static int number(String value, String message) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw fail(422, message);
        }
    }

    static int page(Map<String, String> q) {
        String p = q.get("page");
        try {
            return p == null ? 1 : Math.max(1, Integer.parseInt(p.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = (page - 1) * size;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    Market market(Event e, long id, String name) {
        Market m = new Market();
        m.id = id;
        m.name = name;
        m.event = e;
        m.start = e.start;
        e.markets.add(m);
        return m;
    }

    void option(Market m, String name, double odds) {
        Option o = new Option();
        o.id = m.id * 100 + m.options.size();
        o.name = name;
        o.odds = odds;
        o.market = m;
        m.options.add(o);
        options.put(o.id, o);
    }

    Sport sportOf(Event e) {
        return sports.get(competitions.get(e.competition).sport);
    }

    String image(String name) {
        return url + "images/" + name;
    }

    String avatar(User u) {
        return image(u.avatar != null ? u.avatar : "avatar_" + u.id + ".png");
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw fail(404, "User not found");
        return u;
    }

    User user(String id) {
        return user(number(id, "User not found"));
    }

    // ---------------------------------------------------------------- states computed from the data

    String status(Event e) {
        if (e.canceled) return "canceled";
        if (e.result != null) return "finished";
        return e.start <= now() ? "playing" : "open";
    }

    /** The winning option of an event market once the event has a result "a-b", else null. */
    Option winning(Market m) {
        Event e = m.event;
        if (e.result == null || e.canceled) return null;
        if (m != e.markets.get(0)) return m.options.stream().filter(o -> o.name.equals(e.result)).findFirst().orElse(null);
        String[] r = e.result.split("-");
        int a = Integer.parseInt(r[0].trim()), b = Integer.parseInt(r[1].trim());
        if (a > b) return m.options.get(0);
        if (a < b) return m.options.get(m.options.size() - 1);
        return m.options.size() == 3 ? m.options.get(1) : null;
    }

    String betState(Bet b) {
        Event e = b.option.market.event;
        if (e.canceled) return "canceled";
        if (e.result == null) return "pending";
        return winning(b.option.market) == b.option ? "won" : "lost";
    }

    /** What the bet pays (won) or would pay (pending). */
    int benefits(Bet b) {
        String s = betState(b);
        return s.equals("won") || s.equals("pending") ? (int) Math.round(b.points * b.option.odds) : 0;
    }

    String status(Draw d) {
        if (d.result != null) return "finished";
        return d.start <= now() ? "started" : "open";
    }

    String status(Tournament t) {
        if (t.markets.stream().allMatch(m -> m.winner != null)) return "finished";
        return t.start <= now() ? "started" : "open";
    }

    int rights(Tournament t, Entry en) {
        return (int) t.markets.stream().filter(m -> m.winner != null && en.picks.get(m.id) == m.options.get(m.winner)).count();
    }

    int wrongs(Tournament t, Entry en) {
        return (int) t.markets.stream().filter(m -> m.winner != null && en.picks.get(m.id) != m.options.get(m.winner)).count();
    }

    int tournamentPrize(Tournament t, Entry en) {
        String key = String.valueOf(rights(t, en));
        return status(t).equals("finished") && t.prizes.has(key) ? t.prizes.get(key).getAsInt() : 0;
    }

    List<Bet> betsOf(User u) {
        return bets.stream().filter(b -> b.user == u).collect(Collectors.toList());
    }

    List<Bet> betsOn(Event e) {
        return bets.stream().filter(b -> b.option.market.event == e).collect(Collectors.toList());
    }

    Entry entry(List<Entry> entries, User u) {
        return entries.stream().filter(en -> en.user == u).findFirst().orElse(null);
    }

    /** Coins at stake: pending bets and the fees of pools and pick-sheets not finished yet. */
    int inGame(User u) {
        int sum = betsOf(u).stream().filter(b -> betState(b).equals("pending")).mapToInt(b -> b.points).sum();
        for (Draw d : draws.values()) if (!status(d).equals("finished") && entry(d.entries, u) != null) sum += d.fee;
        for (Tournament t : tournaments.values()) if (!status(t).equals("finished") && entry(t.entries, u) != null) sum += t.fee;
        return sum;
    }

    List<User> followers(User u) {
        return users.values().stream().filter(x -> x.followeds.contains(u.id)).collect(Collectors.toList());
    }

    List<User> referrals(User u) {
        return users.values().stream().filter(x -> x.referredBy != null && x.referredBy == u.id).collect(Collectors.toList());
    }

    /** A user left without coins for a minimum bet gets a reload after a while. */
    void startReload(User u) {
        if (u.points < setting("min_bet") && u.reloadAt == 0) u.reloadAt = now() + setting("reload_minutes") * 60000L;
    }

    void checkReload(User u) {
        if (u.reloadAt != 0 && u.reloadAt <= now()) {
            u.reloadAt = 0;
            if (u.points < setting("min_bet")) {
                int amount = setting("reload_points") - u.points;
                u.points += amount;
                activity(u, "Feed::SelfPromotion", "fa-database", "Your coins were reloaded: <b>+" + amount + " coins</b>", amount, null, new JsonObject(), now());
            }
        }
    }

    // ---------------------------------------------------------------- changes

    Bet addBet(User u, Option o, int points, long at) {
        Bet b = new Bet();
        b.id = ++nextId;
        b.user = u;
        b.option = o;
        b.points = points;
        b.at = at;
        bets.add(b);
        Event e = o.market.event;
        activity(u, "Feed::EventBet", "fa-database", "You bet <b>" + points + " coins</b> on <b>" + o.name + "</b> in " + e.name,
                0, sportOf(e).type, eventRefs(e), at);
        return b;
    }

    Entry addDrawEntry(User u, Draw d, int s1, int s2, long at) {
        Entry en = new Entry();
        en.id = ++nextId;
        en.user = u;
        en.score1 = s1;
        en.score2 = s2;
        en.at = at;
        d.entries.add(en);
        JsonObject refs = new JsonObject();
        refs.addProperty("draw_id", String.valueOf(d.id));
        refs.addProperty("draw_name", d.name);
        activity(u, "Feed::DrawInscription", "fa-check", "You played <b>" + s1 + " - " + s2 + "</b> in the pool " + d.name,
                0, sports.get(competitions.get(d.competition).sport).type, refs, at);
        return en;
    }

    Entry addTournamentEntry(User u, Tournament t, Map<Long, Option> picks, long at) {
        Entry en = new Entry();
        en.id = ++nextId;
        en.user = u;
        en.picks = picks;
        en.at = at;
        t.entries.add(en);
        JsonObject refs = new JsonObject();
        refs.addProperty("tournament_id", String.valueOf(t.id));
        refs.addProperty("tournament_name", t.name);
        activity(u, "Feed::TournamentInscription", "fa-check", "You entered the pick-sheet " + t.name, 0, sports.get(t.sport).type, refs, at);
        return en;
    }

    void activity(User u, String type, String icon, String text, int points, String sport, JsonObject refs, long at) {
        Activity a = new Activity();
        a.id = ++nextId;
        a.user = u;
        a.type = type;
        a.icon = icon;
        a.text = text;
        a.points = points;
        a.sport = sport;
        a.refs = refs;
        a.at = at;
        activities.add(a);
    }

    JsonObject eventRefs(Event e) {
        JsonObject refs = new JsonObject();
        refs.addProperty("event_id", String.valueOf(e.id));
        refs.addProperty("event_name", e.name);
        return refs;
    }

    JsonObject userRefs(User u) {
        JsonObject refs = new JsonObject();
        refs.addProperty("avatar_id", String.valueOf(u.id));
        refs.addProperty("avatar_name", u.username);
        refs.addProperty("avatar_url", avatar(u));
        return refs;
    }

    // ---------------------------------------------------------------- JSON of the shared objects

    JsonObject sportJson(Sport s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("mobile_icon_url", image("sport_" + s.id + ".png"));
        return o;
    }

    JsonObject competitionJson(Competition c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("flag_url", c.flag.equals("world") ? "world.png" : image("flag_" + c.flag + ".png"));
        return o;
    }

    JsonObject dailyBonusJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("available", !LocalDate.now().toString().equals(u.bonusDay));
        o.addProperty("points", setting("daily_bonus"));
        return o;
    }

    /** A user as seen by viewer; own adds the private parts (email, birthdate, daily bonus). */
    JsonObject userJson(User u, User viewer, boolean own) {
        int total = u.points + inGame(u);
        List<Bet> ub = betsOf(u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        o.addProperty("avatar", avatar(u));
        o.addProperty("profile_background", u.background != null ? image(u.background) : null);
        o.addProperty("rating", u.rating);
        // Share of this user's events the viewer bet on as well.
        Set<Event> mine = ub.stream().map(b -> b.option.market.event).collect(Collectors.toSet());
        Set<Event> theirs = betsOf(viewer).stream().map(b -> b.option.market.event).collect(Collectors.toSet());
        long common = mine.stream().filter(theirs::contains).count();
        o.addProperty("affinity", (mine.isEmpty() ? 0 : common * 100 / mine.size()) + "%");
        o.addProperty("level", u.level);
        o.addProperty("country_code", u.countryCode);
        o.addProperty("time_zone", u.timeZone);
        o.addProperty("points", u.points);
        o.addProperty("total_points", total);
        JsonArray stats = new JsonArray();
        for (int s = 1; s <= 5; s++) {
            int sport = s;
            stats.add(ub.stream().filter(b -> sportOf(b.option.market.event).id == sport).count());
        }
        o.add("bets_stats", stats);
        // The streak: the last five settled bets, newest first.
        JsonArray fitness = new JsonArray();
        ub.stream().filter(b -> betState(b).equals("won") || betState(b).equals("lost"))
                .sorted(Comparator.comparingLong((Bet b) -> b.option.market.event.start).reversed()).limit(5)
                .forEach(b -> fitness.add(betState(b)));
        o.add("fitness", fitness);
        o.addProperty("xp_percent", u.xpPercent);
        o.addProperty("following", viewer.followeds.contains(u.id));
        o.addProperty("followeds_count", u.followeds.size());
        o.addProperty("followers_count", followers(u).size());
        o.addProperty("referrals_count", referrals(u).size());
        o.addProperty("reload_at", u.reloadAt == 0 ? null : ISO.format(Instant.ofEpochMilli(u.reloadAt)));
        if (own) {
            o.addProperty("email", u.email);
            JsonObject info = new JsonObject();
            info.addProperty("birthdate", u.birthdate);
            o.add("user_info", info);
            o.add("daily_bonus", dailyBonusJson(u));
        }
        return o;
    }

    JsonObject sessionJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("auth_token", u.token);
        o.addProperty("username", u.username);
        o.addProperty("email", u.email);
        o.addProperty("avatar", avatar(u));
        o.addProperty("points", u.points);
        o.addProperty("total_points", u.points + inGame(u));
        o.addProperty("level", u.level);
        o.addProperty("reload_at", u.reloadAt == 0 ? null : ISO.format(Instant.ofEpochMilli(u.reloadAt)));
        o.add("daily_bonus", dailyBonusJson(u));
        return o;
    }

    JsonObject optionJson(Option op) {
        List<Bet> on = betsOn(op.market.event).stream().filter(b -> b.option.market == op.market).collect(Collectors.toList());
        long count = on.stream().filter(b -> b.option == op).count();
        JsonObject o = new JsonObject();
        o.addProperty("id", op.id);
        o.addProperty("name", op.name);
        o.addProperty("odds", op.odds);
        Option w = winning(op.market);
        o.addProperty("correct", op.market.event.result == null || op.market.event.canceled ? null : w == op);
        o.addProperty("bets_count", count);
        o.addProperty("pct", on.isEmpty() ? 0 : count * 100 / on.size());
        return o;
    }

    JsonObject eventShortJson(Event e, User viewer) {
        List<Bet> on = betsOn(e);
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("date", ISO.format(Instant.ofEpochMilli(e.start)));
        o.addProperty("icon", sportOf(e).icon);
        o.addProperty("result", e.result);
        o.addProperty("url", url + "events/" + e.id);
        o.addProperty("status", status(e));
        o.addProperty("sport_id", sportOf(e).id);
        o.addProperty("betting_users_count", on.stream().map(b -> b.user).distinct().count());
        int stake = on.stream().filter(b -> b.user == viewer).mapToInt(b -> b.points).sum();
        o.addProperty("bet_coins", stake);
        o.addProperty("with_bets", stake > 0);
        JsonArray friends = new JsonArray();
        on.stream().map(b -> b.user).distinct().filter(x -> viewer.followeds.contains(x.id)).forEach(x -> friends.add(userJson(x, viewer, false)));
        o.add("betting_friends", friends);
        o.add("competition", competitionJson(competitions.get(e.competition)));
        o.add("sport", sportJson(sportOf(e)));
        return o;
    }

    /** Bettors of an event as {user, points, options}, biggest stake first. */
    JsonArray bettorsJson(List<Bet> on, List<User> who, User viewer, int limit) {
        JsonArray arr = new JsonArray();
        who.stream().sorted(Comparator.comparingInt((User x) -> -on.stream().filter(b -> b.user == x).mapToInt(b -> b.points).sum()))
                .limit(limit).forEach(x -> {
            JsonObject o = new JsonObject();
            o.add("user", userJson(x, viewer, false));
            o.addProperty("points", on.stream().filter(b -> b.user == x).mapToInt(b -> b.points).sum());
            JsonArray opts = new JsonArray();
            on.stream().filter(b -> b.user == x).map(b -> b.option).distinct().forEach(op -> opts.add(optionJson(op)));
            o.add("options", opts);
            arr.add(o);
        });
        return arr;
    }

    JsonObject eventJson(Event e, User viewer) {
        JsonObject o = eventShortJson(e, viewer);
        List<Bet> on = betsOn(e);
        JsonArray markets = new JsonArray();
        for (Market m : e.markets) {
            JsonObject mo = new JsonObject();
            mo.addProperty("id", m.id);
            mo.addProperty("bet_limit_time", ISO.format(Instant.ofEpochMilli(m.start)));
            mo.addProperty("category", m == e.markets.get(0) ? null : m.name);
            mo.addProperty("my_remaining_bets", Math.max(0, setting("max_bets_per_market")
                    - on.stream().filter(b -> b.user == viewer && b.option.market == m).count()));
            JsonArray opts = new JsonArray();
            for (Option op : m.options) opts.add(optionJson(op));
            mo.add("market_options", opts);
            markets.add(mo);
        }
        o.add("markets", markets);
        JsonArray mine = new JsonArray();
        on.stream().filter(b -> b.user == viewer).forEach(b -> {
            JsonObject bo = new JsonObject();
            bo.addProperty("id", b.id);
            bo.addProperty("points", b.points);
            bo.addProperty("state", betState(b));
            bo.addProperty("benefits", benefits(b));
            bo.addProperty("option_name", b.option.name);
            bo.addProperty("tip", b.option.market.name);
            bo.addProperty("odds", b.option.odds);
            bo.addProperty("option_id", b.option.id);
            bo.addProperty("market_id", b.option.market.id);
            mine.add(bo);
        });
        o.add("my_bets", mine);
        List<User> bettors = on.stream().map(b -> b.user).distinct().collect(Collectors.toList());
        o.add("betting_friends", bettorsJson(on, bettors.stream().filter(x -> viewer.followeds.contains(x.id)).collect(Collectors.toList()), viewer, Integer.MAX_VALUE));
        o.add("badass", bettorsJson(on, bettors, viewer, 5));
        return o;
    }

    JsonObject betJson(Bet b) {
        Event e = b.option.market.event;
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("points", b.points);
        o.addProperty("benefits", benefits(b));
        o.addProperty("odds", b.option.odds);
        o.addProperty("state", betState(b));
        o.addProperty("icon_url", image("sport_" + sportOf(e).id + ".png"));
        o.addProperty("option_id", b.option.id);
        o.addProperty("user_id", b.user.id);
        o.addProperty("competition_id", e.competition);
        o.addProperty("from_api", false);
        o.addProperty("created_at", ISO.format(Instant.ofEpochMilli(b.at)));
        o.addProperty("updated_at", ISO.format(Instant.ofEpochMilli(b.at)));
        o.addProperty("event_date", ISO.format(Instant.ofEpochMilli(e.start)));
        return o;
    }

    JsonObject drawEntryJson(Entry en) {
        JsonObject o = new JsonObject();
        o.addProperty("id", en.id);
        o.addProperty("score_team_1", en.score1);
        o.addProperty("score_team_2", en.score2);
        o.addProperty("created_at", WALL.format(Instant.ofEpochMilli(en.at)));
        return o;
    }

    JsonObject drawJson(Draw d, User viewer) {
        Competition c = competitions.get(d.competition);
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("fee", d.fee);
        o.addProperty("name", d.name);
        o.addProperty("start_date", WALL.format(Instant.ofEpochMilli(d.start)));
        o.addProperty("betting_users_count", d.entries.size());
        o.addProperty("finished_at", d.result == null ? null : WALL.format(Instant.ofEpochMilli(d.finished)));
        o.addProperty("prize", d.prize);
        Entry own = entry(d.entries, viewer);
        if (own != null) o.add("draw_inscription", drawEntryJson(own));
        JsonArray available = new JsonArray();
        for (int i = 0; i <= 9; i++) available.add(i);
        o.add("available_options", available);
        JsonArray friends = new JsonArray();
        for (Entry en : d.entries) {
            if (!viewer.followeds.contains(en.user.id)) continue;
            JsonObject f = drawEntryJson(en);
            f.addProperty("avatar", avatar(en.user));
            f.addProperty("username", en.user.username);
            friends.add(f);
        }
        o.add("friends_inscriptions", friends);
        JsonArray winners = new JsonArray();
        if (d.result != null) {
            for (Entry en : d.entries) {
                if (en.score1 != d.result[0] || en.score2 != d.result[1]) continue;
                JsonObject w = new JsonObject();
                w.addProperty("id", en.user.id);
                w.addProperty("avatar", avatar(en.user));
                winners.add(w);
            }
            JsonObject result = new JsonObject();
            result.addProperty("team1", d.result[0]);
            result.addProperty("team2", d.result[1]);
            o.add("result", result);
        }
        o.add("winners_users", winners);
        o.add("sport", sportJson(sports.get(c.sport)));
        o.add("competition", competitionJson(c));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Entry en : d.entries) counts.merge(en.score1 + "-" + en.score2, 1, Integer::sum);
        JsonArray stats = new JsonArray();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(s -> {
            JsonArray st = new JsonArray();
            st.add(s.getKey());
            st.add(s.getValue());
            stats.add(st);
        });
        o.add("stats", stats);
        o.addProperty("has_played", own != null);
        return o;
    }

    /** The pick-sheet itself, without the users' entries (also nested in each entry). */
    JsonObject tournamentBaseJson(Tournament t) {
        Sport s = sports.get(t.sport);
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("tournament_inscriptions_count", t.entries.size());
        o.addProperty("sport_name", s.type);
        o.addProperty("played_points", t.fee * t.entries.size());
        o.addProperty("fee", t.fee);
        o.addProperty("start_time", WALL.format(Instant.ofEpochMilli(t.start)));
        o.add("sport", sportJson(s));
        return o;
    }

    JsonObject tournamentEntryJson(Tournament t, Entry en) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", en.user.id);
        o.addProperty("rights", rights(t, en));
        o.addProperty("wrongs", wrongs(t, en));
        o.addProperty("prize", tournamentPrize(t, en));
        o.addProperty("start_date", WALL.format(Instant.ofEpochMilli(en.at)));
        o.add("tournament", tournamentBaseJson(t));
        return o;
    }

    JsonObject tournamentJson(Tournament t, User viewer) {
        JsonObject o = tournamentBaseJson(t);
        JsonArray markets = new JsonArray();
        for (Market m : t.markets) {
            JsonObject mo = new JsonObject();
            mo.addProperty("id", m.id);
            mo.addProperty("bet_limit_time", WALL.format(Instant.ofEpochMilli(m.start)));
            JsonArray opts = new JsonArray();
            for (int i = 0; i < m.options.size(); i++) {
                JsonObject op = new JsonObject();
                op.addProperty("id", m.options.get(i).id);
                op.addProperty("name", m.options.get(i).name);
                op.addProperty("correct", m.winner == null ? null : m.winner == i);
                opts.add(op);
            }
            mo.add("market_options", opts);
            markets.add(mo);
        }
        o.add("markets", markets);
        Entry own = entry(t.entries, viewer);
        o.addProperty("has_played?", own != null);
        JsonArray friends = new JsonArray(), inscriptions = new JsonArray();
        for (Entry en : t.entries) {
            if (!viewer.followeds.contains(en.user.id)) continue;
            JsonObject f = new JsonObject();
            f.addProperty("id", en.user.id);
            f.addProperty("username", en.user.username);
            f.addProperty("avatar", avatar(en.user));
            friends.add(f);
            inscriptions.add(tournamentEntryJson(t, en));
        }
        o.add("friends", friends);
        o.add("inscriptions", inscriptions);
        if (own != null) {
            o.add("inscription", tournamentEntryJson(t, own));
            JsonArray picks = new JsonArray();
            for (Market m : t.markets) {
                JsonObject p = new JsonObject();
                p.addProperty("market_id", m.id);
                p.addProperty("option_id", own.picks.get(m.id).id);
                p.addProperty("correct", m.winner != null && own.picks.get(m.id) == m.options.get(m.winner));
                picks.add(p);
            }
            o.add("picks", picks);
        }
        JsonObject prizes = new JsonObject();
        prizes.add(String.valueOf(t.markets.size()), t.prizes);
        o.add("prizes", prizes);
        return o;
    }

    JsonObject activityJson(Activity a) {
        JsonObject o = new JsonObject();
        o.addProperty("default_string", a.text);
        o.addProperty("type_icon", a.icon);
        o.addProperty("type", a.type);
        for (Map.Entry<String, JsonElement> r : a.refs.entrySet()) o.add(r.getKey(), r.getValue());
        o.addProperty("id", String.valueOf(a.id));
        o.addProperty("points", a.points);
        if (a.sport != null) o.addProperty("sport_name", a.sport);
        o.addProperty("user_id", String.valueOf(a.user.id));
        o.addProperty("user_name", a.user.username);
        o.addProperty("created_at", FEED.format(Instant.ofEpochMilli(a.at)));
        o.addProperty("updated_at", FEED.format(Instant.ofEpochMilli(a.at)));
        return o;
    }

    static <T> JsonArray array(List<T> list, java.util.function.Function<T, JsonElement> f) {
        JsonArray arr = new JsonArray();
        for (T t : list) arr.add(f.apply(t));
        return arr;
    }

    // ---------------------------------------------------------------- accounts

    User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    String token(User u) {
        if (u.token == null) {
            u.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(u.token, u);
        }
        return u.token;
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    /** POST v2/sessions: email or username and password, or a sign-in provider's uid. */
    User signIn(Map<String, String> f) {
        String provider = f.get("omniauth[provider]");
        if (provider != null) {
            String uid = f.get("omniauth[uid]");
            if (!PROVIDERS.contains(provider) || uid == null || uid.trim().isEmpty())
                throw new ApiError(400, message("Error with " + (provider.startsWith("google") ? "Google" : provider.substring(0, 1).toUpperCase() + provider.substring(1)) + " callback"));
            String email = f.get("omniauth[info][email]");
            User u = users.values().stream().filter(x -> uid.equals(x.providers.get(provider))).findFirst()
                    .orElse(email == null || email.trim().isEmpty() ? null : users.values().stream().filter(x -> email.equalsIgnoreCase(x.email)).findFirst().orElse(null));
            if (u == null) {
                String name = f.getOrDefault("omniauth[info][name]", "");
                u = newUser(name.replaceAll("[^A-Za-z0-9_]", "").isEmpty() ? provider : name.replaceAll("[^A-Za-z0-9_]", ""), email, null, true);
            }
            u.providers.put(provider, uid);
            token(u);
            checkReload(u);
            return u;
        }
        String login = f.get("user_login[login]"), password = f.get("user_login[password]");
        if (login == null || password == null) throw new ApiError(400, message("Login and password are required"));
        User u = users.values().stream().filter(x -> login.trim().equalsIgnoreCase(x.email) || login.trim().equalsIgnoreCase(x.username)).findFirst().orElse(null);
        if (u == null) throw new ApiError(404, message("No account with that email or username"));
        if (u.password == null || !u.password.equals(password)) throw new ApiError(401, message("Wrong email or password"));
        if (!u.confirmed) throw new ApiError(403, message("You have to confirm your account before continuing"));
        token(u);
        checkReload(u);
        return u;
    }

    User newUser(String username, String email, String password, boolean confirmed) {
        String name = username;
        for (int i = 2; findByUsername(name) != null; i++) name = username + i;
        User u = new User();
        u.id = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
        u.username = name;
        u.email = email;
        u.password = password;
        u.confirmed = confirmed;
        u.points = setting("start_points");
        u.level = 1;
        u.rating = "1.0";
        u.xpPercent = "0.0%";
        u.countryCode = settings.get("default_country").getAsString();
        u.timeZone = settings.get("default_time_zone").getAsString();
        users.put(u.id, u);
        activity(u, "Feed::SelfPromotion", "fa-user-plus", "Welcome! You joined the game with <b>" + u.points + " coins</b>", u.points, null, new JsonObject(), now());
        return u;
    }

    User findByUsername(String name) {
        return users.values().stream().filter(x -> x.username.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** POST v2/users: a new account, to be confirmed by email before it can sign in. */
    JsonObject register(Map<String, String> f) {
        String username = f.getOrDefault("user[username]", "").trim(), email = f.getOrDefault("user[email]", "").trim();
        String password = f.getOrDefault("user[password]", ""), confirmation = f.getOrDefault("user[password_confirmation]", "");
        JsonObject errors = new JsonObject();
        if (username.isEmpty()) fieldError(errors, "username", "can't be blank");
        else if (findByUsername(username) != null) fieldError(errors, "username", "has already been taken");
        if (email.isEmpty()) fieldError(errors, "email", "can't be blank");
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) fieldError(errors, "email", "is invalid");
        else if (users.values().stream().anyMatch(x -> email.equalsIgnoreCase(x.email))) fieldError(errors, "email", "has already been taken");
        if (password.isEmpty()) fieldError(errors, "password", "can't be blank");
        else if (password.length() < 6) fieldError(errors, "password", "is too short (minimum is 6 characters)");
        if (!confirmation.equals(password)) fieldError(errors, "password_confirmation", "doesn't match Password");
        if (errors.size() > 0) throw new ApiError(422, errors);
        User u = newUser(username, email, password, false);
        JsonObject o = success();
        o.addProperty("message", "We have sent a confirmation link to " + email);
        o.addProperty("id", u.id);
        return o;
    }

    static void fieldError(JsonObject errors, String field, String text) {
        JsonArray arr = new JsonArray();
        arr.add(text);
        errors.add(field, arr);
    }

    /** PUT v2/users/recover_password. */
    JsonObject recoverPassword(Map<String, String> f) {
        String email = f.getOrDefault("user[email]", "").trim();
        if (email.isEmpty() || users.values().stream().noneMatch(x -> email.equalsIgnoreCase(x.email)))
            throw fail(404, "No account with that email");
        JsonObject o = success();
        o.addProperty("message", "We have sent you an email with instructions to reset your password");
        return o;
    }

    /** PUT v2/users/{id}: avatar and background pictures, birthdate, time zone, country. */
    JsonObject updateUser(User me, String id, Map<String, String> f) {
        if (user(id) != me) throw fail(403, "You can only change your own profile");
        if (f.containsKey("user[avatar][data]")) me.avatar = upload(me, f.get("user[avatar][data]"));
        if (f.containsKey("user[profile_background][data]")) me.background = upload(me, f.get("user[profile_background][data]"));
        if (f.containsKey("user[user_info_attributes][birthdate]")) {
            String[] d = f.get("user[user_info_attributes][birthdate]").trim().split("-");
            try {
                me.birthdate = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])).toString();
            } catch (RuntimeException e) {
                throw fail(422, "Invalid birthdate");
            }
        }
        if (f.containsKey("user[time_zone]")) me.timeZone = f.get("user[time_zone]");
        if (f.containsKey("user[country_code]")) me.countryCode = f.get("user[country_code]").toUpperCase();
        return userJson(me, me, true);
    }

    /** Keeps a picture sent as a data URI and gives its file name under images/. */
    String upload(User u, String dataUri) {
        int comma = dataUri.indexOf(',');
        if (!dataUri.startsWith("data:") || comma < 0) throw fail(422, "Invalid picture");
        String name = "upload_" + u.id + "_" + (++nextId) + (dataUri.startsWith("data:image/png") ? ".png" : ".jpg");
        try {
            uploads.put(name, Base64.getMimeDecoder().decode(dataUri.substring(comma + 1)));
        } catch (IllegalArgumentException e) {
            throw fail(422, "Invalid picture");
        }
        return name;
    }

    /** PUT v2/users/{id}/request_daily_bonus: once a day. */
    JsonObject dailyBonus(User me, String id) {
        if (user(id) != me) throw fail(403, "You can only request your own bonus");
        String today = LocalDate.now().toString();
        if (today.equals(me.bonusDay)) throw fail(422, "You already got today's bonus");
        me.bonusDay = today;
        int amount = setting("daily_bonus");
        me.points += amount;
        activity(me, "Feed::SelfPromotion", "fa-database", "Daily bonus: <b>+" + amount + " coins</b>", amount, null, new JsonObject(), now());
        JsonObject o = success();
        o.addProperty("points", amount);
        o.add("daily_bonus", dailyBonusJson(me));
        return o;
    }

    // ---------------------------------------------------------------- reads

    JsonArray sports() {
        return array(new ArrayList<>(sports.values()), this::sportJson);
    }

    JsonArray competitions(Map<String, String> q) {
        String sport = q.getOrDefault("sport_id", "");
        return array(competitions.values().stream().filter(c -> String.valueOf(c.sport).equals(sport.trim())).collect(Collectors.toList()), this::competitionJson);
    }

    /** GET v3/events: by tab (type) or by sport_id [and competition_id]. */
    JsonArray events(User me, Map<String, String> q) {
        String type = q.get("type"), sport = q.get("sport_id"), competition = q.get("competition_id");
        List<Event> list = events.values().stream().filter(e -> !e.canceled).collect(Collectors.toList());
        Comparator<Event> byDate = Comparator.comparingLong(e -> e.start);
        if ("proximo".equals(type)) {
            list.removeIf(e -> !status(e).equals("open"));
        } else if ("live".equals(type)) {
            list.removeIf(e -> !status(e).equals("playing"));
        } else {
            list.removeIf(e -> status(e).equals("finished"));
            if ("social".equals(type)) list.removeIf(e -> betsOn(e).stream().noneMatch(b -> me.followeds.contains(b.user.id)));
            if ("popular".equals(type)) byDate = Comparator.comparingLong((Event e) -> -betsOn(e).stream().map(b -> b.user).distinct().count()).thenComparing(byDate);
            if (sport != null) list.removeIf(e -> !String.valueOf(sportOf(e).id).equals(sport.trim()));
            if (competition != null && !competition.trim().isEmpty()) list.removeIf(e -> !String.valueOf(e.competition).equals(competition.trim()));
        }
        list.sort(byDate);
        return array(page(list, page(q), PAGE_EVENTS), e -> eventShortJson(e, me));
    }

    JsonObject event(User me, String id) {
        Event e;
        try {
            e = events.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException ex) {
            e = null;
        }
        if (e == null) throw new ApiError(404, message("Event not found"));
        return eventJson(e, me);
    }

    JsonArray searchUsers(User me, Map<String, String> q) {
        String text = q.getOrDefault("search_query", "").replace(" ", "").toLowerCase();
        List<User> list = users.values().stream().filter(u -> u != me && u.confirmed && u.username.toLowerCase().replace(" ", "").contains(text))
                .sorted(Comparator.comparing(u -> u.username.toLowerCase())).collect(Collectors.toList());
        return array(page(list, page(q), PAGE_USERS), u -> userJson(u, me, false));
    }

    JsonArray searchEvents(User me, Map<String, String> q) {
        String text = q.getOrDefault("search_query", "").replace(" ", "").toLowerCase();
        List<Event> list = events.values().stream().filter(e -> !e.canceled && e.name.replace(" ", "").toLowerCase().contains(text))
                .sorted(Comparator.comparingLong(e -> e.start)).collect(Collectors.toList());
        return array(page(list, page(q), PAGE_EVENTS), e -> eventShortJson(e, me));
    }

    JsonObject userInfo(User me, String id) {
        User u = user(id);
        if (u == me) checkReload(me);
        return userJson(u, me, u == me);
    }

    JsonArray userBets(String id, Map<String, String> q) {
        List<Bet> list = betsOf(user(id));
        list.sort(Comparator.comparingLong((Bet b) -> -b.at));
        return array(page(list, page(q), PAGE_BETS), b -> {
            JsonObject o = betJson(b);
            JsonObject op = new JsonObject();
            op.addProperty("id", b.option.id);
            op.addProperty("name", b.option.name);
            op.addProperty("odds", b.option.odds);
            o.add("option", op);
            Event e = b.option.market.event;
            JsonObject ev = new JsonObject();
            ev.addProperty("id", e.id);
            ev.addProperty("name", e.name);
            ev.addProperty("date", ISO.format(Instant.ofEpochMilli(e.start)));
            o.add("event", ev);
            return o;
        });
    }

    JsonArray activities(String id, Map<String, String> q) {
        User u = user(id);
        List<Activity> list = activities.stream().filter(a -> a.user == u).sorted(Comparator.comparingLong((Activity a) -> -a.at)).collect(Collectors.toList());
        return array(page(list, page(q), PAGE_FEED), this::activityJson);
    }

    /** GET v2/users/{id}/pending_coins?order=date|amount: coins still at stake. */
    JsonObject pendingCoins(User me, String id, Map<String, String> q) {
        User u = user(id);
        Map<Event, Integer> stakes = new LinkedHashMap<>();
        for (Bet b : betsOf(u)) if (betState(b).equals("pending")) stakes.merge(b.option.market.event, b.points, Integer::sum);
        List<Event> list = new ArrayList<>(stakes.keySet());
        list.sort("amount".equals(q.get("order")) ? Comparator.comparingInt((Event e) -> -stakes.get(e)) : Comparator.comparingLong((Event e) -> e.start));
        JsonObject o = new JsonObject();
        o.add("events", array(list, e -> {
            JsonObject p = new JsonObject();
            p.addProperty("points", stakes.get(e));
            p.add("event", eventShortJson(e, me));
            return p;
        }));
        o.add("draws", array(draws.values().stream().filter(d -> !status(d).equals("finished") && entry(d.entries, u) != null).collect(Collectors.toList()), d -> {
            JsonObject p = new JsonObject(), dj = new JsonObject();
            dj.addProperty("id", d.id);
            dj.addProperty("name", d.name);
            dj.addProperty("fee", d.fee);
            p.add("draw", dj);
            return p;
        }));
        o.add("tournaments", array(tournaments.values().stream().filter(t -> !status(t).equals("finished") && entry(t.entries, u) != null).collect(Collectors.toList()), t -> {
            JsonObject p = new JsonObject(), tj = new JsonObject(), sj = new JsonObject();
            tj.addProperty("id", t.id);
            tj.addProperty("name", t.name);
            sj.addProperty("id", t.sport);
            tj.add("sport", sj);
            p.add("tournament", tj);
            return p;
        }));
        return o;
    }

    /** GET v2/users/{id}/followeds|followers|referrals?order=coins|rating. */
    JsonArray friends(User me, String id, String list, Map<String, String> q) {
        User u = user(id);
        List<User> found = list.equals("followeds") ? u.followeds.stream().map(users::get).collect(Collectors.toList())
                : list.equals("followers") ? followers(u) : referrals(u);
        found.sort("rating".equals(q.get("order")) ? Comparator.comparingDouble((User x) -> -Double.parseDouble(x.rating))
                : Comparator.comparingInt((User x) -> -(x.points + inGame(x))));
        List<User> shown = page(found, page(q), PAGE_USERS);
        if (!list.equals("referrals")) return array(shown, x -> userJson(x, me, false));
        return array(shown, x -> {
            JsonObject o = new JsonObject();
            o.add("invited_user", userJson(x, me, false));
            o.addProperty("promotion_bonus", x.promotionBonus);
            return o;
        });
    }

    JsonObject referralInfo(String id) {
        List<User> list = referrals(user(id));
        JsonObject o = new JsonObject();
        o.addProperty("count", String.valueOf(list.size()));
        o.addProperty("points", String.valueOf(list.stream().mapToInt(x -> x.promotionBonus).sum()));
        return o;
    }

    JsonObject widget(String id) {
        User u = user(id);
        checkReload(u);
        Set<Event> pending = betsOf(u).stream().filter(b -> betState(b).equals("pending")).map(b -> b.option.market.event).collect(Collectors.toSet());
        JsonObject o = new JsonObject();
        o.addProperty("level", u.level);
        o.addProperty("rating", u.rating);
        o.addProperty("points", u.points);
        o.addProperty("pending_events", pending.stream().filter(e -> status(e).equals("open")).count());
        o.addProperty("live_events", pending.stream().filter(e -> status(e).equals("playing")).count());
        return o;
    }

    JsonArray draws(User me, Map<String, String> q) {
        String type = q.getOrDefault("type", "open");
        List<Draw> list = draws.values().stream().filter(d -> status(d).equals(type)).collect(Collectors.toList());
        list.sort(type.equals("finished") ? Comparator.comparingLong((Draw d) -> -d.start) : Comparator.comparingLong((Draw d) -> d.start));
        return array(page(list, page(q), PAGE_POOLS), d -> drawJson(d, me));
    }

    Draw draw(String id) {
        Draw d = draws.get(number(id, "Pool not found"));
        if (d == null) throw fail(404, "Pool not found");
        return d;
    }

    JsonArray tournaments(User me, Map<String, String> q) {
        String type = q.getOrDefault("type", "open");
        List<Tournament> list = tournaments.values().stream().filter(t -> status(t).equals(type)).collect(Collectors.toList());
        list.sort(type.equals("finished") ? Comparator.comparingLong((Tournament t) -> -t.start) : Comparator.comparingLong((Tournament t) -> t.start));
        return array(page(list, page(q), PAGE_POOLS), t -> tournamentJson(t, me));
    }

    Tournament tournament(String id) {
        Tournament t = tournaments.get(number(id == null ? "" : id, "Pick-sheet not found"));
        if (t == null) throw fail(404, "Pick-sheet not found");
        return t;
    }

    // ---------------------------------------------------------------- plays

    /** POST v2/bets: points on option_id, before the start and within the balance. */
    JsonObject bet(User me, Map<String, String> f) {
        Option o;
        try {
            o = options.get(Long.parseLong(f.getOrDefault("option_id", "").trim()));
        } catch (NumberFormatException e) {
            o = null;
        }
        if (o == null) throw fail(404, "Unknown option");
        int points = number(f.getOrDefault("points", ""), "Invalid amount");
        if (!status(o.market.event).equals("open")) throw fail(422, "The event has already started");
        if (points <= 0) throw fail(422, "Invalid amount");
        if (points > me.points) throw fail(422, "You don't have enough coins");
        me.points -= points;
        startReload(me);
        JsonObject r = success();
        r.add("data", betJson(addBet(me, o, points, now())));
        return r;
    }

    /** POST v2/draw_inscriptions: one score per user before the start, paying the fee. */
    JsonObject playDraw(User me, Map<String, String> f) {
        Draw d = draw(f.getOrDefault("draw_id", ""));
        int s1 = number(f.getOrDefault("draw_inscription[score_team_1]", ""), "Pick both scores");
        int s2 = number(f.getOrDefault("draw_inscription[score_team_2]", ""), "Pick both scores");
        if (!status(d).equals("open")) throw fail(422, "The pool has already started");
        if (entry(d.entries, me) != null) throw fail(422, "You already played this pool");
        if (s1 < 0 || s1 > 9 || s2 < 0 || s2 > 9) throw fail(422, "Pick both scores");
        if (d.fee > me.points) throw fail(422, "You don't have enough coins");
        me.points -= d.fee;
        startReload(me);
        JsonObject data = drawEntryJson(addDrawEntry(me, d, s1, s2, now()));
        JsonObject draw = new JsonObject();
        draw.addProperty("id", d.id);
        draw.addProperty("name", d.name);
        draw.addProperty("fee", d.fee);
        draw.addProperty("start_date", WALL.format(Instant.ofEpochMilli(d.start)));
        data.add("draw", draw);
        JsonObject r = success();
        r.add("data", data);
        return r;
    }

    /** POST v2/tournament_inscriptions: market_{id}={option id} for every market, paying the fee. */
    JsonObject playTournament(User me, Map<String, String> f) {
        Tournament t = tournament(f.get("tournament_id"));
        if (!status(t).equals("open")) throw fail(422, "The pick-sheet has already started");
        if (entry(t.entries, me) != null) throw fail(422, "You already played this pick-sheet");
        Map<Long, Option> picks = new HashMap<>();
        for (Market m : t.markets) {
            String chosen = f.getOrDefault("market_" + m.id, "").trim();
            Option o = m.options.stream().filter(x -> String.valueOf(x.id).equals(chosen)).findFirst().orElse(null);
            if (o == null) throw fail(422, "Pick an option in every match");
            picks.put(m.id, o);
        }
        if (t.fee > me.points) throw fail(422, "You don't have enough coins");
        me.points -= t.fee;
        startReload(me);
        addTournamentEntry(me, t, picks, now());
        return success();
    }

    /** POST v3/coupons/use: each code adds its coins once per user. */
    JsonObject useCoupon(User me, Map<String, String> f) {
        Coupon c = coupons.get(f.getOrDefault("code", "").trim().toUpperCase());
        if (c == null) throw couponError(404, "invalid");
        if (me.coupons.contains(c.code)) throw couponError(422, "already_used");
        if (c.welcomeOnly && !betsOf(me).isEmpty()) throw couponError(422, "welcome_only");
        me.coupons.add(c.code);
        me.points += c.points;
        activity(me, "Feed::SelfPromotion", "fa-database", "Coupon " + c.code + ": <b>+" + c.points + " coins</b>", c.points, null, new JsonObject(), now());
        JsonObject o = success();
        o.addProperty("points", c.points);
        return o;
    }

    static ApiError couponError(int status, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return new ApiError(status, o);
    }

    /** POST v2/users/{me}/followeds. */
    JsonObject follow(User me, String id, Map<String, String> f) {
        if (user(id) != me) throw fail(403, "You can only change your own follows");
        User other = user(f.getOrDefault("followed_user_id", ""));
        if (other == me) throw fail(422, "You can't follow yourself");
        if (me.followeds.add(other.id)) {
            activity(me, "Feed::Following", "fa-user-plus", "You follow <b>" + other.username + "</b>", 0, null, userRefs(other), now());
            activity(other, "Feed::Follower", "fa-user-plus", "<b>" + me.username + "</b> follows you", 0, null, userRefs(me), now());
        }
        return success();
    }

    /** DELETE v2/users/{me}/followeds/{id}. */
    JsonObject unfollow(User me, String id, String other) {
        if (user(id) != me) throw fail(403, "You can only change your own follows");
        me.followeds.remove(user(other).id);
        return success();
    }
}
