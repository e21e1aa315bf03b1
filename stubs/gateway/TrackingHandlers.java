/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the tracking and location-request
 * wscodes, i.e. the calls of StaffPositionMaps / RouteTrackingMaps / RequestLocation / ViewMap.
 * The token is checked as CoreHandlers does. Showrooms are
 * found as getListStaffOfShopCode finds them (AgentHandlers.shop: name, shopCode or district).
 *
 *   getListStaffPosition         username, token, shopCode, staffCode ("" = all), searchDate (d/M/yyyy)
 *                                -> <return><staff>[<staff>..</staff>..]</staff></return>: each staff
 *                                member of the showroom seen that day at his last position (name,
 *                                staffCode, isdn, x, y, lastActive); nobody seen: no <return>
 *   getListRouteTracking         username, token, staffCode, searchDate, staffEmoney (not used)
 *                                -> the same shape: every position of that staff member that day,
 *                                in time order
 *   getListRequestUpdateLocation username, token, status (0 waiting, 1 approved, 2 rejected),
 *                                fromDate, toDate (dd/MM/yyyy) -> <requestList> items made in those
 *                                days (all for head office, else the user's province); none:
 *                                err.data.not.found (the screen then clears its list)
 *   confirmUpdateLocation        username, token, [reason,] requestId, status (1 approve: the sale
 *                                point or agent moves to the requested position; 2 reject: reason
 *                                needed) -> messageCode "success"; not waiting: err.system.error
 *
 * Records (data/tracking.txt): position, locationRequest (requestUpdateLocation of SalePointHandlers
 * adds these too); also staff of core.txt, shop and salePoint of salepoint.txt, agent of agent.txt.
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TrackingHandlers {

    /** GetListRequestUpdateOut's fields. */
    public static final String[] REQUEST_FIELDS = {
        "requestId", "type", "status", "reason", "requestUser", "isdn", "salePointId", "salePointCode",
        "salePointName", "currentX", "currentY", "newX", "newY"
    };

    private TrackingHandlers() {
    }

    public static void register(Map<String, Handler> h) {
        h.put("getListStaffPosition", new Handler() {
            public String handle(Request req, Data data) {
                return staffPositions(req, data);
            }
        });
        h.put("getListRouteTracking", new Handler() {
            public String handle(Request req, Data data) {
                return route(req, data);
            }
        });
        h.put("getListRequestUpdateLocation", new Handler() {
            public String handle(Request req, Data data) {
                return requests(req, data);
            }
        });
        h.put("confirmUpdateLocation", new Handler() {
            public String handle(Request req, Data data) {
                return confirm(req, data);
            }
        });
    }

    // ---------------------------------------------------------------- staff positions and routes

    static String staffPositions(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row shop = AgentHandlers.shop(data, req.param("shopCode"));
        if (shop == null) {
            return Reply.notFound("Showroom " + req.param("shopCode"));
        }
        Date day = AgentHandlers.date(req.param("searchDate"));
        if (day == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "searchDate must be a date d/M/yyyy");
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.where("staff", "shopId", shop.get("shopId"))) {
            List<Row> seen = positions(data, s.get("staffCode"), day);
            boolean wanted = req.param("staffCode").trim().isEmpty() || s.is("staffCode", req.param("staffCode"));
            if (wanted && !seen.isEmpty()) {
                items.add(item(s, seen.get(seen.size() - 1)));
            }
        }
        return staffList(items);
    }

    static String route(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row staff = data.find("staff", "staffCode", req.param("staffCode"));
        if (staff == null) {
            return Reply.notFound("Staff " + req.param("staffCode"));
        }
        Date day = AgentHandlers.date(req.param("searchDate"));
        if (day == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "searchDate must be a date d/M/yyyy");
        }
        List<String> items = new ArrayList<String>();
        for (Row p : positions(data, staff.get("staffCode"), day)) {
            items.add(item(staff, p));
        }
        return staffList(items);
    }

    /** A staff member's positions of a day, in time order. */
    private static List<Row> positions(Data data, String staffCode, Date day) {
        List<Row> found = new ArrayList<Row>();
        for (Row p : data.where("position", "staffCode", staffCode)) {
            if (day.equals(AgentHandlers.date(p.get("date")))) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Row>() {
            public int compare(Row a, Row b) {
                return a.get("time").compareTo(b.get("time"));
            }
        });
        return found;
    }

    private static String item(Row staff, Row position) {
        return Reply.item("staff", "name", staff.get("name"), "staffCode", staff.get("staffCode"),
                "isdn", staff.get("isdn"), "x", position.get("x"), "y", position.get("y"),
                "lastActive", position.get("date") + " " + position.get("time"));
    }

    private static String staffList(List<String> items) {
        if (items.isEmpty()) {
            return Reply.success();
        }
        return Reply.success(Reply.element("return", Reply.list("staff", items)));
    }

    // ---------------------------------------------------------------- location-change requests

    static String requests(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Date from = AgentHandlers.date(req.param("fromDate"));
        Date to = AgentHandlers.date(req.param("toDate"));
        if (from == null || to == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "fromDate and toDate must be dates dd/MM/yyyy");
        }
        List<String> items = new ArrayList<String>();
        for (Row r : data.all("locationRequest")) {
            Date made = AgentHandlers.date(r.get("requestDate"));
            boolean inReach = user.is("shopType", "1") || r.is("province", user.get("province"));
            if (r.is("status", req.param("status")) && made != null && !made.before(from) && !made.after(to)
                    && inReach) {
                items.add(Reply.item("requestList", r, REQUEST_FIELDS));
            }
        }
        if (items.isEmpty()) {
            return Reply.notFound("Location update request");
        }
        return Reply.success(items.toArray(new String[0]));
    }

    static String confirm(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row r = data.find("locationRequest", "requestId", req.param("requestId"));
        if (r == null) {
            return Reply.notFound("Location update request " + req.param("requestId"));
        }
        if (!r.is("status", "0")) {
            return Reply.error(Reply.SYSTEM_ERROR, "Request " + req.param("requestId") + " is no longer waiting");
        }
        String status = req.param("status").trim();
        if (status.equals("1")) {
            boolean agent = r.is("type", "AGENT");
            Row point = agent ? data.find("agent", "id", r.get("salePointId"))
                    : data.find("salePoint", "staffId", r.get("salePointId"));
            if (point == null) {
                return Reply.notFound((agent ? "Agent " : "Sale point ") + r.get("salePointId"));
            }
            point.set("x", r.get("newX")).set("y", r.get("newY"));
            if (!agent) {
                point.set("status", "1");
            }
        } else if (status.equals("2")) {
            if (req.param("reason").trim().isEmpty()) {
                return Reply.error(Reply.SYSTEM_ERROR, "reason is empty");
            }
            r.set("reason", req.param("reason").trim());
        } else {
            return Reply.error(Reply.SYSTEM_ERROR, "status must be 1 or 2, not '" + status + "'");
        }
        r.set("status", status).set("confirmUser", user.get("staffCode"))
                .set("confirmDate", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()));
        // ViewMap shows the text of the success reply's messageCode (GetServiceString: R.string.success)
        return Reply.success().replace(Reply.escape(Reply.tag("messageCode", "")),
                Reply.escape(Reply.tag("messageCode", "success")));
    }
}
