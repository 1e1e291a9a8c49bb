// Part of the stand-in for the app's backend: the HTTP side. It routes each path to its handler,
// wraps answers in the {code, msg, data} envelope (with "next" for pages) and serves static files.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Http {
    interface Route {
        Object call(Req r);
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final State st;
    private HttpServer server;
    private ExecutorService pool;

    Http(State st) {
        this.st = st;
        AccountApi.register(routes, st);
        TradeApi.register(routes, st);
    }

    void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            // The path as sent: parsed as a URI, "//uploads/a.pdf" would lose "uploads" as a host name.
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("^/+|/+$", "");
            Map<String, Object> env = new java.util.LinkedHashMap<>();
            String json;
            int status = 200;
            try {
                Req r = new Req(st, ex, path);
                Route route = routes.get(path);
                if (route == null && r.method.equals("GET")) {
                    J.Raw raw = staticFile(r);
                    if (raw != null) {
                        send(ex, 200, raw.type(), raw.body());
                        return;
                    }
                }
                if (route == null) {
                    if (r.method.equals("GET")) status = 404;
                    throw J.fail("Unknown path: /" + path);
                }
                synchronized (st) {
                    Object out = route.call(r);
                    if (out instanceof J.Raw raw) {
                        send(ex, 200, raw.type(), raw.body());
                        return;
                    }
                    env.put("code", 1);
                    env.put("msg", "success");
                    if (out instanceof J.Msg m) {
                        env.put("msg", m.msg());
                        out = m.data();
                    }
                    if (out instanceof J.Page page) {
                        env.put("data", page.items());
                        env.put("next", page.next());
                    } else {
                        env.put("data", out);
                    }
                    json = J.GSON.toJson(env);
                }
            } catch (J.Fail f) {
                json = J.GSON.toJson(J.m("code", f.code, "msg", f.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                json = J.GSON.toJson(J.m("code", 0, "msg", "Server error: " + e));
            }
            send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** White papers, the service page, tutorial and invite pages, coin icons, banners and uploads. */
    private J.Raw staticFile(Req r) {
        String p = r.path;
        String html = "text/html; charset=utf-8";
        if (p.equals("service.html")) return new J.Raw(html, J.bytes("service.html"));
        if (p.matches("uploads/whitePaper_[a-z]+\\.pdf")) {
            byte[] pdf = J.bytes(p);
            return pdf == null ? null : new J.Raw("application/pdf", pdf);
        }
        if (p.matches("uploads/(icon|banner)/[A-Za-z0-9_-]+\\.png")) {
            String name = p.substring(p.lastIndexOf('/') + 1, p.length() - 4);
            return new J.Raw("image/png", p.contains("/icon/") ? Images.icon(name) : Images.banner(name));
        }
        synchronized (st) {
            J.Raw upload = st.files.get(p);
            if (upload != null) return upload;
            if (p.matches("help/\\d+\\.html")) {
                String page = AccountApi.helpPage(st, Integer.parseInt(p.substring(5, p.length() - 5)));
                return page == null ? null : new J.Raw(html, page.getBytes(StandardCharsets.UTF_8));
            }
            if (p.equals("invite.html")) {
                return new J.Raw(html, AccountApi.invitePage(r.str("code")).getBytes(StandardCharsets.UTF_8));
            }
        }
        return null;
    }
}
