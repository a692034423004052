// Stand-in for the app-config endpoint ChattApp.php (UserProf, Chattone): a small HTTP server on 127.0.0.1
// (port: system property chatalgeria.appconfig.port, default 8089) that answers every POST with the JSON file
// named by system property chatalgeria.appconfig (default stubs/appconfig.json).
package appconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AppConfigServer {
    private static HttpServer server;

    public static synchronized void start() {
        // Each Robolectric sandbox (graphics modes, SDKs) loads this class again in the same JVM: the server
        // started from another one already answers, which this JVM-wide property tells.
        if (server != null || Boolean.getBoolean("chatalgeria.appconfig.started")) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("chatalgeria.appconfig.port", 8089)), 0);
        } catch (IOException e) {
            throw new IllegalStateException("App-config server cannot start", e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        // The server's dispatcher thread takes the daemon state of the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        System.setProperty("chatalgeria.appconfig.started", "true");
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body;
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = new byte[0];
        } else {
            status = 200;
            body = Files.readAllBytes(Paths.get(System.getProperty("chatalgeria.appconfig", "stubs/appconfig.json")));
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("App-config server on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }
}
