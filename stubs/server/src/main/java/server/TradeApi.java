// Part of the stand-in for the app's backend: markets and trading. Quotes, K-lines and depth; spot
// orders; options that settle after their seconds; perpetual swaps with leverage, limit orders,
// margin and liquidation; currency exchange; mining stakes that earn by the day.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class TradeApi {
    private static final int MAX_LEVER = 125;

    private TradeApi() {
    }

    static void register(Map<String, Http.Route> m, State st) {
        Market mk = st.market;
        JsonObject c = st.content;
        m.put("spot/top", r -> {
            List<Map<String, Object>> bits = mk.bits();
            return J.m("change", Market.sorted(bits, "changeRate"), "vol", Market.sorted(bits, "volume"));
        });
        m.put("spot/historyKline", r -> {
            Market.Sym s = mk.sym(r.need("symbolCode", "Pair"));
            String period = r.str("period") == null || r.str("period").isEmpty() ? "1min" : r.str("period");
            int size = r.str("size") == null || r.str("size").isEmpty() ? 300 : Math.max(1, Math.min(1500, r.integer("size", "Size")));
            return J.m("ch", "market." + s.code + ".kline." + period, "symbolName", s.name, "symbolCode", s.code,
                    "tick", mk.kline(s, period, size));
        });
        m.put("spot/depth", r -> mk.depth(mk.sym(r.need("symbolCode", "Pair")), "depth"));

        m.put("spot/place", r -> spotPlace(st, r));
        m.put("spot/openOrders", r -> {
            List<Object> list = new ArrayList<>();
            for (State.SpotOrder o : r.user().spotOrders) {
                if (o.status != 0) continue;
                list.add(J.m("id", o.id, "symbolCode", o.code, "amount", J.s(o.amount), "price", J.s(o.price),
                        "typeText", o.side.equals("buy") ? "Buy" : "Sell", "symbolName", o.name, "placeTime", o.placeTime));
            }
            return J.page(list, r.page(), r.limit());
        });
        m.put("spot/cancel", r -> {
            State.User u = r.user();
            int id = r.integer("id", "Order id");
            State.SpotOrder o = u.spotOrders.stream().filter(x -> x.id == id && x.status == 0).findFirst().orElse(null);
            J.check(o != null, "Order not found or already closed");
            st.add(u, o.side.equals("buy") ? "USDT" : base(o.name), o.reserved, -o.reserved);
            o.status = 2;
            o.finishedTime = J.now();
            return new J.Msg("Order cancelled", null);
        });
        m.put("spot/historyOrders", r -> {
            List<Object> list = new ArrayList<>();
            for (State.SpotOrder o : r.user().spotOrders) {
                if (o.status == 0) continue;
                list.add(J.m("id", o.id, "symbolCode", o.code, "type", o.side + (o.market ? "Market" : "Limit"),
                        "status", o.status, "amount", J.s(o.amount), "fee", J.s(o.fee, 4), "price", J.s(o.price),
                        "cashAmount", J.s(o.cash, 4), "finishedTime", o.finishedTime,
                        "direction", o.side.equals("buy") ? "Buy" : "Sell", "symbolName", o.name,
                        "statusText", o.status == 1 ? "Filled" : "Cancelled"));
            }
            return J.page(list, r.page(), r.limit());
        });

        m.put("futures/beforePlace", r -> {
            State.User u = r.user();
            JsonArray types = c.getAsJsonArray("futuresTypes").deepCopy();
            for (int i = 0; i < types.size(); i++) types.get(i).getAsJsonObject().addProperty("isSelected", i == 0);
            return J.m("futuresTypes", types, "spot", J.s(st.spot(u, "USDT")),
                    "futuresWinLoseSame", c.get("futuresWinLoseSame").getAsBoolean());
        });
        m.put("futures/place", r -> optionPlace(st, r));
        m.put("futures/view", r -> {
            State.User u = r.user();
            int id = r.integer("id", "Order id");
            settleOptions(st, u, System.currentTimeMillis());
            State.Option o = u.options.stream().filter(x -> x.id == id).findFirst().orElse(null);
            J.check(o != null, "Order not found");
            return optionBean(st, o);
        });
        m.put("futures/orders", r -> {
            State.User u = r.user();
            settleOptions(st, u, System.currentTimeMillis());
            List<Object> list = new ArrayList<>();
            for (State.Option o : u.options) list.add(optionBean(st, o));
            return J.page(list, r.page(), r.limit());
        });

        m.put("swap/leverRate", r -> lever(st, r));
        m.put("swap/place", r -> swapPlace(st, r));
        m.put("swap/positions", r -> J.page(positions(st, r.user()), r.page(), r.limit()));
        m.put("swap/openPositions", r -> positions(st, r.user()));
        m.put("swap/getDecMargin", r -> {
            State.Pos p = position(st, r);
            return J.m("decMargin", J.r(decMargin(st, p), 4));
        });
        m.put("swap/positionMargin", r -> {
            State.User u = r.user();
            State.Pos p = position(st, r);
            int type = r.integer("type", "Margin change type");
            double amount = r.positive("amount", "Amount");
            if (type == 1) {
                J.check(st.spot(u, "USDT") + 1e-9 >= amount, "Insufficient USDT balance");
                st.add(u, "USDT", -amount, 0);
                p.margin = J.r(p.margin + amount);
            } else if (type == 2) {
                double most = decMargin(st, p);
                J.check(amount <= most + 1e-9, "You can reduce the margin by at most " + J.s(most, 4) + " USDT");
                p.margin = J.r(p.margin - amount);
                st.add(u, "USDT", amount, 0);
            } else {
                throw J.fail("Unknown margin change type: " + type);
            }
            return new J.Msg("Margin changed", J.m("decMargin", J.r(decMargin(st, p), 4)));
        });
        m.put("swap/openOrders", r -> {
            List<Object> list = new ArrayList<>();
            for (State.SwapOrder o : r.user().swapOrders) {
                if (o.status != 0) continue;
                list.add(J.m("id", o.id, "symbolCode", o.code, "status", o.status, "amount", J.s(o.amount),
                        "price", J.s(o.price), "priceType", o.priceType, "symbolName", o.name, "direction", o.direction,
                        "offset", o.offset, "placeTime", o.placeTime));
            }
            return J.page(list, r.page(), r.limit());
        });
        m.put("swap/cancel", r -> {
            State.User u = r.user();
            int id = r.integer("id", "Order id");
            State.SwapOrder o = u.swapOrders.stream().filter(x -> x.id == id && x.status == 0).findFirst().orElse(null);
            J.check(o != null, "Order not found or already closed");
            if (o.reserved > 0) st.add(u, "USDT", o.reserved, -o.reserved);
            o.status = 2;
            o.finishedTime = J.now();
            return new J.Msg("Order cancelled", null);
        });
        m.put("swap/historyOrders", r -> {
            List<Object> list = new ArrayList<>();
            for (State.SwapOrder o : r.user().swapOrders) {
                if (o.status == 0) continue;
                String side = o.direction.equals("buy") ? "long" : "short";
                String text = o.status == 3 ? "Liquidated " + side : o.status == 2 ? "Cancelled" : (o.offset.equals("open") ? "Open " : "Close ") + side;
                list.add(J.m("id", o.id, "symbolCode", o.code, "direction", o.direction, "status", o.status,
                        "amount", J.s(o.amount), "fee", J.s(o.fee, 4), "price", J.s(o.price), "finishedTime", o.finishedTime,
                        "profit", J.s(o.profit, 4), "symbolName", o.name, "directionText", text));
            }
            return J.page(list, r.page(), r.limit());
        });

        m.put("transfer/newIndex", r -> {
            State.User u = r.user();
            String from = r.need("fromCurrency", "Currency to pay").toUpperCase();
            String to = r.need("toCurrency", "Currency to receive").toUpperCase();
            st.wallet(u, from);
            st.wallet(u, to);
            J.check(!from.equals(to), "Choose two different currencies");
            double amount = r.positive("amount", "Amount");
            J.check(st.spot(u, from) + 1e-9 >= amount, "Insufficient " + from + " balance");
            double got = J.r(amount * mk.usdt(from) / mk.usdt(to));
            J.check(got > 0, "The amount is too small to exchange");
            st.add(u, from, -amount, 0);
            st.add(u, to, got, 0);
            return new J.Msg("Exchanged " + J.s(amount) + " " + from + " for " + J.s(got) + " " + to, null);
        });

        m.put("mining_lock/info", r -> c.get("miningInfo"));
        m.put("mining_lock/doGetList", r -> {
            State.User u = r.userOrNull();
            Object user = null;
            if (u != null) {
                double income = 0, amount = 0, plan = 0;
                int count = 0;
                for (State.Stake k : u.stakes) {
                    income += income(k, J.now());
                    if (k.status != 1) continue;
                    amount += k.amount;
                    plan += k.amount * k.rate / 100 * k.days;
                    count++;
                }
                user = J.m("totalIncome", J.r(income, 2), "totalAmount", J.r(amount, 4), "countTask", count, "planAmount", J.s(plan, 2));
            }
            return J.m("miningLocks", c.get("miningLocks"), "user", user);
        });
        m.put("mining_lock/join", r -> {
            State.User u = r.user();
            JsonObject lock = lock(st, r.integer("id", "Product"));
            J.check(lock != null, "Choose a mining product");
            double amount = r.positive("amount", "Amount");
            double min = lock.get("minAmount").getAsDouble(), max = lock.get("maxAmount").getAsDouble();
            J.check(amount >= min && amount <= max, "The amount must be between " + J.s(min) + " and " + J.s(max) + " USDT");
            J.check(st.spot(u, "USDT") + 1e-9 >= amount, "Insufficient USDT balance");
            State.Stake k = new State.Stake();
            k.id = st.id();
            k.mid = lock.get("id").getAsInt();
            k.title = lock.get("title").getAsString();
            k.amount = amount;
            double lo = lock.get("minRate").getAsDouble(), hi = lock.get("maxRate").getAsDouble();
            k.rate = J.r(lo + st.rnd.nextDouble() * (hi - lo), 2);
            k.breachRate = lock.get("breachRate").getAsDouble();
            int type = lock.get("periodType").getAsInt();
            k.days = lock.get("period").getAsInt() * (type == 2 ? 7 : type == 3 ? 30 : 1);
            k.createTime = J.now();
            k.expireTime = k.createTime + k.days * 86400L;
            st.add(u, "USDT", -amount, amount);
            u.stakes.add(0, k);
            return new J.Msg("You joined " + k.title, null);
        });
        m.put("mining_lock/userList", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Stake k : r.user().stakes) list.add(stakeBean(r.user(), k));
            return J.page(list, r.page(), r.limit());
        });
        m.put("mining_lock/view", r -> stakeBean(r.user(), stake(r)));
        m.put("mining_lock/breach", r -> {
            State.User u = r.user();
            State.Stake k = stake(r);
            J.check(k.status == 1, "This position can no longer be redeemed");
            double income = income(k, J.now());
            double penalty = k.amount * k.breachRate / 100;
            st.add(u, "USDT", J.r(k.amount - penalty + income), -k.amount);
            k.paid = J.r(income);
            k.status = 3;
            k.endTime = J.now();
            return new J.Msg("Redeemed " + J.s(k.amount - penalty + income, 4) + " USDT", null);
        });
    }

    private static String base(String pairName) {
        return pairName.substring(0, pairName.indexOf('/'));
    }

    // ---- spot

    private static Object spotPlace(State st, Req r) {
        State.User u = r.user();
        Market.Sym s = st.market.sym(r.need("symbolCode", "Pair"));
        J.check(s.crypto(), "There is no spot market for " + s.name);
        String type = r.need("type", "Order type").toLowerCase();
        String side = type.contains("buy") ? "buy" : type.contains("sell") ? "sell" : null;
        J.check(side != null, "Choose buy or sell");
        double amount = r.positive("amount", "Amount");
        String ps = r.str("price");
        double price = ps == null || ps.isEmpty() ? 0 : r.num("price", "Price");
        boolean market = type.contains("market") || price <= 0;
        State.SpotOrder o = new State.SpotOrder();
        o.id = st.id();
        o.code = s.code;
        o.name = s.name;
        o.side = side;
        o.market = market;
        o.amount = amount;
        o.price = market ? s.price : price;
        o.placeTime = J.now();
        String currency = side.equals("buy") ? "USDT" : s.base;
        o.reserved = J.r(side.equals("buy") ? amount * o.price * (1 + st.content.get("spotFeeRate").getAsDouble()) : amount);
        J.check(st.spot(u, currency) + 1e-9 >= o.reserved, "Insufficient " + currency + " balance");
        st.add(u, currency, -o.reserved, o.reserved);
        u.spotOrders.add(0, o);
        if (market) fillSpot(st, u, o, s.price);
        return new J.Msg(market ? "Order filled" : "Order placed", J.m("id", o.id));
    }

    private static void fillSpot(State st, State.User u, State.SpotOrder o, double price) {
        double cash = o.amount * price;
        double fee = cash * st.content.get("spotFeeRate").getAsDouble();
        String coin = base(o.name);
        if (o.side.equals("buy")) {
            st.add(u, "USDT", Math.max(0, o.reserved - cash - fee), -o.reserved);
            st.add(u, coin, o.amount, 0);
        } else {
            st.add(u, coin, 0, -o.reserved);
            st.add(u, "USDT", cash - fee, 0);
        }
        o.price = price;
        o.cash = J.r(cash);
        o.fee = J.r(fee);
        o.status = 1;
        o.finishedTime = J.now();
    }

    // ---- options

    private static JsonObject futuresType(State st, int type) {
        for (JsonElement e : st.content.getAsJsonArray("futuresTypes")) {
            if (e.getAsJsonObject().get("futuresType").getAsInt() == type) return e.getAsJsonObject();
        }
        return null;
    }

    private static Object optionPlace(State st, Req r) {
        State.User u = r.user();
        Market.Sym s = st.market.sym(r.need("symbolCode", "Pair"));
        String type = r.need("type", "Direction").toLowerCase();
        J.check(type.equals("buy") || type.equals("sell"), "Choose buy or sell");
        JsonObject ft = futuresType(st, r.integer("futuresType", "Delivery time"));
        J.check(ft != null, "Choose a delivery time");
        double amount = r.positive("amount", "Amount");
        double min = ft.get("minAmount").getAsDouble();
        J.check(amount >= min, "The minimum amount is " + J.s(min) + " USDT");
        J.check(st.spot(u, "USDT") + 1e-9 >= amount, "Insufficient USDT balance");
        st.add(u, "USDT", -amount, amount);
        State.Option o = new State.Option();
        o.id = st.id();
        o.code = s.code;
        o.name = s.name;
        o.type = type;
        o.seconds = ft.get("second").getAsInt();
        o.rate = ft.get("rate").getAsDouble();
        o.fee = ft.get("fee").getAsDouble();
        o.amount = amount;
        o.start = s.price;
        o.startMs = System.currentTimeMillis();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.startMs)) + o.id;
        u.options.add(0, o);
        return J.m("id", o.id, "startPrice", o.start);
    }

    static void settleOptions(State st, State.User u, long ms) {
        for (State.Option o : u.options) {
            if (o.status != 0 || ms < o.startMs + o.seconds * 1000L) continue;
            o.stop = st.market.syms.get(o.code).price;
            boolean win = o.type.equals("buy") ? o.stop >= o.start : o.stop <= o.start;
            double profit = o.amount * o.rate / 100, fee = o.amount * o.fee / 100, back;
            if (win) {
                back = o.amount + profit - fee;
                o.win = J.r(profit - fee);
            } else if (st.content.get("futuresWinLoseSame").getAsBoolean()) {
                back = o.amount - profit;
                o.win = -J.r(profit);
            } else {
                back = 0;
                o.win = -o.amount;
            }
            st.add(u, "USDT", J.r(back), -o.amount);
            o.status = 1;
        }
    }

    private static Object optionBean(State st, State.Option o) {
        int dec = st.market.syms.get(o.code).dec;
        boolean done = o.status == 1;
        String typeText = o.type.equals("buy") ? "Buy" : "Sell";
        long start = o.startMs / 1000;
        return J.m("id", o.id, "symbolCode", o.code, "symbolName", o.name, "type", o.type, "startTime", start,
                "stopTime", start + o.seconds, "status", o.status, "orderNO", o.orderNo, "typeText", typeText,
                "futuresTypeText", String.valueOf(o.seconds), "startPriceText", J.s(o.start, dec),
                "stopPriceText", done ? J.s(o.stop, dec) : "--", "amountText", J.s(o.amount),
                "winAmountText", done ? J.s(o.win) : "0", "statusText", done ? (o.win >= 0 ? "Win" : "Loss") : "Running",
                // read by the app's countdown popup
                "seconds", o.seconds, "side", o.type, "direction", typeText, "amount", J.s(o.amount),
                "buyPrice", J.s(o.start, dec), "incomePrice", done ? J.s(o.stop, dec) : "");
    }

    // ---- swap

    private static Market.Sym swapSym(State st, Req r) {
        Market.Sym s = st.market.sym(r.need("symbolCode", "Pair"));
        J.check(s.crypto(), "There is no swap market for " + s.name);
        return s;
    }

    private static int leverOf(Req r, State.User u, String code) {
        String v = r.str("leverRate");
        int lever = v == null || v.isEmpty() || r.integer("leverRate", "Leverage") <= 0
                ? u.levers.getOrDefault(code, MAX_LEVER) : r.integer("leverRate", "Leverage");
        J.check(lever >= 1 && lever <= MAX_LEVER, "Leverage must be between 1 and " + MAX_LEVER);
        return lever;
    }

    /** Sets the leverage of a pair; open positions of the pair follow, their margin recomputed. */
    private static Object lever(State st, Req r) {
        State.User u = r.user();
        Market.Sym s = swapSym(st, r);
        int lever = r.integer("leverRate", "Leverage");
        J.check(lever >= 1 && lever <= MAX_LEVER, "Leverage must be between 1 and " + MAX_LEVER);
        double diff = 0;
        for (State.Pos p : u.positions.values()) if (p.code.equals(s.code)) diff += margin(p, lever) - p.margin;
        J.check(diff <= st.spot(u, "USDT") + 1e-9, "Insufficient USDT balance for " + lever + "x");
        for (State.Pos p : u.positions.values()) {
            if (!p.code.equals(s.code)) continue;
            p.margin = J.r(margin(p, lever));
            p.lever = lever;
        }
        if (diff != 0) st.add(u, "USDT", -J.r(diff), 0);
        u.levers.put(s.code, lever);
        return new J.Msg("Leverage set to " + lever + "x", null);
    }

    /** The margin a position needs at a leverage, keeping what was added on top of the required margin. */
    private static double margin(State.Pos p, int lever) {
        double extra = Math.max(0, p.margin - p.amount * p.open / p.lever);
        return p.amount * p.open / lever + extra;
    }

    private static Object swapPlace(State st, Req r) {
        State.User u = r.user();
        Market.Sym s = swapSym(st, r);
        String dir = r.need("direction", "Direction").toLowerCase();
        J.check(dir.equals("buy") || dir.equals("sell"), "Choose buy or sell");
        String offset = r.need("offset", "Open or close").toLowerCase();
        J.check(offset.equals("open") || offset.equals("close"), "Choose open or close");
        String priceType = r.str("priceType") == null || r.str("priceType").isEmpty() ? "market" : r.str("priceType").toLowerCase();
        J.check(priceType.equals("market") || priceType.equals("limit"), "Choose market or limit");
        double amount = r.positive("amount", "Quantity");
        boolean limit = priceType.equals("limit");
        State.SwapOrder o = new State.SwapOrder();
        o.id = st.id();
        o.code = s.code;
        o.name = s.name;
        o.direction = dir;
        o.offset = offset;
        o.priceType = priceType;
        o.amount = amount;
        o.price = limit ? r.positive("price", "Price") : s.price;
        o.lever = leverOf(r, u, s.code);
        o.placeTime = J.now();
        double feeRate = st.content.get("swapFeeRate").getAsDouble();
        if (offset.equals("open")) {
            double margin = amount * o.price / o.lever, fee = amount * o.price * feeRate;
            J.check(st.spot(u, "USDT") + 1e-9 >= margin + fee,
                    "Insufficient USDT balance: this order needs " + J.s(margin + fee, 4) + " USDT");
            if (limit) {
                o.reserved = J.r(margin + fee);
                st.add(u, "USDT", -o.reserved, o.reserved);
            } else {
                st.add(u, "USDT", -J.r(margin + fee), 0);
                open(u, o, margin, fee);
            }
            u.levers.put(s.code, o.lever);
        } else {
            State.Pos p = u.positions.get(s.code + ":" + dir);
            J.check(p != null, "There is no " + (dir.equals("buy") ? "long" : "short") + " position of " + s.name + " to close");
            J.check(amount <= p.amount + 1e-9, "The quantity exceeds the position (" + J.s(p.amount) + ")");
            if (!limit) close(st, u, p, o, o.price);
        }
        u.swapOrders.add(0, o);
        return new J.Msg(o.status == 1 ? "Order filled" : "Order placed", null);
    }

    private static void open(State.User u, State.SwapOrder o, double margin, double fee) {
        State.Pos p = u.positions.computeIfAbsent(o.code + ":" + o.direction, k -> {
            State.Pos n = new State.Pos();
            n.code = o.code;
            n.name = o.name;
            n.direction = o.direction;
            return n;
        });
        p.open = (p.amount * p.open + o.amount * o.price) / (p.amount + o.amount);
        p.amount = J.r(p.amount + o.amount);
        p.margin = J.r(p.margin + margin);
        p.lever = o.lever;
        o.fee = J.r(fee);
        o.status = 1;
        o.finishedTime = J.now();
    }

    private static double pnl(State.Pos p, double price, double amount) {
        return (p.direction.equals("buy") ? price - p.open : p.open - price) * amount;
    }

    private static void close(State st, State.User u, State.Pos p, State.SwapOrder o, double price) {
        double amount = Math.min(o.amount, p.amount);
        double part = p.margin * amount / p.amount;
        double pnl = pnl(p, price, amount);
        double fee = amount * price * st.content.get("swapFeeRate").getAsDouble();
        st.add(u, "USDT", Math.max(0, J.r(part + pnl - fee)), 0);
        p.amount = J.r(p.amount - amount);
        p.margin = J.r(p.margin - part);
        if (p.amount <= 1e-9) u.positions.remove(p.code + ":" + p.direction);
        o.amount = amount;
        o.price = price;
        o.fee = J.r(fee);
        o.profit = J.r(pnl);
        o.status = 1;
        o.finishedTime = J.now();
    }

    /** The price at which the margin, less a 0.5% maintenance margin, is used up. */
    private static double liquidation(State.Pos p) {
        return p.direction.equals("buy") ? Math.max(0, p.open * 1.005 - p.margin / p.amount) : p.open * 0.995 + p.margin / p.amount;
    }

    private static double decMargin(State st, State.Pos p) {
        double price = st.market.syms.get(p.code).price;
        return Math.max(0, p.margin + Math.min(0, pnl(p, price, p.amount)) - p.amount * p.open / p.lever);
    }

    private static State.Pos position(State st, Req r) {
        State.User u = r.user();
        Market.Sym s = swapSym(st, r);
        for (State.Pos p : u.positions.values()) if (p.code.equals(s.code)) return p;
        throw J.fail("There is no open position of " + s.name);
    }

    private static List<Object> positions(State st, State.User u) {
        List<Object> list = new ArrayList<>();
        for (State.Pos p : u.positions.values()) {
            int dec = st.market.syms.get(p.code).dec;
            list.add(J.m("direction", p.direction, "symbolCode", p.code, "amount", J.s(p.amount), "leverRate", p.lever,
                    "marginBalance", J.s(p.margin, 4), "openPrice", J.s(p.open, dec), "closePrice", J.s(liquidation(p), dec),
                    "symbolName", p.name));
        }
        return list;
    }

    // ---- mining

    private static JsonObject lock(State st, int id) {
        for (JsonElement e : st.content.getAsJsonArray("miningLocks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static State.Stake stake(Req r) {
        int id = r.integer("id", "Position id");
        for (State.Stake k : r.user().stakes) if (k.id == id) return k;
        throw J.fail("Position not found");
    }

    /** Income earned so far: the daily rate on the amount for the time locked, up to expiry. */
    private static double income(State.Stake k, long now) {
        if (k.status != 1) return k.paid;
        return k.amount * k.rate / 100 * (Math.min(now, k.expireTime) - k.createTime) / 86400.0;
    }

    private static Object stakeBean(State.User u, State.Stake k) {
        return J.m("id", k.id, "uid", u.uid, "mid", k.mid, "totalIncome", J.s(income(k, J.now()), 4),
                "expireTime", k.expireTime, "breachAmount", J.s(k.amount * k.breachRate / 100, 4), "breachDay", k.days,
                "amount", J.s(k.amount), "createTime", k.createTime, "status", k.status, "title", k.title,
                "breachRate", k.breachRate);
    }

    // ---- the timer

    /** Settles what is due at the current prices: options, limit orders, liquidations, stakes. */
    static void settle(State st) {
        long ms = System.currentTimeMillis(), now = ms / 1000;
        for (State.User u : st.users.values()) {
            settleOptions(st, u, ms);
            for (State.SpotOrder o : u.spotOrders) {
                if (o.status != 0) continue;
                double price = st.market.syms.get(o.code).price;
                if (o.side.equals("buy") ? price <= o.price : price >= o.price) fillSpot(st, u, o, price);
            }
            for (State.SwapOrder o : u.swapOrders) {
                if (o.status != 0) continue;
                double price = st.market.syms.get(o.code).price;
                boolean buying = o.offset.equals("open") == o.direction.equals("buy");
                if (buying ? price > o.price : price < o.price) continue;
                // a limit order fills at the market price, which is at or better than its limit
                State.Pos p = u.positions.get(o.code + ":" + o.direction);
                double margin = o.amount * price / o.lever, fee = o.amount * price * st.content.get("swapFeeRate").getAsDouble();
                if (o.offset.equals("open") ? st.spot(u, "USDT") + o.reserved + 1e-9 < margin + fee : p == null) {
                    if (o.reserved > 0) st.add(u, "USDT", o.reserved, -o.reserved);
                    o.status = 2;
                    o.finishedTime = now;
                } else if (o.offset.equals("open")) {
                    st.add(u, "USDT", J.r(o.reserved - margin - fee), -o.reserved);
                    o.price = price;
                    open(u, o, margin, fee);
                } else {
                    close(st, u, p, o, price);
                }
            }
            List<State.SwapOrder> liquidated = new ArrayList<>();
            for (Iterator<State.Pos> it = u.positions.values().iterator(); it.hasNext(); ) {
                State.Pos p = it.next();
                double price = st.market.syms.get(p.code).price, liq = liquidation(p);
                if (p.direction.equals("buy") ? price > liq : price < liq) continue;
                it.remove();
                State.SwapOrder o = new State.SwapOrder();
                o.id = st.id();
                o.code = p.code;
                o.name = p.name;
                o.direction = p.direction;
                o.offset = "close";
                o.priceType = "market";
                o.amount = p.amount;
                o.price = price;
                o.profit = -p.margin;
                o.lever = p.lever;
                o.status = 3;
                o.placeTime = o.finishedTime = now;
                liquidated.add(o);
                st.changed.add(u.uid);
            }
            u.swapOrders.addAll(0, liquidated);
            for (State.Stake k : u.stakes) {
                if (k.status != 1 || now < k.expireTime) continue;
                k.paid = J.r(income(k, k.expireTime));
                st.add(u, "USDT", J.r(k.amount + k.paid), -k.amount);
                k.status = 2;
                k.endTime = now;
            }
        }
    }
}
