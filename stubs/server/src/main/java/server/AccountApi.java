// Part of the stand-in for the app's backend: accounts and assets. Captcha and e-mail codes,
// register, login, settings, grade, identity check, passwords, balances, deposits, withdrawals,
// wallet addresses, invite, home page, news, tutorials and the about text.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

final class AccountApi {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private AccountApi() {
    }

    static void register(Map<String, Http.Route> m, State st) {
        JsonObject c = st.content;
        m.put("index/captcha", r -> {
            String uuid = r.need("uuid", "Captcha id");
            String code = code(st.rnd, 4, "ABCDEFGHJKMNPQRSTUVWXYZ23456789");
            st.captchas.put(uuid, code);
            // The code is printed to the server console as well as drawn into the image, which a
            // real server would not expose.
            System.out.println("[captcha] " + uuid + " -> " + code);
            return new J.Raw("image/png", Images.captcha(code, st.rnd));
        });
        m.put("index/sendEmail", r -> {
            String email = r.need("email", "E-mail").toLowerCase();
            J.check(EMAIL.matcher(email).matches(), "Enter a valid e-mail address");
            String code = code(st.rnd, 6, "0123456789");
            st.emailCodes.put(email, code);
            // This stub sends no e-mail: the code only goes to the server console, though the
            // reply says it was sent, unlike a real mail-sending server.
            System.out.println("[mail] verification code for " + email + ": " + code);
            return new J.Msg("The code has been sent to " + email, null);
        });
        m.put("index/doRegisterEmail", r -> register(st, r));
        m.put("index/doLogin", r -> {
            String name = r.need("username", "Username");
            String password = r.need("password", "Password");
            State.User u = st.byName(name);
            J.check(u != null && u.password.equals(password), "Wrong username or password");
            return J.m("accessToken", st.login(u), "username", u.username, "uid", u.uid, "grade", st.gradeName(st.grade(u)));
        });
        m.put("home/doPing", r -> {
            State.User u = r.user();
            return J.m("accessToken", r.token, "username", u.username, "uid", u.uid, "grade", st.gradeName(st.grade(u)));
        });
        m.put("user/logout", r -> {
            r.user();
            st.tokens.remove(r.token);
            return new J.Msg("Logged out", null);
        });
        m.put("index/userInfo", r -> {
            JsonObject info = c.getAsJsonObject("userInfo").deepCopy();
            State.User u = r.userOrNull();
            info.addProperty("serviceUrl", r.base + "service.html");
            info.addProperty("vip", u != null && st.grade(u) > 0);
            return info;
        });
        m.put("index/company", r -> c.get("about").getAsString());
        m.put("home/index", r -> home(st));
        m.put("user/getInfo", r -> accountInfo(st, r.user()));
        m.put("user/primaryIdentity", r -> identity(st, r));
        m.put("user/primaryView", r -> {
            State.User u = r.user();
            return J.m("realName", id(u, "realName"), "idCard", id(u, "idCard"), "address", id(u, "address"),
                    "status", u.idStatus, "countryCode", id(u, "countryCode"), "job", "",
                    "grade", st.gradeName(st.grade(u)), "idCardImg1", image(r, id(u, "idCardImg1")));
        });
        m.put("user/advancedView", r -> {
            State.User u = r.user();
            return J.m("realName", id(u, "realName"), "idCardImg1", image(r, id(u, "idCardImg1")), "idCardImg2", "",
                    "idCardImg3", "", "idCard", id(u, "idCard"), "status", 0, "auditReason", "", "job", "");
        });
        m.put("user/doPassword", r -> {
            State.User u = r.user();
            J.check(r.need("oldPassword", "Current password").equals(u.password), "The current password is wrong");
            u.password = newPassword(r, "New password");
            return new J.Msg("Password changed", null);
        });
        m.put("user/doWithdrawPassword", r -> {
            State.User u = r.user();
            if (u.withdrawPassword != null) {
                J.check(r.need("oldPassword", "Current withdraw password").equals(u.withdrawPassword),
                        "The current withdraw password is wrong");
            }
            u.withdrawPassword = newPassword(r, "Withdraw password");
            return new J.Msg("Withdraw password set", null);
        });
        m.put("user/userBalance", r -> {
            State.User u = r.user();
            List<Object> list = new ArrayList<>();
            List<String> transfer = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("transferable")) transfer.add(e.getAsString());
            int id = 1;
            for (String cur : st.currencies) {
                State.Wallet w = st.wallet(u, cur);
                double price = st.market.usdt(cur);
                list.add(J.m("id", id++, "currency", cur, "spot", J.s(w.spot), "frozen", J.s(w.frozen),
                        "total", J.s(w.spot + w.frozen), "price", J.s(price), "transfer", transfer.contains(cur) ? 1 : 0,
                        "totalAmount", J.r((w.spot + w.frozen) * price, 4), "isShowAmount", false, "iconId", 0));
            }
            return J.page(list, r.page(), r.limit());
        });
        m.put("user/statisticsBalance", r -> {
            State.User u = r.user();
            long midnight = st.day * 86400;
            return J.m("yBalance", u.yDay == st.day ? u.yBalance : st.value(u),
                    "totalTopUp", st.topUp(u, midnight), "totalWithdraw", st.withdrawn(u, midnight));
        });
        m.put("user/doGetShareQrCodeString", r -> {
            State.User u = r.user();
            String link = r.base + "invite.html?code=" + u.inviteCode;
            return J.m("qrCodeUrl", link, "puid", u.inviteCode, "h5Url", link);
        });
        m.put("user/doGetShareQrCodeImg", r -> {
            State.User u = r.user();
            return new J.Raw("image/png", Images.inviteCard(u.inviteCode, r.base + "invite.html?code=" + u.inviteCode));
        });
        m.put("upload/index", r -> upload(st, r));
        m.put("top_up/doGetPays", r -> {
            State.User u = r.user();
            JsonObject pay = c.getAsJsonObject("payMethod");
            String evm = address(u, "EVM");
            return List.of(J.m("id", pay.get("id"), "type", pay.get("type"), "name", pay.get("name"),
                    "setting", J.m("ERC20", evm, "TRC20", address(u, "TRC20"), "BEP20", evm), "chains", pay.get("chains")));
        });
        m.put("top_up/doGetList", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Deposit d : r.user().deposits) {
                list.add(J.m("id", d.id, "currency", d.currency, "money", J.s(d.money), "arriveMoney", J.s(d.money),
                        "exchangeRate", J.s(d.rate), "status", d.status, "auditReason", "",
                        "statusText", d.status == 1 ? "Completed" : "Pending", "createTime", d.time));
            }
            return J.page(list, r.page(), r.limit());
        });
        m.put("withdraw/doAdd", r -> withdraw(st, r));
        m.put("withdraw/doGetList", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Withdrawal w : r.user().withdrawals) {
                list.add(J.m("id", w.id, "currency", w.currency, "amount", J.s(w.amount), "status", w.status,
                        "auditReason", w.reason, "statusText", w.status == 0 ? "Under review" : w.status == 1 ? "Completed" : "Rejected",
                        "createTime", w.time));
            }
            return J.page(list, r.page(), r.limit());
        });
        m.put("bank/doAvailable", r -> c.get("walletCurrencies"));
        m.put("bank/doAdd", r -> addBank(st, r));
        m.put("bank/doGetList", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Bank b : r.user().banks) {
                List<Object> fields = new ArrayList<>();
                JsonObject cur = walletCurrency(st, b.currencyId);
                for (JsonElement f : cur.getAsJsonArray("bankField")) {
                    String field = f.getAsJsonObject().get("field").getAsString();
                    fields.add(J.m("field", field, "title", f.getAsJsonObject().get("name").getAsString(),
                            "value", b.fields.getOrDefault(field, "")));
                }
                list.add(J.m("id", b.id, "name", b.name, "bankFields", fields));
            }
            return list;
        });
        m.put("bank/del", r -> {
            State.User u = r.user();
            int id = r.integer("id", "Address id");
            J.check(u.banks.removeIf(b -> b.id == id), "Address not found");
            return new J.Msg("Address deleted", null);
        });
        m.put("brief/index", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("news")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("createTime", st.startTime - n.get("id").getAsLong() * 43200);
                n.addProperty("isExpand", false);
                list.add(n);
            }
            return list;
        });
        m.put("helper/doGetList", r -> {
            List<Object> list = new ArrayList<>();
            JsonArray help = c.getAsJsonArray("tutorials");
            for (int i = 0; i < help.size(); i++) {
                list.add(J.m("title", help.get(i).getAsJsonObject().get("title").getAsString(),
                        "url", r.base + "help/" + (i + 1) + ".html"));
            }
            return list;
        });
    }

    private static String code(Random rnd, int length, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(rnd.nextInt(chars.length())));
        return sb.toString();
    }

    private static Object register(State st, Req r) {
        String username = r.need("username", "Username");
        J.check(username.matches("[A-Za-z0-9_]{4,20}"), "The username must be 4 to 20 letters, digits or _");
        String email = r.need("email", "E-mail").toLowerCase();
        J.check(EMAIL.matcher(email).matches(), "Enter a valid e-mail address");
        String password = newPassword(r, "Password");
        String expected = st.captchas.remove(r.need("uuid", "Captcha id"));
        J.check(expected != null, "The captcha has expired. Tap it for a new one");
        J.check(expected.equalsIgnoreCase(r.need("captcha", "Captcha")), "Wrong captcha");
        J.check(r.need("captchaEmail", "E-mail code").equals(st.emailCodes.get(email)), "Wrong e-mail code");
        J.check(st.byName(username) == null, "This username is taken");
        J.check(st.byName(email) == null, "This e-mail is already registered");
        Integer inviter = null;
        String invite = r.str("inviteCode");
        if (invite != null && !invite.isEmpty()) {
            for (State.User u : st.users.values()) if (u.inviteCode.equalsIgnoreCase(invite)) inviter = u.uid;
            J.check(inviter != null, "Unknown invite code");
        }
        st.emailCodes.remove(email);
        State.User u = st.register(username, email, r.str("mobile"), password, inviter);
        System.out.println("[user] registered " + username + " (uid " + u.uid + ")");
        return new J.Msg("Registration complete", J.m());
    }

    private static String newPassword(Req r, String label) {
        String password = r.need("password", label);
        J.check(password.length() >= 6, label + " must have at least 6 characters");
        J.check(password.equals(r.str("rePassword")), "The two passwords do not match");
        return password;
    }

    private static Object home(State st) {
        JsonObject home = st.content.getAsJsonObject("home");
        Map<String, Object> top = st.market.topData();
        List<Object> symbols = new ArrayList<>();
        for (JsonElement e : home.getAsJsonArray("symbols")) symbols.add(J.m("symbolCode", e.getAsString()));
        return J.m("defaultData", J.m("spot", st.market.bit(home.get("spot").getAsString()),
                        "future", st.market.bit(home.get("future").getAsString()),
                        "swap", st.market.bit(home.get("swap").getAsString())),
                "topData", top, "carousels", st.content.get("carousels"), "announcements", st.content.get("announcements"),
                "notices", st.content.get("notices"), "symbols", symbols);
    }

    /** The grade and the progress towards the next one, from the user's deposits. */
    private static Object accountInfo(State st, State.User u) {
        JsonArray grades = st.content.getAsJsonArray("grades");
        int g = st.grade(u);
        double deposits = st.topUp(u, 0);
        String next = st.gradeName(Math.min(g + 1, grades.size() - 1));
        int missing = 0;
        double percent = 100;
        if (g + 1 < grades.size()) {
            double low = grades.get(g).getAsJsonObject().get("topUp").getAsDouble();
            double high = grades.get(g + 1).getAsJsonObject().get("topUp").getAsDouble();
            missing = (int) Math.ceil(high - deposits);
            percent = J.r((deposits - low) / (high - low) * 100, 2);
        }
        return J.m("grade", st.gradeName(g), "credit", 100, "google", false, "googleStatus", 0, "nextGrade", next,
                "nextTopUpAmount", missing, "nextPercent", percent, "unreadMsgCount", 0);
    }

    private static String id(State.User u, String key) {
        return u.identity.getOrDefault(key, "");
    }

    private static String image(Req r, String path) {
        return path.isEmpty() ? "" : r.base + path;
    }

    private static Object identity(State st, Req r) {
        State.User u = r.user();
        J.check(u.idStatus != 1, "Your identity check is already under review");
        J.check(u.idStatus != 2, "Your identity is already verified");
        String name = r.need("realName", "Name");
        String idCard = r.need("idCard", "ID number");
        String countryCode = r.need("countryCode", "Country");
        String img = r.str("idCardImg1") == null ? "" : r.str("idCardImg1").replaceFirst("^https?://[^/]+/", "");
        if (st.content.getAsJsonObject("userInfo").get("isAuthImageRequired").getAsBoolean()) {
            J.check(st.files.containsKey(img), "Upload a photo of your ID first");
        }
        u.identity.clear();
        u.identity.put("realName", name);
        u.identity.put("idCard", idCard);
        u.identity.put("countryCode", countryCode);
        u.identity.put("country", r.str("country") == null ? "" : r.str("country"));
        u.identity.put("address", r.str("address") == null ? "" : r.str("address"));
        u.identity.put("idCardImg1", img);
        u.idStatus = 1;
        u.auditReason = "";
        System.out.println("[identity] " + u.username + " submitted; approve with: identity " + u.username + " pass");
        return new J.Msg("Submitted for review", null);
    }

    private static Object upload(State st, Req r) {
        State.User u = r.user();
        J.check(r.file != null, "Choose a file to upload");
        String name = r.fileName == null ? "" : r.fileName.toLowerCase();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        boolean image = r.file.type().startsWith("image/") || ext.matches("png|jpe?g|gif|webp|bmp");
        J.check(image, "Only images can be uploaded");
        J.check(r.file.body().length > 0, "The file is empty");
        J.check(r.file.body().length <= 10 << 20, "The file is larger than 10 MB");
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
        String type = r.file.type().startsWith("image/") ? r.file.type() : "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        String path = "uploads/id/" + u.uid + "_" + st.id() + "." + ext;
        st.files.put(path, new J.Raw(type, r.file.body()));
        return J.m("path", path, "url", r.base + path);
    }

    /** A deposit address of the user on a chain, the same every time. */
    private static String address(State.User u, String chain) {
        // The address is derived from a fixed seed per user and chain rather than being a real
        // wallet address, so deposits sent to it reach nothing; the stub only needs it to be
        // stable across calls.
        Random rnd = new Random(u.uid * 7919L + chain.hashCode());
        String chars = chain.equals("TRC20") ? "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz" : "0123456789abcdef";
        StringBuilder sb = new StringBuilder(chain.equals("TRC20") ? "T" : "0x");
        for (int i = 0; i < (chain.equals("TRC20") ? 33 : 40); i++) sb.append(chars.charAt(rnd.nextInt(chars.length())));
        return sb.toString();
    }

    private static Object withdraw(State st, Req r) {
        State.User u = r.user();
        String cur = r.str("currency") == null || r.str("currency").isEmpty() ? "USDT" : r.str("currency").toUpperCase();
        st.wallet(u, cur);
        int bankId = r.integer("userBankId", "Wallet address");
        State.Bank bank = u.banks.stream().filter(b -> b.id == bankId).findFirst().orElse(null);
        J.check(bank != null, "Choose one of your saved wallet addresses");
        J.check(bank.name.equalsIgnoreCase(cur), "This address is for " + bank.name + ", not " + cur);
        double amount = r.positive("amount", "Amount");
        String password = r.need("withdrawPassword", "Withdraw password");
        J.check(u.withdrawPassword != null, "Set a withdraw password first");
        J.check(password.equals(u.withdrawPassword), "Wrong withdraw password");
        J.check(st.spot(u, cur) + 1e-9 >= amount, "Insufficient " + cur + " balance");
        st.add(u, cur, -amount, amount);
        State.Withdrawal w = new State.Withdrawal();
        w.id = st.id();
        w.currency = cur;
        w.amount = amount;
        w.time = J.now();
        u.withdrawals.add(0, w);
        System.out.println("[withdraw] #" + w.id + " " + u.username + " " + J.s(amount) + " " + cur
                + "; settle with: withdraw " + w.id + " pass|reject");
        return new J.Msg("Withdrawal submitted for review", null);
    }

    static JsonObject walletCurrency(State st, int id) {
        for (JsonElement e : st.content.getAsJsonArray("walletCurrencies")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static Object addBank(State st, Req r) {
        State.User u = r.user();
        JsonObject cur = walletCurrency(st, r.integer("bankId", "Currency"));
        J.check(cur != null, "Choose a currency");
        State.Bank b = new State.Bank();
        for (JsonElement f : cur.getAsJsonArray("bankField")) {
            JsonObject field = f.getAsJsonObject();
            b.fields.put(field.get("field").getAsString(), r.need(field.get("field").getAsString(), field.get("name").getAsString()));
        }
        b.id = st.id();
        b.currencyId = cur.get("id").getAsInt();
        b.name = cur.get("name").getAsString();
        u.banks.add(b);
        return new J.Msg("Address saved", null);
    }

    static String helpPage(State st, int n) {
        JsonArray help = st.content.getAsJsonArray("tutorials");
        if (n < 1 || n > help.size()) return null;
        JsonObject t = help.get(n - 1).getAsJsonObject();
        return page(t.get("title").getAsString(), t.get("body").getAsString());
    }

    static String invitePage(String code) {
        String c = code == null ? "" : code.replaceAll("[^A-Za-z0-9]", "");
        return page("Join the exchange", "<p>Your friend invited you. Register in the app with the invite code <b>" + c + "</b>.</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif;margin:16px\"><h2>" + title + "</h2>"
                + body + "</body></html>";
    }
}
