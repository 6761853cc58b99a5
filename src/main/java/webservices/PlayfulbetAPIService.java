/*
 * Retrofit declarations of the app's HTTP endpoints, grouped as events, coupons, sessions, users
 * and widget. Retrofit builds the implementation, and each method returns a Call that does nothing
 * until it is executed or enqueued. GET endpoints send the auth token as a URL query parameter.
 * The form-encoded POST and PUT methods send their values in the request body instead.
 */
package webservices;

import java.util.List;
import java.util.Map;

import model.Event;
import model.EventShort;
import model.ResultCoupon;
import model.Session;
import model.Widget;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative, so the v2 and v3 prefixes are resolved against the base URL the Retrofit
 * instance is built with.
 */
public interface PlayfulbetAPIService {
    // Events
    @GET("v3/events")
    Call<List<EventShort>> events(@Query("auth_token") String authToken, @Query("type") String type, @Query("page") String page);

    /**
     * The event id fills the {eventId} path segment, while the locale travels as a query parameter
     * next to the token.
     */
    @GET("v3/events/{eventId}")
    Call<Event> event(@Path("eventId") String eventId, @Query("auth_token") String authToken, @Query("locale") String locale);

    // Coupon
    @FormUrlEncoded
    @POST("v3/coupons/use")
    Call<ResultCoupon> validateCoupon(@Field("code") String code, @Field("auth_token") String authToken);

    // Session
    @FormUrlEncoded
    @POST("v2/sessions")
    Call<Session> sessionProvider(@Field("omniauth[credentials][token]") String tokenValue, @Field("omniauth[credentials][secret]") String secretValue,
                                  @Field("omniauth[info][email]") String emailValue, @Field("omniauth[info][name]") String nameValue,
                                  @Field("omniauth[info][nickname]") String userNameValue, @Field("omniauth[provider]") String providerValue,
                                  @Field("omniauth[uid]") String uidValue, @Field("omniauth[mobile_referrer]") String mobileAuthReferrerValue,
                                  @Field("omniauth[mobile_device_id]") String mobileDeviceIdValue);

    /**
     * Shares the v2/sessions endpoint with sessionProvider, and the two can be told apart only by
     * their fields. This one sends id_token and email_verified instead of a credentials secret and
     * a nickname.
     */
    @FormUrlEncoded
    @POST("v2/sessions")
    Call<Session> sessionGoogleProvider(@Field("omniauth[credentials][token]") String tokenValue, @Field("omniauth[extra][id_token]") String idTokenValue,
                              @Field("omniauth[extra][id_info][email_verified]") String emailVerifiedValue, @Field("omniauth[info][email]") String emailValue,
                              @Field("omniauth[info][name]") String nameValue, @Field("omniauth[provider]") String providerValue,
                              @Field("omniauth[uid]") String uidValue, @Field("omniauth[mobile_referrer]") String mobileAuthReferrerValue,
                              @Field("omniauth[mobile_device_id]") String mobileDeviceIdValue);

    /**
     * Login and password use the user_login keys, so this body carries none of the omniauth fields
     * that the other two session calls send.
     */
    @FormUrlEncoded
    @POST("v2/sessions")
    Call<Session> sessionMail(@Field("user_login[login]") String userNameValue, @Field("user_login[password]") String password);

    // Users
    @FormUrlEncoded
    @PUT("v2/users/{userid}")
    Call<JSONObject> updateUser(@Path("userid") int userId, @Query("auth_token") String authToken, @FieldMap Map<String, String> fields);

    // Widget
    @GET("v3/users/{userid}/widget")
    Call<Widget> widget(@Path("userid") int userId, @Query("auth_token") String authToken);
}
