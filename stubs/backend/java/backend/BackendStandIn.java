package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend, which can't be had here. It listens on this machine and answers
 * what CheckDomainService asks: the domain list (naming itself, and a closed port whose ping
 * fails), the ping, and the app config and update info from the JSON files beside it.
 */
public class BackendStandIn {
    private static final String HOST = "127.0.0.1";

    private final MockWebServer server = new MockWebServer();

    /**
     * Starts on the given port, or on any free one for 0.
     */
    public void start(int port) throws IOException {
        final int closedPort = freePort();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getRequestUrl().encodedPath()) {
                    case "/app_domain.json":
                        return json("{\"result\":[{\"domain\":\"http://" + HOST + "\",\"port\":" + closedPort + "},"
                                + "{\"domain\":\"http://" + HOST + "\",\"port\":" + server.getPort() + "}]}");
                    case "/ping":
                        return new MockResponse().setBody("pong");
                    case "/app/config":
                        return json(read("app_config.json"));
                    case "/app/update":
                        return json(read("update_info.json"));
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(InetAddress.getByName(HOST), port);
    }

    public String url() {
        return "http://" + HOST + ":" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private static String read(String name) {
        try (InputStream in = BackendStandIn.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
            return socket.getLocalPort();
        }
    }
}
