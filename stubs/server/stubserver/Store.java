/*
 * Stand-in for the app's API server (not the real one): the in-memory state of the stub server,
 * seeded from stubs/server/seed.xml, and the shop rules (cart, discount, credit, checkout).
 */
package stubserver;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Store {
    static final long DAY = 86_400_000L;

    static final class User {
        String email, password, firstName, lastName, gender, phone = "0", smsCode, pushToken;
        boolean phoneVerified, notify = true;
        BigDecimal credit = BigDecimal.ZERO;
        final Map<String, Integer> cart = new LinkedHashMap<>();   // option id -> quantity
        final List<Card> cards = new ArrayList<>();
    }

    static final class Card { String name, token; boolean refused; }

    static final class Deal {
        String id, url, title, company, companyLocation, address, lat, lon, phone, website;
        String highlights, finePrint, description, delivery;
        boolean goods;
        long end;
        int sold, validDays;
        final Set<String> locations = new HashSet<>();
        final List<String> cities = new ArrayList<>();
        final List<Option> options = new ArrayList<>();

        boolean soldOut() {
            for (Option o : options) if (o.available > 0) return false;
            return true;
        }
    }

    static final class Option {
        String id, name;
        BigDecimal price, value;
        int available, sold;
        Deal deal;
        final Map<String, String> attrs = new LinkedHashMap<>();
    }

    static final class Discount { String code, name; BigDecimal percent, amount; boolean expired; }

    static final class Coupon {
        long id;
        String code, qr;
        boolean used;
        long bought, expires;
        Option option;
        User user;

        String status() { return used ? "used" : expires < System.currentTimeMillis() ? "expired" : "available"; }
    }

    /** A checked cart ready to be paid; error is set instead when it cannot be. */
    static final class Order {
        long id;
        User user;
        String error;
        Discount discount;
        BigDecimal total = BigDecimal.ZERO, discountAmount = BigDecimal.ZERO, credit = BigDecimal.ZERO, due;
    }

    final SecureRandom random = new SecureRandom();
    String version;
    final List<String> categories = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();          // lower-case email -> user
    final Map<String, Deal> deals = new LinkedHashMap<>();
    final Map<String, Option> options = new HashMap<>();
    final Map<String, Discount> discounts = new HashMap<>();        // upper-case code -> discount
    final Set<String> refusedCards = new HashSet<>();
    final List<Coupon> coupons = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final Set<String> anonymousPushTokens = new HashSet<>();
    long nextCouponId = 5001, nextOrderId = 1;

    Store(File seed) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        Element root = f.newDocumentBuilder().parse(seed).getDocumentElement();
        version = root.getAttribute("version");
        long now = System.currentTimeMillis();
        for (Element c : children(root, "category")) categories.add(c.getAttribute("name"));
        for (Element e : children(root, "discount")) {
            Discount d = new Discount();
            d.code = e.getAttribute("code").toUpperCase(Locale.ROOT);
            d.name = e.getAttribute("name");
            d.percent = e.hasAttribute("percent") ? new BigDecimal(e.getAttribute("percent")) : null;
            d.amount = e.hasAttribute("amount") ? new BigDecimal(e.getAttribute("amount")) : null;
            d.expired = Boolean.parseBoolean(e.getAttribute("expired"));
            discounts.put(d.code, d);
        }
        for (Element e : children(root, "refusedCard")) refusedCards.add(e.getAttribute("number"));
        for (Element e : children(root, "deal")) {
            Deal d = new Deal();
            d.id = e.getAttribute("id");
            d.url = e.getAttribute("url");
            d.title = e.getAttribute("title");
            d.company = e.getAttribute("company");
            d.companyLocation = e.getAttribute("companyLocation");
            d.address = e.getAttribute("address");
            d.lat = e.getAttribute("lat");
            d.lon = e.getAttribute("lon");
            d.phone = e.getAttribute("phone");
            d.website = e.getAttribute("website");
            d.highlights = e.getAttribute("highlights");
            d.finePrint = e.getAttribute("finePrint");
            d.description = e.getAttribute("description");
            d.delivery = e.getAttribute("delivery");
            d.goods = Boolean.parseBoolean(e.getAttribute("goods"));
            d.end = now + Long.parseLong(e.getAttribute("hoursLeft")) * 3_600_000L;
            d.sold = Integer.parseInt(e.getAttribute("sold"));
            d.validDays = Integer.parseInt(e.getAttribute("validDays"));
            for (String l : e.getAttribute("locations").trim().split("\\s+")) d.locations.add(l);
            for (Element c : children(e, "city")) d.cities.add(c.getTextContent().trim());
            for (Element oe : children(e, "option")) {
                Option o = new Option();
                o.id = oe.getAttribute("id");
                o.name = oe.getAttribute("name");
                o.price = new BigDecimal(oe.getAttribute("price"));
                o.value = new BigDecimal(oe.getAttribute("value"));
                o.available = Integer.parseInt(oe.getAttribute("available"));
                o.deal = d;
                for (Element a : children(oe, "attr")) o.attrs.put(a.getAttribute("name"), a.getAttribute("value"));
                d.options.add(o);
                options.put(o.id, o);
            }
            deals.put(d.id, d);
        }
        for (Element e : children(root, "user")) {
            User u = new User();
            u.email = e.getAttribute("email");
            u.password = e.getAttribute("password");
            u.firstName = e.getAttribute("firstName");
            u.lastName = e.getAttribute("lastName");
            u.gender = e.getAttribute("gender");
            if (e.hasAttribute("phone")) {
                u.phone = e.getAttribute("phone");
                u.phoneVerified = true;
            }
            u.credit = new BigDecimal(e.getAttribute("credit"));
            for (Element c : children(e, "card")) {
                Card card = new Card();
                card.name = c.getAttribute("name");
                card.token = c.getAttribute("token");
                card.refused = Boolean.parseBoolean(c.getAttribute("refused"));
                u.cards.add(card);
            }
            for (Element c : children(e, "coupon")) {
                Coupon cp = newCoupon(u, options.get(c.getAttribute("option")), now - Long.parseLong(c.getAttribute("daysAgo")) * DAY);
                cp.used = "used".equals(c.getAttribute("status"));
            }
            users.put(u.email.toLowerCase(Locale.ROOT), u);
        }
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) if (nodes.item(i).getParentNode() == parent) list.add((Element) nodes.item(i));
        return list;
    }

    static String money(BigDecimal v) {
        BigDecimal s = v.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return s.signum() == 0 ? "0" : s.toPlainString();
    }

    static String date(long millis) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).toString();
    }

    String token() {
        return new java.math.BigInteger(130, random).toString(32);
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    User addUser(String email, String password, String first, String last, String gender) {
        User u = new User();
        u.email = email.trim();
        u.password = password;
        u.firstName = first;
        u.lastName = last;
        u.gender = gender;
        users.put(u.email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    Deal dealByUrl(String url) {
        for (Deal d : deals.values()) if (d.url.equalsIgnoreCase(url)) return d;
        return null;
    }

    int totalQuantity(User u) {
        int n = 0;
        for (int q : u.cart.values()) n += q;
        return n;
    }

    boolean cartShips(User u) {
        for (String id : u.cart.keySet()) if (options.get(id).deal.goods) return true;
        return false;
    }

    /** Discount of a code on a cart total: a percentage of it, or a fixed amount up to it. */
    static BigDecimal discountOn(Discount d, BigDecimal total) {
        BigDecimal off = d.percent != null ? total.multiply(d.percent).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP) : d.amount;
        return off.min(total);
    }

    BigDecimal cartTotal(User u) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : u.cart.entrySet())
            total = total.add(options.get(e.getKey()).price.multiply(BigDecimal.valueOf(e.getValue())));
        return total;
    }

    /** Null when the code can be used, else the reason it cannot. */
    String discountProblem(Discount d) {
        return d == null ? "Invalid discount code" : d.expired ? "This discount code has expired" : null;
    }

    /**
     * Checks the cart for payment: stock, discount code ("0" or empty for none) and the credit to
     * use (empty for none; capped at what is left to pay, refused above the balance).
     */
    Order prepare(User u, String credits, String code) {
        Order o = new Order();
        o.user = u;
        if (u.cart.isEmpty()) {
            o.error = "Your cart is empty";
            return o;
        }
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            Option op = options.get(e.getKey());
            if (op.available < e.getValue()) {
                o.error = op.available == 0 ? op.name + " is sold out" : "Only " + op.available + " left of " + op.name;
                return o;
            }
        }
        o.total = cartTotal(u);
        if (code != null && !code.isEmpty() && !code.equals("0")) {
            o.discount = discounts.get(code.trim().toUpperCase(Locale.ROOT));
            o.error = discountProblem(o.discount);
            if (o.error != null) return o;
            o.discountAmount = discountOn(o.discount, o.total);
        }
        BigDecimal rest = o.total.subtract(o.discountAmount);
        if (credits != null && !credits.trim().isEmpty()) {
            try {
                o.credit = new BigDecimal(credits.trim());
            } catch (NumberFormatException ex) {
                o.error = "Invalid credit amount";
                return o;
            }
            if (o.credit.signum() < 0) o.error = "Invalid credit amount";
            else if (o.credit.compareTo(u.credit) > 0) o.error = "You only have $" + money(u.credit) + " of credit";
            if (o.error != null) return o;
        }
        o.credit = o.credit.min(rest);
        o.due = rest.subtract(o.credit);
        return o;
    }

    /** Pays a prepared order: takes the credit and stock, turns the cart into coupons, empties it. */
    List<Coupon> fulfil(Order o) {
        User u = o.user;
        u.credit = u.credit.subtract(o.credit);
        List<Coupon> made = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            Option op = options.get(e.getKey());
            op.available -= e.getValue();
            op.sold += e.getValue();
            op.deal.sold += e.getValue();
            for (int i = 0; i < e.getValue(); i++) made.add(newCoupon(u, op, now));
        }
        u.cart.clear();
        o.id = nextOrderId++;
        return made;
    }

    private Coupon newCoupon(User u, Option op, long bought) {
        Coupon c = new Coupon();
        c.id = nextCouponId++;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        c.code = code.toString();
        c.qr = digits(10);
        c.bought = bought;
        c.expires = bought + op.deal.validDays * DAY;
        c.option = op;
        c.user = u;
        coupons.add(c);
        return c;
    }
}
