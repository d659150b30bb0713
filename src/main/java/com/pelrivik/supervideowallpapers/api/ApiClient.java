/*
 * Builds a Retrofit REST adapter with full Android logging and a shared cookie interceptor, and
 * exposes the generated HelloService for network calls. It also offers small helpers that pull one
 * named string or array out of a JSON response string. Both helpers first check the text with
 * isValidJson and then parse it again as an object. Text that is a valid JSON array therefore
 * passes the check, but then fails at the getString or getJSONArray step, which logs the error and
 * yields null.
 */
package com.pelrivik.supervideowallpapers.api;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

public class ApiClient implements Serializable {
    RestAdapter restAdapter;
    public HelloService apiService;

    public String getJsonString(String response, String name) {
        String result = null;

        if (isValidJson(response)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                result = jsonObject.getString(name);
            } catch (JSONException e) {
                Log.e("Yparser Error", e.getMessage());
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Accepts text that parses as either a JSON object or a JSON array; anything else returns
     * false.
     */
    public boolean isValidJson(String response) {
        try {
            new JSONObject(response);
        } catch (JSONException ex) {
            try {
                new JSONArray(response);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }


    public JSONArray getJsonArray(String response, String name) {
        JSONArray arr = null;
        if (isValidJson(response)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                return jsonObject.getJSONArray(name);
            } catch (JSONException e) {
                Log.e("Yparser Error", e.getMessage());
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Static, so every instance shares it through the static interceptor; while it is null or
     * empty, no Cookie header is added to requests.
     */
    private static String cookie;

    private static final RequestInterceptor cookieInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            if (cookie != null && cookie.length() > 0) {
                request.addHeader("Cookie", cookie);
            }
        }
    };

    public ApiClient() {
        restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setLog(new AndroidLog("Retrofit Tag")).setEndpoint("http://api.videowallpapers.example/").
                setRequestInterceptor(cookieInterceptor).build();

        // Retrofit generates the HelloService implementation here, so apiService is ready as soon
        // as the constructor returns.
        apiService = restAdapter.create(HelloService.class);
    }
}
