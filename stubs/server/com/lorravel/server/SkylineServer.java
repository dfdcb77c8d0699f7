/* Stand-in for the Skyline server (test side only): an HTTP server at the settings' address, with its own RSA key pair. */
package com.lorravel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * /skylinesdkapi/init checks the sign, keeps the client's public key and answers a new session id;
 * every other path under /skylinesdkapi/ checks the sign and the session and answers what it received.
 * Answers are encrypted with the client's key and signed with md5(transdata + app secret).
 */
public class SkylineServer {
    private static final String INIT_PATH = "/skylinesdkapi/init";
    private final HttpServer server;
    private final String appSecret;
    private final KeyPair keyPair;
    private final Map<String, PublicKey> sessions = Collections.synchronizedMap(new HashMap<String, PublicKey>());

    public SkylineServer(String address, String appSecret) throws Exception {
        this.appSecret = appSecret;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/skylinesdkapi/", this::handle);
        server.start();
    }

    /** the key the game hands to Skyline.init */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            // a URL-encoded form: transdata=...&sign=...[&sessionid=...]
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : body.split("&")) {
                form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
            }
            String transdata = form.get("transdata");
            PublicKey client = sessions.get(form.get("sessionid"));
            if (!md5(transdata + appSecret).equals(form.get("sign"))) {
                answer = error("sign does not verify");
            } else if (exchange.getRequestURI().getPath().equals(INIT_PATH)) {
                String sessionId = UUID.randomUUID().toString();
                client = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(new JSONObject(transdata).getString("publickey"))));
                sessions.put(sessionId, client);
                answer = encrypted(new JSONObject().put("sessionid", sessionId).toString(), client);
            } else if (client == null) {
                answer = error("unknown session");
            } else if (transdata.startsWith("{")) {
                answer = encrypted(transdata, client);
            } else {
                byte[] data = crypt(Cipher.DECRYPT_MODE, keyPair.getPrivate(), Base64.getDecoder().decode(transdata));
                answer = encrypted(new String(data, StandardCharsets.UTF_8), client);
            }
        } catch (Exception e) {
            answer = error(e.toString());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** an answer without a sign */
    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("transdata", new JSONObject().put("error", message).put("code", 1).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject encrypted(String data, PublicKey client) throws Exception {
        String transdata = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, client, data.getBytes(StandardCharsets.UTF_8)));
        return new JSONObject().put("transdata", transdata).put("sign", md5(transdata + appSecret));
    }

    private static String md5(String data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** RSA with PKCS#1 padding, block by block */
    private static byte[] crypt(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int block = ((RSAKey) key).getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
