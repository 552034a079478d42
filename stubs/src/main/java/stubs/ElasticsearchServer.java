/* Stand-in of an Elasticsearch server: the index and bulk calls ESManager makes, kept in memory. */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on a loopback port: {@code HEAD /{index}}, {@code PUT /{index}} (settings and
 * mappings), {@code DELETE /{index}}, {@code PUT|POST /_bulk} (NDJSON index actions, kept by
 * _index and _id; a date that fits none of its mapping's formats is rejected), {@code GET /{index}} and {@code GET /{index}/_search} (all documents).
 * {@code java stubs.ElasticsearchServer PORT}.
 */
public class ElasticsearchServer {
    private final HttpServer server;

    /** Each index's creation body, by name. */
    public final Map<String, JSONObject> indexes = new LinkedHashMap<String, JSONObject>();

    /** Each index's documents, by _id. */
    public final Map<String, Map<String, JSONObject>> documents = new LinkedHashMap<String, Map<String, JSONObject>>();

    /** How many bulk requests came in. */
    public final AtomicInteger bulkRequests = new AtomicInteger();

    public ElasticsearchServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ElasticsearchServer es = new ElasticsearchServer(Integer.parseInt(args[0]));
        System.out.println("Elasticsearch stand-in on http://127.0.0.1:" + es.getPort());
    }

    private synchronized void handle(HttpExchange exchange) {
        int status = 200;
        Object answer;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String[] parts = path.substring(1).split("/");
            String index = parts[0];
            if ("_bulk".equals(index)) {
                answer = bulk(body);
            }
            else if (parts.length > 1 && "_search".equals(parts[1])) {
                answer = search(index);
                status = answer == null ? 404 : 200;
            }
            else if ("HEAD".equals(method)) {
                answer = null;
                status = indexes.containsKey(index) ? 200 : 404;
            }
            else if ("PUT".equals(method)) {
                if (indexes.containsKey(index)) {
                    status = 400;
                    answer = error("resource_already_exists_exception", index);
                }
                else {
                    indexes.put(index, body.isEmpty() ? new JSONObject() : JSON.parseObject(body));
                    documents.put(index, new LinkedHashMap<String, JSONObject>());
                    answer = JSON.parseObject("{\"acknowledged\":true}");
                }
            }
            else if ("DELETE".equals(method)) {
                status = indexes.remove(index) == null ? 404 : 200;
                documents.remove(index);
                answer = status == 200 ? JSON.parseObject("{\"acknowledged\":true}") : error("index_not_found_exception", index);
            }
            else {
                JSONObject found = indexes.get(index);
                status = found == null ? 404 : 200;
                JSONObject wrapped = new JSONObject();
                wrapped.put(index, found);
                // Answers with the creation body as it was sent, while Elasticsearch returns the
                // stored aliases, mappings and settings filled in with defaults.
                answer = found == null ? error("index_not_found_exception", index) : wrapped;
            }
        }
        catch (Exception e) {
            status = 400;
            answer = error("parse_exception", String.valueOf(e));
        }
        try {
            byte[] bytes = answer == null ? new byte[0] : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        exchange.close();
    }

    /** Action and source lines in pairs; a document goes into its _index (made when missing) under its _id. */
    private JSONObject bulk(String body) {
        bulkRequests.incrementAndGet();
        JSONArray items = new JSONArray();
        boolean errors = false;
        String[] lines = body.split("\n");
        for (int i = 0; i + 1 < lines.length; i += 2) {
            // Only index actions are read: a create, update or delete line leaves action null, and
            // the whole request fails with 400.
            JSONObject action = JSON.parseObject(lines[i]).getJSONObject("index");
            String index = action.getString("_index");
            if (!indexes.containsKey(index)) {
                indexes.put(index, new JSONObject());
                documents.put(index, new LinkedHashMap<String, JSONObject>());
            }
            JSONObject source = JSON.parseObject(lines[i + 1]);
            String rejected = rejected(indexes.get(index), source);
            // Status is always 201, while Elasticsearch answers 200 when the _id already exists
            // and makes an id when none is given.
            JSONObject result = JSON.parseObject("{\"_index\":\"" + index + "\",\"_id\":\"" + action.getString("_id") + "\",\"status\":201}");
            if (rejected == null) {
                documents.get(index).put(action.getString("_id"), source);
            }
            else {
                errors = true;
                result.put("status", 400);
                result.put("error", error("mapper_parsing_exception", rejected).getJSONObject("error"));
            }
            JSONObject item = new JSONObject();
            item.put("index", result);
            items.add(item);
        }
        JSONObject answer = new JSONObject();
        answer.put("took", 1);
        answer.put("errors", errors);
        answer.put("items", items);
        return answer;
    }

    /** Why the index's mapping rejects the document: a date field whose value fits none of its formats; null when it fits. */
    private static String rejected(JSONObject index, JSONObject source) {
        // Only date fields with an explicit format are checked, while Elasticsearch also rejects
        // values that fail other field types.
        JSONObject mappings = index.getJSONObject("mappings");
        JSONObject properties = mappings == null ? null : mappings.getJSONObject("properties");
        for (String field : properties == null ? new java.util.HashSet<String>() : properties.keySet()) {
            JSONObject property = properties.getJSONObject(field);
            String value = source.getString(field);
            if (value == null || !"date".equals(property.getString("type")) || property.getString("format") == null) {
                continue;
            }
            boolean fits = false;
            for (String pattern : property.getString("format").split("\\|\\|")) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                    format.setLenient(false);
                    ParsePosition position = new ParsePosition(0);
                    fits |= format.parse(value, position) != null && position.getIndex() == value.length();
                }
                catch (IllegalArgumentException e) {
                    // a named format such as epoch_millis: not checked here
                    fits = true;
                }
            }
            if (!fits) {
                return "failed to parse field [" + field + "] of type [date]";
            }
        }
        return null;
    }

    /**
     * Returns every stored document and ignores any query or paging, while Elasticsearch gives ten
     * hits by default.
     */
    private JSONObject search(String index) {
        Map<String, JSONObject> docs = documents.get(index);
        if (docs == null) {
            return null;
        }
        JSONArray hits = new JSONArray();
        for (Map.Entry<String, JSONObject> doc : docs.entrySet()) {
            JSONObject hit = new JSONObject();
            hit.put("_index", index);
            hit.put("_id", doc.getKey());
            hit.put("_source", doc.getValue());
            hits.add(hit);
        }
        JSONObject total = new JSONObject();
        total.put("value", hits.size());
        JSONObject outer = new JSONObject();
        outer.put("total", total);
        outer.put("hits", hits);
        JSONObject answer = new JSONObject();
        answer.put("hits", outer);
        return answer;
    }

    private static JSONObject error(String type, String reason) {
        return JSON.parseObject("{\"error\":{\"type\":\"" + type + "\",\"reason\":" + JSON.toJSONString(reason) + "}}");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
