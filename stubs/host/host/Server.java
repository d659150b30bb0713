// Stand-in for the API and video server (not part of the app), on the JDK's HTTP server: serves the
// files of a folder under their names and answers POST /api/v1/hello with JSON made from the pkg and
// cc it got. Usage: Server FOLDER [PORT], port 80 by default.
package host;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One handler answers all paths: POST /api/v1/hello gets JSON with status ok plus pkg and cc
 * decoded from the URL query, not the body; GET of a file directly in the folder, no subfolders,
 * gets its bytes; anything else gets 404.
 */
public class Server {
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println("server: " + method + " " + exchange.getRequestURI());
        byte[] body;
        int status = 200;
        if (method.equals("POST") && path.equals("/api/v1/hello")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "ok");
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && (keyValue[0].equals("pkg") || keyValue[0].equals("cc"))) {
                    reply.addProperty(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            File file = new File(folder, path.substring(1));
            if (method.equals("GET") && path.lastIndexOf('/') == 0 && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("server: serving " + args[0]);
    }
}
