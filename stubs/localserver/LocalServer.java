/*
 * Stand-in for the servers the SDK talks to (log/TA upload at the game config's logSystemServer, OSS upload,
 * the quick-auth language server at chooseServer + "/configC/pt/client", files to download).
 * It is not any of those servers: it listens on 127.0.0.1 only, stores every request it is sent, and serves
 * the files it holds under its root folder. Tests and the example start it.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {

    /** One request as the server received it. */
    public static class Received {
        public final String path;
        public final byte[] body;

        Received(String path, byte[] body) {
            this.path = path;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final File root;
    private final List<Received> received = new ArrayList<>();

    private LocalServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Starts on 127.0.0.1 at the given port (0: any free port), serving the files under root. */
    public static LocalServer start(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LocalServer local = new LocalServer(http, root);
        http.createContext("/", local::handle);
        http.start();
        return local;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Every request stored at that path, oldest first. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), String.join(",", e.getValue()));
        }
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (received) {
            received.add(new Received(path, body));
        }
        File file = new File(root, path);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            // A missing file, or one outside root, gives 404 only to GET; any other method, such
            // as an upload's POST or PUT, gets an empty 200 whatever its path.
            exchange.sendResponseHeaders("GET".equals(method) ? 404 : 200, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long from = 0;
        String range = headers.get("range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the Range is read: bytes=100-199 still sends from byte 100 to the
            // end, and a suffix range like bytes=-500 sends the whole file with 200, where HTTP
            // servers send only the requested bytes.
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Long.parseLong(start), length);
        }
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(method);
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length - from));
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : length - from);
        if (!head) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
