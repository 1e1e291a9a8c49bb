// Part of the stand-in for the app's backend: the pairs, their prices moving by a random walk, the
// K-line bars of every period kept in step with the live price, quotes and depth built from them.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Market {
    static final List<String> PERIODS =
            List.of("1min", "5min", "15min", "30min", "60min", "4hour", "1day", "1week", "1mon");
    private static final int HISTORY = 600;
    private static final int KEEP = 1500;
    private static final int TOP = 5;

    /** One K-line bar; the field names are the ones the app's bar class reads. */
    static final class Bar {
        long id;
        double open, close, high, low, amount, vol;
        int count;
    }

    static final class Sym {
        String base, quote, code, name, kind;
        int dec;
        double sigma, home, price, dayVol;
        boolean primary;
        final Map<String, List<Bar>> series = new HashMap<>();

        Bar current(String period) {
            List<Bar> bars = series.get(period);
            return bars.get(bars.size() - 1);
        }

        boolean crypto() {
            return "crypto".equals(kind);
        }
    }

    final Map<String, Sym> syms = new LinkedHashMap<>();
    private final Random rnd;

    Market(Random rnd) {
        this.rnd = rnd;
        long now = J.now();
        for (JsonElement e : J.resource("markets.json").getAsJsonArray("markets")) {
            JsonObject o = e.getAsJsonObject();
            Sym s = new Sym();
            s.base = o.get("base").getAsString();
            s.quote = o.get("quote").getAsString();
            s.code = (s.base + s.quote).toLowerCase();
            s.name = s.base + "/" + s.quote;
            s.kind = o.get("kind").getAsString();
            s.dec = o.get("decimals").getAsInt();
            s.sigma = o.get("sigma").getAsDouble();
            s.home = o.get("price").getAsDouble();
            s.price = s.home;
            s.dayVol = o.get("volume").getAsDouble();
            s.primary = o.has("primary") && o.get("primary").getAsBoolean();
            for (String p : PERIODS) s.series.put(p, history(s, p, now));
            syms.put(s.code, s);
        }
    }

    Sym sym(String code) {
        Sym s = code == null ? null : syms.get(code.trim().toLowerCase());
        if (s == null) throw J.fail("Unknown trading pair: " + code);
        return s;
    }

    /** The USDT value of one unit of a currency; the other stable coins stand a little off one. */
    double usdt(String currency) {
        if (currency.equals("USDT")) return 1;
        if (currency.equals("USDC")) return 0.9998;
        if (currency.equals("BUSD")) return 1.0004;
        Sym s = syms.get(currency.toLowerCase() + "usdt");
        return s == null ? 0 : s.price;
    }

    static long start(String period, long t) {
        switch (period) {
            case "1week":
                return t - t % 86400 - ((t / 86400 + 3) % 7) * 86400;
            case "1mon":
                ZonedDateTime d = Instant.ofEpochSecond(t).atZone(ZoneOffset.UTC);
                return d.toLocalDate().withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            default:
                long len = length(period);
                return t - t % len;
        }
    }

    private static long before(String period, long start) {
        if (period.equals("1mon")) {
            return Instant.ofEpochSecond(start).atZone(ZoneOffset.UTC).minusMonths(1).toEpochSecond();
        }
        return start - length(period);
    }

    static long length(String period) {
        switch (period) {
            case "1min": return 60;
            case "5min": return 300;
            case "15min": return 900;
            case "30min": return 1800;
            case "60min": return 3600;
            case "4hour": return 14400;
            case "1day": return 86400;
            case "1week": return 7 * 86400;
            case "1mon": return 30 * 86400;
            default: throw J.fail("Unknown period: " + period);
        }
    }

    /** Past bars walked backwards from the current price, drifting back towards the pair's home price. */
    private List<Bar> history(Sym s, String period, long now) {
        ArrayList<Bar> bars = new ArrayList<>();
        long t = start(period, now);
        double close = s.price;
        double revert = Math.min(0.3, 0.02 * Math.sqrt(length(period) / 86400.0));
        for (int i = 0; i < HISTORY; i++) {
            long span = Math.max(1, now - t);
            if (i > 0) {
                long prev = before(period, t);
                span = t - prev;
                t = prev;
            }
            double sd = s.sigma * Math.sqrt(span);
            double open = close * Math.exp(sd * rnd.nextGaussian() + revert * Math.log(s.home / close));
            Bar b = new Bar();
            b.id = t;
            b.open = J.r(open, s.dec);
            b.close = J.r(close, s.dec);
            b.high = J.r(Math.max(open, close) * Math.exp(Math.abs(rnd.nextGaussian()) * sd * 0.4), s.dec);
            b.low = J.r(Math.min(open, close) * Math.exp(-Math.abs(rnd.nextGaussian()) * sd * 0.4), s.dec);
            b.vol = J.r(s.dayVol * span / 86400.0 * (0.6 + 0.8 * rnd.nextDouble()), 4);
            b.amount = J.r(b.vol * (open + close) / 2, 2);
            b.count = (int) Math.max(1, span / 20 * (0.5 + rnd.nextDouble()));
            bars.add(0, b);
            close = open;
        }
        return bars;
    }

    /** One step of the walk for every pair; every period's current bar follows it. */
    void tick(long now) {
        for (Sym s : syms.values()) {
            double next = J.r(s.price * Math.exp(s.sigma * rnd.nextGaussian() + 0.00002 * Math.log(s.home / s.price)), s.dec);
            if (next > 0) s.price = next;
            double vol = s.dayVol / 86400 * (0.3 + 1.4 * rnd.nextDouble());
            for (String p : PERIODS) {
                List<Bar> bars = s.series.get(p);
                Bar last = bars.get(bars.size() - 1);
                long st = start(p, now);
                if (st > last.id) {
                    Bar b = new Bar();
                    b.id = st;
                    b.open = b.high = b.low = last.close;
                    bars.add(b);
                    if (bars.size() > KEEP) bars.remove(0);
                    last = b;
                }
                last.close = s.price;
                last.high = Math.max(last.high, s.price);
                last.low = Math.min(last.low, s.price);
                last.vol = J.r(last.vol + vol, 4);
                last.amount = J.r(last.amount + vol * s.price, 2);
                last.count += 1 + rnd.nextInt(3);
            }
        }
    }

    List<Bar> kline(Sym s, String period, int size) {
        length(period);
        List<Bar> bars = s.series.get(period);
        return new ArrayList<>(bars.subList(Math.max(0, bars.size() - size), bars.size()));
    }

    double changeRate(Sym s) {
        double open = s.current("1day").open;
        return open == 0 ? 0 : J.r((s.price - open) / open * 100, 2);
    }

    /** Every pair's quote, with the top-list flags worked out across all pairs. */
    List<Map<String, Object>> bits() {
        List<Sym> all = new ArrayList<>(syms.values());
        Set<String> gain = top(all, Comparator.comparingDouble(this::changeRate));
        Set<String> amount = top(all, Comparator.comparingDouble(s -> s.current("1day").amount));
        Set<String> vol = top(all, Comparator.comparingDouble(s -> s.current("1day").vol));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Sym s : all) {
            Bar day = s.current("1day");
            double rate = changeRate(s);
            list.add(J.m("symbol", s.name, "symbolCode", s.code, "symbolName", s.name,
                    "iconPath", "uploads/icon/" + s.base.toLowerCase() + ".png",
                    "price", s.price, "priceChange", J.r(s.price - day.open, s.dec), "changeRate", rate,
                    "changeRateText", (rate >= 0 ? "+" : "") + J.s(rate, 2),
                    "openPrice", day.open, "highPrice", day.high, "lowPrice", day.low,
                    "turnover", day.amount, "volume", day.vol, "tradeFlag", 0, "detailFlag", 0,
                    "defaultTypeFlag", 1, "secondTypeFlag", s.crypto() ? 1 : 0, "thirdTypeFlag", s.crypto() ? 1 : 0,
                    "forexFlag", "forex".equals(s.kind) ? 1 : 0, "commodityFlag", "commodity".equals(s.kind) ? 1 : 0,
                    "c2cFlag", s.crypto() ? 1 : 0, "tradeTop", gain.contains(s.code) ? 1 : 0,
                    "amountTop", amount.contains(s.code) ? 1 : 0, "volTop", vol.contains(s.code) ? 1 : 0,
                    "isSelected", false));
        }
        return list;
    }

    private static Set<String> top(List<Sym> all, Comparator<Sym> by) {
        Set<String> codes = new HashSet<>();
        all.stream().sorted(by.reversed()).limit(TOP).forEach(s -> codes.add(s.code));
        return codes;
    }

    Map<String, Object> bit(String code) {
        for (Map<String, Object> b : bits()) if (b.get("symbolCode").equals(code)) return b;
        return null;
    }

    static List<Map<String, Object>> sorted(List<Map<String, Object>> bits, String key) {
        List<Map<String, Object>> list = new ArrayList<>(bits);
        list.sort(Comparator.comparingDouble((Map<String, Object> b) -> (Double) b.get(key)).reversed());
        return list;
    }

    /** The TopData the home page and the socket's "top" push carry. */
    Map<String, Object> topData() {
        List<Map<String, Object>> bits = bits();
        List<Map<String, Object>> primary = new ArrayList<>();
        for (Map<String, Object> b : bits) if (syms.get((String) b.get("symbolCode")).primary) primary.add(b);
        return J.m("bitList", bits, "primaryBitList", primary,
                "changeList", sorted(bits, "changeRate"), "volList", sorted(bits, "volume"));
    }

    /** Fifteen bid and ask levels around the current price. */
    Map<String, Object> depth(Sym s, String action) {
        double step = Math.max(Math.pow(10, -s.dec), J.r(s.price * 0.0002, s.dec));
        List<List<Double>> bids = new ArrayList<>();
        List<List<Double>> asks = new ArrayList<>();
        double lot = s.dayVol / 20000;
        for (int i = 1; i <= 15; i++) {
            bids.add(List.of(J.r(s.price - step * i, s.dec), J.r(lot * (0.2 + 2 * rnd.nextDouble()), 4)));
            asks.add(List.of(J.r(s.price + step * i, s.dec), J.r(lot * (0.2 + 2 * rnd.nextDouble()), 4)));
        }
        return J.m("bids", bids, "asks", asks, "ch", "market." + s.code + ".depth.step0", "action", action);
    }
}
