/*
 * Checks SignedRequest against a local AppServer and against a bare HTTP server that replies with
 * a bad sign. Each test starts the server and points the bigdays.server property at it, while the
 * request URLs keep their own host. @After stops the server and clears the property, so no later
 * test reaches a dead server. send turns the callback into a value the tests can compare.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {
    AppServer server;

    @Before
    public void start() throws Exception {
        server = AppServer.start(0);
        System.setProperty("bigdays.server", server.base());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("bigdays.server");
    }

    /** Sends the request and returns the reply, or "error <code> <message>". */
    static Object send(SignedRequest request) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // The callback may arrive on another thread, so a CompletableFuture carries the result
        // back. Errors become text, so a single assertEquals covers both outcomes.
        request.send(new SignCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                result.complete(json);
            }

            @Override
            public void onError(int code, String message) {
                result.complete("error " + code + " " + message);
            }
        });
        // A reply that never comes fails the test with a TimeoutException after ten seconds
        // instead of hanging it.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void signRule() throws Exception {
        // The input mixes plain fields with a sign field, an empty value and a nested object, so
        // the expected digest fixes how computeSign treats each kind.
        JSONObject json = new JSONObject("{\"mobile\":\"13800000000\",\"noncestr\":\"abc\",\"time\":\"2024-01-01 00:00:00\","
                + "\"sign\":\"X\",\"empty\":\"\",\"nested\":{\"a\":1}}");
        assertEquals("A8419817EA9C0BC3050234BF416EFFAA", SignedRequest.computeSign(json));
    }

    @Test
    public void signedReplyAcceptedAndFailReachesError5() throws Exception {
        SignedRequest request = new SignedRequest("https://app.example/app/api/user/getVerCode.php");
        // put takes the value first and the key second.
        request.put("13800000000", "mobile");
        assertEquals("SUCCESS", ((JSONObject) send(request)).getString("return_code"));
        assertNotNull(server.lastCode("13800000000"));

        SignedRequest login = new SignedRequest("https://app.example/app/api/user/loginMobile.php");
        login.put("13800000000", "mobile");
        // Picks whichever of two codes differs from the one the server just issued, so the login
        // always carries a wrong code.
        login.put("000000".equals(server.lastCode("13800000000")) ? "111111" : "000000", "verCode");
        assertEquals("error 5 验证码错误", send(login));
    }

    @Test
    public void wrongReplySignRefused() throws Exception {
        // Binds to the loopback address with port 0, so the system picks a free port, which is
        // read back below.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            // The reply claims SUCCESS but its sign is four digits and cannot equal a 32-digit
            // upper-case hash, so it must still be refused.
            byte[] out = "{\"return_code\":\"SUCCESS\",\"mobile\":\"1\",\"sign\":\"0123\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        fake.start();
        // Overrides the property set in @Before; @After still clears it.
        System.setProperty("bigdays.server", "http://127.0.0.1:" + fake.getAddress().getPort());
        try {
            assertEquals("error 1 签名错误", send(new SignedRequest("https://app.example/app/api/user/getVerCode.php")));
        } finally {
            // Stops the fake with no grace delay, and does so even when the assertion fails.
            fake.stop(0);
        }
    }
}
