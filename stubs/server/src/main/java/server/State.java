// Part of the stand-in for the app's backend: everything it remembers (users, tokens, codes,
// balances, orders, positions, stakes, deposits, withdrawals, addresses, uploads) and the balance rules.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class State {
    final Random rnd = new Random();
    final Market market = new Market(rnd);
    final JsonObject content = J.resource("content.json");
    final List<String> currencies = new ArrayList<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> emailCodes = new HashMap<>();
    final Map<String, J.Raw> files = new HashMap<>();
    /** Users whose balances changed since the socket last told them. */
    final Set<Integer> changed = new HashSet<>();
    final long startTime = J.now();
    long day = startTime / 86400;
    private int nextId = 1;
    private int nextUid = 100001;

    State() {
        for (JsonElement e : content.getAsJsonArray("currencies")) currencies.add(e.getAsString());
    }

    int id() {
        return nextId++;
    }

    static final class Wallet {
        double spot, frozen;
    }

    static final class User {
        int uid;
        String username, email, mobile, password, withdrawPassword, inviteCode;
        Integer inviter;
        long createTime;
        final Map<String, Wallet> wallets = new LinkedHashMap<>();
        final Map<String, String> identity = new LinkedHashMap<>();
        int idStatus;
        String auditReason = "";
        final List<Deposit> deposits = new ArrayList<>();
        final List<Withdrawal> withdrawals = new ArrayList<>();
        final List<Bank> banks = new ArrayList<>();
        final List<Option> options = new ArrayList<>();
        final List<SwapOrder> swapOrders = new ArrayList<>();
        final Map<String, Pos> positions = new LinkedHashMap<>();
        final Map<String, Integer> levers = new HashMap<>();
        final List<SpotOrder> spotOrders = new ArrayList<>();
        final List<Stake> stakes = new ArrayList<>();
        double yBalance;
        long yDay;
    }

    static final class Deposit {
        int id, status = 1;
        String currency;
        double money, rate;
        long time;
    }

    static final class Withdrawal {
        int id, status;
        String currency, reason = "";
        double amount;
        long time;
    }

    static final class Bank {
        int id, currencyId;
        String name;
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    /** An options order: status 0 running, 1 settled. */
    static final class Option {
        int id, seconds, status;
        String code, name, type, orderNo;
        double amount, rate, fee, start, stop, win;
        long startMs;
    }

    /** A swap order: status 0 open, 1 filled, 2 cancelled, 3 liquidated. */
    static final class SwapOrder {
        int id, lever, status;
        String code, name, direction, offset, priceType;
        double amount, price, reserved, fee, profit;
        long placeTime, finishedTime;
    }

    static final class Pos {
        String code, name, direction;
        double amount, open, margin;
        int lever;
    }

    /** A spot order: status 0 open, 1 filled, 2 cancelled. */
    static final class SpotOrder {
        int id, status;
        String code, name, side;
        boolean market;
        double amount, price, reserved, fee, cash;
        long placeTime, finishedTime;
    }

    /** A mining stake: status 1 running, 2 finished, 3 redeemed early. */
    static final class Stake {
        int id, mid, days, status = 1;
        String title;
        double amount, rate, breachRate, paid;
        long createTime, expireTime, endTime;
    }

    User register(String username, String email, String mobile, String password, Integer inviter) {
        User u = new User();
        u.uid = nextUid++;
        u.username = username;
        u.email = email;
        u.mobile = mobile;
        u.password = password;
        u.inviter = inviter;
        u.createTime = J.now();
        u.inviteCode = Long.toString(u.uid * 7919L % 2176782336L, 36).toUpperCase();
        for (String c : currencies) u.wallets.put(c, new Wallet());
        u.yDay = day;
        users.put(u.uid, u);
        for (Map.Entry<String, JsonElement> e : content.getAsJsonObject("starter").entrySet()) {
            deposit(u, e.getKey(), e.getValue().getAsDouble());
        }
        return u;
    }

    Deposit deposit(User u, String currency, double amount) {
        Deposit d = new Deposit();
        d.id = id();
        d.currency = currency.toUpperCase();
        d.money = amount;
        d.rate = market.usdt(d.currency);
        d.time = J.now();
        add(u, d.currency, amount, 0);
        u.deposits.add(0, d);
        return d;
    }

    User byToken(String token) {
        Integer uid = token == null ? null : tokens.get(token.trim());
        return uid == null ? null : users.get(uid);
    }

    User byName(String name) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.uid);
        return token;
    }

    Wallet wallet(User u, String currency) {
        Wallet w = currency == null ? null : u.wallets.get(currency.trim().toUpperCase());
        if (w == null) throw J.fail("Unknown currency: " + currency);
        return w;
    }

    /**
     * Moves a balance: spot and frozen change by the given amounts. Refuses, changing nothing, when
     * spot would fall below zero.
     */
    void add(User u, String currency, double spot, double frozen) {
        Wallet w = wallet(u, currency);
        double s = J.r(w.spot + spot);
        if (s < -1e-9) throw J.fail("Insufficient " + currency.toUpperCase() + " balance");
        w.spot = Math.max(0, s);
        w.frozen = Math.max(0, J.r(w.frozen + frozen));
        changed.add(u.uid);
    }

    double spot(User u, String currency) {
        return wallet(u, currency).spot;
    }

    /** The USDT value of the spot balances, as the app adds it up. */
    double value(User u) {
        double sum = 0;
        for (Map.Entry<String, Wallet> e : u.wallets.entrySet()) sum += e.getValue().spot * market.usdt(e.getKey());
        return J.r(sum, 4);
    }

    double topUp(User u, long since) {
        double sum = 0;
        for (Deposit d : u.deposits) if (d.status == 1 && d.time >= since) sum += d.money * d.rate;
        return J.r(sum, 4);
    }

    double withdrawn(User u, long since) {
        double sum = 0;
        for (Withdrawal w : u.withdrawals) if (w.status != 2 && w.time >= since) sum += w.amount * market.usdt(w.currency);
        return J.r(sum, 4);
    }

    /** The index of the user's grade: the highest whose deposit threshold the user's deposits reach. */
    int grade(User u) {
        double deposits = topUp(u, 0);
        int g = 0;
        var grades = content.getAsJsonArray("grades");
        for (int i = 0; i < grades.size(); i++) {
            if (deposits >= grades.get(i).getAsJsonObject().get("topUp").getAsDouble()) g = i;
        }
        return g;
    }

    String gradeName(int g) {
        return content.getAsJsonArray("grades").get(g).getAsJsonObject().get("name").getAsString();
    }

    /** At midnight (UTC) every user's balance is kept as yesterday's balance. */
    void rollDay(long now) {
        long d = now / 86400;
        if (d == day) return;
        day = d;
        for (User u : users.values()) {
            u.yBalance = value(u);
            u.yDay = d;
        }
    }
}
