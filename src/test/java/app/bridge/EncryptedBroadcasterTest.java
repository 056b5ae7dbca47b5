/*
 * Runs EncryptedBroadcaster against a local HTTP server and checks what it broadcasts. A
 * successful reply arrives as an intent carrying the parcel type, the reply JSON under that type's
 * key, and the callback data. An HTTP 500 arrives as serviceError with empty callback data. The
 * test class itself is the IntentListener behind a WeakIntentReceiver registered for the test
 * action, and each test waits until an intent has been received.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Waiter;

@RunWith(RobolectricTestRunner.class)
public class EncryptedBroadcasterTest implements IntentListener {
    private HttpServer server;
    private Intent received;
    private String requestBody;

    @Override
    public void handleIntent(Intent intent) {
        // Set when a broadcast is delivered, and polled by Waiter until it is non-null.
        received = intent;
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and url reads it back, so runs never clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Kept so the test can check the JSON body the broadcaster sent.
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "{\"statusCode\":\"S001\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            // A length of -1 sends no body, giving a bare server error.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // Registered before any request, so the broadcast cannot arrive before there is a
        // receiver.
        context.registerReceiver(new WeakIntentReceiver(this), new IntentFilter("test.action"));
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so the next test starts with a fresh one.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void replyReachesTheListenerWithItsExtras() throws Exception {
        // This callback data must come back unchanged under callBackData.
        JSONObject callBack = new JSONObject().put("password", "secret");
        new EncryptedBroadcaster(RuntimeEnvironment.getApplication(), "test.action", "LogIn", callBack)
                .sendRequest(ResponseType.JSON_OBJECT, 1, url("/echo"), new JSONObject().put("userName", "parent"));
        Waiter.waitFor(() -> received != null);
        assertEquals("LogIn", received.getStringExtra("parcelType"));
        assertEquals("S001", new JSONObject(received.getStringExtra("LogIn")).getString("statusCode"));
        assertEquals("secret", new JSONObject(received.getStringExtra("callBackData")).getString("password"));
        assertEquals("parent", new JSONObject(requestBody).getString("userName"));
    }

    @Test
    public void failureReachesTheListenerAsServiceError() throws Exception {
        new EncryptedBroadcaster(RuntimeEnvironment.getApplication(), "test.action", "LogIn", null)
                .sendRequest(ResponseType.JSON_OBJECT, 1, url("/fail"), new JSONObject());
        Waiter.waitFor(() -> received != null);
        assertEquals("serviceError", received.getStringExtra("LogIn"));
        assertEquals("", received.getStringExtra("callBackData"));
        // The fail handler never reads the body, so requestBody stays null.
        assertNull(requestBody);
    }
}
