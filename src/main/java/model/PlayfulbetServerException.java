/*
 * An exception that wraps a non-successful Retrofit response. Its message combines the HTTP status
 * code with a "message" string read from a JSON error body, when that string is present.
 */
package model;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class PlayfulbetServerException extends Exception {
    private Response mResponse;
    public PlayfulbetServerException(Response response) {
        mResponse = response;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * For example, a 404 whose JSON body holds message "Not found" gives "Server Error: 404: Not
     * found". With an empty message, the result is just "Server Error: 404".
     */
    public String getMessage() {
        String message = "";
        if (mResponse != null) {
            String msg = getResponseMessage();
            message = "Server Error: " + mResponse.code() + (msg.isEmpty()?"":": " + msg);
        } else {
            message = "Unknown server error";
        }
        return message;
    }

    /**
     * The body is parsed only when its content subtype is json. Any failure, such as a null
     * content type, a missing key or bad JSON, is printed and gives an empty message.
     */
    private String getResponseMessage() {
        String message = "";
        try {
            ResponseBody body = mResponse.errorBody();
            if (body != null) {
                MediaType mediaType = body.contentType();
                if (mediaType.subtype() != null && mediaType.subtype().equalsIgnoreCase("json")) {
                    String bodyString = body.string();
                    if (bodyString != null && !bodyString.isEmpty()) {
                        JSONObject jsonObj = new JSONObject(bodyString);
                        message = jsonObj.getString("message");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return message;
    }
}
