/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the sale-point wscodes, i.e. the
 * calls of PosManagement / PosDetail / SaleCare / the image screens / QR check-in and check-out /
 * SIM scan / 4G SIM change and the sale-point sync.
 * A sale point is a salePoint record: staffId = its id (the app's salePointId), staffCode = its
 * code (the shopCode of its QR code), status 1 = located (x = latitude, y = longitude), 0 = not.
 * The token is checked as CoreHandlers does (with staffCode in place of username where the app
 * sends that); lists are plain items or <return> items, as RequestGatewayStationManagementWS reads.
 * A list field of a <return> (un-annotated List<X> foo of its ws bean) is sent as
 * <foo><foo>..</foo><foo>..</foo></foo>, the way Simple XML reads it.
 *
 *   getListOfSalePointByUser  username, token, level, status, province, district, stationCode, type
 *                             -> <jsonData>{"salePoint":[...]}</jsonData> ("" when none). Also the
 *                             sale-point sync call (status left out = "1", the located points)
 *   updateLocationForPOS      username, token, latitude, longitude, staffId -> point located there
 *                             (status 1) and a visit added
 *   checkRequestUpdateLocation staffCode, token, salePointId -> ok unless a request is pending
 *   requestUpdateLocation     staffCode, token, x, y, salePointId, province, type (SALE_POINT/AGENT)
 *                             -> a pending locationRequest record
 *   getSalePointDetail        username, token, staffId -> <return> (staff, counts, total), then
 *                             <commission>, <rpDailyRevenue>, <visit>, <saleCare> items
 *   getListOfAction           username, token -> <action> items
 *   createSaleCare            username, token, latitude, longitude, salePointId, actionId,
 *                             description [, taskType] -> a saleCare record
 *   uploadImage               username, token, salePointId, objType, objectName, latitude,
 *                             longitude, staffCode, image (Base64) [, taskType] -> an image record;
 *                             <imageId>
 *   getListImageLocation      username, token, salePointId [, taskType "20" = agent]
 *                             -> <return><image>[<image>..]..</image></return>
 *   getImageView              username, token, imgId -> <return><dataEnc>Base64</dataEnc></return>
 *   getListShopBranch         username, token -> <return><shop>[branch shops]</shop></return>
 *   getListShopShowRoom       username, token, shopId (a shop id, a province code or "") -> the
 *                             branch's showrooms, both as <return><shop>..</shop></return> and as
 *                             <area> items, name = shopCode (its callers read one or the other)
 *   getListStaffOfShop        username, token, shopId -> <return><staff>[staff]</staff></return>
 *   getListSalePointOfStaff   username, token, staffId (a staff's id, or a station code)
 *                             -> <return><staff>[sale points]</staff></return>
 *   getListOfStationByShop    username, token, branch, showroom -> <stationInfo> items
 *   checkInQRCode             username, token, obj_id (shopCode), latitude, longitude, randomCode
 *                             -> errorDecription "<checkId>|<checked out 0/1>"; still checked in
 *                             elsewhere: err.qrcode.timecheckout, errorDecription
 *                             "<other shopCode>|<its check-in time>|<this shopCode>"
 *   checkOutQRCode            same params -> the open check-in closed
 *   importSimByScaner         username, token, staffId, salePointId, salePointCode, serial
 *                             ("a;b;" serials or isdn_serial), latitude, longitude
 *                             -> errorDecription "Imported:<n>"; too many: err.over.limit "Limit:<max>"
 *   changeSimMstation         username, oldIsdn, oldSerial, newSerial (its last digits), dealerCode,
 *                             salePointCode, token -> <return><resultMessage>..</resultMessage></return>
 *
 * Records (data/salepoint.txt): shop, salePoint, transTotal, purchase, commission, visit, action,
 * saleCare, image, sim, setting; written ones: locationRequest, qrCheck, simScan. The agent
 * targets of taskType 19/20 and type AGENT are "agent" records found by their "id".
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Locale;

public final class SalePointHandlers {

    /** The JSON keys a sale point carries (PosManagement, ViewImageSearch, PosDB.addSalePointByBatch). */
    public static final String[] JSON_FIELDS = {
        "name", "province", "district", "staffCode", "staffId", "color", "x", "y", "stationCode"
    };

    /** The ws.Staff fields of a sale point that PosDetail reads (counts are added). */
    public static final String[] DETAIL_FIELDS = {
        "staffId", "staffCode", "name", "province", "district", "isdn", "x", "y", "stationCode",
        "staffOwnerCode", "simTK", "statusSim", "accountEmoney", "accountEmoneyStatus"
    };

    /** ws.Total, the transaction counts of the today/month dialogs. */
    public static final String[] TOTAL_FIELDS = {
        "activeToday", "refillToday", "activeMonth", "refillMonth",
        "lastActiveToday", "lastRefillToday", "lastActiveMonth", "lastRefillMonth"
    };

    public static final String[] SALE_FIELDS = {"stockModelName", "quantity", "amount", "saleTransDate"};
    public static final String[] IMAGE_FIELDS = {"imageId", "imgType", "x", "y", "timeUpload"};
    public static final String[] SHOP_FIELDS = {"shopId", "shopCode", "name"};

    public static final String QR_TIME_CHECKOUT = "err.qrcode.timecheckout";
    public static final String QR_INVALID = "err.qrcode.invalid";
    public static final String REQUEST_PENDING = "err.request.pending";
    public static final String OVER_LIMIT = "err.over.limit";

    private SalePointHandlers() {
    }

    public static void register(Map<String, Handler> h) {
        h.put("getListOfSalePointByUser", new Handler() {
            public String handle(Request req, Data data) {
                return salePoints(req, data);
            }
        });
        h.put("updateLocationForPOS", new Handler() {
            public String handle(Request req, Data data) {
                return updateLocation(req, data);
            }
        });
        h.put("checkRequestUpdateLocation", new Handler() {
            public String handle(Request req, Data data) {
                return checkRequest(req, data);
            }
        });
        h.put("requestUpdateLocation", new Handler() {
            public String handle(Request req, Data data) {
                return requestUpdate(req, data);
            }
        });
        h.put("getSalePointDetail", new Handler() {
            public String handle(Request req, Data data) {
                return detail(req, data);
            }
        });
        h.put("getListOfAction", new Handler() {
            public String handle(Request req, Data data) {
                return actions(req, data);
            }
        });
        h.put("createSaleCare", new Handler() {
            public String handle(Request req, Data data) {
                return createSaleCare(req, data);
            }
        });
        h.put("uploadImage", new Handler() {
            public String handle(Request req, Data data) {
                return uploadImage(req, data);
            }
        });
        h.put("getListImageLocation", new Handler() {
            public String handle(Request req, Data data) {
                return images(req, data);
            }
        });
        h.put("getImageView", new Handler() {
            public String handle(Request req, Data data) {
                return imageView(req, data);
            }
        });
        h.put("getListShopBranch", new Handler() {
            public String handle(Request req, Data data) {
                return branchShops(req, data);
            }
        });
        h.put("getListShopShowRoom", new Handler() {
            public String handle(Request req, Data data) {
                return showroomShops(req, data);
            }
        });
        h.put("getListStaffOfShop", new Handler() {
            public String handle(Request req, Data data) {
                return staffOfShop(req, data);
            }
        });
        h.put("getListSalePointOfStaff", new Handler() {
            public String handle(Request req, Data data) {
                return salePointsOfStaff(req, data);
            }
        });
        h.put("getListOfStationByShop", new Handler() {
            public String handle(Request req, Data data) {
                return StationHandlers.stationsOfArea(req, data, req.param("branch"), req.param("showroom"));
            }
        });
        h.put("checkInQRCode", new Handler() {
            public String handle(Request req, Data data) {
                return checkIn(req, data);
            }
        });
        h.put("checkOutQRCode", new Handler() {
            public String handle(Request req, Data data) {
                return checkOut(req, data);
            }
        });
        h.put("importSimByScaner", new Handler() {
            public String handle(Request req, Data data) {
                return importSims(req, data);
            }
        });
        h.put("changeSimMstation", new Handler() {
            public String handle(Request req, Data data) {
                return changeSim(req, data);
            }
        });
    }

    // ---------------------------------------------------------------- sale points

    /**
     * The sale points within the level's reach (1 all, 2 the user's province, 3 the user's
     * district) that match each param sent non-empty (province, district, stationCode, status
     * (default "1"), type), as JSON text in <jsonData>; "" when none.
     */
    static String salePoints(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        String level = req.param("level").trim();
        if (!level.equals("1") && !level.equals("2") && !level.equals("3")) {
            return Reply.error(Reply.SYSTEM_ERROR, "level must be 1, 2 or 3, not '" + level + "'");
        }
        String status = req.param("status").trim().isEmpty() ? "1" : req.param("status");
        StringBuilder json = new StringBuilder();
        for (Row sp : data.all("salePoint")) {
            boolean inReach = level.equals("1")
                    || (sp.is("province", user.get("province"))
                        && (level.equals("2") || sp.is("district", user.get("district"))));
            if (inReach && sp.is("status", status) && matches(sp, req, "province") && matches(sp, req, "district")
                    && matches(sp, req, "stationCode") && matches(sp, req, "type")) {
                json.append(json.length() == 0 ? "" : ",").append(json(data, sp));
            }
        }
        return Reply.success(Reply.tag("jsonData", json.length() == 0 ? "" : "{\"salePoint\":[" + json + "]}"));
    }

    private static boolean matches(Row r, Request req, String field) {
        return req.param(field).trim().isEmpty() || r.is(field, req.param(field));
    }

    private static String json(Data data, Row sp) {
        StringBuilder sb = new StringBuilder("{");
        for (String f : JSON_FIELDS) {
            sb.append(quote(f)).append(':').append(quote(sp.get(f))).append(',');
        }
        if (!sp.get("isdn").isEmpty()) {
            sb.append(quote("isdn")).append(':').append(quote(sp.get("isdn"))).append(',');
        }
        sb.append(quote("numPerchase")).append(':').append(quote(String.valueOf(count(data, "purchase", sp))));
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c < ' ' ? ' ' : c);
        }
        return sb.append('"').toString();
    }

    /** Locates the point at latitude/longitude (status 1) and adds the update to its visits. */
    static String updateLocation(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row sp = data.find("salePoint", "staffId", req.param("staffId"));
        if (sp == null) {
            return Reply.notFound("Sale point " + req.param("staffId"));
        }
        String lat = req.param("latitude").trim();
        String lng = req.param("longitude").trim();
        if (!isNumber(lat) || !isNumber(lng)) {
            return Reply.error(Reply.SYSTEM_ERROR, "latitude and longitude must be numbers");
        }
        sp.set("x", lat).set("y", lng).set("status", "1");
        data.add(new Row("visit").set("salePointId", sp.get("staffId")).set("posName", sp.get("name"))
                .set("content", "Location updated by " + user.get("staffCode"))
                .set("x", lat).set("y", lng).set("arrivalTime", now()));
        return Reply.success();
    }

    /** A sale point may get a location request unless one is still pending (err.request.pending). */
    static String checkRequest(Request req, Data data) {
        if (data.staffForToken(req.param("token"), req.param("staffCode")) == null) {
            return Reply.invalidToken();
        }
        if (target(data, req.param("salePointId"), false) == null
                && target(data, req.param("salePointId"), true) == null) {
            return Reply.notFound("Sale point " + req.param("salePointId"));
        }
        if (pending(data, req.param("salePointId")) != null) {
            return Reply.error(REQUEST_PENDING, "A location update request is already waiting for approval");
        }
        return Reply.success();
    }

    /** Adds a pending request (status 0) to move a sale point (or agent) to x/y. */
    static String requestUpdate(Request req, Data data) {
        Row user = data.staffForToken(req.param("token"), req.param("staffCode"));
        if (user == null) {
            return Reply.invalidToken();
        }
        String type = req.param("type").trim().isEmpty() ? "SALE_POINT" : req.param("type").trim();
        Row point = target(data, req.param("salePointId"), type.equalsIgnoreCase("AGENT"));
        if (point == null) {
            return Reply.notFound(type + " " + req.param("salePointId"));
        }
        if (!isNumber(req.param("x")) || !isNumber(req.param("y"))) {
            return Reply.error(Reply.SYSTEM_ERROR, "x and y must be numbers");
        }
        if (pending(data, req.param("salePointId")) != null) {
            return Reply.error(REQUEST_PENDING, "A location update request is already waiting for approval");
        }
        Row r = new Row("locationRequest");
        r.set("requestId", String.valueOf(data.nextId("locationRequest", "requestId")));
        r.set("type", type.toUpperCase(Locale.US)).set("status", "0").set("reason", "");
        r.set("salePointId", req.param("salePointId"));
        r.set("salePointCode", point.has("staffCode") ? point.get("staffCode") : point.get("agentCode"));
        r.set("salePointName", point.get("name"));
        r.set("isdn", point.has("isdn") ? point.get("isdn") : point.get("msisdn"));
        r.set("province", req.param("province"));
        r.set("newX", req.param("x").trim()).set("newY", req.param("y").trim());
        r.set("currentX", point.get("x")).set("currentY", point.get("y"));
        r.set("requestUser", user.get("staffCode")).set("requestDate", now());
        data.add(r);
        return Reply.success();
    }

    private static Row pending(Data data, String salePointId) {
        for (Row r : data.where("locationRequest", "salePointId", salePointId)) {
            if (r.is("status", "0")) {
                return r;
            }
        }
        return null;
    }

    /** A sale point by its id, or (agent) an agent record by its id; null when none. */
    static Row target(Data data, String id, boolean agent) {
        return agent ? data.find("agent", "id", id) : data.find("salePoint", "staffId", id);
    }

    /**
     * A sale point's detail: one <return> (its ws.Staff with counts, stationCode, today/month
     * transaction counts, numTotal = sale cares, total = its transTotal) and its commissions,
     * purchases (rpDailyRevenue), location updates (visit) and sale cares as items.
     */
    static String detail(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row sp = data.find("salePoint", "staffId", req.param("staffId"));
        if (sp == null) {
            return Reply.notFound("Sale point " + req.param("staffId"));
        }
        String id = sp.get("staffId");
        Row trans = data.find("transTotal", "salePointId", id);
        if (trans == null) {
            trans = new Row("transTotal");
        }
        List<Row> cares = data.where("saleCare", "salePointId", id);
        List<Row> commissions = data.where("commission", "salePointId", id);
        String staff = "<staff>" + fields(sp, DETAIL_FIELDS)
                + Reply.tag("numPerchase", String.valueOf(count(data, "purchase", sp)))
                + Reply.tag("numVisit", String.valueOf(count(data, "visit", sp)))
                + Reply.tag("numSaleCare", String.valueOf(cares.size()))
                + Reply.tag("numCommis", String.valueOf(commissions.size()))
                + Reply.tag("stockNumImp", String.valueOf(images(data, id, false).size()))
                + Reply.tag("stockNumExp", String.valueOf(count(data, "simScan", sp))) + "</staff>";
        long today = number(trans.get("activeToday")) + number(trans.get("refillToday"));
        List<String> parts = new ArrayList<String>();
        parts.add(Reply.element("return", staff,
                Reply.tag("stationCode", sp.get("stationCode")),
                Reply.tag("numTransToday", String.valueOf(today)),
                Reply.tag("numTransMonth", String.valueOf(monthTrans(data, sp))),
                Reply.tag("numTotal", String.valueOf(cares.size())),
                Reply.element("total", trans.fields().isEmpty() ? "" : Reply.item("total", trans, TOTAL_FIELDS))));
        for (Row c : commissions) {
            parts.add(Reply.item("commission", c, SALE_FIELDS));
        }
        for (Row p : data.where("purchase", "salePointId", id)) {
            parts.add(Reply.item("rpDailyRevenue", p, SALE_FIELDS));
        }
        for (Row v : data.where("visit", "salePointId", id)) {
            parts.add(Reply.item("visit", v, "posName", "content", "x", "y", "arrivalTime"));
        }
        for (Row c : cares) {
            parts.add(Reply.item("saleCare", c, "userCode", "content", "arrivalTime"));
        }
        return Reply.success(parts.toArray(new String[0]));
    }

    /** A sale point's activations + refills this month (0 without a transTotal record). */
    static long monthTrans(Data data, Row sp) {
        Row trans = data.find("transTotal", "salePointId", sp.get("staffId"));
        return trans == null ? 0 : number(trans.get("activeMonth")) + number(trans.get("refillMonth"));
    }

    private static int count(Data data, String kind, Row sp) {
        return data.where(kind, "salePointId", sp.get("staffId")).size();
    }

    // ---------------------------------------------------------------- sale care

    static String actions(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("action")) {
            items.add(Reply.item("action", a, "actionId", "actionName"));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** Records a sale care (by the user, now, at latitude/longitude) on a sale point or agent. */
    static String createSaleCare(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        if (data.find("action", "actionId", req.param("actionId")) == null) {
            return Reply.notFound("Action " + req.param("actionId"));
        }
        boolean agent = isAgentTask(req.param("taskType"));
        if (target(data, req.param("salePointId"), agent) == null) {
            return Reply.notFound((agent ? "Agent " : "Sale point ") + req.param("salePointId"));
        }
        if (req.param("description").trim().isEmpty()) {
            return Reply.error(Reply.SYSTEM_ERROR, "description is empty");
        }
        data.add(new Row("saleCare").set("salePointId", req.param("salePointId"))
                .set("taskType", req.param("taskType")).set("actionId", req.param("actionId"))
                .set("userCode", user.get("staffCode")).set("content", req.param("description"))
                .set("x", req.param("latitude")).set("y", req.param("longitude")).set("arrivalTime", now()));
        return Reply.success();
    }

    /** taskType 19 (agent care) and 20 (agent images) concern agents; any other, sale points. */
    private static boolean isAgentTask(String taskType) {
        return taskType.trim().equals("19") || taskType.trim().equals("20");
    }

    // ---------------------------------------------------------------- images

    /** Keeps an uploaded picture of a sale point (or agent, taskType 20). */
    static String uploadImage(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        boolean agent = isAgentTask(req.param("taskType"));
        if (target(data, req.param("salePointId"), agent) == null) {
            return Reply.notFound((agent ? "Agent " : "Sale point ") + req.param("salePointId"));
        }
        if (req.param("image").trim().isEmpty()) {
            return Reply.error(Reply.SYSTEM_ERROR, "image is empty");
        }
        String id = String.valueOf(data.nextId("image", "imageId"));
        data.add(new Row("image").set("imageId", id).set("salePointId", req.param("salePointId"))
                .set("taskType", agent ? "20" : "").set("imgType", req.param("objType"))
                .set("objectName", req.param("objectName")).set("staffCode", user.get("staffCode"))
                .set("x", req.param("latitude")).set("y", req.param("longitude"))
                .set("timeUpload", now()).set("dataEnc", req.param("image").trim()));
        return Reply.successDesc(id, Reply.tag("imageId", id));
    }

    /** The pictures of a sale point (taskType 20: of an agent) in one <return>; none: an empty list. */
    static String images(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        boolean agent = isAgentTask(req.param("taskType"));
        if (target(data, req.param("salePointId"), agent) == null) {
            return Reply.notFound((agent ? "Agent " : "Sale point ") + req.param("salePointId"));
        }
        List<String> items = new ArrayList<String>();
        for (Row i : images(data, req.param("salePointId"), agent)) {
            items.add(Reply.item("image", i, IMAGE_FIELDS));
        }
        return Reply.success(Reply.element("return", Reply.list("image", items)));
    }

    private static List<Row> images(Data data, String salePointId, boolean agent) {
        List<Row> found = new ArrayList<Row>();
        for (Row i : data.where("image", "salePointId", salePointId)) {
            if (agent == i.is("taskType", "20")) {
                found.add(i);
            }
        }
        return found;
    }

    static String imageView(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row image = data.find("image", "imageId", req.param("imgId"));
        if (image == null) {
            return Reply.notFound("Image " + req.param("imgId"));
        }
        return Reply.success(Reply.element("return", Reply.tag("dataEnc", image.get("dataEnc"))));
    }

    // ---------------------------------------------------------------- shops and staff

    /** Branch shops (shopType 2): all for head office, else the user's own branch. */
    static String branchShops(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.where("shop", "shopType", "2")) {
            if (user.is("shopType", "1") || s.is("province", user.get("province"))) {
                items.add(Reply.item("shop", s, SHOP_FIELDS));
            }
        }
        return Reply.success(Reply.element("return", Reply.list("shop", items)));
    }

    /**
     * The showrooms (shopType 3) of a branch. shopId is a branch's id, a showroom's id (its
     * branch's showrooms), a province code, or "" (all the user may see: every showroom for head
     * office, else the user's province's). Unknown: err.data.not.found.
     */
    static String showroomShops(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        String key = req.param("shopId").trim();
        Row shop = data.find("shop", "shopId", key);
        String province = key.isEmpty() ? (user.is("shopType", "1") ? "" : user.get("province"))
                : shop != null ? shop.get("province")
                : data.find("province", "province", key) != null ? key : null;
        if (province == null || (!key.isEmpty() && province.isEmpty())) {
            return Reply.notFound("Shop " + key);
        }
        List<String> shops = new ArrayList<String>();
        List<String> parts = new ArrayList<String>();
        for (Row s : data.where("shop", "shopType", "3")) {
            if (province.isEmpty() || s.is("province", province)) {
                shops.add(Reply.item("shop", s, SHOP_FIELDS));
                // the competitor screens take a showroom user's shopCode for an <area> name
                parts.add(Reply.item("area", "name", s.get("shopCode"), "district", s.get("district"), "province", s.get("province")));
            }
        }
        parts.add(0, Reply.element("return", Reply.list("shop", shops)));
        return Reply.success(parts.toArray(new String[0]));
    }

    /** The staff of a shop (core staff records with that shopId). */
    static String staffOfShop(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        if (data.find("shop", "shopId", req.param("shopId")) == null) {
            return Reply.notFound("Shop " + req.param("shopId"));
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.where("staff", "shopId", req.param("shopId"))) {
            items.add(Reply.item("staff", s, "staffId", "staffCode", "name", "isdn", "shopCode"));
        }
        return Reply.success(Reply.element("return", Reply.list("staff", items)));
    }

    /**
     * The sale points a staff owns (salePoint staffOwnerCode = the staff's code), or those of the
     * station whose code is sent in its place (the stock search names a station so).
     */
    static String salePointsOfStaff(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row staff = data.find("staff", "staffId", req.param("staffId"));
        if (staff == null && data.find("station", "stationCode", req.param("staffId")) == null) {
            return Reply.notFound("Staff " + req.param("staffId"));
        }
        List<String> items = new ArrayList<String>();
        for (Row sp : staff != null ? data.where("salePoint", "staffOwnerCode", staff.get("staffCode"))
                : data.where("salePoint", "stationCode", req.param("staffId"))) {
            items.add(Reply.item("staff", sp, "staffId", "staffCode", "name", "isdn", "x", "y", "stationCode", "color"));
        }
        return Reply.success(Reply.element("return", Reply.list("staff", items)));
    }

    // ---------------------------------------------------------------- QR check-in / check-out

    /**
     * Checks the user in at the sale point of the QR code ("shopCode|randomCode"; the random code
     * must be the point's qrCode). Still checked in at another point: err.qrcode.timecheckout with
     * "<other shopCode>|<check-in time>|<this shopCode>". Already checked in here: that check-in
     * again ("id|0"); checked in and out here today: "id|1".
     */
    static String checkIn(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row sp = data.find("salePoint", "staffCode", req.param("obj_id"));
        if (sp == null) {
            return Reply.notFound("Sale point " + req.param("obj_id"));
        }
        if (!sp.get("qrCode").equals(req.param("randomCode").trim())) {
            return Reply.error(QR_INVALID, "The QR code is not the one of sale point " + sp.get("staffCode"));
        }
        Row done = null;
        for (Row c : data.where("qrCheck", "staffCode", user.get("staffCode"))) {
            boolean here = c.is("shopCode", sp.get("staffCode"));
            if (c.get("checkOutTime").isEmpty()) {
                if (!here) {
                    return Reply.error(QR_TIME_CHECKOUT, c.get("shopCode") + "|" + c.get("checkInTime")
                            + "|" + sp.get("staffCode"));
                }
                return Reply.successDesc(c.get("checkId") + "|0");
            }
            if (here && c.get("checkInTime").startsWith(today())) {
                done = c;
            }
        }
        if (done != null) {
            return Reply.successDesc(done.get("checkId") + "|1");
        }
        String id = String.valueOf(data.nextId("qrCheck", "checkId"));
        data.add(new Row("qrCheck").set("checkId", id).set("staffCode", user.get("staffCode"))
                .set("shopCode", sp.get("staffCode")).set("salePointId", sp.get("staffId"))
                .set("randomCode", req.param("randomCode").trim()).set("checkInTime", now())
                .set("checkInX", req.param("latitude")).set("checkInY", req.param("longitude"))
                .set("checkOutTime", ""));
        return Reply.successDesc(id + "|0");
    }

    /** Closes the user's open check-in at that sale point (same random code); none: not found. */
    static String checkOut(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        for (Row c : data.where("qrCheck", "staffCode", user.get("staffCode"))) {
            if (c.is("shopCode", req.param("obj_id")) && c.get("checkOutTime").isEmpty()
                    && c.get("randomCode").equals(req.param("randomCode").trim())) {
                c.set("checkOutTime", now()).set("checkOutX", req.param("latitude"))
                        .set("checkOutY", req.param("longitude"));
                return Reply.successDesc(c.get("checkId") + "|1");
            }
        }
        return Reply.notFound("Open check-in at " + req.param("obj_id"));
    }

    // ---------------------------------------------------------------- SIMs

    /**
     * Imports the scanned SIMs into the sale point's stock: each entry, a serial or "isdn_serial"
     * (the isdn and the serial's last digits), that names a SIM still in stock (status "stock")
     * becomes status "pos" of that point and a simScan record. More entries than the setting
     * simImportLimit: err.over.limit "Limit:<max>"; none imported: err.data.not.found.
     */
    static String importSims(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row sp = data.find("salePoint", "staffId", req.param("salePointId"));
        if (sp == null) {
            return Reply.notFound("Sale point " + req.param("salePointId"));
        }
        List<String> entries = new ArrayList<String>();
        for (String e : req.param("serial").split(";")) {
            if (!e.trim().isEmpty()) {
                entries.add(e.trim());
            }
        }
        Row limit = data.find("setting", "name", "simImportLimit");
        if (limit != null && entries.size() > number(limit.get("value"))) {
            return Reply.error(OVER_LIMIT, "Limit:" + limit.get("value"));
        }
        int imported = 0;
        for (String e : entries) {
            int cut = e.indexOf('_');
            Row sim = cut < 0 ? data.find("sim", "serial", e) : simOf(data, e.substring(0, cut), e.substring(cut + 1));
            if (sim != null && sim.is("status", "stock")) {
                sim.set("status", "pos").set("salePointId", sp.get("staffId"));
                data.add(new Row("simScan").set("salePointId", sp.get("staffId"))
                        .set("salePointCode", sp.get("staffCode")).set("serial", sim.get("serial"))
                        .set("isdn", sim.get("isdn")).set("staffCode", user.get("staffCode"))
                        .set("createDate", now()));
                imported++;
            }
        }
        if (imported == 0) {
            return Reply.notFound("No SIM of the list is in stock");
        }
        return Reply.successDesc("Imported:" + imported);
    }

    /** The SIM of an isdn whose serial ends with the given digits, or null. */
    private static Row simOf(Data data, String isdn, String serialEnd) {
        for (Row sim : data.all("sim")) {
            if (isdn(sim.get("isdn")).equals(isdn(isdn)) && !serialEnd.trim().isEmpty()
                    && sim.get("serial").endsWith(serialEnd.trim())) {
                return sim;
            }
        }
        return null;
    }

    /**
     * Moves a subscriber from its SIM (oldSerial: the whole serial or its last digits) to a fresh
     * 4G SIM of the sale point or in stock whose serial ends with newSerial. The outcome is a
     * <return><resultMessage>; a refusal has errorCode 1 and messageCode "" so that the app shows
     * that message.
     */
    static String changeSim(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        if (data.find("salePoint", "staffCode", req.param("salePointCode")) == null) {
            return Reply.notFound("Sale point " + req.param("salePointCode"));
        }
        Row old = null;
        for (Row sim : data.where("sim", "status", "active")) {
            if (isdn(sim.get("isdn")).equals(isdn(req.param("oldIsdn")))) {
                old = sim;
            }
        }
        if (old == null) {
            return refused("Phone number " + req.param("oldIsdn") + " is not in use");
        }
        String oldSerial = req.param("oldSerial").trim();
        if (oldSerial.length() < 6 || !old.get("serial").endsWith(oldSerial)) {
            return refused("The old serial does not match the SIM of " + req.param("oldIsdn"));
        }
        String newSerial = req.param("newSerial").trim();
        List<Row> fresh = new ArrayList<Row>();
        for (Row sim : data.where("sim", "type", "4G")) {
            if ((sim.is("status", "stock") || sim.is("status", "pos")) && !newSerial.isEmpty()
                    && sim.get("serial").endsWith(newSerial)) {
                fresh.add(sim);
            }
        }
        if (fresh.size() != 1) {
            return refused(fresh.isEmpty() ? "No new 4G SIM ends with " + newSerial
                    : "Several new 4G SIMs end with " + newSerial + ": enter more digits");
        }
        Row sim = fresh.get(0);
        sim.set("status", "active").set("isdn", old.get("isdn"));
        old.set("status", "changed");
        return Reply.success(Reply.element("return", Reply.tag("resultMessage",
                "SIM of " + old.get("isdn") + " changed to serial " + sim.get("serial"))));
    }

    private static String refused(String message) {
        return Reply.error("", message, Reply.element("return", Reply.tag("resultMessage", message)));
    }

    /** A phone number without spaces, +, and its 00855 / 855 / 0 prefix. */
    static String isdn(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("00855")) {
            digits = digits.substring(5);
        } else if (digits.startsWith("855")) {
            digits = digits.substring(3);
        }
        while (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    // ---------------------------------------------------------------- helpers

    private static String fields(Row r, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String f : names) {
            if (r.has(f)) {
                sb.append(Reply.tag(f, r.get(f)));
            }
        }
        return sb.toString();
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }
}
