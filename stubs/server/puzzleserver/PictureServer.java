/*
 * Stand-in for the daily and paid-pack picture servers, which can't be had here. On loopback only,
 * it answers GET /dailypuzzle/<yyyyMMdd> with <folder>/dailypuzzle/<yyyyMMdd>.jpg and
 * GET /paidpuzzle/<key>/<n> with <folder>/paidpuzzle/<key>/<n>.jpg, and 404 for anything it
 * doesn't hold.
 * Run: java stubs/server/puzzleserver/PictureServer.java <folder> <port>
 */
package puzzleserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PictureServer {

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File picture = new File(folder, path + ".jpg");
            boolean held = exchange.getRequestMethod().equals("GET")
                    && path.matches("/dailypuzzle/\\d{8}|/paidpuzzle/\\w+/\\d+")
                    && picture.isFile();

            if (held) {
                byte[] body = Files.readAllBytes(picture.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + server.getAddress().getPort());
    }
}
