// Part of the stand-in for the app's backend: one HTTP request, its parameters from the query,
// a form, JSON or multipart body, its token and the checks that turn bad input into refusals.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    final State st;
    final String path, method, token, base;
    final Map<String, String> p = new HashMap<>();
    JsonObject json;
    J.Raw file;
    String fileName;

    Req(State st, HttpExchange ex, String path) throws IOException {
        this.st = st;
        this.path = path;
        this.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        this.base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                String boundary = ex.getRequestHeaders().getFirst("Content-Type").substring(b + 9).replace("\"", "");
                multipart(body, boundary.split(";")[0].trim());
            }
        } else if (type.contains("json") || text.startsWith("{")) {
            try {
                json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (RuntimeException e) {
                throw J.fail("The request body is not valid JSON");
            }
        } else {
            form(text);
        }
        String t = ex.getRequestHeaders().getFirst("accessToken");
        this.token = t != null && !t.isBlank() ? t.trim() : str("accessToken");
    }

    private void form(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) p.put(k, v);
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, gap, start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head), fname = FILENAME.matcher(head), type = TYPE.matcher(head);
            if (fname.find()) {
                file = new J.Raw(type.find() ? type.group(1).trim() : "application/octet-stream", data);
                fileName = fname.group(1);
            } else if (name.find()) {
                p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    String str(String k) {
        String v = p.get(k);
        return v == null ? null : v.trim();
    }

    String need(String k, String label) {
        String v = str(k);
        J.check(v != null && !v.isEmpty() && !v.equals("null"), label + " is required");
        return v;
    }

    double num(String k, String label) {
        String v = need(k, label);
        try {
            double d = Double.parseDouble(v);
            J.check(!Double.isNaN(d) && !Double.isInfinite(d), label + " must be a number");
            return d;
        } catch (NumberFormatException e) {
            throw J.fail(label + " must be a number");
        }
    }

    /** A number that must be above zero. */
    double positive(String k, String label) {
        double d = num(k, label);
        J.check(d > 0, label + " must be greater than 0");
        return d;
    }

    int integer(String k, String label) {
        return (int) num(k, label);
    }

    int page() {
        String v = str("page");
        return v == null || v.isEmpty() ? 1 : Math.max(1, integer("page", "Page"));
    }

    int limit() {
        String v = str("limit");
        return v == null || v.isEmpty() ? 10 : Math.max(1, Math.min(500, integer("limit", "Limit")));
    }

    /** The logged-in user, or the refusal that sends the app back to its login screen. */
    State.User user() {
        State.User u = st.byToken(token);
        if (u == null) throw new J.Fail(-999999, "Your login has expired. Please log in again.");
        return u;
    }

    State.User userOrNull() {
        return st.byToken(token);
    }
}
