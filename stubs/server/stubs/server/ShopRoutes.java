package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static stubs.server.StandInServer.notLoggedIn;
import static stubs.server.StandInServer.str;

/**
 * Stands in for the cloud server's shop, pay and flow routes: a seller's shop with its
 * orders and goods (the dashboard stats are counted from them), the pay orders the WeChat/Alipay
 * routes sign for an unpaid order, and each user's live flow.
 * <p>
 * Nothing here ever marks an order paid; only a test's own {@link #markPaid} does.
 */
public class ShopRoutes implements StandInServer.Routes {

    public static final String MSG_NO_SHOP = "未开通店铺";
    public static final String MSG_NO_ORDER = "订单不存在";
    public static final String MSG_ORDER_PAID = "订单已支付";
    /** The card payment service (a stand-in) charges nothing: every charge ends unpaid. */
    public static final String MSG_UNPAID = "支付未完成";
    public static final String MSG_NO_CARD = "银行卡不存在";
    /** Order states as the shop pages pass them (?type=0/2/5). */
    public static final int WAIT_PAY = 0, WAIT_SEND = 2, COMPLETED = 5;

    private static final class Shop {
        final String userId;
        final String name;
        final String logo;
        final String verifyStatus;
        int views;
        int onSale;
        int pulledDown;

        Shop(String userId, String name, String logo, String verifyStatus) {
            this.userId = userId;
            this.name = name;
            this.logo = logo;
            this.verifyStatus = verifyStatus;
        }
    }

    private static final class Order {
        final String no;
        final String sellerId;
        final long cents;
        volatile int state = WAIT_PAY;
        volatile int payRequests;

        Order(String no, String sellerId, long cents) {
            this.no = no;
            this.sellerId = sellerId;
            this.cents = cents;
        }
    }

    private final StandInServer server;
    private final Map<String, Shop> shops = new ConcurrentHashMap<>();       // seller user id -> shop
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final Map<String, double[]> flows = new ConcurrentHashMap<>();   // user id -> {total G, used G}
    private final Map<String, List<Map<String, Object>>> cards = new ConcurrentHashMap<>(); // user id -> saved cards

    ShopRoutes(StandInServer server) {
        this.server = server;
    }

    // ---- test side ----

    public void openShop(String userId, String name, String logo, String verifyStatus) {
        shops.put(userId, new Shop(userId, name, logo, verifyStatus));
    }

    public boolean hasShop(String userId) {
        return shops.containsKey(userId);
    }

    public void visit(String userId) {
        shops.get(userId).views++;
    }

    public void addGoods(String userId, boolean onSale) {
        if (onSale) shops.get(userId).onSale++; else shops.get(userId).pulledDown++;
    }

    /** A buyer's order at the seller's shop, unpaid; amount in yuan, e.g. "12.50". */
    public void addOrder(String sellerId, String orderNo, String amount, int state) {
        Order o = new Order(orderNo, sellerId, Math.round(Double.parseDouble(amount) * 100));
        o.state = state;
        orders.add(o);
    }

    public int stateOf(String orderNo) {
        return order(orderNo).state;
    }

    /** How many times the app asked for a signed pay order for orderNo. */
    public int payRequestsOf(String orderNo) {
        return order(orderNo).payRequests;
    }

    /** The only way an order becomes paid here. */
    public void markPaid(String orderNo) {
        order(orderNo).state = WAIT_SEND;
    }

