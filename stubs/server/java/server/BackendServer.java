package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in of the app's backend API, for local runs and tests. It takes the place of the API host
 * named in webservices/WebService.java (the app reaches it through the system property api.url):
 * a small HTTP server on 127.0.0.1 that answers every endpoint the app calls, in the shapes its
 * parsers read, keeping its state in memory (Backend) seeded from stubs/server/seed.json (system
 * property server.seed).
 *
 * The session token is taken from the header "Authorization: Token token=...", the auth_token
 * query or form field, or the session cookie set on every authenticated answer (some of the app's
 * writes send nothing else). Paths may come with doubled slashes. Pictures (avatars, flags, sport
 * icons, uploaded photos) are served under images/.
 *
 * Standalone: java -cp ... server.BackendServer [-Dserver.port=8765]; it prints its URL.
 */
public class BackendServer {

    static final String COOKIE = "session";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile Backend backend;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts a server on port (0 = a free port), seeded afresh. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:&lt;port&gt;/", the value for api.url. */
    public String url() {
        return backend.url;
    }

    /** Forgets every change: the state is the seed again. */
    public void reset() throws IOException {
        backend = new Backend(System.getProperty("server.seed", "stubs/server/seed.json"), "http://127.0.0.1:" + http.getAddress().getPort() + "/");
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(System.getProperty("server.port", "8765")));
        System.out.println(server.url());
    }

    /** One answer: a status, JSON or bytes, and the user whose session cookie to set. */
    static class Reply {
        int status = 200;
        JsonElement json;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        Backend.User user;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Backend.User me = null;
        try {
            // The request target as sent: a URI would read "//v2/..." as a host name.
            String target = ex.getRequestURI().toString();
            int mark = target.indexOf('?');
            String[] path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
            Map<String, String> query = form(mark < 0 ? null : target.substring(mark + 1));
            Map<String, String> body = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (backend) {
                me = backend.byToken(token(ex.getRequestHeaders(), query, body));
                reply = route(ex.getRequestMethod().toUpperCase(), path, query, body, me);
            }
        } catch (Backend.ApiError e) {
            reply = new Reply();
            reply.status = e.status;
            reply.json = e.body;
            reply.user = me;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply();
            reply.status = 500;
            reply.json = Backend.fail(500, String.valueOf(e)).body;
        }
        byte[] out = reply.bytes != null ? reply.bytes : gson.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.user != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.user.token + "; Path=/; HttpOnly");
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String method, String[] p, Map<String, String> q, Map<String, String> f, Backend.User me) {
        String path = String.join("/", p);
        Reply r = new Reply();
        r.user = me;
        // Open to everybody.
        if (method.equals("GET") && p.length == 2 && p[0].equals("images")) return image(p[1]);
        if (method.equals("POST") && path.equals("v2/sessions")) {
            r.user = backend.signIn(f);
            r.json = backend.sessionJson(r.user);
            return r;
        }
        if (method.equals("POST") && path.equals("v2/users")) {
            r.status = 201;
            r.json = backend.register(f);
            return r;
        }
        if (method.equals("PUT") && path.equals("v2/users/recover_password")) return json(r, backend.recoverPassword(f));
        if (method.equals("GET") && path.equals("v2/sports")) return json(r, backend.sports());
        if (method.equals("GET") && path.equals("v2/competitions")) return json(r, backend.competitions(q));
        if (method.equals("GET") && path.equals("v2/countries")) return json(r, backend.countries);
        if (method.equals("GET") && path.equals("v2/timezones")) return json(r, backend.timeZones);

        // Signed in.
        if (me == null) {
            r.status = 401;
            r.json = Backend.fail(401, "You need to sign in").body;
            r.json.getAsJsonObject().addProperty("error", "unauthorized");
            return r;
        }
        String api = p[0] + "/" + (p.length > 1 ? p[1] : "");
        int n = p.length;
        if (method.equals("GET")) {
            if (path.equals("v3/events")) return json(r, backend.events(me, q));
            if (api.equals("v3/events") && n == 3) return json(r, backend.event(me, p[2]));
            if (path.equals("v2/search")) return json(r, backend.searchUsers(me, q));
            if (path.equals("v3/search")) return json(r, backend.searchEvents(me, q));
            if (path.equals("v2/draws")) return json(r, backend.draws(me, q));
            if (api.equals("v2/draws") && n == 3) return json(r, backend.drawJson(backend.draw(p[2]), me));
            if (path.equals("v2/tournaments")) return json(r, backend.tournaments(me, q));
            if (api.equals("v2/tournaments") && n == 3) return json(r, backend.tournamentJson(backend.tournament(p[2]), me));
            if (path.equals("v2/game_promotions")) return json(r, backend.gamePromotions);
            if (api.equals("v3/users") && n == 4 && p[3].equals("widget")) return json(r, backend.widget(p[2]));
            if (api.equals("v2/users") && n == 3) return json(r, backend.userInfo(me, p[2]));
            if (api.equals("v2/users") && n == 4) {
                switch (p[3]) {
                    case "bets": return json(r, backend.userBets(p[2], q));
                    case "activities": return json(r, backend.activities(p[2], q));
                    case "pending_coins": return json(r, backend.pendingCoins(me, p[2], q));
                    case "followeds": case "followers": case "referrals": return json(r, backend.friends(me, p[2], p[3], q));
                }
            }
            if (api.equals("v2/users") && n == 5 && p[3].equals("referrals") && p[4].equals("info")) return json(r, backend.referralInfo(p[2]));
        }
        if (method.equals("POST")) {
            if (path.equals("v2/bets")) return json(r, backend.bet(me, f));
            if (path.equals("v2/draw_inscriptions")) return json(r, backend.playDraw(me, f));
            if (path.equals("v2/tournament_inscriptions")) return json(r, backend.playTournament(me, f));
            if (path.equals("v3/coupons/use")) return json(r, backend.useCoupon(me, f));
            if (api.equals("v2/users") && n == 4 && p[3].equals("followeds")) return json(r, backend.follow(me, p[2], f));
        }
        if (method.equals("PUT")) {
            if (api.equals("v2/users") && n == 3) return json(r, backend.updateUser(me, p[2], f));
            if (api.equals("v2/users") && n == 4 && p[3].equals("request_daily_bonus")) return json(r, backend.dailyBonus(me, p[2]));
        }
        if (method.equals("DELETE") && api.equals("v2/users") && n == 5 && p[3].equals("followeds")) return json(r, backend.unfollow(me, p[2], p[4]));
        throw Backend.fail(404, "No such endpoint: " + method + " /" + path);
    }

    private static Reply json(Reply r, JsonElement json) {
        r.json = json;
        return r;
    }

    /** An uploaded picture, or a plain square whose colour comes from the name. */
    private Reply image(String name) {
        Reply r = new Reply();
        byte[] uploaded = backend.uploads.get(name);
        if (uploaded != null) {
            r.bytes = uploaded;
            r.type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            return r;
        }
        if (!name.endsWith(".png")) throw Backend.fail(404, "No such picture");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        r.bytes = out.toByteArray();
        r.type = "image/png";
        return r;
    }

    /** The session token: Authorization header, auth_token in the query or the form, or the cookie. */
    private static String token(Headers headers, Map<String, String> query, Map<String, String> form) {
        String auth = headers.getFirst("Authorization");
        if (auth != null && auth.contains("token=")) return auth.substring(auth.indexOf("token=") + 6).replace("\"", "").trim();
        if (query.get("auth_token") != null) return query.get("auth_token");
        if (form.get("auth_token") != null) return form.get("auth_token");
        String cookies = headers.getFirst("Cookie");
        if (cookies != null)
            for (String c : cookies.split(";"))
                if (c.trim().startsWith(COOKIE + "=")) return c.trim().substring(COOKIE.length() + 1);
        return null;
    }

    /** Parses a query string or url-encoded form; values the app leaves unencoded are kept as sent. */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
