package testing;

import android.content.Context;

import app.storage.SessionPrefs;

import backend.BackendServer;

import java.net.URI;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

/**
 * Runs the backend replacement at the address the oupi.server setting gives the app, on fresh data.
 */
public class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        int port = URI.create(System.getProperty("oupi.server")).getPort();
        server = BackendServer.start(port, Paths.get("stubs/backend/data.json"));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stores the seed data's parent ravi.kumar (P1001) as the signed-in user. */
    public static void signInParent(Context context) {
        SessionPrefs.setUserId(context, "P1001");
        SessionPrefs.setUserName(context, "ravi.kumar");
        SessionPrefs.setPassword(context, "Parent@123");
    }
}
