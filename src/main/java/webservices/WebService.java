/*
 * Wraps every remote API call the app makes and hands back parsed model objects through callbacks.
 * Reads go through the private call(), which adds a locale query parameter and an Authorization
 * header and uses Ion. Writes build their own Ion request with form fields. A few endpoints go
 * through the Retrofit PlayfulbetAPIService and answer with Retrofit Callbacks. Most results are
 * parsed by ParseHelper and delivered to a PlayFullBetCallBack, whose onError receives failures
 * that checkStatus finds in a write's response body. Nearly every method reads the auth token of
 * PlayFulBetApplication.getCurrentUser(), so a user with a session must exist before these calls.
 */
package webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import application.PlayFulBetApplication;
import application.TrackingContext;

import com.galvedex.LogBZ;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.jalvafen.mob.R;

import fragments.EventosFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import model.Actividad;
import model.Bet;
import model.BetPorra;
import model.BetQuiniela;
import model.Competicion;
import model.Country;
import model.Event;
import model.EventShort;
import model.GamePromotion;
import model.Market;
import model.Pending;
import model.PlayFullBetError;
import model.Porra;
import model.Quiniela;
import model.ReferalInfo;
import model.ResultCoupon;
import model.Session;
import model.Sport;
import model.Timezone;
import model.User;
import model.Widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import utils.LanguageHelper;
import utils.ParseHelper;

/**
 * Clase singleton que se encarga de establecer todas la llamadas
 * a servicios web y devolver un objeto simple hacia las clases.
 */
public class WebService {

    /**
     * Log tag used by printException when it writes to the Android log.
     */
    private static final String TAG = WebService.class.getSimpleName();

    /**
     * Created eagerly when the class is first loaded, so the constructor, and the Retrofit set-up
     * in it, run exactly once for the whole app.
     */
    private static WebService ourInstance = new WebService();

    /**
     * Every caller shares this one instance and therefore the same Retrofit client and service
     * proxy.
     */
    public static WebService getInstance() {
        return ourInstance;
    }
    /**
     * Built once in the constructor and kept only to create the service proxy below.
     */
    private Retrofit retrofit;
    /**
     * Retrofit-generated implementation of PlayfulbetAPIService; the get*New, login, coupon and
     * update methods send their requests through it.
     */
    private PlayfulbetAPIService service;
    /**
     * Reads the "api.url" system property once, here; getMethodUrl reads it again on each Ion
     * call, so Retrofit and Ion requests only share a host while the property stays unchanged.
     * Retrofit requires a base URL ending in "/", which the default value has.
     */
    private WebService() {
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.url", "https://api.playfulbet.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit answers with a proxy, and each interface method call on it yields a Call that
        // is not sent until it is enqueued.
        service = retrofit.create(PlayfulbetAPIService.class);
    }

