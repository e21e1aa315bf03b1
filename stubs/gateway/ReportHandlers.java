/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the report wscodes, i.e. the
 * calls of ReportPosCare / ReportStockSalePoint / ReportScanSim / ReportStaffArea / ReportTask.
 * The token is checked as CoreHandlers does. A user's reach is its shopType: 1 (head office) all,
 * 2 its province, 3 its province's district.
 * Dates come as d/M/yyyy or dd/MM/yyyy; a range takes both ends in.
 *
 *   getListSalePointOfStation  username, token, level, province, district, stationCode
 *                              -> <return><staff>[sale points of the station: name, stationCode,
 *                              numVisit, numTransToday, numTransMonth, numPerchase]</staff></return>;
 *                              none: no <return> (data_not_found); unknown station: not found
 *   searchStockPOS             username, token, [stationCode], [salePointId], fromDate, toDate
 *                              -> <return><stockSerial>[per sale point and serial type: the posStock
 *                              deliveries of the period summed, total and remain = total - sold]</stockSerial></return>
 *   searchSimScaned            same params -> <return><stockSerial>[per sale point, day and staff:
 *                              total scans, result = how many went through]</stockSerial></return>
 *   getDetailSimScaned         username, staffCode, salePointCode, token, fromDate, toDate
 *                              -> <listSerial> items (serial, result) of those scans
 *   getLstErrorScanSim         username, token -> <errorList> items (errorCode, errorDescEN, errorDescKH)
 *   getListReportStaffPosition username, token, shopCode (a showroom's code, name or district),
 *                              staffCode, startDate, endDate -> <rpStaffPosition> per staff of the
 *                              showroom (only staffCode when sent): images, location updates, SIM
 *                              scans and sale cares of the period, nearest station and sale point
 *   searchListTask             username, token, staffId, [memberId], [modelId], fromDate, toDate
 *                              -> <return><task>[tasks of staffId and the staff under it (or of
 *                              memberId only), open during the period]</task></return>
 *
 * Records (data/reports.txt): posStock, scanLog, scanError; read from the other files: salePoint,
 * transTotal, purchase, visit, saleCare, image, simScan (a SIM imported by importSimByScaner: a
 * scan that went through), staff, shop, station, task.
 */
package gateway;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ReportHandlers {

    /** The result of a scan that went through (scanLog result; simScan records have none). */
    static final String SCAN_OK = "0";

    private ReportHandlers() {
    }

    public static void register(Map<String, Handler> h) {
        h.put("getListSalePointOfStation", new Handler() {
            public String handle(Request req, Data data) {
                return salePointsOfStation(req, data);
            }
        });
        h.put("searchStockPOS", new Handler() {
            public String handle(Request req, Data data) {
                return stock(req, data);
            }
        });
        h.put("searchSimScaned", new Handler() {
            public String handle(Request req, Data data) {
                return scans(req, data);
            }
        });
        h.put("getDetailSimScaned", new Handler() {
            public String handle(Request req, Data data) {
                return scanDetail(req, data);
            }
        });
        h.put("getLstErrorScanSim", new Handler() {
            public String handle(Request req, Data data) {
                if (data.userOf(req) == null) {
                    return Reply.invalidToken();
                }
                List<String> items = new ArrayList<String>();
                for (Row e : data.all("scanError")) {
                    items.add(Reply.item("errorList", e, "errorCode", "errorDescEN", "errorDescKH"));
                }
                return Reply.success(items.toArray(new String[0]));
            }
        });
        h.put("getListReportStaffPosition", new Handler() {
            public String handle(Request req, Data data) {
                return staffPositions(req, data);
            }
        });
        h.put("searchListTask", new Handler() {
            public String handle(Request req, Data data) {
                return tasks(req, data);
            }
        });
    }

    // ---------------------------------------------------------------- sale-point care

    /** The sale points of a station within the level's area, with their visit and trade counts. */
    static String salePointsOfStation(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        if (data.find("station", "stationCode", req.param("stationCode")) == null) {
            return Reply.notFound("Station " + req.param("stationCode"));
        }
        String level = req.param("level").trim();
        List<String> items = new ArrayList<String>();
        for (Row sp : data.where("salePoint", "stationCode", req.param("stationCode"))) {
            if (!level.equals("1") && (!sp.is("province", req.param("province"))
                    || (level.equals("3") && !sp.is("district", req.param("district"))))) {
                continue;
            }
            Row trans = data.find("transTotal", "salePointId", sp.get("staffId"));
            long today = trans == null ? 0 : number(trans.get("activeToday")) + number(trans.get("refillToday"));
            long month = trans == null ? 0 : number(trans.get("activeMonth")) + number(trans.get("refillMonth"));
            items.add(Reply.item("staff", "name", sp.get("name"), "stationCode", sp.get("stationCode"),
                    "numVisit", String.valueOf(data.where("visit", "salePointId", sp.get("staffId")).size()),
                    "numTransToday", String.valueOf(today), "numTransMonth", String.valueOf(month),
                    "numPerchase", String.valueOf(data.where("purchase", "salePointId", sp.get("staffId")).size())));
        }
        if (items.isEmpty()) {
            return Reply.success();
        }
        return Reply.success(Reply.element("return", Reply.list("staff", items)));
    }

    // ---------------------------------------------------------------- stock and SIM scans

    /** Per sale point and serial type, the deliveries of the period: total and what remains unsold. */
    static String stock(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Date[] range = range(req.param("fromDate"), req.param("toDate"));
        if (range == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "fromDate and toDate must be dates d/M/yyyy, fromDate first");
        }
        Map<String, long[]> sums = new LinkedHashMap<String, long[]>();
        for (Row sp : salePoints(req, data, user)) {
            for (Row s : data.where("posStock", "salePointId", sp.get("staffId"))) {
                if (within(s.get("date"), range)) {
                    String key = sp.get("staffCode") + "\n" + s.get("serialType");
                    long[] sum = sums.containsKey(key) ? sums.get(key) : new long[2];
                    sum[0] += number(s.get("quantity"));
                    sum[1] += number(s.get("sold"));
                    sums.put(key, sum);
                }
            }
        }
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, long[]> e : sums.entrySet()) {
            String[] key = e.getKey().split("\n");
            items.add(Reply.item("stockSerial", "salePointCode", key[0], "serialType", key[1],
                    "total", String.valueOf(e.getValue()[0]),
                    "remain", String.valueOf(e.getValue()[0] - e.getValue()[1])));
        }
        return Reply.success(Reply.element("return", Reply.list("stockSerial", items)));
    }

    /** Per sale point, day and staff, the SIM scans of the period and how many went through. */
    static String scans(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Date[] range = range(req.param("fromDate"), req.param("toDate"));
        if (range == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "fromDate and toDate must be dates d/M/yyyy, fromDate first");
        }
        Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
        for (Row sp : salePoints(req, data, user)) {
            for (Row s : scansOf(data, sp.get("staffCode"))) {
                if (within(s.get("createDate"), range)) {
                    String key = sp.get("staffCode") + "\n" + day(s.get("createDate")) + "\n" + s.get("staffCode");
                    long[] count = counts.containsKey(key) ? counts.get(key) : new long[2];
                    count[0]++;
                    count[1] += isOk(s) ? 1 : 0;
                    counts.put(key, count);
                }
            }
        }
        List<String> items = new ArrayList<String>();
        for (Map.Entry<String, long[]> e : counts.entrySet()) {
            String[] key = e.getKey().split("\n");
            items.add(Reply.item("stockSerial", "salePointCode", key[0], "createDate", key[1], "staffCode", key[2],
                    "total", String.valueOf(e.getValue()[0]), "result", String.valueOf(e.getValue()[1])));
        }
        return Reply.success(Reply.element("return", Reply.list("stockSerial", items)));
    }

    /** The serials a staff scanned at a sale point in the period, each with its result code. */
    static String scanDetail(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        if (data.find("salePoint", "staffCode", req.param("salePointCode")) == null) {
            return Reply.notFound("Sale point " + req.param("salePointCode"));
        }
        Date[] range = range(req.param("fromDate"), req.param("toDate"));
        if (range == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "fromDate and toDate must be dates d/M/yyyy, fromDate first");
        }
        List<String> items = new ArrayList<String>();
        for (Row s : scansOf(data, req.param("salePointCode"))) {
            if (s.is("staffCode", req.param("staffCode")) && within(s.get("createDate"), range)) {
                items.add(Reply.item("listSerial", "serial", s.get("serial"),
                        "result", isOk(s) ? SCAN_OK : s.get("result")));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** The scans at a sale point: the imports (simScan) and the logged ones (scanLog). */
    private static List<Row> scansOf(Data data, String salePointCode) {
        List<Row> found = new ArrayList<Row>(data.where("simScan", "salePointCode", salePointCode));
        found.addAll(data.where("scanLog", "salePointCode", salePointCode));
        return found;
    }

    private static boolean isOk(Row scan) {
        return !scan.has("result") || scan.is("result", SCAN_OK);
    }

    /** The user's sale points, narrowed to stationCode and salePointId when sent. */
    private static List<Row> salePoints(Request req, Data data, Row user) {
        List<Row> found = new ArrayList<Row>();
        for (Row sp : data.all("salePoint")) {
            if (inReach(user, sp) && matches(sp, "stationCode", req.param("stationCode"))
                    && matches(sp, "staffId", req.param("salePointId"))) {
                found.add(sp);
            }
        }
        return found;
    }

    private static boolean inReach(Row user, Row r) {
        return user.is("shopType", "1") || (r.is("province", user.get("province"))
                && (user.is("shopType", "2") || r.is("district", user.get("district"))));
    }

    private static boolean matches(Row r, String field, String value) {
        return value.trim().isEmpty() || r.is(field, value);
    }

    // ---------------------------------------------------------------- staff positions

    /** Per staff of a showroom, what it did in the period and the station and sale point nearest to it. */
    static String staffPositions(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row shop = AgentHandlers.shop(data, req.param("shopCode"));
        if (shop == null) {
            return Reply.notFound("Shop " + req.param("shopCode"));
        }
        Date[] range = range(req.param("startDate"), req.param("endDate"));
        if (range == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "startDate and endDate must be dates d/M/yyyy, startDate first");
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.where("staff", "shopId", shop.get("shopId"))) {
            if (!matches(s, "staffCode", req.param("staffCode"))) {
                continue;
            }
            String code = s.get("staffCode");
            int images = 0;
            int located = 0;
            int scanned = 0;
            int cares = 0;
            for (Row i : data.where("image", "staffCode", code)) {
                images += within(i.get("timeUpload"), range) ? 1 : 0;
            }
            for (Row v : data.all("visit")) {
                located += v.get("content").endsWith(" by " + code) && within(v.get("arrivalTime"), range) ? 1 : 0;
            }
            for (Row sp : data.all("salePoint")) {
                for (Row scan : scansOf(data, sp.get("staffCode"))) {
                    scanned += scan.is("staffCode", code) && within(scan.get("createDate"), range) ? 1 : 0;
                }
            }
            for (Row c : data.where("saleCare", "userCode", code)) {
                cares += within(c.get("arrivalTime"), range) ? 1 : 0;
            }
            items.add(Reply.item("rpStaffPosition", "provinceCode", s.get("province"),
                    "showroomCode", shop.get("shopCode"), "staffCode", code,
                    "totalUpdateImage", String.valueOf(images), "totalUpdateLocation", String.valueOf(located),
                    "totalScanSim", String.valueOf(scanned), "totalSaleCare", String.valueOf(cares),
                    "btsCode", nearest(data.all("station"), s, "stationCode"),
                    "salePointCode", nearest(data.all("salePoint"), s, "staffCode")));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** The field of the located record (x latitude, y longitude) nearest to the staff; "" if none. */
    private static String nearest(List<Row> records, Row staff, String field) {
        String best = "";
        double bestDistance = Double.MAX_VALUE;
        for (Row r : records) {
            try {
                double dx = Double.parseDouble(r.get("x")) - Double.parseDouble(staff.get("x"));
                double dy = Double.parseDouble(r.get("y")) - Double.parseDouble(staff.get("y"));
                if (dx * dx + dy * dy < bestDistance) {
                    bestDistance = dx * dx + dy * dy;
                    best = r.get(field);
                }
            } catch (NumberFormatException notLocated) {
                // no position: not a candidate
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- tasks

    /**
     * The tasks of staffId and of the staff under it (staffOwnerCode, at any depth), or of memberId
     * only when sent (if under staffId), of modelId (a model id or name) when sent, whose span
     * createdDate..endDate meets fromDate..toDate; always one <return> item.
     */
    static String tasks(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row boss = data.find("staff", "staffId", req.param("staffId"));
        if (boss == null) {
            return Reply.notFound("Staff " + req.param("staffId"));
        }
        Date[] range = range(req.param("fromDate"), req.param("toDate"));
        if (range == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "fromDate and toDate must be dates d/M/yyyy, fromDate first");
        }
        List<String> team = new ArrayList<String>();
        team.add(boss.get("staffId"));
        for (int i = 0; i < team.size(); i++) {
            Row lead = data.find("staff", "staffId", team.get(i));
            for (Row s : data.where("staff", "staffOwnerCode", lead.get("staffCode"))) {
                team.add(s.get("staffId"));
            }
        }
        String member = req.param("memberId").trim();
        String model = req.param("modelId").trim();
        List<String> items = new ArrayList<String>();
        for (Row t : data.all("task")) {
            Date start = date(t.get("createdDate"));
            Date end = date(t.get("endDate"));
            if (team.contains(t.get("staffId")) && (member.isEmpty() || t.is("staffId", member))
                    && (model.isEmpty() || t.is("modelId", model) || t.is("modelName", model))
                    && start != null && end != null && !start.after(range[1]) && !end.before(range[0])) {
                items.add(Reply.item("task", t, CoreHandlers.TASK_FIELDS));
            }
        }
        return Reply.success(Reply.element("return", Reply.list("task", items)));
    }

    // ---------------------------------------------------------------- helpers

    /** from..to as dates, or null when either is not a date or from is after to. */
    private static Date[] range(String from, String to) {
        Date f = date(from);
        Date t = date(to);
        return f == null || t == null || f.after(t) ? null : new Date[] {f, t};
    }

    private static boolean within(String value, Date[] range) {
        Date d = date(value);
        return d != null && !d.before(range[0]) && !d.after(range[1]);
    }

    /** The day of a "dd/MM/yyyy[ HH:mm:ss]" value, as dd/MM/yyyy. */
    private static String day(String value) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date(value));
    }

    /** A d/M/yyyy date (a time after it is dropped), or null. */
    private static Date date(String value) {
        String v = value == null ? "" : value.trim();
        if (v.contains(" ")) {
            v = v.substring(0, v.indexOf(' '));
        }
        SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy", Locale.US);
        f.setLenient(false);
        try {
            return v.matches("\\d{1,2}/\\d{1,2}/\\d{4}") ? f.parse(v) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
