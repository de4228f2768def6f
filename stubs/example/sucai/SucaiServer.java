package example.sucai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import example.StandInHttp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the materials server (host sucai.example) of SucaiActivity. It serves the
 * materials of its own folder: one sub-folder per list of the "listitems" reply (shipin, role,
 * joke, frame_hor, motif, ... as NetSucaiSet reads them), each holding material files and, in a
 * thumbs/ sub-folder, thumbnails under the same names (the material itself stands in for a
 * missing thumbnail). Every request must carry the Authorization header the app is set up with.
 */
public class SucaiServer implements HttpHandler {

    private final File folder;
    private final String authorization;

    public SucaiServer(File folder, String authorization) {
        this.folder = folder;
        this.authorization = authorization;
    }

    public void start(StandInHttp http) {
        http.add("/MagicAppIntf/", this);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String fileName = param(exchange.getRequestURI().getRawQuery(), "FileName");
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, new byte[0]);
            } else if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, new byte[0]);
            } else if (path.endsWith("/listitems")) {
                String appId = param(exchange.getRequestURI().getRawQuery(), "AppID");
                send(exchange, 200, listItems(appId).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/loadThumbnail") || path.endsWith("/download")) {
                File file = find(fileName, path.endsWith("/loadThumbnail"));
                if (file == null) {
                    send(exchange, 404, new byte[0]);
                } else {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /** {"AppName", "Version", "Content": {list: [{name, img, des, res}]}} from the folder. */
    private String listItems(String appId) {
        StringBuilder json = new StringBuilder();
        json.append("{\"AppName\":").append(quote(String.valueOf(appId)));
        json.append(",\"Version\":\"1\",\"Content\":{");
        String[] lists = sortedNames(folder);
        for (int i = 0; i < lists.length; i++) {
            json.append(i == 0 ? "" : ",").append(quote(lists[i])).append(":[");
            String[] files = sortedNames(new File(folder, lists[i]));
            for (int k = 0; k < files.length; k++) {
                String name = files[k].replaceFirst("\\.[^.]*$", "");
                json.append(k == 0 ? "" : ",").append("{\"name\":").append(quote(name));
                json.append(",\"img\":").append(quote(files[k]));
                json.append(",\"des\":").append(quote(name));
                json.append(",\"res\":").append(quote(files[k])).append('}');
            }
            json.append(']');
        }
        return json.append("}}").toString();
    }

    /** The files (or, in the top folder, the lists) under dir, by name; sub-folders left out. */
    private String[] sortedNames(File dir) {
        final boolean lists = dir.equals(folder);
        String[] names = dir.list((d, name) -> new File(d, name).isDirectory() == lists
                && !name.equals("thumbs"));
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    /** A material (or its thumbnail) of any list by its plain file name; null if none. */
    private File find(String name, boolean thumbnail) {
        if (name == null || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        for (String list : sortedNames(folder)) {
            File file = new File(new File(folder, list), name);
            File thumb = new File(new File(new File(folder, list), "thumbs"), name);
            if (thumbnail && thumb.isFile()) {
                return thumb;
            }
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static String param(String query, String key) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
