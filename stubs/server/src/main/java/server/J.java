// Part of the stand-in for the app's backend: small helpers for JSON, numbers, pages and refusals.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class J {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private J() {
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A number as text with a fixed count of decimals, e.g. 1.5 → "1.50". */
    static String s(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** A number as text with up to eight decimals and no trailing zeros, e.g. 0.05 → "0.05". */
    static String s(double v) {
        return BigDecimal.valueOf(v).setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static double r(double v, int scale) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return 0;
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    static double r(double v) {
        return r(v, 8);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject resource(String name) {
        try (InputStream in = J.class.getResourceAsStream("/server/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource server/" + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] bytes(String name) {
        try (InputStream in = J.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** A refusal: code 0 with a message a person can read, or -999999 for a bad token. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(0, msg);
    }

    static Fail fail(String msg) {
        return new Fail(0, msg);
    }

    /** One page of a list; answered as HttpListData with "next". */
    record Page(List<?> items, boolean next) {
    }

    static Page page(List<?> all, int page, int limit) {
        int from = Math.max(0, (page - 1) * limit);
        if (from >= all.size()) return new Page(new ArrayList<>(), false);
        int to = Math.min(all.size(), from + limit);
        return new Page(new ArrayList<>(all.subList(from, to)), to < all.size());
    }

    /** Bytes answered as they are, not in the envelope. */
    record Raw(String type, byte[] body) {
    }

    /** Data answered with a message other than the default one. */
    record Msg(String msg, Object data) {
    }
}
