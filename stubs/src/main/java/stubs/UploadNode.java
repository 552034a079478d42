/* Stand-in of the upload node (DataexNode) that SliceUpload posts to: checkMD5, saveBlocks, finishUpload. */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on a loopback port keeping slices under {@code <root>/.slices/<fileMD5>/} and
 * joined files under {@code <root>/<folderName>/<fileName>}. Every value it answers is a JSON string.
 * {@code java stubs.UploadNode PORT ROOT}; the client's url is
 * {@code http://127.0.0.1:PORT/DataexNode/rest/upload/}.
 */
public class UploadNode {
    private final HttpServer server;

    private final File root;

    /** The slice numbers saveBlocks received, in order. */
    public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());

    public UploadNode(int port, File root) throws Exception {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/DataexNode/rest/upload/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        UploadNode node = new UploadNode(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("upload node on http://127.0.0.1:" + node.getPort() + "/DataexNode/rest/upload/ keeping " + args[1]);
    }

    public File slices(String fileMD5) {
        return new File(root, ".slices" + File.separator + fileMD5);
    }

    private void handle(HttpExchange exchange) {
        JSONObject answer = new JSONObject();
        try {
            byte[] body = read(exchange.getRequestBody());
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            String action = path.substring(path.lastIndexOf('/') + 1);
            File slices = slices(params.get("fileMD5"));
            answer.put("status", "1");
            answer.put("description", "");
            if ("checkMD5".equals(action)) {
                String[] held = slices.list();
                if (held == null || held.length == 0) {
                    answer.put("result", "");
                }
                else {
                    TreeSet<Integer> numbers = new TreeSet<Integer>();
                    for (String name : held) {
                        numbers.add(Integer.valueOf(name));
                    }
                    JSONObject result = new JSONObject();
                    result.put("fileExist", "true");
                    result.put("existFileParts", numbers.toString().replaceAll("[\\[\\] ]", ""));
                    answer.put("result", result.toJSONString());
                }
            }
            else if ("saveBlocks".equals(action)) {
                int number = Integer.parseInt(params.get("fileBlockSqNo"));
                received.add(number);
                slices.mkdirs();
                Files.write(new File(slices, String.valueOf(number)).toPath(), filePart(body, contentType));
                answer.put("result", "true");
            }
            else if ("finishUpload".equals(action)) {
                File target = new File(new File(root, params.get("folderName")), params.get("fileName"));
                target.getParentFile().mkdirs();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                try (OutputStream out = new FileOutputStream(target)) {
                    String[] held = slices.list();
                    Integer[] numbers = new Integer[held == null ? 0 : held.length];
                    for (int i = 0; i < numbers.length; i++) {
                        numbers[i] = Integer.valueOf(held[i]);
                    }
                    Arrays.sort(numbers);
                    for (Integer number : numbers) {
                        byte[] slice = Files.readAllBytes(new File(slices, String.valueOf(number)).toPath());
                        md5.update(slice);
                        out.write(slice);
                    }
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : md5.digest()) {
                    hex.append(String.format("%02x", b));
                }
                if (hex.toString().equals(params.get("fileMD5"))) {
                    answer.put("result", "true");
                    for (File slice : slices.listFiles()) {
                        slice.delete();
                    }
                    slices.delete();
                }
                else {
                    target.delete();
                    answer.put("status", "0");
                    answer.put("description", "MD5 does not match");
                }
            }
            else {
                answer.put("status", "0");
                answer.put("description", "unknown action " + action);
            }
        }
        catch (Exception e) {
            answer.put("status", "0");
            answer.put("description", String.valueOf(e));
        }
        try {
            byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        exchange.close();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The content of the first part of a multipart body: after its headers, up to the next boundary. */
    private static byte[] filePart(byte[] body, String contentType) {
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, boundary, start);
        return Arrays.copyOfRange(body, start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer: for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
