// Stand-in for the app's web service (LoginUser and ChangePassword), which can't be had here.
// Run: java stubs/WebService.java <port>   (officers from stubs/officers.csv, kept in memory)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebService {
    static final List<String[]> officers = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/officers.csv"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                officers.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/sgramwebservice/Airthmatic.asmx/LoginUser", WebService::loginUser);
        server.createContext("/rwhwebservice/Airthmatic.asmx/ChangePassword", WebService::changePassword);
        server.start();
        System.out.println("web service stand-in on 127.0.0.1:" + args[0]);
    }

    static Map<String, String> form(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static synchronized void loginUser(HttpExchange ex) throws IOException {
        Map<String, String> q = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        StringBuilder json = new StringBuilder("[");
        for (String[] o : officers) {
            if (o[0].equals(q.get("add")) && o[1].equals(q.get("pass")) && o[2].equals(q.get("type"))) {
                json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(o[3]))
                        .append(",\"name\":").append(quote(o[4]));
                if (o[2].equals("G")) {
                    json.append(",\"did\":").append(quote(o[5])).append(",\"tid\":").append(quote(o[6]))
                            .append(",\"sid\":").append(quote(o[7]));
                }
                json.append("}");
            }
        }
        reply(ex, 200, json.append("]").toString());
    }

    static synchronized void changePassword(HttpExchange ex) throws IOException {
        Map<String, String> q = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        for (String[] o : officers) {
            if (o[0].equals(q.get("uid")) && o[1].equals(q.get("pass")) && q.get("newpass") != null) {
                o[1] = q.get("newpass");
                reply(ex, 200, "true");
                return;
            }
        }
        reply(ex, 500, "false");
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
