/*
 * Sends one blocking form POST and returns the reply body as text. A non-200 status or any
 * exception gives null, and the connection is disconnected in finally either way.
 */
package com.lorravel.framework.util;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpHelper {
    /**
     * POSTs the body as a form.
     *
     * @return the answer's body, or null on any failure
     */
    public static String post(String url, String body, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            // The cast only works for http or https URLs; any other scheme throws
            // ClassCastException, which the catch turns into null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            // The same limit applies to connecting and to each read separately, so a slow server
            // can take longer than timeoutMs in total.
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("HttpHelper", "post " + url + " answered " + conn.getResponseCode());
                return null;
            }
            Scanner in = new Scanner(conn.getInputStream(), "utf-8").useDelimiter("\\A");
            // An empty body makes hasNext() false and gives an empty string rather than null, so
            // callers can tell an empty 200 answer from a failure.
            String answer = in.hasNext() ? in.next() : "";
            in.close();
            return answer;
        } catch (Exception e) {
            Log.e("HttpHelper", "post " + url + " failed!", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
