/*
 * Part of the server stand-in (stubs/server): the app's servers cannot be had, so this small server answers
 * them on this machine. This file holds the HTTP plumbing: the parsed request and the ways of answering it.
 */
package standin;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps one HttpExchange: the constructor takes the Host header without its port, the raw path and
 * method, and merges query and form-encoded body parameters into one map, which p and i read with
 * empty-string or fallback defaults; the send methods then answer the exchange once.
 */
final class Http {
    final HttpExchange exchange;
    final String host;
    final String path;
    final String method;
    /** query and form parameters; as in PHP, a later duplicate wins and the form wins over the query */
    final Map<String, String> params = new LinkedHashMap<String, String>();

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String h = exchange.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
        this.path = exchange.getRequestURI().getRawPath();
        this.method = exchange.getRequestMethod();
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key).trim(), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s; // a raw '%' that is no escape
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    int i(String name, int fallback) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    void json(JsonElement body) throws IOException {
        send(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    void html(String body) throws IOException {
        send(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void notFound() throws IOException {
        send(404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A file body, honouring a "Range: bytes=a-b" request with 206 Partial Content. */
    void file(String type, byte[] body) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(200, type, body);
            return;
        }
        // Only one range is read, and an empty start counts as 0, so the suffix form "bytes=-500"
        // on a 1000-byte body gives bytes 0-499, where HTTP means the last 500 bytes.
        String[] ends = range.substring(6).split("-", -1);
        int start = ends[0].isEmpty() ? 0 : Integer.parseInt(ends[0].trim());
        int end = ends.length < 2 || ends[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(ends[1].trim()));
        if (start > end || start >= body.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(416, type, new byte[0]);
            return;
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(body, start, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        send(206, type, part);
    }
}
