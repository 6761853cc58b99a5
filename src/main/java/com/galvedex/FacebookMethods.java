/*
 * Signs the user in to Facebook through the SDK's authorize dialog, then fetches the user's friend
 * list from the Graph API and turns it into Contact objects. The dialog's success callback starts
 * a background task with the access token; that task downloads and parses the JSON response, and
 * onPostExecute hands it to parseFriends. Every outcome is reported through one static listener
 * shared by the dialog callbacks, the task and parseFriends.
 */
package com.galvedex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galvedex.facebook.DialogError;
import com.galvedex.facebook.Facebook;
import com.galvedex.facebook.FacebookError;
import com.galvedex.listener.ContactsListener;
import com.galvedex.model.Contact;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class
 */
class FacebookMethods {

	/**
	 * Each call to getFacebookContacts overwrites this, so a request still in flight reports to
	 * the most recent caller's listener.
	 */
	private static ContactsListener facebookContactsListener;

	public static void getFacebookContacts(Activity activity, String facebookApiId, ContactsListener contactsListener){
		facebookContactsListener = contactsListener;
		final Facebook facebook = new Facebook(facebookApiId);
	    facebook.authorize(activity,
	    		new String[]{
	    		"email",
	    		"read_stream", 
	    		"read_friendlists",
	    		"manage_friendlists",
	    		"publish_stream",
	    		"offline_access"},
	    		-1, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
 		      // The token becomes params[0] of doInBackground; the task runs once per successful
 		      // authorization.
 		      new getContactsFromFacebook().execute(new String[]{facebook.getAccessToken()});
			}

			@Override
			public void onFacebookError(FacebookError e) {
				if(facebookContactsListener!=null)
	     		      facebookContactsListener.onContactsFailed(e.getMessage());
			}

			@Override
			public void onError(DialogError e) {
				if(facebookContactsListener!=null)
	     		      facebookContactsListener.onContactsFailed(e.getMessage());
			}

			@Override
			public void onCancel() {
				if(facebookContactsListener!=null)
	     		      facebookContactsListener.onContactsFailed("Action cancelled");
			}
		});	
	}

	private static class getContactsFromFacebook extends AsyncTask<String, Void, JSONObject> {
		String token = "";

        @Override
        protected void onPreExecute() {}

        @Override
        protected JSONObject doInBackground(String... params) {
        	token = params[0];
            String result = "";
        	JSONObject jObject = null;
        	HttpClient client = new DefaultHttpClient();
        	// The token is appended to the query string as is.
        	HttpGet request = new HttpGet("https://graph.facebook.com/me/friends?access_token="+token);
			InputStream is = null;
			try {
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
				LogBZ.getInstance().printStackTrace(e);
			}
			try{
				// If the request failed, is is still null, so this throws, is caught below, and
				// result stays an empty string.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// A newline is added after every line, the last one included.
					sb.append(line + "\n");
				}
				is.close();
				result = sb.toString();
				LogBZ.getInstance().e("RESULT" + result);
			}catch(Exception e){ 
				LogBZ.getInstance().printStackTrace(e);
			}
			try{
				// An empty or non-JSON body throws here, leaving jObject null, which onPostExecute
				// reports as "No response".
				jObject = new JSONObject(result);
			}catch(JSONException e){
				LogBZ.getInstance().printStackTrace(e);}
		       
			return jObject;
		}
		
        /**
         * Runs on the UI thread, so listener callbacks from here and from parseFriends arrive
         * there.
         */
        @Override
        protected void onPostExecute(JSONObject result) {
        	// No usable response was received
        	if (result == null) {
        		if(facebookContactsListener!=null)
        		      facebookContactsListener.onContactsFailed("No response");
        		return;
        	}
        	try {
				parseFriends(result);
			} catch (JSONException e) {
				if(facebookContactsListener!=null)
	     		      facebookContactsListener.onContactsFailed(e.getMessage());
			}
        }
    }	
	
	private static void parseFriends(JSONObject result) throws JSONException{
		ArrayList<Contact> friends = new ArrayList<Contact>();
		// A missing "data" key throws a JSONException, which onPostExecute turns into
		// onContactsFailed.
		JSONArray data = new JSONArray(result.getString("data"));
		for (int current = 0; current < data.length(); current++) {
			try {
				Contact newFriend = new Contact();
				// optString yields an empty string for a missing name or id instead of throwing.
				newFriend.setName(data.getJSONObject(current).optString("name"));
				newFriend.setId(data.getJSONObject(current).optString("id"));
				newFriend.setUrlFoto("https://graph.facebook.com/"+newFriend.getId()+"/picture");
				friends.add(newFriend);
			} catch (JSONException e) {
				// The failing entry is skipped and the loop goes on, so the listener can get this
				// failure and afterwards onContactsReceived with the remaining friends.
				facebookContactsListener.onContactsFailed(e.getMessage());
			}
		} 
		if(facebookContactsListener!=null)
		      facebookContactsListener.onContactsReceived(friends);
	}
}
