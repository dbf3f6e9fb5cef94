/*
 * Sends a POST on an AsyncTask and reports through OnDataLoaded from that background thread, so
 * callers must move to the UI thread before touching views. encodeString only passes through to
 * GetClass's encoding, which is used here for the device and version fields.
 */
package com.renveza.renveza.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form-encoded POST to the API, with the uuid header like GetClass's GET. The body always starts
 * with the device and version fields; the caller's body, which starts with '&', follows them.
 */
public class PostClass {
    public static String encodeString(String str) {
        return GetClass.encodeString(str);
    }

    public static void PostData(final String url, final String body, final OnDataLoaded dataLoaded) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String result = "";
                try {
                    Log.i("POST_REQUEST", Settings.api_url + url);
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(Settings.api_url + url).openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("uuid", Settings.uuid);
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    urlConnection.setDoOutput(true);
                    // A body such as "&id=5" gives "device=...&version=...&id=5", and a null body
                    // sends only the two fixed fields.
                    String data = "device=" + encodeString(Settings.device) + "&version=" + encodeString(Settings.version) + (body == null ? "" : body);
                    OutputStream out = urlConnection.getOutputStream();
                    out.write(data.getBytes("UTF-8"));
                    out.close();
                    int responseCode = urlConnection.getResponseCode();
                    // For 4xx codes the error stream is read, so the server's reply text still
                    // reaches the caller. 5xx codes use getInputStream, which throws for them and
                    // takes the failure path.
                    InputStream in = responseCode >= 400 && responseCode <= 499 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String output;
                    while ((output = br.readLine()) != null) {
                        // Lines are joined without their line breaks, so a two-line reply of "a"
                        // and "b" arrives as "ab".
                        result += output;
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed connection, reports false with a null
                    // response and skips the success callback.
                    dataLoaded.onDataLoad(false, null);
                    return null;
                }
                Log.i("POST_RESPONSE", result);
                // True means only that a reply was read, so a 4xx reply is also handed on as true,
                // with its body.
                dataLoaded.onDataLoad(true, result);
                return null;
            }
        }.execute();
    }

    public interface OnDataLoaded {
        void onDataLoad(Boolean response_ok, String response);
    }
}
