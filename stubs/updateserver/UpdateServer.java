// Stand-in for the update server (not the real server), for local runs and tests: see the class comment.
package updateserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's update server, for local runs and tests only: it is not the real
 * server. On loopback it answers every GET (the game asks {@code <Update-URL>?version=..&first=..})
 * with the text "newest version\ndownload URL", which UpdateChecker compares with MIDlet-Version.
 * Run: {@code java -cp target/test-classes updateserver.UpdateServer <port> <version> <url>}.
 */
public final class UpdateServer implements HttpHandler {

    private final HttpServer server;
    private volatile String version;
    private volatile String url;

    public UpdateServer(int port, String version, String url) throws IOException {
        answer(version, url);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Changes the newest version and download URL given from now on. */
    public void answer(String version, String url) {
        this.version = version;
        this.url = url;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        System.out.println("update check " + exchange.getRequestURI() + " -> " + version + " " + url);
        byte[] body = (version + "\n" + url).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: UpdateServer <port> <newest version> <download url>");
            System.exit(2);
        }
        new UpdateServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("update server stand-in on 127.0.0.1:" + args[0] + ": " + args[1] + " " + args[2]);
    }
}
