// Part of the stand-in for the app's backend: the entry point. Starts the HTTP server (default
// 127.0.0.1:8080, system property stub.http.port) and the WebSocket server (127.0.0.1:8081,
// stub.ws.port), moves the prices each second, and reads operator commands from the console.
package server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServer {
    private static final String HELP = String.join("\n",
            "commands:",
            "  users                                 list users and their USDT balance",
            "  deposit <user> <currency> <amount>    credit a confirmed deposit",
            "  withdraw <id> pass|reject [reason]    settle a withdrawal under review",
            "  identity <user> pass|reject [reason]  settle an identity check",
            "  price <symbolCode> <price>            set a pair's price",
            "  code <email> | captcha <uuid>         show a code sent or drawn",
            "  help");

    private static State state;
    private static Http http;
    private static Ws ws;
    private static ScheduledExecutorService timer;

    private StubServer() {
    }

    /** Starts both servers with fresh state and returns once they listen; does nothing if running. */
    public static synchronized void start() {
        if (state != null) return;
        System.setProperty("java.awt.headless", "true");
        int httpPort = Integer.getInteger("stub.http.port", 8080);
        int wsPort = Integer.getInteger("stub.ws.port", 8081);
        State st = new State();
        Http h = new Http(st);
        Ws w = new Ws(st, wsPort);
        try {
            h.start(httpPort);
            w.begin();
        } catch (Exception e) {
            h.stop();
            try {
                w.stop(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            throw new IllegalStateException("stub server cannot listen on 127.0.0.1:" + httpPort + "/" + wsPort, e);
        }
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-timer");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(() -> {
            try {
                synchronized (st) {
                    long now = J.now();
                    st.market.tick(now);
                    TradeApi.settle(st);
                    st.rollDay(now);
                }
                w.push();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, 1, 1, TimeUnit.SECONDS);
        state = st;
        http = h;
        ws = w;
        System.out.println("[stub] HTTP on http://127.0.0.1:" + httpPort + "/ and WebSocket on ws://127.0.0.1:" + wsPort + "/");
    }

    /** Stops both servers and drops the state; does nothing if stopped. */
    public static synchronized void stop() {
        if (state == null) return;
        timer.shutdownNow();
        http.stop();
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        state = null;
    }

    /** Runs one console command and returns its answer (also for tests running in-process). */
    public static synchronized String command(String line) {
        State st = state;
        if (st == null) return "not running";
        String[] a = line.trim().split("\\s+");
        try {
            synchronized (st) {
                return run(st, a);
            }
        } catch (J.Fail | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return "error: " + (e instanceof J.Fail ? e.getMessage() : "bad arguments") + "\n" + HELP;
        }
    }

    private static String run(State st, String[] a) {
        switch (a[0]) {
            case "users": {
                StringBuilder sb = new StringBuilder();
                for (State.User u : st.users.values()) {
                    sb.append(u.uid).append(' ').append(u.username).append(' ').append(u.email)
                            .append(" USDT ").append(J.s(st.spot(u, "USDT"))).append('\n');
                }
                return sb.length() == 0 ? "no users" : sb.toString().trim();
            }
            case "deposit": {
                State.User u = user(st, a[1]);
                double amount = Double.parseDouble(a[3]);
                J.check(amount > 0, "the amount must be above 0");
                State.Deposit d = st.deposit(u, a[2], amount);
                return "deposit #" + d.id + ": " + J.s(amount) + " " + d.currency + " to " + u.username;
            }
            case "withdraw": {
                int id = Integer.parseInt(a[1]);
                for (State.User u : st.users.values()) {
                    for (State.Withdrawal w : u.withdrawals) {
                        if (w.id != id) continue;
                        J.check(w.status == 0, "withdrawal #" + id + " is already settled");
                        boolean pass = a[2].equals("pass");
                        st.add(u, w.currency, pass ? 0 : w.amount, -w.amount);
                        w.status = pass ? 1 : 2;
                        w.reason = pass ? "" : reason(a, "Rejected by review");
                        return "withdrawal #" + id + (pass ? " paid" : " rejected");
                    }
                }
                throw J.fail("no withdrawal #" + id);
            }
            case "identity": {
                State.User u = user(st, a[1]);
                J.check(u.idStatus == 1, u.username + " has no identity check under review");
                boolean pass = a[2].equals("pass");
                u.idStatus = pass ? 2 : 3;
                u.auditReason = pass ? "" : reason(a, "The documents could not be verified");
                return u.username + (pass ? " verified" : " rejected");
            }
            case "price": {
                Market.Sym s = st.market.sym(a[1]);
                double price = Double.parseDouble(a[2]);
                J.check(price > 0, "the price must be above 0");
                s.price = J.r(price, s.dec);
                return s.name + " = " + J.s(s.price);
            }
            case "code":
                return String.valueOf(st.emailCodes.get(a[1].toLowerCase()));
            case "captcha":
                return String.valueOf(st.captchas.get(a[1]));
            default:
                return HELP;
        }
    }

    private static State.User user(State st, String name) {
        State.User u = st.byName(name);
        J.check(u != null, "no user " + name);
        return u;
    }

    private static String reason(String[] a, String fallback) {
        return a.length > 3 ? String.join(" ", java.util.Arrays.copyOfRange(a, 3, a.length)) : fallback;
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        System.out.println("[stub] type help for the console commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank()) System.out.println(command(line));
        }
        new CountDownLatch(1).await();
    }
}