    /** A card the user saved earlier (the payment stand-in makes no card tokens, so the app can't save one here). */
    public void addCard(String userId, String brand, String last4, String funding) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", "card_" + userId + "_" + last4);
        card.put("brand", brand);
        card.put("last4", last4);
        card.put("funding", funding);
        cards.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(card);
    }

    public void setFlow(String userId, double totalG, double usedG) {
        flows.put(userId, new double[]{totalG, usedG});
    }

    // ---- routes ----

    @Override
    public Map<String, Object> answer(String name, Map<String, Object> p) {
        Map<String, Object> older = olderAnswer(name, p);
        if (older != null) return older;
        switch (name) {
            case "store_info":          // POST (+ token): the logged-in seller's shop owner
                return storeInfo(p);
            case "store_home":          // GET merchant_id (+ token): dashboard stats and the store
                return storeHome(p);
            case "ali_pay":             // GET order_no, subject (+ token): a signed Alipay order string
            case "wechat_pay":          // GET order_no, subject (+ token): WeChat PayReq fields
                return payOrder(name, p);
            case "cloud_order_flows":   // GET (+ token): data.rest_flow in G
                return flow(p);
            case "traffic_service":     // GET (+ token): data.data, the live flow the user has bought
                return boughtFlow(p);
            case "payment_cards":       // GET (+ token): the user's saved cards
                if (server.userIdOf(str(p, "token")) == null) return notLoggedIn();
                return StandInServer.success("", new ArrayList<Object>(cards.getOrDefault(server.userIdOf(str(p, "token")), new ArrayList<>())));
            case "add_payment_card":    // POST card_token (+ token): the payment stand-in issued no token, so none is known
                if (server.userIdOf(str(p, "token")) == null) return notLoggedIn();
                return StandInServer.failure(StandInServer.FAIL, "card_token " + str(p, "card_token") + " unknown");
            case "order_info":          // GET order_no (+ token): order_no, money, body
                return orderInfo(p);
            case "card_pay":            // POST order_no, card_id (+ token): the charge ends unpaid
                return cardPay(p);
            default:
                return null;
        }
    }

    private Map<String, Object> orderInfo(Map<String, Object> p) {
        if (server.userIdOf(str(p, "token")) == null) return notLoggedIn();
        Order o = find(str(p, "order_no"));
        if (o == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_ORDER);
        Shop shop = shops.get(o.sellerId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", o.no);
        data.put("money", String.format(Locale.US, "%d.%02d", o.cents / 100, o.cents % 100));
        data.put("body", (shop == null ? "" : shop.name + " ") + o.no);
        return StandInServer.success("", data);
    }

    private Map<String, Object> cardPay(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return notLoggedIn();
        Order o = find(str(p, "order_no"));
        if (o == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_ORDER);
        if (o.state != WAIT_PAY) return StandInServer.failure(StandInServer.FAIL, MSG_ORDER_PAID);
        boolean held = false;
        for (Map<String, Object> card : cards.getOrDefault(userId, new ArrayList<>())) held |= str(card, "id").equals(str(p, "card_id"));
        if (!held) return StandInServer.failure(StandInServer.FAIL, MSG_NO_CARD);
        o.payRequests++;
        return StandInServer.failure(StandInServer.FAIL, MSG_UNPAID);
    }

    private Order find(String orderNo) {
        for (Order o : orders) if (o.no.equals(orderNo)) return o;
        return null;
    }

    private Map<String, Object> storeInfo(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return notLoggedIn();
        Shop shop = shops.get(userId);
        if (shop == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_SHOP);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", shop.userId);
        data.put("store_name", shop.name);
        return StandInServer.success("", data);
    }

    private Map<String, Object> storeHome(Map<String, Object> p) {
        if (server.userIdOf(str(p, "token")) == null) return notLoggedIn();
        Shop shop = shops.get(str(p, "merchant_id"));
        if (shop == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_SHOP);
        long takings = 0;
        int waitPay = 0, waitSend = 0, completed = 0;
        for (Order o : orders) {
            if (!o.sellerId.equals(shop.userId)) continue;
            if (o.state == WAIT_PAY) waitPay++;
            else takings += o.cents;
            if (o.state == WAIT_SEND) waitSend++;
            if (o.state == COMPLETED) completed++;
        }
        Map<String, Object> store = new LinkedHashMap<>();
        store.put("store_name", shop.name);
        store.put("logo", shop.logo);
        store.put("verify_status", shop.verifyStatus);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("trans_value", String.format(Locale.US, "%d.%02d", takings / 100, takings % 100));
        data.put("today_view", String.valueOf(shop.views));
        data.put("order_done", String.valueOf(completed));
        data.put("paid", String.valueOf(waitPay));
        data.put("deliver", String.valueOf(waitSend));
        data.put("completed", String.valueOf(completed));
        data.put("sale", String.valueOf(shop.onSale));
        data.put("online", String.valueOf(shop.pulledDown));
        data.put("store", store);
        return StandInServer.success("", data);
    }

    private Map<String, Object> payOrder(String route, Map<String, Object> p) {
        if (server.userIdOf(str(p, "token")) == null) return notLoggedIn();
        Order o = null;
        for (Order each : orders) if (each.no.equals(str(p, "order_no"))) o = each;
        if (o == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_ORDER);
        if (o.state != WAIT_PAY) return StandInServer.failure(StandInServer.FAIL, MSG_ORDER_PAID);
        o.payRequests++;
        String amount = String.format(Locale.US, "%d.%02d", o.cents / 100, o.cents % 100);
        Map<String, Object> data = new LinkedHashMap<>();
        if ("ali_pay".equals(route)) {
            data.put("order_info", "app_id=stand-in&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\""
                    + o.no + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"" + str(p, "subject") + "\"}");
        } else {
            String nonce = Integer.toHexString((o.no + o.payRequests).hashCode());
            data.put("appid", "stand-in");
            data.put("partnerid", "stand-in");
            data.put("prepayid", "wx" + o.no);
            data.put("noncestr", nonce);
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("package", "Sign=WXPay");
            data.put("sign", Integer.toHexString((o.no + amount + nonce).hashCode()));
        }
        return StandInServer.success("", data);
    }

    private Map<String, Object> flow(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return notLoggedIn();
        Map<String, Object> data = new LinkedHashMap<>();
        double[] f = flows.get(userId);
        if (f != null) data.put("rest_flow", String.format(Locale.US, "%.1f", f[0] - f[1]));
        return StandInServer.success("", data);
    }

    /** One row for the user's live flow (total, used, rest in G), none when the user has bought none. */
    private Map<String, Object> boughtFlow(Map<String, Object> p) {
        String userId = server.userIdOf(str(p, "token"));
        if (userId == null) return notLoggedIn();
        List<Object> rows = new ArrayList<>();
        double[] f = flows.get(userId);
        if (f != null) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("total_flow", String.format(Locale.US, "%.1f", f[0]));
            row.put("used_flow", String.format(Locale.US, "%.1f", f[1]));
            row.put("rest_flow", String.format(Locale.US, "%.1f", f[0] - f[1]));
            rows.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", rows);
        return StandInServer.success("", data);
    }

    private Order order(String orderNo) {
        Order o = find(orderNo);
        if (o != null) return o;
        throw new IllegalArgumentException("no order " + orderNo);
    }

    // ---- the older store screens' routes; answers carry the store's fields at the top level ----

    /** The store fields the older screens keep (seller_name, logo, introl, mobile, addresses, pictures), by seller. */
    private final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();
    private static final String[] STORE_KEYS = {"seller_name", "logo", "introl", "mobile", "seller_label_id", "from_address",
            "city_code", "lng", "lat", "address", "locate_address", "seller_cover", "banner"};

    /** The fields the older screens saved for a seller's store, or null. */
    public Map<String, Object> storeOf(String userId) {
        Map<String, Object> store = stores.get(userId);
        return store == null ? null : new LinkedHashMap<>(store);
    }

    private synchronized Map<String, Object> olderAnswer(String name, Map<String, Object> p) {
        switch (name) {
            case "apply_store":   // POST logo, name, desc, address: opens the user's store
            case "store_detail":  // GET: the seller's store, its counts, categories and store types
            case "store_save":    // POST any of STORE_KEYS
            case "store_images":  // GET seller_id: the publicity pictures
            case "get_visitor":   // GET store_id: who visited the store
            case "get_follow":    // GET store_id: who follows the store
            case "store_bar":     // GET: the store page's tabs (the store categories)
            case "store_list":    // GET bar_id?, city_code?: the stores
            case "search_store_list": // GET keyword: stores whose name holds it
            case "mine_hint":     // GET: the older Me tab's badges and the user's live flow left (remain_flow, in G)
                break;
            default:
                return null;
        }
        String me = server.userIdOf(str(p, "token"));
        if (me == null) return notLoggedIn();
        Map<String, Object> store = stores.get(me);
        switch (name) {
            case "mine_hint": {
                // the orders kept here are sellers'; a buyer's orders and cart are the web shop's: none
                Map<String, Object> hint = new LinkedHashMap<>();
                for (String key : new String[]{"no_payment", "no_take", "no_comment", "car_count"}) hint.put(key, "0");
                double[] f = flows.get(me);
                hint.put("remain_flow", String.format(Locale.US, "%.1f", f == null ? 0 : f[0] - f[1]));
                return StandInServer.success("", hint);
            }
            case "apply_store": {
                if (store != null) return StandInServer.failure(StandInServer.FAIL, "已开通店铺");
                if (str(p, "name").isEmpty() || str(p, "logo").isEmpty()) return StandInServer.failure(StandInServer.FAIL, "请完善店铺信息");
                store = new LinkedHashMap<>();
                store.put("seller_id", me);
                store.put("seller_name", str(p, "name"));
                store.put("logo", str(p, "logo"));
                store.put("introl", str(p, "desc"));
                store.put("locate_address", str(p, "address"));
                store.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
                stores.put(me, store);
                openShop(me, str(p, "name"), str(p, "logo"), "1");
                return StandInServer.success("开店成功", new LinkedHashMap<>());
            }
            case "store_save": {
                if (store == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_SHOP);
                for (String key : STORE_KEYS) if (p.containsKey(key)) store.put(key, str(p, key));
                Map<String, Object> answer = StandInServer.success("保存成功", new LinkedHashMap<>());
                answer.put("show_tip", "0");
                return answer;
            }
            case "store_images": {
                if (store == null) return StandInServer.failure(StandInServer.FAIL, MSG_NO_SHOP);
                List<Object> pictures = new ArrayList<>();
                for (String url : String.valueOf(store.getOrDefault("banner", "")).split("\\|\\|")) {
                    if (url.isEmpty()) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("url", url);
                    pictures.add(m);
                }
                return StandInServer.success("", pictures);
            }
            case "get_visitor":   // a visit (on the web pages) is only counted, not who made it
                return StandInServer.success("", new ArrayList<>());
            case "get_follow": {  // the store's followers are its owner's fans
                List<Object> rows = new ArrayList<>();
                for (String fan : server.live.fansOf(str(p, "store_id"))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("user_id", fan);
                    row.put("nickname", server.nicknameOfUser(fan));
                    rows.add(row);
                }
                return StandInServer.success("", rows);
            }
            case "store_bar":
                return StandInServer.success("", categories("Clothing", "Food", "Electronics", "Home"));
            case "store_list":
            case "search_store_list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> st : stores.values()) {
                    if (!String.valueOf(st.get("seller_name")).contains(str(p, "keyword").trim())) continue;
                    Map<String, Object> row = new LinkedHashMap<>(st);
                    row.put("seller_url", server.url() + "/h5/mall/store.html?seller_id=" + st.get("seller_id"));
                    rows.add(row);
                }
                return StandInServer.success("", rows);
            }
            default: { // store_detail; the platform's categories, store types and live flows come also with "no store"
                Map<String, Object> answer = store == null ? StandInServer.failure(StandInServer.FAIL, MSG_NO_SHOP) : StandInServer.success("", new LinkedHashMap<>());
                answer.put("goods_category", categories("Clothing", "Food", "Electronics", "Home"));
                answer.put("store_type", categories("Flagship store", "Shop", "Studio"));
                answer.put("flow_value", java.util.Arrays.asList("1", "2"));
                if (store == null) return answer;
                Shop shop = shops.get(me);
                answer.putAll(store);
                answer.put("store_url", server.url() + "/h5/mall/store.html?seller_id=" + me);
                answer.put("visitor_num", String.valueOf(shop == null ? 0 : shop.views));
                answer.put("follow_num", String.valueOf(server.live.fansOf(me).size()));
                int today = 0;
                for (Order o : orders) if (o.sellerId.equals(me)) today++;
                answer.put("today_order_num", String.valueOf(today));
                answer.put("goods_num", String.valueOf(server.live.goodsOf(me).size()));
                answer.put("share_title", store.get("seller_name"));
                answer.put("share_content", store.get("introl"));
                answer.put("share_url", answer.get("store_url"));
                return answer;
            }
        }
    }

    private static List<Object> categories(String... names) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(i + 1));
            m.put("name", names[i]);
            list.add(m);
        }
        return list;
    }
}
