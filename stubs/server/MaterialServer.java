/*
 * Stand-in for the referrer, material and update servers: a small HTTP server on this machine.
 * Start: java stubs/server/MaterialServer.java PORT MATERIAL-FOLDER [BINARY-FOLDER] [VERSION]
 * The program reaches it through the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT,
 * which point the fixed referrer host names here.
 *   .../fleppo-referrer.xml  the referrer XML, naming this server as material and binary server
 *   /material/PATH           the file PATH of MATERIAL-FOLDER
 *   /binary/PATH             the file PATH of BINARY-FOLDER; the XML names update/update.zip
 * Each request is logged on standard output.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MaterialServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path material = Paths.get(args[1]).toAbsolutePath().normalize();
        Path binary = Paths.get(args.length > 2 ? args[2] : args[1]).toAbsolutePath().normalize();
        String version = args.length > 3 ? args[3] : "2.0";
        String self = "http://localhost:" + port;
        String referrer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fleppo>\n  <version value=\"" + version + "\">\n"
                + "    <material><server href=\"" + self + "/material/\"/></material>\n"
                + "    <binary><server href=\"" + self + "/binary/update/update.zip\"/></binary>\n  </version>\n</fleppo>\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.endsWith("/fleppo-referrer.xml")) {
                send(exchange, 200, referrer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/material/")) {
                send(exchange, 200, new byte[0]);
            } else if (path.startsWith("/material/")) {
                file(exchange, material, path.substring("/material/".length()));
            } else if (path.startsWith("/binary/")) {
                file(exchange, binary, path.substring("/binary/".length()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("serving on " + self);
    }

    static void file(HttpExchange exchange, Path root, String name) throws IOException {
        Path file = root.resolve(name).normalize();
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
