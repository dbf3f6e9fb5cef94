/*
 * Sends GET requests to Settings.api_url plus a relative path on an AsyncTask and passes the
 * response text to a caller-supplied callback. Each request carries the device uuid as a header. A
 * 4xx response body is still delivered with response_ok true, while a 5xx or any I/O error reports
 * false with a null response. The callback runs inside doInBackground, on the worker thread, so
 * callers that touch views must post back to the main thread. When offline, the callback runs
 * synchronously on the caller's thread before any task starts.
 */
package com.renveza.renveza.utils;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renveza.renveza.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class GetClass {
    /**
     * Encodes str as UTF-8 form data. If encoding throws for any reason, for example on null
     * input, it returns an empty string.
     */
    public static String encodeString(String str) {
        String result="";
        try {
            result = URLEncoder.encode(str, "utf-8");
        }catch (Exception e){

        }
        return result;
    }
    public static void GetData(final String url, final OnDataLoaded dataLoaded) {
        // A connectivity status of 0 is treated as offline: a toast is shown, the callback gets
        // false, and no request is made.
        if (NetworkUtil.getConnectivityStatus() == 0) {
            Toast.makeText(Settings.activity, Settings.activity.getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            dataLoaded.onDataLoad(false, null);
            return;
        }

        class LoadJson extends AsyncTask<Void, Void, String> {
            public LoadJson() {
                super();
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    Log.i("POST_REQUEST", Settings.api_url + url);

                    URL uri = new URL(Settings.api_url + url);
                    // The URL scheme picks the connection type. Any scheme other than http is cast
                    // to HttpsURLConnection.
                    if (uri.getProtocol().equals("http")) {
                        HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("uuid", Settings.uuid);
                        urlConnection.setDoInput(true);
                        BufferedInputStream in;
                        int responseCode = urlConnection.getResponseCode(); //200 or 404 ...
                        // Codes 400 to 499 are read from the error stream so the server's error
                        // body is still returned. For 500 and above, getInputStream throws, and
                        // the catch reports failure.
                        if (responseCode >= 400 && responseCode <= 499) {
                            in = new BufferedInputStream(urlConnection.getErrorStream());
                        } else {
                            in = new BufferedInputStream(urlConnection.getInputStream());
                        }
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                        String output;
                        // readLine drops line terminators, so a multi-line body is joined into one
                        // line.
                        while ((output = br.readLine()) != null) {
                            result += output;
                        }
                        urlConnection.disconnect();
                    } else {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) uri.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("uuid", Settings.uuid);
                        urlConnection.setDoInput(true);
                        BufferedInputStream in;
                        int responseCode = urlConnection.getResponseCode(); //200 or 404 ...
                        if (responseCode >= 400 && responseCode <= 499) {
                            in = new BufferedInputStream(urlConnection.getErrorStream());
                        } else {
                            in = new BufferedInputStream(urlConnection.getInputStream());
                        }
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                        String output;
                        while ((output = br.readLine()) != null) {
                            result += output;
                        }
                        urlConnection.disconnect();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure the callback gets false and null. The task always returns
                    // null, and onPostExecute does nothing with it.
                    dataLoaded.onDataLoad(false, null);
                    return null;
                }
                Log.i("POST_RESPONSE", result);
                dataLoaded.onDataLoad(true, result);
                return null;
            }

            @Override
            protected void onPostExecute(String strFromDoInBg) {
                super.onPostExecute(strFromDoInBg);
            }
        }
        new LoadJson().execute();
    }

    public interface OnDataLoaded {
        void onDataLoad(Boolean response_ok, String response);
    }
}
