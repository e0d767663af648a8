/*
 * Stand-in for the app's API server, which cannot be had here. A small working replacement built
 * on the JDK's HttpServer: it serves every endpoint the app calls under /lb/api (XML in the shapes
 * the app's CyraDor handlers read), a card payment page under /lb/card and placeholder images
 * under /lb/images. State is in memory (Store), seeded from stubs/server/seed.xml.
 * Run: java -cp <classes> stubserver.ApiServer [port] [seed.xml]   (port 8080 by default)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class ApiServer {
    private final HttpServer http;
    private final Store store;
    private final Map<Long, Pending> pending = new HashMap<>();
    private long nextPending = 1;

    /** A card payment waiting on the card page: the checkout inputs, checked again when paid. */
    private static final class Pending {
        Store.User user;
        String credits, code, token, error;
    }

    private static final java.util.Set<String> USER_ENDPOINTS = java.util.Set.of("addphone", "verify", "userinfo",
            "addandroidstatus", "getandroidstatus", "addtocart", "getcart", "removecart", "getcredits", "discountcodeinfo",
            "tokenslist", "couponsuser", "couponuser", "paycredits", "paycashdeposit", "paypickup", "paycod", "paypinpay", "paympgsbob");

    private ApiServer(int port, File seed) throws Exception {
        store = new Store(seed);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/lb", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws Exception {
        return start(port, defaultSeed());
    }

    public static ApiServer start(int port, File seed) throws Exception {
        return new ApiServer(port, seed);
    }

    private static File defaultSeed() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) return new File(prop);
        File f = new File("stubs/server/seed.xml");
        return f.exists() ? f : new File("seed.xml");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last texted to this user by /api/addphone (there is no SMS here; it is also printed). */
    public String sentCode(String email) {
        synchronized (store) {
            Store.User u = store.user(email);
            return u == null ? null : u.smsCode;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("listening on " + s.port());
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring("/lb".length());
            synchronized (store) {
                if (path.startsWith("/api/")) api(ex, path);
                else if (path.startsWith("/card/")) card(ex, path.split("/", -1));
                else if (path.startsWith("/images/")) image(ex, path.split("/", -1));
                else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/xml; charset=UTF-8", fail("500", "Server error").done());
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Percent-decodes one path segment; unlike form decoding, '+' stays a plus. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * Reads "/key/value" pairs after the endpoint name. A value runs until the next segment that
     * is one of the given keys not met yet, so raw values holding "/" stay whole; empty values
     * ("/address//phone/") and absent keys read as "".
     */
    private static Map<String, String> params(String[] segs, String... keys) {
        Map<String, String> p = new HashMap<>();
        List<String> names = List.of(keys);
        String key = null;
        for (int i = 3; i < segs.length; i++) {
            String s = decode(segs[i]);
            if (names.contains(s) && !p.containsKey(s)) p.put(key = s, null);
            else if (key != null) p.put(key, p.get(key) == null ? s : p.get(key) + "/" + s);
        }
        for (String k : keys) if (p.get(k) == null) p.put(k, "");   // an absent key reads as ""
        return p;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String sessionCookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : header.split(";")) {
                String t = c.trim();
                if (t.startsWith("session=")) return t.substring(8);
            }
        return null;
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/lb";
    }

    /** The response document: {@code <couponic>} holding status, errorCode, errorMessage and the data. */
    static final class Xml {
        private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><couponic>");

        /** Writes one element; a null or empty value writes none (the app's parsers would read the previous text). */
        Xml el(String name, Object value) {
            String v = value == null ? "" : value.toString();
            if (!v.isEmpty()) b.append('<').append(name).append('>').append(esc(v)).append("</").append(name).append('>');
            return this;
        }

        Xml open(String name) {
            b.append('<').append(name).append('>');
            return this;
        }

        Xml close(String name) {
            b.append("</").append(name).append('>');
            return this;
        }

        byte[] done() {
            return (b + "</couponic>").getBytes(StandardCharsets.UTF_8);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Xml ok() {
        return new Xml().el("status", "true").el("errorCode", "0").el("errorMessage", "OK");
    }

    private static Xml fail(String code, String message) {
        return new Xml().el("status", "false").el("errorCode", code).el("errorMessage", message);
    }

    private static Xml result(String error) {
        return error == null ? ok() : fail("1", error);
    }

    // ---------------------------------------------------------------- API

    private void api(HttpExchange ex, String path) throws IOException {
        String[] segs = path.split("/", -1);              // "", "api", name, key, value, ...
        String name = segs[2];
        Store.User user = store.sessions.get(sessionCookie(ex));
        String base = base(ex);
        Xml x;
        switch (name) {
            case "loginuser": {
                Map<String, String> f = form(ex);
                Store.User u = store.user(f.get("email"));
                x = u != null && u.password.equals(f.get("password")) ? signIn(ex, u) : fail("2", "Wrong email or password");
                break;
            }
            case "googlelogin":
            case "facebooklogin":
                x = social(ex, name.startsWith("google") ? "Google" : "Facebook", form(ex).get("code"));
                break;
            case "signup":
                x = signUp(ex, form(ex));
                break;
            case "signoutuser":
                store.sessions.remove(sessionCookie(ex));
                ex.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0");
                x = ok().el("message", "Signed out");
                break;
            case "forgetpass": {
                Store.User u = store.user(params(segs, "email").get("email"));
                if (u == null) x = fail("3", "No account uses this email");
                else {
                    System.out.println("mail to " + u.email + ": a password reset was asked for");
                    x = ok().el("message", "A reset message has been sent to " + u.email);
                }
                break;
            }
            case "required":
                x = ok().el("version", store.version);
                break;
            case "morecategories":
                x = ok();
                for (String c : store.categories) x.el("category", c);
                break;
            case "deals": {
                String loc = params(segs, "location", "language").get("location");
                x = ok();
                for (Store.Deal d : store.deals.values()) if (d.locations.contains(loc)) dealItem(x, d, base);
                break;
            }
            case "dealsearch": {
                String key = params(segs, "language", "key").get("key").trim().toLowerCase();
                x = ok();
                for (Store.Deal d : store.deals.values())
                    if ((d.title + " " + d.company + " " + d.companyLocation + " " + d.url).toLowerCase().contains(key)) dealItem(x, d, base);
                break;
            }
            case "deal": {
                Map<String, String> p = params(segs, "location", "language", "id", "url");
                Store.Deal d = !p.get("id").isEmpty() ? store.deals.get(p.get("id")) : store.dealByUrl(p.get("url"));
                x = d == null ? fail("4", "Deal not found").el("isGoods", "false") : dealDetails(d, base);
                break;
            }
            case "addandroidkey":              // a push token may come before sign-in
                x = pushToken(ex, segs, user);
                break;
            default:
                x = user != null ? userApi(ex, name, segs, user, base) : !USER_ENDPOINTS.contains(name) ? null
                        : fail("401", "Please sign in first").el("totalQuantity", "0").el("discountAmount", "0");
        }
        if (x == null) send(ex, 404, "text/xml; charset=UTF-8", fail("404", "Unknown endpoint " + name).done());
        else send(ex, 200, "text/xml; charset=UTF-8", x.done());
    }

    /** Endpoints that need the session cookie. */
    private Xml userApi(HttpExchange ex, String name, String[] segs, Store.User u, String base) throws IOException {
        switch (name) {
            case "addphone": {
                Map<String, String> p = params(segs, "phone", "area");
                String phone = p.get("area").replaceAll("\\D", "") + p.get("phone").replaceAll("\\D", "");
                if (p.get("phone").replaceAll("\\D", "").isEmpty()) return fail("5", "Please enter your phone number");
                for (Store.User other : store.users.values())
                    if (other != u && other.phone.equals(phone)) return fail("6", "This phone number is already taken");
                u.phone = phone;
                u.phoneVerified = false;
                u.smsCode = store.digits(4);
                System.out.println("SMS to +" + phone + ": your verification code is " + u.smsCode);
                return ok();
            }
            case "verify": {
                String code = params(segs, "code").get("code").trim();
                if (u.smsCode == null || !u.smsCode.equals(code)) return fail("7", "Wrong verification code");
                u.smsCode = null;
                u.phoneVerified = true;
                return ok();
            }
            case "userinfo": {
                Map<String, String> p = form(ex);
                String email = p.get("email").trim();
                Store.User other = store.user(email);
                if (!email.contains("@")) return fail("8", "Please enter a valid email");
                if (other != null && other != u) return fail("9", "This email is already used by another account");
                if (p.get("firstname").trim().isEmpty() || p.get("lastname").trim().isEmpty()) return fail("10", "Please enter your first and last name");
                store.users.values().remove(u);
                u.email = email;
                store.users.put(email.toLowerCase(), u);
                if (!p.get("password").isEmpty()) u.password = p.get("password");
                u.firstName = p.get("firstname").trim();
                u.lastName = p.get("lastname").trim();
                String phone = p.get("area").replaceAll("\\D", "") + p.get("phone").replaceAll("\\D", "");
                if (!phone.equals(u.phone)) u.phoneVerified = false;
                u.phone = phone;
                return ok().el("message", "Profile updated");
            }
            case "addandroidstatus": {
                String s = params(segs, "status").get("status");
                if (!s.matches("1|0|true|false")) return fail("11", "Status must be 1 or 0");
                u.notify = s.equals("1") || s.equals("true");
                return ok().el("message", "Notification setting saved");
            }
            case "getandroidstatus":          // the setting itself is the status ("1" or "0")
                return new Xml().el("status", u.notify ? "1" : "0").el("errorCode", "0").el("errorMessage", "OK");
            case "addtocart":
                return addToCart(u, params(segs, "itemid", "quantity"));
            case "getcart":
                return cart(u, base);
            case "removecart": {
                String id = params(segs, "itemid").get("itemid");
                if (u.cart.remove(id) == null) return fail("12", "This item is not in your cart").el("totalQuantity", store.totalQuantity(u));
                return ok().el("message", "Item removed").el("totalQuantity", store.totalQuantity(u));
            }
            case "getcredits":
                return ok().el("credit", Store.money(u.credit));
            case "discountcodeinfo": {
                Store.Discount d = store.discounts.get(params(segs, "discountcode").get("discountcode").trim().toUpperCase());
                String problem = store.discountProblem(d);
                if (problem != null) return fail("13", problem).el("discountAmount", "0");
                return ok().el("discountName", d.name)
                        .el("discountBaseValue", d.percent != null ? Store.money(d.percent) + "%" : "$" + Store.money(d.amount))
                        .el("discountAmount", Store.money(Store.discountOn(d, store.cartTotal(u))));
            }
            case "tokenslist": {
                Xml x = ok();
                for (Store.Card c : u.cards) x.open("card").el("name", c.name).el("tokenId", c.token).close("card");
                return x;
            }
            case "couponsuser": {
                String type = params(segs, "language", "type").get("type");
                if (!type.matches("available|expired|used")) return fail("14", "Unknown coupon type");
                List<Store.Coupon> mine = new java.util.ArrayList<>();
                for (Store.Coupon c : store.coupons) if (c.user == u && c.status().equals(type)) mine.add(c);
                Xml x = (mine.isEmpty() ? new Xml().el("status", "true").el("errorCode", "0").el("errorMessage", "You have no " + type + " coupons")
                        : ok()).open("coupons");
                for (Store.Coupon c : mine) {
                        Store.Deal d = c.option.deal;
                        x.open("coupon").el("id", c.id).el("couponId", c.code).el("coupon_status", c.status())
                                .el("title", d.title + " - " + c.option.name).el("date", Store.date(c.bought)).el("printable", "1")
                                .el("image", base + "/images/deal/" + d.id + ".png");
                        company(x, d).close("coupon");
                }
                return x.close("coupons");
            }
            case "couponuser":
                return couponDetails(u, params(segs, "language", "couponid").get("couponid"), base);
            case "paycredits":
            case "paycashdeposit":
            case "paypickup":
            case "paycod":
            case "paypinpay":
            case "paympgsbob":
                return pay(ex, name, u, params(segs, "credits", "address", "note", "phone", "discountcode", "selectedcard", "pickup", "otp"), base);
            default:
                return null;
        }
    }

    private Xml signIn(HttpExchange ex, Store.User u) {
        String token = store.token();
        store.sessions.put(token, u);
        ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
        return ok().el("session_name", "session").el("session", token).el("firstName", u.firstName).el("lastName", u.lastName)
                .el("isPhoneVerified", u.phoneVerified ? "1" : "0").el("phonenumber", u.phone).el("credits", Store.money(u.credit));
    }

    /**
     * Google and Facebook sign-in can't run here: the code or token names the account (an email
     * address, or else an id kept as "<id>@<provider>.example"); a new name makes a new user.
     */
    private Xml social(HttpExchange ex, String provider, String code) {
        if (code == null || code.trim().isEmpty()) return fail("15", provider + " sign-in failed: no code");
        String email = code.contains("@") ? code.trim() : code.trim() + "@" + provider.toLowerCase() + ".example";
        Store.User u = store.user(email);
        if (u == null) u = store.addUser(email, store.token(), email.substring(0, email.indexOf('@')), provider + " user", "");
        return signIn(ex, u);
    }

    private Xml signUp(HttpExchange ex, Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim();
        String error = !email.contains("@") ? "Please enter a valid email"
                : f.getOrDefault("pass", "").isEmpty() ? "Please enter a password"
                : f.getOrDefault("fname", "").trim().isEmpty() || f.getOrDefault("lname", "").trim().isEmpty() ? "Please enter your first and last name"
                : store.user(email) != null ? "This email is already registered" : null;
        if (error != null) return fail("16", error).el("account", error);   // the app shows "account" on refusal
        Store.User u = store.addUser(email, f.get("pass"), f.get("fname").trim(), f.get("lname").trim(), f.getOrDefault("gender", ""));
        Xml x = signIn(ex, u);
        return x.el("account", "Account created for " + u.email);
    }

    /**
     * The quantity sent is the item's new quantity: an item not in the cart is added with it, an
     * item already there is set to it (the checkout list re-sends the edited absolute quantity; a
     * deal page adding an item already in the cart sets it to the quantity chosen there).
     */
    private Xml addToCart(Store.User u, Map<String, String> p) {
        Store.Option o = store.options.get(p.get("itemid"));
        int q;
        try {
            q = Integer.parseInt(p.get("quantity").trim());
        } catch (NumberFormatException e) {
            q = 0;
        }
        String error = o == null ? "This item does not exist"
                : q < 1 ? "Invalid quantity"
                : o.available == 0 ? o.name + " is sold out"
                : q > o.available ? "Only " + o.available + " left of " + o.name : null;
        if (error == null) u.cart.put(o.id, q);
        return result(error).el("totalQuantity", store.totalQuantity(u));
    }

    private Xml cart(Store.User u, String base) {
        boolean ships = store.cartShips(u);
        Xml x = ok().el("isshipping", ships ? "1" : "0").el("creditShippingTable", ships ? "1" : "0").el("creditPickup", "1")
                .el("credits", Store.money(u.credit)).el("totalQuantity", store.totalQuantity(u)).open("items");
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            Store.Option o = store.options.get(e.getKey());
            x.open("item").el("itemid", o.id).el("description", o.deal.title + " - " + o.name).el("price", Store.money(o.price))
                    .el("quantity", e.getValue()).el("image", base + "/images/deal/" + o.deal.id + ".png").close("item");
        }
        // Payment methods offered: card, bank deposit, office pickup and PinPay always; cash on delivery for shipped goods.
        return x.close("items").el("bankaudi", "1").el("bankaudideposit", "1").el("cod", ships ? "1" : "0").el("pinpay", "1").el("Pickup", "1");
    }

    private Xml pay(HttpExchange ex, String method, Store.User u, Map<String, String> p, String base) {
        boolean paidByCredit = method.equals("paycredits");
        Store.Order o = store.prepare(u, paidByCredit ? Store.money(u.credit) : p.get("credits"), p.get("discountcode"));
        // Delivered goods need an address: cash on delivery, or credit with pickup/1 (the credit-shipping choice).
        boolean shipped = store.cartShips(u) && (method.equals("paycod") || paidByCredit && p.get("pickup").equals("1"));
        if (o.error == null && paidByCredit && o.due.signum() > 0)
            o.error = "Your credit ($" + Store.money(u.credit) + ") does not cover this order";
        if (o.error == null && shipped && p.get("address").trim().isEmpty()) o.error = "Please enter your delivery address";
        if (o.error == null && method.equals("paypinpay") && !p.get("otp").trim().matches("\\d{4,8}")) o.error = "Invalid PinPay OTP";
        String token = p.get("selectedcard").equals("0") ? "" : p.get("selectedcard");   // "0": a new card
        if (o.error == null && method.equals("paympgsbob") && !token.isEmpty() && u.cards.stream().noneMatch(c -> c.token.equals(token)))
            o.error = "Unknown saved card";
        if (o.error != null) return fail("17", o.error);
        if (method.equals("paympgsbob")) {
            Pending pd = new Pending();
            pd.user = u;
            pd.credits = p.get("credits");
            pd.code = p.get("discountcode");
            pd.token = token.isEmpty() ? null : token;
            long id = nextPending++;
            pending.put(id, pd);
            String url = base + "/card/" + id;
            return ok().el("emailBody", "Pay $" + Store.money(o.due) + " by card").el("redirectUrl", url)
                    .el("html", "<a href=\"" + url + "\">Pay by card</a>");
        }
        List<Store.Coupon> made = store.fulfil(o);
        String how;
        switch (method) {
            case "paycredits": how = "Paid with your credit."; break;
            case "paycashdeposit": how = "Please deposit $" + Store.money(o.due) + " at the bank, quoting order " + o.id + "."; break;
            case "paypickup": how = "Please pay $" + Store.money(o.due) + " at our office, quoting order " + o.id + "."; break;
            case "paycod": how = "Pay $" + Store.money(o.due) + " on delivery to " + p.get("address") + "."; break;
            default: how = "Paid $" + Store.money(o.due) + " with PinPay.";
        }
        return ok().el("emailBody", "Thank you for your order " + o.id + ". Total $" + Store.money(o.total) + ", discount $"
                + Store.money(o.discountAmount) + ", credit used $" + Store.money(o.credit) + ". " + how + " Your "
                + made.size() + " coupon(s) are in My Coupons.").el("redirectUrl", "0").el("html", "0");
    }

    private static Xml company(Xml x, Store.Deal d) {
        return x.open("company").el("id", d.id).el("name", d.company).el("address", d.address).el("website", d.website).close("company");
    }

    /** The deal's web page, which the app shares; as a deep link its last segment (the URL key) opens the deal. */
    private static String link(Store.Deal d) {
        return "https://shop.example/lb/deals/" + d.url;
    }

    /** One deal of a list. Deal fields come before pricing, since the list parser sends later ids to the options. */
    private void dealItem(Xml x, Store.Deal d, String base) {
        int left = 0;
        for (Store.Option o : d.options) left += o.available;
        x.open("deal").el("id", d.id).el("image", base + "/images/deal/" + d.id + ".png").el("url", link(d)).el("title", d.title)
                .el("company", d.company).el("companylocation", d.companyLocation).el("sold", d.sold).el("availability", left)
                .el("soldout", d.soldOut()).el("address", d.address).el("lon", d.lon).el("lat", d.lat);
        pricing(x, d).close("deal");
    }

    /** Options; "main" carries the option's bought count, which the option list shows in its bought column. */
    private static Xml pricing(Xml x, Store.Deal d) {
        x.open("pricing");
        for (Store.Option o : d.options) {
            x.open("option").el("id", o.id).el("name", o.name).el("main", o.sold).el("price", Store.money(o.price))
                    .el("value", Store.money(o.value)).el("couponPrice", Store.money(o.price)).el("discount", percentOff(o.price, o.value))
                    .el("optionsoldout", o.available == 0).el("availableQuantity", o.available);
            for (Map.Entry<String, String> a : o.attrs.entrySet()) x.el(a.getKey(), a.getValue());
            x.close("option");
        }
        return x.close("pricing");
    }

    private static int percentOff(BigDecimal price, BigDecimal value) {
        return Math.round(100 - price.floatValue() * 100 / value.floatValue());
    }

    /** Deal details. */
    private Xml dealDetails(Store.Deal d, String base) {
        Store.Option first = d.options.get(0);
        long left = Math.max(0, (d.end - System.currentTimeMillis()) / 1000);
        Xml x = ok().el("id", d.id).el("url", link(d)).el("title", d.title).el("customDealTextTitle", d.title)
                .el("companyHtml", "<b>" + esc(d.company) + "</b><br>" + esc(d.address) + "<br>Phone: " + esc(d.phone)
                        + "<br><a href=\"" + esc(d.website) + "\">" + esc(d.website) + "</a>")
                .el("sold", d.sold).el("soldout", d.soldOut()).el("isshipping", d.goods ? "1" : "0").el("time_left", left)
                .el("isGoods", d.goods).el("deliveryMessage", d.goods ? d.delivery : "Coupon sent to My Coupons")
                .el("haveAttributes", first.attrs.isEmpty() ? "0" : "1").open("cities");
        for (String c : d.cities) x.el("city", c);
        x.close("cities").open("slideshow");
        for (int i = 1; i <= 3; i++) x.el("resource", base + "/images/deal/" + d.id + "-" + i + ".png");
        x.close("slideshow").open("company").el("id", d.id).el("name", d.company).el("address", d.address).el("website", d.website)
                .el("phone", d.phone).close("company")
                .open("info").el("fine_print", d.finePrint).el("highlights", d.highlights).el("description", d.description)
                .el("address", d.address).el("lon", d.lon).el("lat", d.lat).close("info")
                .open("defaultValues").el("price", Store.money(first.price)).el("value", Store.money(first.value))
                .el("discount", percentOff(first.price, first.value)).el("savings", Store.money(first.value.subtract(first.price)))
                .close("defaultValues");
        pricing(x, d).open("goodsProperty");
        Map<String, Map<String, Integer>> groups = new LinkedHashMap<>();
        for (Store.Option o : d.options)
            for (Map.Entry<String, String> a : o.attrs.entrySet()) {
                Map<String, Integer> values = groups.computeIfAbsent(a.getKey(), k -> new LinkedHashMap<>());
                values.putIfAbsent(a.getValue(), values.size() + 1);
            }
        for (Map.Entry<String, Map<String, Integer>> g : groups.entrySet()) {
            x.open(g.getKey());
            for (Map.Entry<String, Integer> v : g.getValue().entrySet())
                x.open("attribute").el("id", v.getValue()).el("name", v.getKey()).close("attribute");
            x.close(g.getKey());
        }
        return x.close("goodsProperty");
    }

    private Xml couponDetails(Store.User u, String id, String base) {
        Store.Coupon c = null;
        for (Store.Coupon k : store.coupons) if (String.valueOf(k.id).equals(id) && k.user == u) c = k;
        if (c == null) return fail("18", "Coupon not found");
        Store.Deal d = c.option.deal;
        Xml x = ok().open("coupon").el("id", c.id).el("couponCode", c.code).el("deal", d.title + " - " + c.option.name)
                .el("name", c.option.name).el("firstname", u.firstName).el("lastname", u.lastName).el("couponstatus", c.status())
                .el("couponvalidity", Store.date(c.bought) + " to " + Store.date(c.expires)).el("code", c.qr)
                .el("redeemableAfter", Store.date(c.bought)).el("couponExpire", Store.date(c.expires)).el("qrCode", c.qr)
                .el("qrCodeLink", base + "/images/qr/" + c.id + ".png").el("fineprint", d.finePrint).el("highlights", d.highlights)
                .el("dealId", d.id);
        for (String city : d.cities)
            x.open("redemption").el("country", "Lebanon").el("city", city).el("address", d.address).el("lon", d.lon).el("lat", d.lat).close("redemption");
        company(x, d).open("businessinfos").el("companyName", d.company).el("phone", d.phone).el("mobile", d.phone)
                .el("address", d.address).el("map", "geo:" + d.lat + "," + d.lon).close("businessinfos");
        return x.close("coupon");
    }

    private Xml pushToken(HttpExchange ex, String[] segs, Store.User u) {
        String token = params(segs, "appid").get("appid").trim();
        if (token.isEmpty()) return fail("19", "Missing token");
        if (u != null) u.pushToken = token;
        else store.anonymousPushTokens.add(token);
        return ok().el("message", "Token registered");
    }

    // ---------------------------------------------------------------- card page and images

    /** /card/{id} shows the form, POST /card/{id}/pay takes the card, /card/{id}/done?result=Success|Fail ends. */
    private void card(HttpExchange ex, String[] segs) throws IOException {
        Pending pd = segs.length > 2 && segs[2].matches("\\d+") ? pending.get(Long.parseLong(segs[2])) : null;
        String self = "/lb/card/" + (segs.length > 2 ? segs[2] : "");
        String step = segs.length > 3 ? segs[3] : "";
        String body;
        if (step.equals("done")) {
            boolean okay = pd == null && String.valueOf(ex.getRequestURI().getQuery()).contains("result=Success");
            body = okay ? "<p>Payment successful. Your coupons are in My Coupons.</p>"
                    : "<p>Payment refused" + (pd != null && pd.error != null ? ": " + esc(pd.error) : "") + ".</p>";
        } else if (pd == null) {
            send(ex, 404, "text/html; charset=UTF-8", page("<p>Unknown or finished payment.</p>"));
            return;
        } else if (step.equals("pay") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> f = form(ex);
            pd.error = cardProblem(pd, f);
            Store.Order o = pd.error == null ? store.prepare(pd.user, pd.credits, pd.code) : null;
            if (o != null && o.error != null) pd.error = o.error;
            if (pd.error == null) {
                store.fulfil(o);
                pending.remove(Long.parseLong(segs[2]));
            }
            String next = self + "/done?result=" + (pd.error == null ? "Success" : "Fail");
            body = "<meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"><p><a href=\"" + next + "\">Continue</a></p>";
        } else {
            Store.Order o = store.prepare(pd.user, pd.credits, pd.code);
            String due = o.error == null ? "$" + Store.money(o.due) : esc(o.error);
            String saved = "";
            for (Store.Card c : pd.user.cards) if (c.token.equals(pd.token)) saved = esc(c.name);
            body = "<h3>Card payment</h3><p>Amount due: " + due + "</p><form method=\"post\" action=\"" + self + "/pay\">"
                    + (pd.token != null ? "<p>Saved card: " + saved + "</p>"
                    : "<p>Card number <input name=\"number\"></p><p>Expiry (MM/YY) <input name=\"expiry\"></p><p>CVC <input name=\"cvc\"></p>")
                    + "<p><button type=\"submit\">Pay</button></p></form>";
        }
        send(ex, 200, "text/html; charset=UTF-8", page(body));
    }

    /** Null when the card is accepted: a saved card not marked refused, or a new number passing the Luhn check and not on the refused list. */
    private String cardProblem(Pending pd, Map<String, String> f) {
        if (pd.token != null) {
            for (Store.Card c : pd.user.cards) if (c.token.equals(pd.token)) return c.refused ? "The card was declined" : null;
            return "Unknown saved card";
        }
        String n = f.getOrDefault("number", "").replaceAll("[\\s-]", "");
        if (!n.matches("\\d{12,19}")) return "Invalid card number";
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int dgt = n.charAt(n.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (dgt * 2 > 9 ? dgt * 2 - 9 : dgt * 2) : dgt;
        }
        if (sum % 10 != 0) return "Invalid card number";
        return store.refusedCards.contains(n) ? "The card was declined" : null;
    }

    private static byte[] page(String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Card payment</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** /images/deal/{dealId}[-n].png and /images/qr/{couponId}.png: solid-colour placeholder PNGs. */
    private void image(HttpExchange ex, String[] segs) throws IOException {
        String file = segs.length == 4 && segs[3].endsWith(".png") ? segs[3].substring(0, segs[3].length() - 4) : "";
        boolean known = segs.length == 4 && (segs[2].equals("deal") && store.deals.containsKey(file.split("-")[0])
                || segs[2].equals("qr") && store.coupons.stream().anyMatch(c -> String.valueOf(c.id).equals(file)));
        if (!known) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean qr = segs[2].equals("qr");
        BufferedImage img = new BufferedImage(qr ? 64 : 96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = qr ? Color.BLACK.getRGB() : Color.HSBtoRGB((file.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }
}
