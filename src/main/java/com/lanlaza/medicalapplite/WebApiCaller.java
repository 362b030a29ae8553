package com.lanlaza.medicalapplite;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking GET calls to the web API. Call them off the main thread.
 */
public class WebApiCaller {

    /**
     * Returns the body text, or null when the request fails.
     */
    public static String getAllQuestionTypeApi(String url) {
        try {
            return get(url);
        } catch (IOException e) {
            Log.e("WebApiCaller", "" + e.getMessage());
            return null;
        }
    }

    /**
     * STATUS "1" with USER_ID for a valid user, STATUS "0" otherwise; null when there is no
     * response.
     */
    public JSONObject Login(String username, String password) {
        try {
            return new JSONObject(get(ApiService.login + encode(username) + "/" + encode(password)));
        } catch (Exception e) {
            Log.e("WebApiCaller", "" + e.getMessage());
            return null;
        }
    }

    /**
     * "1" for a valid PIN, "0" for a wrong one, or the exception message on a network error.
     */
    public String validatePin(String userId, String username, String pin) {
        try {
            return get(ApiService.validatePin + userId + "/" + encode(username) + "/" + encode(pin));
        } catch (IOException e) {
            return e.getMessage();
        }
    }

    public JSONArray getAllForms(String userId) {
        return getArray(ApiService.getAllForms + userId);
    }

    /**
     * The second argument is not used; every call passes null.
     */
    public JSONArray getAllConsentForms(String userId, String consentFormId) {
        return getArray(ApiService.getAllConsentForms + userId + "/0/0");
    }

    /**
     * signed true lists the signed consents, false the pending ones.
     */
    public JSONArray getAllSavedConsentForms(String userId, boolean signed) {
        return getArray(ApiService.getAllSavedConsentForms + userId + "/" + signed);
    }

    /**
     * args: first name, last name, date of birth, email, postcode, address, phone; null for an
     * empty field.
     */
    public JSONArray SearchUser(String userId, String surveyId, String pin, String[] args) {
        StringBuilder url = new StringBuilder(ApiService.searchUser + userId + "/" + surveyId + "/" + encode(pin));
        for (String arg : args) {
            url.append("/").append(arg == null ? "null" : encode(arg.replace("%20", " ")));
        }
        return getArray(url.toString());
    }

    /**
     * An empty array when the request or the parsing fails.
     */
    private JSONArray getArray(String url) {
        try {
            return new JSONArray(get(url));
        } catch (Exception e) {
            Log.e("WebApiCaller", url + ": " + e.getMessage());
            return new JSONArray();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return value;
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(30000);
        con.setReadTimeout(30000);
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }
}
