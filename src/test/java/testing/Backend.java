package testing;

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
}
