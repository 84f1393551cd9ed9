/*
 * Stand-in for the apps-feed server, which can't be had: serves on this machine the feed the
 * launcher reads (an object whose array "coromandal" holds "app_name", "app_links", "app_icon")
 * and a plain placeholder icon for each entry.
 * Start: java stubs/appsfeed/AppsFeedServer.java [port]   (default 8089)
 */
package appsfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class AppsFeedServer {

    /** Name, package and icon colour of each entry; the last one links to the app itself. */
    static final String[][] APPS = {
            {"Photo Frames", "com.example.photoframes", "E53935"},
            {"Collage Maker", "com.example.collagemaker", "1E88E5"},
            {"Sticker Studio", "com.example.stickerstudio", "43A047"},
            {"Text On Photo", "com.example.textonphoto", "FB8C00"},
            {"Waterfall Photo Editor", "com.bramerel.clubphoto.waterfallphotoeditor", "8E24AA"},
    };

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Apps feed at http://localhost:" + server.getAddress().getPort() + "/apps.json");
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps.json", AppsFeedServer::feed);
        server.createContext("/icons/", AppsFeedServer::icon);
        server.start();
        return server;
    }

    static void feed(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"coromandal\":[");
        for (int i = 0; i < APPS.length; i++) {
            json.append(i == 0 ? "" : ",")
                    .append("{\"app_name\":\"").append(APPS[i][0])
                    .append("\",\"app_links\":\"https://play.google.com/store/apps/details?id=").append(APPS[i][1])
                    .append("\",\"app_icon\":\"").append(base).append("/icons/").append(i).append(".png\"}");
        }
        send(exchange, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A square in the entry's colour. */
    static void icon(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/icons/".length());
        int index;
        try {
            index = Integer.parseInt(name.replace(".png", ""));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= APPS.length) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int colour = Integer.parseInt(APPS[index][2], 16);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
