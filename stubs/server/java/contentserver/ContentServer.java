/*
 * Stand-in for the app's content server (not part of the app): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's requests from a data folder (stubs/server/data:
 * app.json, sub_categories.json, shayari.json, ideas.json and the pictures under files/).
 * Routes (form or query parameters; answers are JSON, a bad request is answered {"statuscode":0}):
 * - POST /api/app_data (package_name, version_code): the settings, meta_data and more_apps of
 * app.json, with update_app 2 below min_version_code, 1 below latest_version_code, else 0.
 * - POST /api/sub_categories (parent_id): {"statuscode":1, "shayariCategoryDatas"|"ideasCategoryDatas": [...]},
 * the children of that parent in whichever tree holds it.
 * - POST /api/shayari and /api/ideas (category_id, offset): the rows of that category from
 * offset, at most 20, as "shayariDatas" / "imageData"; statuscode 0 when none are left.
 * - POST /api/directories (dir): a JSON array of the URLs of the pictures in files/dir.
 * - GET /files/...: the files themselves.
 * Paths in the data that start with "files/" are answered as URLs on the address the request was
 * sent to. Start it with main ([port, default 8080]) or in-process with start(port).
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class ContentServer {
    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final ExecutorService workers;
    private final Path dataDir;
    private final Gson gson = new Gson();

    private ContentServer(HttpServer server, ExecutorService workers, Path dataDir) {
        this.server = server;
        this.workers = workers;
        this.dataDir = dataDir;
    }

    /** Starts on port (0 picks a free one), serving stubs/server/data under the working directory. */
    public static ContentServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService workers = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "content-server");
            thread.setDaemon(true);
            return thread;
        });
        ContentServer content = new ContentServer(http, workers, Paths.get("stubs/server/data").toAbsolutePath());
        http.createContext("/", content::handle);
        http.setExecutor(workers);
        http.start();
        return content;
    }

    private int getPort() {
        return server.getAddress().getPort();
    }

    /** http://localhost:port/, the value for the app's "api.base.url". */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        workers.shutdown();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ContentServer content = start(port);
        System.out.println("Content server at " + content.getBaseUrl() + " serving " + content.dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readParams(exchange);
            String base = "http://" + (exchange.getRequestHeaders().getFirst("Host") != null
                    ? exchange.getRequestHeaders().getFirst("Host") : "localhost:" + getPort()) + "/";
            switch (path) {
                case "/api/app_data":
                    sendJson(exchange, appData(params, base));
                    break;
                case "/api/sub_categories":
                    sendJson(exchange, subCategories(params));
                    break;
                case "/api/shayari":
                    sendJson(exchange, page(params, "shayari.json", "shayariDatas"));
                    break;
                case "/api/ideas":
                    sendJson(exchange, page(params, "ideas.json", "imageData"));
                    break;
                case "/api/directories":
                    sendJson(exchange, directory(params, base));
                    break;
                default:
                    sendFile(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream body = exchange.getRequestBody()) {
            parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve(name), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonElement.class);
        }
    }

    private static JsonObject status(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statuscode", code);
        return answer;
    }

    private static boolean missing(String value) {
        return value == null || value.isEmpty();
    }

    private JsonElement appData(Map<String, String> params, String base) throws IOException {
        if (missing(params.get("package_name"))) {
            return status(0);
        }
        int version;
        try {
            version = Integer.parseInt(params.getOrDefault("version_code", "0"));
        } catch (NumberFormatException e) {
            return status(0);
        }
        JsonObject answer = read("app.json").getAsJsonObject();
        int latest = answer.remove("latest_version_code").getAsInt();
        int minimum = answer.remove("min_version_code").getAsInt();
        answer.addProperty("update_app", version < minimum ? 2 : version < latest ? 1 : 0);
        for (JsonElement app : answer.getAsJsonArray("more_apps")) {
            JsonObject item = app.getAsJsonObject();
            item.addProperty("app_icon_url", toUrl(base, item.get("app_icon_url").getAsString()));
        }
        return answer;
    }

    private JsonElement subCategories(Map<String, String> params) throws IOException {
        String parentId = params.get("parent_id");
        if (missing(parentId)) {
            return status(0);
        }
        JsonObject trees = read("sub_categories.json").getAsJsonObject();
        String[][] keys = {{"shayari", "shayariCategoryDatas"}, {"ideas", "ideasCategoryDatas"}};
        for (String[] key : keys) {
            JsonArray children = new JsonArray();
            for (JsonElement row : trees.getAsJsonArray(key[0])) {
                JsonObject child = row.getAsJsonObject().deepCopy();
                if (parentId.equals(child.remove("parent_id").getAsString())) {
                    children.add(child);
                }
            }
            if (children.size() > 0) {
                JsonObject answer = status(1);
                answer.add(key[1], children);
                return answer;
            }
        }
        return status(0);
    }

    private JsonElement page(Map<String, String> params, String file, String listKey) throws IOException {
        String categoryId = params.get("category_id");
        int offset;
        try {
            offset = Integer.parseInt(params.get("offset"));
        } catch (NumberFormatException e) {
            return status(0);
        }
        if (missing(categoryId) || offset < 0) {
            return status(0);
        }
        JsonArray rows = new JsonArray();
        int index = 0;
        for (JsonElement row : read(file).getAsJsonArray()) {
            JsonObject item = row.getAsJsonObject().deepCopy();
            if (categoryId.equals(item.remove("category_id").getAsString()) && index++ >= offset && rows.size() < PAGE_SIZE) {
                rows.add(item);
            }
        }
        if (rows.size() == 0) {
            return status(0);
        }
        JsonObject answer = status(1);
        answer.add(listKey, rows);
        return answer;
    }

    private JsonElement directory(Map<String, String> params, String base) throws IOException {
        String dir = params.get("dir");
        if (missing(dir) || dir.contains("..") || dir.startsWith("/")) {
            return status(0);
        }
        JsonArray urls = new JsonArray();
        Path folder = dataDir.resolve("files").resolve(dir);
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                files.filter(Files::isRegularFile).map(f -> dataDir.relativize(f).toString().replace('\\', '/'))
                        .sorted().forEach(f -> urls.add(toUrl(base, f)));
            }
        }
        return urls;
    }

    private static String toUrl(String base, String path) {
        return path.startsWith("files/") ? base + path : path;
    }

    private void sendJson(HttpExchange exchange, JsonElement answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        Path file = dataDir.resolve(path.substring(1)).normalize();
        if (!path.startsWith("/files/") || !file.startsWith(dataDir.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
