/*
 * Tests SkylineHelper.send against the shared server and a second local server. Results appear
 * only as native log lines under the SkylineSDK tag, so each test sends, waits with await until
 * the expected lines appear, and then asserts on them. The first argument, cid, tells the requests
 * apart in the log.
 */
package com.lorravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorravel.framework.SkylineHelper;
import com.lorravel.framework.Wrapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ServerTest extends SkylineTestBase {
    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        params.put("roleName", "hero-".repeat(40)); // longer than one RSA block
        params.put("motto", "1+1=2 & more");
        return params;
    }

    @Test
    public void sendAnswersWhatTheServerReceived() throws Exception {
        String url = Wrapper.getServerAddr() + "/skylinesdkapi/role";
        // The same params are sent once with the fourth argument true and once with it false, and
        // both must come back with every value intact.
        SkylineHelper.send(1, url, params(), true, APP_KEY);
        SkylineHelper.send(2, url, params(), false, APP_KEY);
        // await gives up after about 5 s without failing, so it is the asserts below that catch a
        // missing line.
        await(() -> logged("cid:1 level = 3") && logged("cid:2 level = 3"));
        for (int cid = 1; cid <= 2; cid++) {
            assertTrue(logged("http callback cid:" + cid + " code:0"));
            assertTrue(logged("cid:" + cid + " level = 3"));
            // Together with the next line, this checks that the long roleName and the '+', '=' and
            // '&' in motto all survive the round trip.
            assertTrue(logged("cid:" + cid + " roleName = " + "hero-".repeat(40)));
            assertTrue(logged("cid:" + cid + " motto = 1+1=2 & more"));
        }
    }

    @Test
    public void answersThatDoNotVerifyAreErrors() throws Exception {
        // This request is signed with a secret the server does not share, so the server refuses it
        // with code 1.
        SkylineHelper.send(3, Wrapper.getServerAddr() + "/skylinesdkapi/role", params(), true, "other-secret");
        HttpServer badServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        badServer.createContext("/", exchange -> {
            // Answers 200 with a body whose sign cannot match, so the client's own check fails.
            byte[] body = "{\"transdata\":\"abc\",\"sign\":\"0000\"}".getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        badServer.start();
        try {
            SkylineHelper.send(4, "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + badServer.getAddress().getPort() + "/", params(), true, APP_KEY);
            await(() -> logged("cid:3 error") && logged("cid:4 error"));
        } finally {
            // Stopped in finally so that a failed wait does not leave the port bound.
            badServer.stop(0);
        }
        assertTrue(logged("http callback cid:3 code:1"));
        assertTrue(logged("sign does not verify"));
        assertTrue(logged("cid:4 error = verify response failed!"));
    }

    @Test
    public void signIsTheMd5OfDataAndSecret() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SkylineHelper.md5sum("abc"));
        String sign = SkylineHelper.sign("data", "secret");
        // The sign is the md5 of the data followed by the secret, so verifying with another secret
        // fails.
        assertEquals(SkylineHelper.md5sum("datasecret"), sign);
        assertTrue(SkylineHelper.verify("data", "secret", sign));
        assertFalse(SkylineHelper.verify("data", "other", sign));
    }
}
