/*
 * Loads the channel settings once from a JSON asset into static fields that the getters then
 * return. analysisDeveloperInfo reads the whole file, turns the developerInfo and channelInfo
 * objects into string tables and keeps serverAddr. Until a load succeeds, the getters return the
 * initial empty tables and address.
 */
package com.lorravel.framework;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Settings of this channel package, read from assets/skyline_config.json: the plugins' parameters
 * (developerInfo), the channel's facts and plugin list (channelInfo) and the Skyline server address.
 */
public class Wrapper {
    private static final String CONFIG_FILE = "skyline_config.json";
    private static Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();
    private static Hashtable<String, String> sChannelInfo = new Hashtable<String, String>();
    private static String sServerAddr = "";

    public static void analysisDeveloperInfo(Context context) {
        try {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // file as one token; an empty file makes next() throw, which the catch below handles.
            Scanner in = new Scanner(context.getAssets().open(CONFIG_FILE), "utf-8").useDelimiter("\\A");
            JSONObject json = new JSONObject(in.next());
            in.close();
            // The fields are assigned one at a time, so a failure on a later key (for example a
            // missing serverAddr) leaves the earlier tables already replaced.
            sDeveloperInfo = toTable(json.getJSONObject("developerInfo"));
            sChannelInfo = toTable(json.getJSONObject("channelInfo"));
            sServerAddr = json.getString("serverAddr");
        } catch (Exception e) {
            // Any failure here (missing asset, bad JSON, missing key) is only logged, and callers
            // keep whatever values were set before.
            Log.e("Wrapper", "read " + CONFIG_FILE + " failed!", e);
        }
    }

    private static Hashtable<String, String> toTable(JSONObject json) throws Exception {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            table.put(key, json.getString(key));
        }
        return table;
    }

    /**
     * Returns the shared table itself rather than a copy, so a caller's changes are seen by every
     * later reader.
     */
    public static Hashtable<String, String> getDeveloperInfo() {
        return sDeveloperInfo;
    }

    public static Hashtable<String, String> getChannelInfo() {
        return sChannelInfo;
    }

    public static String getServerAddr() {
        return sServerAddr;
    }
}
