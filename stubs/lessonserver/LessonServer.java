// Stand-in for the lesson server that GlobalData.baseURL names (it cannot be reached here): a
// small HTTP server on 127.0.0.1 that serves GET json/<id>.json, srt/<id>.srt and mp4/<id>.mp4
// from the class-path resources lessons/json, lessons/srt and lessons/mp4 (the sample lessons in
// stubs/lessons/), with their Content-Length; anything else is 404.
package lessonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LessonServer {
    private static final Pattern LESSON_PATH = Pattern.compile("/(json|srt|mp4)/[A-Za-z0-9_-]+\\.(json|srt|mp4)");
    private static String baseUrl;

    /** Starts the server once (on a free port, daemon threads) and returns its base URL, "http://127.0.0.1:<port>/". */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "LessonServer");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            return baseUrl;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("lesson server did not start", e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher matcher = LESSON_PATH.matcher(path);
            byte[] body = null;
            if ("GET".equals(exchange.getRequestMethod()) && matcher.matches() && matcher.group(1).equals(matcher.group(2))) {
                body = readResource("lessons" + path);
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".json") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static byte[] readResource(String name) throws IOException {
        try (InputStream in = LessonServer.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
