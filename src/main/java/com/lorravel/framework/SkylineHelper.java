/*
 * Client for the Skyline server protocol. init creates a client RSA key pair and posts a signed
 * handshake on a background thread; the session id it receives is stored for later use. send
 * serializes params to JSON, optionally encrypts them with the server public key, and signs the
 * transmitted text with MD5 over data plus secret. It then posts the data, verifies and decrypts
 * the reply, and reports through onHttpCallback. onHttpCallback hops to the main thread and
 * converts the JSON into SkylineParam maps for native code. All keys and the session id live in
 * static fields shared by every call.
 */
package com.lorravel.framework;

import android.net.Uri;
import android.util.Log;

import com.lorravel.framework.util.HEXHelper;
import com.lorravel.framework.util.HttpHelper;
import com.lorravel.framework.util.RSAHelper;
import com.lorravel.sdk.SkylineParam;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkylineHelper {
    /**
     * The client private key decrypts server replies in both init and send; the public key is sent
     * to the server during the handshake.
     */
    private static Map<String, Object> sCliKeyPair = null;
    private static String sCliPubKey = null;
    private static String sCliPrivKey = null;
    private static String sServerPubKey = null;
    /**
     * Set asynchronously by the init thread; until the handshake completes it stays null and send
     * puts the text "null" into the sessionid parameter.
     */
    private static String sSessionId = null;

    /**
     * Returns before the handshake finishes, and a key-generation or JSON failure stops it early
     * with only a log entry.
     */
    public static void init(String appId, String appSecret, String serverPubKey) {
        String postData = null;
        try {
            sCliKeyPair =  RSAHelper.genKeyPair();
            sCliPrivKey = RSAHelper.getPrivateKey(sCliKeyPair);
            sCliPubKey = RSAHelper.getPublicKey(sCliKeyPair);
            sServerPubKey = serverPubKey;
        } catch (Exception e) {
            Log.e("Skyline", "create json value failed!", e);
            return;
        }

        String channelName = Wrapper.getChannelInfo().get("channelName");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("appid", appId);
            jsonObj.put("channeltype", channelName);
            jsonObj.put("terminaltype", "android");
            jsonObj.put("publickey", sCliPubKey);
            postData = jsonObj.toString();
        } catch (JSONException e) {
            Log.e("Skyline", "create json value failed!", e);
            return;
        }

        final String target = postData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handshake payload is signed but not encrypted; only the reply is
                // RSA-decrypted.
                String signValue = sign(target, appSecret);
                String param = "transdata=" + Uri.encode(target) + "&sign=" + signValue;
                Log.d("Skyline", "init server session...");

                String initUrl = Wrapper.getServerAddr() + "/skylinesdkapi/init";
                String response = HttpHelper.post(initUrl, param, 5000);
                if (response != null) {
                    Log.d("Skyline", "response:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String sign = json.optString("sign", "");
                        // When the reply lacks transdata, this default text is used; with no sign
                        // present, verification then fails.
                        String transdata = json.optString("transdata", "{\"error\":\"no thing response from server...\",\"code\":600}");
                        Log.d("Skyline", "transdata:" + transdata);
                        // The signature is checked over the still-encrypted transdata before
                        // decryption, matching how send checks replies.
                        if (sign.equals("") || !verify(transdata, appSecret, sign)) {
                            Log.e("Skyline", "verify response failed!");
                            return;
                        }
                        transdata = RSAHelper.decryptByPrivateKey(transdata, sCliPrivKey);

                        Log.d("Skyline", "msg:" + transdata);
                        json = new JSONObject(transdata);
                        // The "-" default marks a missing session id; it is logged, and sSessionId
                        // then holds "-" rather than null.
                        sSessionId = json.optString("sessionid", "-");
                        if (sSessionId.equals("-")) {
                            Log.e("Skyline", "response [" + transdata + "] not contain session id");
                        }
                    } catch (Exception e) {
                        Log.e("Skyline", "decode response failed!", e);
                    }
                }
            }
        }).start();
    }

    public native static void nativeOnHttpCallback(int cid, int code, Map<String, SkylineParam> result);
    /**
     * Code 0 means the result is a JSON object whose top-level keys are each converted to a
     * SkylineParam. Any other code wraps the result text under "error".
     */
    private static void onHttpCallback(final int cid, final int code, final String result) {
        Log.d("Skyline", "onHttpCallback - cid:" + cid + " code:" + code + " data:" + result);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        Iterator<String> keys = json.keys();
                        Map<String, SkylineParam> map = new HashMap<String, SkylineParam>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            map.put(key, SkylineParam.object2param(json.get(key)));
                        }
                        nativeOnHttpCallback(cid, code, map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Skyline", "paser response json string failed", e);
                        // Retrying with code 1 sends the parse-failure message through the error
                        // branch, so native code still receives exactly one callback for this cid.
                        onHttpCallback(cid, 1, "paser response json string failed");
                    }
                } else {
                    Map<String, SkylineParam> map = new HashMap<String, SkylineParam>();
                    map.put("error", new SkylineParam(result));
                    nativeOnHttpCallback(cid, code, map);
                }
            }
        });
    }

    public static void send(final int cid, final String url, final Map<String, Object> params,
                            final boolean needCrypt, final String signSecret) {
        // params are serialized on the caller's thread; only the encryption, signing and network
        // work run on the new thread.
        final String encodeData = new JSONObject(params).toString();
        Log.d("Skyline", "send http reqest - cid:" + cid + " url:" + url + " data:" + encodeData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String transData = null;
                if (needCrypt) {
                    try {
                        transData = RSAHelper.encryptByPublicKey(encodeData, sServerPubKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onHttpCallback(cid, 1, "encode post data failed!");
                        return;
                    }
                } else {
                    transData = encodeData;
                }

                // The signature covers the data exactly as sent, so when encryption is on, the
                // ciphertext is signed rather than the plain JSON.
                String signValue = sign(transData, signSecret);
                String param = "transdata=" + Uri.encode(transData) + "&sign=" + signValue + "&sessionid=" + sSessionId;
                String response = HttpHelper.post(url, param, 5000);
                if (response == null) {
                    onHttpCallback(cid, 1, "send http request failed!");
                } else {
                    Log.d("Skyline", "http response:" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String sign = json.optString("sign", "");
                        transData = json.optString("transdata", "{\"error\":\"no thing response from server...\",\"code\":600}");
                        // A reply without a sign is passed to native code as an error carrying the
                        // raw transdata.
                        if (sign.equals("")) {
                            // not encode
                            Log.e("Skyline", "decode response failed!");
                            onHttpCallback(cid, 1, transData);
                        } else if (!verify(transData, signSecret, sign)) {
                            Log.e("Skyline", "verify response failed!");
                            onHttpCallback(cid, 1, "verify response failed!");
                        } else {
                            // Verified replies are always decrypted with the client private key,
                            // whatever needCrypt was for the request.
                            String responseData = RSAHelper.decryptByPrivateKey(transData, sCliPrivKey);
                            onHttpCallback(cid, 0, responseData);
                        }
                    } catch (Exception e) {
                        Log.e("Skyline", "decode response failed!", e);
                        onHttpCallback(cid, 1, "send http request failed!");
                    }
                }
            }
        }).start();
    }

    /**
     * The sign is the hex MD5 of data with the secret appended, e.g. data "x" and secret "s" hash
     * "xs". Returns null if hashing fails.
     */
    public static String sign(String data, String secret) {
        String ret = null;
        try {
            ret = md5sum(data + secret);
        } catch (Exception e) {
            Log.e("Skyline", "calculate [" + data + "] sign failed!", e);
        }
        return ret;
    }

    /**
     * Recomputes the same MD5 and compares the strings exactly, so case differences in hex digits
     * fail verification.
     */
    public static boolean verify(String data, String secret, String sign) {
        boolean ret = false;
        try {
            String tmp = md5sum(data + secret);
            if (tmp.equals(sign)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e("Skyline", "calculate [" + data + "] sign failed!", e);
        }
        return ret;
    }

    /**
     * Hashes the UTF-8 bytes of the input and hex-encodes the 16-byte digest through HEXHelper.
     */
    public static String md5sum(String data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("md5");
        byte[] messageDigest = md.digest(data.getBytes("utf-8"));
        return HEXHelper.bytesToHexString(messageDigest);
    }
}
