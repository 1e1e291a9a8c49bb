// Part of the stand-in for the app's backend: the WebSocket side. Clients subscribe to the Top,
// Amount, Kline and DepthSwap controllers; each second the server pushes quotes, the current bar,
// the order book, and "amount" to users whose balances changed.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class Ws extends WebSocketServer {
    private final State st;
    private final CountDownLatch ready = new CountDownLatch(1);
    private volatile Exception failure;

    /** What one connection asked for. */
    private static final class Subs {
        Integer uid;
        boolean top, amount;
        final Set<String> kline = new HashSet<>();
        final Set<String> depth = new HashSet<>();
    }

    Ws(State st, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.st = st;
        setReuseAddr(true);
    }

    /** Starts listening and returns once the port is open. */
    void begin() throws Exception {
        start();
        if (!ready.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
        if (failure != null) throw failure;
    }

    @Override
    public void onStart() {
        ready.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = null;
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("accessToken=")) token = URLDecoder.decode(pair.substring(12), StandardCharsets.UTF_8);
            }
        }
        Subs subs = new Subs();
        synchronized (st) {
            State.User u = st.byToken(token);
            subs.uid = u == null ? null : u.uid;
        }
        conn.setAttachment(subs);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        List<String> out = new ArrayList<>();
        try {
            JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
            String controller = msg.has("controller") ? msg.get("controller").getAsString() : "";
            String action = msg.has("action") ? msg.get("action").getAsString() : "";
            JsonObject data = msg.has("data") && msg.get("data").isJsonObject() ? msg.getAsJsonObject("data") : new JsonObject();
            boolean on = action.equals("subscribe");
            if (!on && !action.equals("unsubscribe")) throw J.fail("Unknown action: " + action);
            Subs subs = conn.getAttachment();
            Subs added = new Subs();
            synchronized (st) {
                switch (controller) {
                    case "Top":
                        subs.top = added.top = on;
                        break;
                    case "Amount":
                        subs.amount = on;
                        break;
                    case "Kline": {
                        String code = text(data, "symbolCode", text(data, "symbol", ""));
                        Market.Sym s = st.market.sym(code);
                        String period = text(data, "period", "1min");
                        Market.length(period);
                        if (on) subs.kline.add(s.code + " " + period);
                        else subs.kline.remove(s.code + " " + period);
                        if (on) added.kline.add(s.code + " " + period);
                        break;
                    }
                    case "DepthSwap": {
                        Market.Sym s = st.market.sym(text(data, "symbol", text(data, "symbolCode", "")));
                        if (on) subs.depth.add(s.code);
                        else subs.depth.remove(s.code);
                        if (on) added.depth.add(s.code);
                        break;
                    }
                    default:
                        throw J.fail("Unknown controller: " + controller);
                }
                messages(added, false, out);
            }
        } catch (RuntimeException e) {
            out.add(J.GSON.toJson(J.m("action", "error", "ch", "", "data", J.m("msg", String.valueOf(e.getMessage())))));
        }
        for (String text : out) send(conn, text);
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    /** The pushes for one connection; "amount" only when its user's balances changed. */
    private void messages(Subs subs, boolean amount, List<String> out) {
        if (subs.top) out.add(J.GSON.toJson(J.m("action", "top", "ch", "top", "data", st.market.topData())));
        for (String k : subs.kline) {
            String[] parts = k.split(" ");
            Market.Bar bar = st.market.syms.get(parts[0]).current(parts[1]);
            out.add(J.GSON.toJson(J.m("action", "kline", "ch", "market." + parts[0] + ".kline." + parts[1], "data", bar)));
        }
        for (String code : subs.depth) {
            Map<String, Object> depth = st.market.depth(st.market.syms.get(code), "depthSwap");
            out.add(J.GSON.toJson(J.m("action", "depthSwap", "ch", depth.get("ch"), "data", depth)));
        }
        if (amount) out.add(J.GSON.toJson(J.m("action", "amount", "ch", "amount", "data", J.m())));
    }

    /** One round of pushes to every connection; called by the server's timer. */
    void push() {
        List<WebSocket> conns = new ArrayList<>(getConnections());
        List<List<String>> outs = new ArrayList<>();
        synchronized (st) {
            Set<Integer> changed = new HashSet<>(st.changed);
            st.changed.clear();
            for (WebSocket conn : conns) {
                Subs subs = conn.getAttachment();
                List<String> out = new ArrayList<>();
                if (subs != null) messages(subs, subs.amount && subs.uid != null && changed.contains(subs.uid), out);
                outs.add(out);
            }
        }
        for (int i = 0; i < conns.size(); i++) for (String text : outs.get(i)) send(conns.get(i), text);
    }

    private static void send(WebSocket conn, String text) {
        try {
            if (conn.isOpen()) conn.send(text);
        } catch (RuntimeException ignored) {
            // closed meanwhile
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            ready.countDown();
        }
    }
}