    /**
     * Loads the sports list with a GET through call(). A failure to parse and a transport failure
     * both end in callback.onFailure, and both are logged under the fixed path name. The
     * JSONException in the signature comes from call().
     */
    public void getSports(Context context, final PlayFullBetCallBack<Sport> callback) throws JSONException {
        // Has no query string, so call() appends the locale with "?locale=" instead of "&locale=".
        String method = "v2/sports";

        call(context, method, new PlayFullBetAPIReponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            callback.onSuccess(ParseHelper.parseSports(result));
                        } catch (Exception e) {
                            callback.onFailure(e);
                            printException(e, "v2/sports");
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                        printException(e, "v2/sports");
                    }
                }
        );
    }

    /**
     * Obtenemos la información de un usuario
     */
    public void getInfoUser(Context context, String id,final PlayFullBetCallBack<User> callBack) throws JSONException {
        // The token is read while the URL is built, before any request. A missing current user or
        // session therefore fails here in the caller's thread and not inside the callback.
        final String method = "v2/users/" + id + "?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();

        call(context, method,  new PlayFullBetAPIReponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            ArrayList<User> list = new ArrayList<User>();
                            // The same response body is parsed three times: once for the user,
                            // once for the daily bonus and once for the extra user info. The last
                            // two are attached to the first.
                            User u = ParseHelper.parseUser(result);
                            u.setDaily_bonus(ParseHelper.parseDaily(result));
                            u.setUserInfo(ParseHelper.parseUserInfo(result));
                            list.add(u);

                            // The list always holds exactly one User, so the list-based callback
                            // can deliver a single object.
                            callBack.onSuccess(list);
                        } catch (Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callBack.onFailure(e);
                        printException(e, method);
                    }
                }
        );

    }

    /**
     * Same request as getInfoUser but without auth_token in the query, and the daily bonus is not
     * parsed. call() still sends the token in the Authorization header.
     */
    public void getInfoUserGeneral(Context context, String id,final PlayFullBetCallBack<User> callBack) throws JSONException {
        final String method = "v2/users/" + id ;

        call(context, method,  new PlayFullBetAPIReponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            ArrayList<User> list = new ArrayList<User>();
                            User u = ParseHelper.parseUser(result);
                            u.setUserInfo(ParseHelper.parseUserInfo(result));
                            list.add(u);

                            callBack.onSuccess(list);
                        } catch (Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callBack.onFailure(e);
                        printException(e, method);
                    }
                }
        );

    }

    /**
     * The request goes through Retrofit, so Gson converts the body to Event and the caller's
     * Retrofit Callback receives it directly. ParseHelper and PlayFullBetCallBack are not
     * involved.
     */
    public void getEvent(String id,Callback<Event> callback){
        // Sends the event id, the session token and the device language as Retrofit parameters.
        // There is no explicit locale step like the one in call().
        Call<Event> event = service.event(id,PlayFulBetApplication.getCurrentUser().getSession().getAuth_token(), LanguageHelper.getInstance().getDeviceLanguage());
        event.enqueue(callback);
        return;
    }

    /**
     * Asks for the widget data of the logged-in user by session id and token, and queues it on
     * Retrofit's own threads.
     */
    public void getWidgetNew(Callback<Widget> callback){
        Call<Widget> widget = service.widget(PlayFulBetApplication.getCurrentUser().getSession().getId(),PlayFulBetApplication.getCurrentUser().getSession().getAuth_token());
        widget.enqueue(callback);
    }

    /**
     * Maps the fragment's list type to the API's type value and requests that list with Retrofit.
     * The four handled constants map as: proximos to "proximo", populares to "popular", amigos to
     * "social", enjuego to "live".
     */
    public void getEventsNew(EventosFragment.TipoEventos tipo, String competitionId, Callback<List<EventShort>> callback){

        // Stays empty for any enum constant the switch does not list. The guard below then sends
        // nothing, and the callback is never called.
        String tipoString = "";
        //Tipo de eventos según el fragment. Próximos, populares, amigos, en juego
        switch (tipo) {

            case proximos:
                tipoString = "proximo";
                break;
            case populares:
                tipoString = "popular";
                break;
            case amigos:
                tipoString = "social";
                break;
            case enjuego:tipoString = "live";
                break;
        }

        //Obtenemos lo eventos
        if (!tipoString.equalsIgnoreCase("")){
            // competitionId goes through unchanged, and the Retrofit interface decides how a null
            // value is handled.
            Call<List<EventShort>> lista = service.events(PlayFulBetApplication.getCurrentUser().getSession().getAuth_token(),tipoString,competitionId );
            lista.enqueue(callback);

        }
    }

    /**
     * The url argument is placed as the value of sport_id, so a caller passing "3" requests
     * "v2/competitions?sport_id=3".
     */
    public void getCompeticiones(Context context, String url,
                                 final PlayFullBetCallBack<Competicion> callback) throws JSONException {
        final String method = "v2/competitions?sport_id=" + url;
        call(context, method, new PlayFullBetAPIReponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        // A parse failure reaches callback.onFailure but, unlike a transport
                        // failure, is not passed to printException.
                        try {
                            callback.onSuccess(ParseHelper.parseCompeticiones(result));
                        } catch (Exception ex) {
                            LogBZ.printStackTrace(ex);
                            callback.onFailure(ex);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                        printException(e, method);
                    }
                }
        );
    }

    /**
     * Pages through a user's bets. page is inserted as text, so userId "9" and page "2" give
     * "v2/users/9/bets?page=2".
     */
    public void getUserBets(Context context, String userId, String page,
                            final PlayFullBetCallBack<Bet> callback) throws JSONException {
        final String method = "v2/users/" + userId + "/bets?page=" + page;

        call(context, method, new PlayFullBetAPIReponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            callback.onSuccess(ParseHelper.parseUserBets(result));
                        } catch (Exception e) {
                            callback.onFailure(e);
                            printException(e, method);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                        printException(e, method);
                    }
                }
        );
    }

    /**
     * Uses the v3 events endpoint with the token also in the query. Because the path already has
     * "?", call() appends "&locale=…". For example, sport "5" and page "1" give
     * "v3/events?sport_id=5&page=1&auth_token=…&locale=…".
     */
    public void getEventsSports(Context context, String sportId, String page, final PlayFullBetCallBack<EventShort> callback) throws JSONException {
        final String method = "v3/events?sport_id=" + sportId + "&page=" + page + "&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();

        call(context, method,
                new PlayFullBetAPIReponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            callback.onSuccess(ParseHelper.parseEventShorts(result));
                        } catch (Exception e) {
                            callback.onFailure(e);
                            printException(e, method);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                        printException(e, method);
                    }
                }
        );

    }

    /**
     * Same as getEventsSports with an added competition_id filter placed before auth_token. The
     * order of query parameters does not change the filtering the server sees.
     */
    public void getEventsSportsCompetition(Context context, String sportId, String page, String competition_id, final PlayFullBetCallBack<EventShort> callback) throws JSONException {
        final String method = "v3/events?sport_id=" + sportId + "&page=" + page + "&competition_id=" + competition_id + "&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();

        call(context, method,
                new PlayFullBetAPIReponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            callback.onSuccess(ParseHelper.parseEventShorts(result));
                        } catch (Exception e) {
                            callback.onFailure(e);
                            printException(e, method);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                        printException(e, method);
                    }
                }
        );

    }

    /**
     * Places a bet by sending points, option_id and auth_token as form fields with Ion. It
     * bypasses call(), so no locale parameter and no Authorization header are added. The token
     * travels only in the body.
     */
    public void bet(Context context, Long points, String option, String auth_token,
                    final PlayFullBetCallBack<Bet> callback) throws JSONException {
        // getMethodUrl gives the full absolute URL, which Ion needs here because no base URL is
        // configured for it.
        final String method = getMethodUrl("v2/bets");

        Ion.with(context)
                .load(method)
                .setBodyParameter("points", String.valueOf(points))
                .setBodyParameter("option_id", option)
                .setBodyParameter("auth_token", auth_token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception means the request itself failed. result is not
                        // looked at in that branch.
                        if (e != null) {
                            callback.onFailure(e);
                            printException(e, method);
                        } else {
                            try {
                                // The two-argument checkStatus passes a null method, so only the
                                // "success" and "error" keys decide. When it returns false it has
                                // already called callback.onError, and nothing more is done here.
                                if (checkStatus(result, callback)) {
                                    ArrayList<Bet> list = new ArrayList<>();
                                    // parseBet reads the whole response body, and the single Bet
                                    // is wrapped in a one-element list.
                                    list.add(ParseHelper.parseBet(result));
                                    callback.onSuccess(list);

                                }
                            } catch (Exception e2) {
                                callback.onFailure(e2);
                                printException(e2, method);
                            }
                        }
                    }
                });

    }

    /**
     * Logs the failing path with any auth_token value hidden, then prints the stack trace. The
     * exception itself is not rethrown, so callers still rely on the callback they were given.
     */
    private void printException(Exception ex, String method) {
        Log.e(TAG, "Error in WS: " + maskToken(method));
        ex.printStackTrace();
    }

    // Oculta el token de sesión antes de escribir la llamada en el log
    private String maskToken(String method) {
        // The pattern stops at the next "&", so "v2/users/7?auth_token=abc&page=2" becomes
        // "v2/users/7?auth_token=***&page=2". A null input returns null instead of throwing.
        return method == null ? null : method.replaceAll("auth_token=[^&]*", "auth_token=***");
    }

    /**
     * Returns the login Call without sending it. The caller later passes it to
     * executeLoginUserNew, which enqueues it.
     */
    public Call<Session> createLoginUserNew(String email, String password){
        return service.sessionMail(email, password );
    }

    /**
     * A Retrofit Call can be executed only once, so a retry needs a new Call from
     * createLoginUserNew or call.clone().
     */
    public void executeLoginUserNew( Call<Session> call, Callback<Session> callback){
        call.enqueue(callback);
    }

    /**
     * Registers a new account with Ion form fields under "user[...]", including the current
     * referrer and device id from TrackingContext. Outcomes are reported both to the callback and
     * to TrackingContext.
     */
    public void registerUser(Context context,
                             String username, String email, String password, String passwordConfirmation,
                             final PlayFullBetCallBack<String> callback) {
        // No auth token is added because the user has no session yet.
        final String method = getMethodUrl("v2/users");

        LogBZ.d("WSCall: " + method);

        Ion.with(context)
                .load(method)
                .setBodyParameter("user[username]", username)
                .setBodyParameter("user[email]", email)
                .setBodyParameter("user[password]", password)
                .setBodyParameter("user[password_confirmation]", passwordConfirmation)
                .setBodyParameter("user[mobile_referrer]", TrackingContext.getCurrentReferrer())
                .setBodyParameter("user[mobile_device_id]", TrackingContext.getCurrentDeviceId())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only this transport-failure branch calls
                        // reportRegistrationByEmailFailed. A body that checkStatus rejects reaches
                        // the caller through onError without that report.
                        if (e != null) {
                            LogBZ.printStackTrace(e);
                            callback.onFailure(e);
                            printException(e, "v2/users");
                            LogBZ.e("Error en la llamada v2/users");
                            TrackingContext.reportRegistrationByEmailFailed();
                        } else {
                            LogBZ.d("Response de v2/users: " + result);

                            // Passing "v2/users" as the method turns on the branch in checkStatus
                            // that turns username, email and password errors into one readable
                            // message.
                            if (checkStatus("v2/users", result, callback)) {
                                //si se ha registrado correctamente no nos devuelve ningun dato, unicamente se ha registrado
                                ArrayList<String> list = new ArrayList<>();
                                list.add(PlayFulBetApplication.getContext().getString(R.string.registro_correcto));
                                callback.onSuccess(list);
                                TrackingContext.reportRegistrationByEmailSuccess();
                            }
                        }
                    }
                });
    }

    /**
     * Searches users by name. Only spaces are removed from the text, so "ana lopez" is sent as
     * "analopez". If call() throws a JSONException, it is only logged and callBack is not told.
     */
    public void buscarusuarios(Context context, String busquedausuarios, int paginausuarios, final PlayFullBetCallBack<User> callBack){

        final String method = "v2/search?type=users&search_query=" + busquedausuarios.replace(" ", "") + "&page=" + paginausuarios;
        try {
                call(context,method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                callBack.onSuccess(ParseHelper.parseUsers(result));
                            } catch (Exception e) {
                                callBack.onFailure(e);
                                printException(e, method);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    }
            );
            } catch (JSONException e) {
            LogBZ.printStackTrace(e);
                        }


    }

    public void buscareventos(Context context,String busquedaeventos, int paginaeventos, final PlayFullBetCallBack<EventShort> callBack){

        // Searches events with the v3 endpoint and the same space-stripping as buscarusuarios. The
        // page number is the int paginaeventos turned into text.
        final String method = "v3/search?type=events&search_query=" + busquedaeventos.replace(" ", "") + "&page=" + paginaeventos;
        try {
                call(context,method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            callBack.onSuccess(ParseHelper.parseEventShorts(result));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    }
            );
            } catch (JSONException e) {
                LogBZ.printStackTrace(e);
            }

    }

    /**
     * Cargamos el bonus diario
     */
    public void loadDailyBonus(Context context, String userID,
                               final PlayFullBetCallBack callback) {

        // Claims the daily bonus with an Ion PUT and the token in the query. The response body is
        // never checked, so success means only that the transport did not fail. The raw
        // PlayFullBetCallBack receives an empty list.
        final String method = "v2/users/" + userID + "/request_daily_bonus?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();
        Ion.with(context)
                .load("PUT", getMethodUrl(method))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The path is masked before it is logged because it holds the session
                        // token.
                        if (e != null) {
                            LogBZ.printStackTrace(e);
                            callback.onFailure(e);
                            printException(e, method);
                            LogBZ.e("Error en la llamada " + maskToken(method) + " - " + result);
                        } else {
                            // No data is returned; callers should reload the user to see the new
                            // bonus state.
                            callback.onSuccess(new ArrayList<Object>());
                        }
                    }
                });

    }


    /**
     * Reads referral statistics as a single ReferalInfo. Unlike several neighbours, the catch
     * below also notifies the callback, so a JSONException from call() reaches the caller.
     */
    public void getReferralInfo(Context context, String userID,
                                final PlayFullBetCallBack<ReferalInfo> callBack) {
        final String method = "v2/users/" + userID + "/referrals/info?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();

        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            // Wrapped in a one-element list to fit the list-based callback.
                            ArrayList<ReferalInfo> list = new ArrayList<ReferalInfo>();
                            list.add(ParseHelper.parseReferralInfo(result));
                            callBack.onSuccess(list);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });

        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
            callBack.onFailure(e);
            printException(e, method);
        }

    }

    /**
     * Pages through a user's activity feed. A JSONException from call() is only logged, and
     * callBack is not notified in that case.
     */
    public void getUserActividad(Context context, String userID, int pagina, final PlayFullBetCallBack<Actividad> callBack) {
        final String method = "v2/users/" + userID + "/activities?page=" + pagina;

        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            callBack.onSuccess(ParseHelper.parseActividades(result));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });

        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Lists pending coins. order is passed as given in the query, and the server decides what
     * values it accepts.
     */
    public void getPendings(Context context, String userID, String order,
                            final PlayFullBetCallBack<Pending> callBack) {
        final String method = "v2/users/" + userID + "/pending_coins?order=" + order;
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            callBack.onSuccess(ParseHelper.parsePendings(result));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }


    }

    /**
     * The three draw listings share this shape and differ only in the type filter: none here,
     * "started" and "finished" in the next two. All three also send the token in the query and the
     * header.
     */
    public void getPorrasDisponibles(Context context, int pagina, final PlayFullBetCallBack<Porra> callBack){

        final String method = "/v2/draws?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + pagina;
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                // Only JSONException is caught here; any other exception from
                                // parsePorras is not sent to callBack.
                                callBack.onSuccess(ParseHelper.parsePorras(result));
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Same request as getPorrasDisponibles with type=started added before the token.
     */
    public void getPorrasEmpezadas(Context context, int pagina, final PlayFullBetCallBack<Porra> callBack){

        final String method = "/v2/draws?type=started&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + pagina;
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                callBack.onSuccess(ParseHelper.parsePorras(result));
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Same request as getPorrasDisponibles with type=finished added before the token.
     */
    public void getPorrasFinalizadas(Context context, int pagina, final PlayFullBetCallBack<Porra> callBack){

        final String method = "/v2/draws?type=finished&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + pagina;
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                callBack.onSuccess(ParseHelper.parsePorras(result));
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Fetches a single draw and wraps it in a one-element list.
     */
    public void getDetallePorra(Context context, String idPorra, final PlayFullBetCallBack<Porra> callBack){

        final String method = "/v2/draws/"+idPorra+"?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                ArrayList<Porra> list = new ArrayList<Porra>();
                                list.add(ParseHelper.parsePorra(result));
                                callBack.onSuccess(list);
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Enters a draw prediction. The draw id and the two team scores are sent as form fields, and
     * the token goes in the query string.
     */
    public void playPorra(Context context,String idDraw,String resultadolocal,String resultadovisitante,
                          final PlayFullBetCallBack<BetPorra> callback){
        final String method = "/v2/draw_inscriptions?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();

        Ion.with(context)
                .load(getMethodUrl(method))
                .setBodyParameter("draw_id", idDraw)
                .setBodyParameter("draw_inscription[score_team_1]", resultadolocal)
                .setBodyParameter("draw_inscription[score_team_2]", resultadovisitante)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            LogBZ.printStackTrace(e);
                            callback.onFailure(e);
                            printException(e, method);
                            LogBZ.e("Error en la llamada " + maskToken(method) + " - " + result);
                        } else {
                            LogBZ.d("Response de " + maskToken(method) + ": " + result);
                            // Runs only after checkStatus has accepted the body. A rejected body
                            // has already been reported through onError.
                            if (checkStatus(result,callback)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    ArrayList<BetPorra> betPorras = new ArrayList<BetPorra>();
                                    // The inscription sits under the "data" key. It is turned back
                                    // into a string because parseBetPorra takes text, not a
                                    // JSONObject; a missing "data" key throws and ends in
                                    // onFailure.
                                    BetPorra betPorra = ParseHelper.parseBetPorra(jsonObject.getJSONObject("data").toString());
                                    betPorras.add(betPorra);

                                    callback.onSuccess(betPorras);
                                } catch (Exception e2) {
                                    callback.onFailure(e2);
                                    printException(e2, method);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The tournament listings mirror the draw listings: no filter here, type=started and
     * type=finished in the next two, all parsed by parseQuinielas.
     */
    public void getQuinielasDisponibles(Context context, int pagina, final PlayFullBetCallBack<Quiniela> callBack){

        final String method = "/v2/tournaments?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + pagina;
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                callBack.onSuccess(ParseHelper.parseQuinielas(result));
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Same request as getQuinielasDisponibles filtered to started tournaments.
     */
    public void getQuinielasEmpezadas(Context context, int pagina, final PlayFullBetCallBack<Quiniela> callBack){

        final String method = "/v2/tournaments?type=started&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + pagina;
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                callBack.onSuccess(ParseHelper.parseQuinielas(result));
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Same request as getQuinielasDisponibles filtered to finished tournaments.
     */
    public void getQuinielasFinalizadas(Context context, int pagina, final PlayFullBetCallBack<Quiniela> callBack){

        final String method = "/v2/tournaments?type=finished&auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&page=" + pagina;
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                callBack.onSuccess(ParseHelper.parseQuinielas(result));
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Fetches a single tournament and delivers it as a one-element list.
     */
    public void getDetalleQuiniela(Context context, String idQuiniela, final PlayFullBetCallBack<Quiniela> callBack){

        final String method = "/v2/tournaments/"+idQuiniela+"?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token();
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                ArrayList<Quiniela> list = new ArrayList<Quiniela>();
                                list.add(ParseHelper.parseQuiniela(result));
                                callBack.onSuccess(list);
                            } catch (JSONException e) {
                                LogBZ.printStackTrace(e);
                                callBack.onFailure(e);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogBZ.printStackTrace(e);
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Sends a tournament entry with one form field per market, named "market_" plus the market id,
     * whose value is the chosen option id. Every market must have a selected option, because
     * getOptionSelected().getId() is read for each one.
     */
    public void playQuiniela (Context context, Quiniela quiniela, final PlayFullBetCallBack<BetQuiniela> callback){
        final String method = "/v2/tournament_inscriptions";

        Builders.Any.B builder = Ion.with(context)
                .load(getMethodUrl(method));

        // For example, markets 12 and 13 with options 40 and 41 chosen add market_12=40 and
        // market_13=41.
        for (Market m : quiniela.getMarkets()) {
            builder.setBodyParameter("market_" + m.getId(), m.getOptionSelected().getId() + "");
        }
        builder.setBodyParameter("tournament_id", quiniela.getId());

        builder.asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callback.onFailure(e);
                    printException(e, method);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);

                    if (checkStatus(result,callback)) {
                        try {
                            ArrayList<BetQuiniela> betQuiniela = new ArrayList<BetQuiniela>();
                            // The body is not parsed, so success hands back an empty list and only
                            // tells the caller that checkStatus accepted the response.
                            callback.onSuccess(betQuiniela);
                        } catch (Exception e2) {
                            callback.onFailure(e2);
                            printException(e2, method);
                        }
                    }
                }
            }

        });
    }

    /**
     * Lists related users of the given user. url is the path segment after the user id, and
     * parametro becomes the order value. url is read inside the anonymous callback, so it must
     * stay effectively final.
     */
    public void getUserFriends(Context context, String userID, int pagina, String url, String parametro,
                               final PlayFullBetCallBack<User> callBack) {
        final String method = "v2/users/" + userID + "/" + url + "?auth_token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token() + "&order=" + parametro + "&page=" + pagina;
        try {
            call(context,method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                // The "referrals" segment returns a different payload shape,
                                // parsed by parseInvitados. Every other segment is parsed as a
                                // plain user list.
                                if (url.equals("referrals")) {
                                    callBack.onSuccess(ParseHelper.parseInvitados(result));
                                } else {
                                    callBack.onSuccess(ParseHelper.parseUsers(result));
                                }
                            } catch (Exception e) {
                                callBack.onFailure(e);
                                printException(e, method);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
            callBack.onFailure(e);
            printException(e, method);
        }
    }

    /**
     * Follows a user by sending form fields to the current user's followeds collection. The
     * follower id comes from the session, not from an argument.
     */
    public void followUser(Context context, String idUser, final PlayFullBetCallBack<User> callBack){

        final String method = "v2/users/"+PlayFulBetApplication.getCurrentUser().getSession().getId()+"/followeds";
        Builders.Any.B builder = Ion.with(context)
                .load(getMethodUrl(method));

        // Appending "" turns the session id into text whatever its type, because body parameters
        // are strings.
        builder.setBodyParameter("user_id", PlayFulBetApplication.getCurrentUser().getSession().getId()+"");
        builder.setBodyParameter("followed_user_id", idUser);

        builder.asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                    printException(e, method);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);

                    if (checkStatus(result,callBack)) {
                        try {
                            ArrayList<User> user = new ArrayList<>();
                            // The caller gets an empty list and should refresh its own follow
                            // state.
                            callBack.onSuccess(user);
                        } catch (Exception e2) {
                            callBack.onFailure(e2);
                            printException(e2, method);
                        }
                    }
                }
            }

        });
    }

    /**
     * Unfollows with an Ion DELETE on the followeds entry of the target user. The same ids are
     * sent again as body fields.
     */
    public void unfollowUser(Context context, String idUser, final PlayFullBetCallBack<User> callBack){

        final String method = "v2/users/"+PlayFulBetApplication.getCurrentUser().getSession().getId()+"/followeds/"+idUser;

        Builders.Any.B builder = Ion.with(context)
                .load("DELETE",getMethodUrl(method));

        builder.setBodyParameter("user_id", PlayFulBetApplication.getCurrentUser().getSession().getId()+"");
        builder.setBodyParameter("id", idUser);

        builder.asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                    printException(e, method);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);

                    if (checkStatus(result,callBack)) {
                        try {
                            ArrayList<User> user = new ArrayList<>();
                            callBack.onSuccess(user);
                        } catch (Exception e2) {
                            callBack.onFailure(e2);
                            printException(e2, method);
                        }
                    }
                }
            }

        });

    }
    /**
     * Sends a profile update through Retrofit with only the fields that are not null, so null
     * arguments leave those profile values unchanged. Each image string is sent as given under
     * "data" with a generated file name.
     */
    public void updateUserNew(String data_avatar, String data_bckg, String user_time, String user_country, String user_date, final Callback<JSONObject> callback){
        HashMap<String, String> params = new HashMap<String, String>();
        if (data_bckg!=null){
            // The name is the prefix plus a yyyy_MM_dd_HH_mm_ss timestamp plus ".png". Each image
            // formats the clock separately, so the two names can differ if the second changes
            // between them.
            String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
            String file_background_name = "background"+date+".png";
            params.put("user[profile_background][data]",data_bckg);
            params.put("user[profile_background][filename]",file_background_name);
            params.put("user[profile_background][content_type]","image/png");
        }
        if (data_avatar!=null){
            String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
            String file_name = "avatar"+date+".png";
            params.put("user[avatar][data]",data_avatar);
            params.put("user[avatar][filename]",file_name);
            params.put("user[avatar][content_type]","image/png");
        }
        if (user_date!=null){
            params.put("user[user_info_attributes][birthdate]",user_date);
        }
        if (user_time!=null){
            params.put("user[time_zone]",user_time);
        }
        if (user_country!=null){
            params.put("user[country_code]",user_country);
        }
        // The session id and token are read when the request is built, so a session must exist.
        // The map becomes the request fields as the Retrofit interface defines them.
        Call<JSONObject> call = service.updateUser(PlayFulBetApplication.getCurrentUser().getSession().getId(),PlayFulBetApplication.getCurrentUser().getSession().getAuth_token(), params );
        call.enqueue(callback);
    }

    /**
     * Asks the server to start password recovery with an Ion PUT. The email field is added only
     * when it is not null, and success delivers the server's "message" text.
     */
    public void resetPass(Context context, String email, final PlayFullBetCallBack<String> callBack){

        final String method = "v2/users/recover_password";
        Builders.Any.B builder = Ion.with(context)
                .load("PUT", getMethodUrl(method));

        if (email!=null) {
            builder.setBodyParameter("user[email]", email);
        }

        builder.asString().setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (e != null) {
                    LogBZ.printStackTrace(e);
                    callBack.onFailure(e);
                    printException(e, method);
                    LogBZ.e("Error en la llamada " + method + " - " + result);
                } else {
                    LogBZ.d("Response de " + method + ": " + result);

                    if (checkStatus(result,callBack)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            ArrayList<String> message = new ArrayList<>();
                            // If the accepted body has no "message" key, getString throws and the
                            // caller gets onFailure instead of onSuccess.
                            message.add(jsonObject.getString("message"));
                            callBack.onSuccess(message);
                        } catch (Exception e2) {
                            callBack.onFailure(e2);
                            printException(e2, method);
                        }
                    }
                }
            }

        });

    }

    /**
     * Loads game promotions. Any exception from parsing, not only JSONException, is routed to
     * onFailure and logged.
     */
    public void getGamesPromotions(Context context, final PlayFullBetCallBack<GamePromotion> callBack) {

        final String method = "v2/game_promotions";
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            try {

                                callBack.onSuccess(ParseHelper.parseGames(result));
                            } catch (Exception e) {
                                callBack.onFailure(e);
                                printException(e, method);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
            callBack.onFailure(e);
            printException(e, method);
        }

    }

    /**
     * Loads the country list for profile editing. A JSONException from call() is only logged, and
     * the callback hears nothing in that case.
     */
    public void getCountries(Context context, final PlayFullBetCallBack<Country> callBack) {

        final String method = "v2/countries";
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            callBack.onSuccess(ParseHelper.parseCountries(result));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }

    /**
     * Loads the time-zone list in the same way as getCountries.
     */
    public void getTimezones(Context context, final PlayFullBetCallBack<Timezone> callBack) {

        final String method = "v2/timezones";
        try {
            call(context, method,
                    new PlayFullBetAPIReponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            callBack.onSuccess(ParseHelper.parseTimezones(result));
                        }

                        @Override
                        public void onFailure(Exception e) {
                            callBack.onFailure(e);
                            printException(e, method);
                        }
                    });
        } catch (JSONException e) {
            LogBZ.printStackTrace(e);
        }

    }
    /**
     * Checks a coupon code through Retrofit with the session token. The Gson-converted result goes
     * straight to the caller's Callback.
     */
    public void validateCoupon(String coupon,Callback<ResultCoupon> callback){
        Call<ResultCoupon> call = service.validateCoupon(coupon,PlayFulBetApplication.getCurrentUser().getSession().getAuth_token());
        call.enqueue(callback);
    }
    /**
     * Builds an unsent login Call for an external identity provider. The caller sends it with
     * executeLoginWithProviderNew.
     */
    public Call<Session> createLoginWithProviderNew(String token, String email, String name, String uid, String provider, String secret){
        // Arguments follow the order of the service method, which differs from this method's: the
        // secret comes after the token, and uid goes in as nickname and as uid. The current
        // referrer and device id from TrackingContext are attached.
        return service.sessionProvider(token, secret, email, name, uid, provider, uid, TrackingContext.getCurrentReferrer(), TrackingContext.getCurrentDeviceId());
    }
    /**
     * Builds an unsent Google login Call. The arguments are forwarded in the order this method
     * receives them, followed by the current referrer and device id.
     */
    public Call<Session> createLoginWithProviderGoogle(String token, String idToken, String emailVerified, String email, String name, String provider, String uid){
        return service.sessionGoogleProvider(token, idToken, emailVerified, email, name, provider, uid, TrackingContext.getCurrentReferrer(), TrackingContext.getCurrentDeviceId());
    }
    /**
     * Same behaviour as executeLoginUserNew: the Call is enqueued once and the result arrives on
     * the given Callback.
     */
    public void executeLoginWithProviderNew( Call<Session> call, Callback<Session> callback){
        call.enqueue(callback);
    }

    /**
     * Turns a bitmap into a JPEG data URI string. The bitmap is recycled here, so the caller must
     * not draw or reuse it after this call.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        // Extracts the stream from the bitmap
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG size and the least compression loss, and the whole
        // image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        // We will recycle the bitmap to get some memory back
        bitmap.recycle();

        // Saves the byte array from the byteArrayOutputStream
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        try {
            // Closing a ByteArrayOutputStream has no effect. The bytes were already copied out on
            // the line above.
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Turns the bytes into a Base64 string
        String imageAsBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

        // Base64.DEFAULT inserts line breaks into the encoded text. The prefix makes the result a
        // complete "data:" URI, not a bare Base64 string.
        return "data:image/jpeg;base64," + imageAsBase64;
    }
    /*--------------------------------------------------------------------------
     * El servicio puede devolver un error personalizado en la respuesta que no
     * queda reflejado como error de la llamada, así que revisamos la respuesta
     * para detectar ese error y notificarlo.
     -----------------------------------------------------------------------*/
    private boolean checkStatus(String result, PlayFullBetCallBack callback) {
        // Uses a null method, so neither the "v2/prizes" array check nor the user field-error
        // branch can apply to these callers.
        return checkStatus(null, result, callback);
    }

    /**
     * Decides from the body whether a write succeeded, and calls onError with a message whenever
     * it returns false, except in the prizes branch. For example,
     * {"success":"false","message":"X"} gives onError("X"). {"error":"E"} gives onError("E").
     * {"success":true} returns true, because getString turns the boolean into text and the check
     * ignores case.
     */
    private boolean checkStatus(String method, String result, PlayFullBetCallBack callback) {
        // For this path a body is accepted when it parses as a JSON array. A failed parse returns
        // false without calling onError.
        if (method != null && method.equals("v2/prizes")) {
            try {
                JSONArray jObj = new JSONArray(result);
                return true;
            } catch (JSONException ex) {
                LogBZ.printStackTrace(ex);
            }
            return false;
        } else {
            // If the body is not a JSON object, or a needed key is missing, the exception is
            // caught below and control falls through to the empty-message onError.
            JSONObject errorObject = null;
            try {
                errorObject = new JSONObject(result);

                if (errorObject.has("success")) {
                    if (errorObject.getString("success").equalsIgnoreCase("true")) {
                        return true;
                    } else {
                        callback.onError(new PlayFullBetError(errorObject.getString("message")));
                        return false;
                    }
                } else if(errorObject.has("error")) {
                    callback.onError(new PlayFullBetError(errorObject.getString("error")));
                    return false;
                } else if (method != null && method.contains("users")){

                    // Collects the first message of each rejected field into one string. A field
                    // that is missing makes its getJSONArray throw, and that field is skipped.
                    String res = "";
                    try {
                        res = PlayFulBetApplication.getContext().getString(R.string.register_username_hint) + ": " + errorObject.getJSONArray("username").getString(0);
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }
                    try {
                        if (!res.equals("")) {
                            // A newline is added only when an earlier field already wrote text, so
                            // a single error has no leading newline. For example, rejected
                            // username and email give "<username hint>: a" then a newline then
                            // "<email hint>: b".
                            res += "\n" + PlayFulBetApplication.getContext().getString(R.string.register_email_hint) + ": " + errorObject.getJSONArray("email").getString(0);
                        } else {
                            res += PlayFulBetApplication.getContext().getString(R.string.register_email_hint) + ": " + errorObject.getJSONArray("email").getString(0);
                        }
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                    try {
                        if (!res.equals("")) {
                            res += "\n" + PlayFulBetApplication.getContext().getString(R.string.register_password_hint) + ": " + errorObject.getJSONArray("password").getString(0);
                        } else {
                            res += PlayFulBetApplication.getContext().getString(R.string.register_password_hint) + ": " + errorObject.getJSONArray("password").getString(0);
                        }
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                    try {
                        if (!res.equals("")) {
                            res += "\n" + PlayFulBetApplication.getContext().getString(R.string.register_confirmpass_hint) + ": " + errorObject.getJSONArray("password_confirmation").getString(0);
                        } else {
                            res += PlayFulBetApplication.getContext().getString(R.string.register_confirmpass_hint) + ": " + errorObject.getJSONArray("password_confirmation").getString(0);
                        }
                    } catch (Exception e) {
                        LogBZ.printStackTrace(e);
                    }

                    // A users body without any of the four fields counts as success. That is how a
                    // plain registration response gets through.
                    if (!res.equals("")) {
                        callback.onError(new PlayFullBetError(res));
                        return false;
                    } else {
                        return true;
                    }

                }else{
                    // Any other body lacking both keys is reported with the connection-error text,
                    // even though the request itself completed.
                    callback.onError(new PlayFullBetError(PlayFulBetApplication.getContext().getString(R.string.error_conexion)));
                    return false;
                }
            } catch (Exception e) {
            }

            // Reached only when parsing or reading a key threw. The caller gets an onError whose
            // message is empty.
            callback.onError(new PlayFullBetError(""));
            return false;

        }
    }

    /**
     * Request-type codes returned by getMethodType: METHOD_POST is 0 and METHOD_GET is 1.
     */
    private class Request {
        static final int METHOD_POST = 0;
        static final int METHOD_GET = 1;
    }

    /**
     * Result channel for the API methods. onSuccess always receives a list, even for single
     * objects. onError carries a failure the server reported in the body. onFailure carries a
     * thrown exception.
     */
    public interface PlayFullBetCallBack<T> extends EventListener {
        void onSuccess(ArrayList<T> result);

        void onError(PlayFullBetError error);

        void onFailure(Exception e);
    }

    /**
     * Low-level callback used by call(): onResponse receives the raw body text, onFailure a
     * transport exception.
     */
    public interface PlayFullBetAPIReponseCallback extends EventListener {
        void onResponse(String result);

        void onFailure(Exception e);
    }

    /**
     * Joins the base URL and the path with no separator added, so the path must not repeat the
     * base's trailing slash. For example, "v2/bets" becomes the base followed directly by
     * "v2/bets".
     */
    private String getMethodUrl(String method) {
        return System.getProperty("api.url", "https://api.playfulbet.com/")+method;
    }

    /**
     * Only "v2/sessions" and "v2/bets", matched ignoring case, count as POST. Any other path,
     * including ones with a query string, counts as GET.
     */
    private int getMethodType(String method){
        if (method.equalsIgnoreCase("v2/sessions")){
            return Request.METHOD_POST;
        }else if (method.equalsIgnoreCase("v2/bets")){
            return Request.METHOD_POST;
        }else
            return Request.METHOD_GET;
    }

    /**
     * Runs a GET for the path: it adds the locale, sends the session token as an Authorization
     * header, and passes the raw body or the exception to the callback. It never runs checkStatus,
     * so the error keys in a body are left for the parser.
     */
    private void call(Context context, String method, final PlayFullBetAPIReponseCallback callback) throws JSONException {

        String methodUrl = getMethodUrl(method);

        String url;
        // Picks the separator from the URL so the locale is always a valid extra query parameter.
        // For example, "v2/sports" becomes "v2/sports?locale=…", and "v2/users/7/bets?page=2"
        // becomes "v2/users/7/bets?page=2&locale=…".
        if (methodUrl.contains("?")) {
            url = methodUrl + "&locale="+LanguageHelper.getInstance().getDeviceLanguage();
        } else {
            url = methodUrl + "?locale="+LanguageHelper.getInstance().getDeviceLanguage();
        }

        getMethodType(method);
        // With a null Context the method returns before any request, and neither callback method
        // is ever called.
        if (context == null)
            return;

        // The URL may carry the token in its query, so it is masked before logging.
        LogBZ.d("WSCall: " + maskToken(url));

        Ion.with(context)
                .load(url)
                .addHeader("Authorization", "Token token=" + PlayFulBetApplication.getCurrentUser().getSession().getAuth_token()) // set header
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Transport errors go to onFailure. The masked path is logged, but the
                        // result text is not.
                        if (e != null) {
                            LogBZ.printStackTrace(e);
                            callback.onFailure(e);
                            LogBZ.e("Error en la llamada " + maskToken(method));
                        } else {
                            LogBZ.d("Response de " + maskToken(method) + ": " + result);
                            // The body is passed on as is. Every wrapper decides for itself how to
                            // parse it and which parse errors it reports.
                            callback.onResponse(result);
                        }
                    }

                });
    }



}
