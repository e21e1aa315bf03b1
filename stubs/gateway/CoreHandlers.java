/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the core wscodes, i.e. the
 * calls of Login / ConfirmPassword / ConfirmActivePin / ForgottenPassword / Synchronize /
 * HomeFragment, the call-log sender SendLog and the position reporter service.LocationServices.
 *
 *   getUserInfoByUserName  username, password, latitude, longitude -> <token>, <lstUserRole>, <staff>
 *   getListOfBranch        username, token -> <area> items (name, province) in the user's reach
 *   getListTaskProcessing  username, token, staffId -> <return><task>[<task>..]..</task></return>
 *   getListOfStationByLevel username, token, level, province, district
 *                          -> <return><stationInfo>[<stationInfo>..]..</stationInfo></return>
 *   insertTransLog         username, token, startTime, endTime, wsCode, className, methodName,
 *                          request, response, errorCode, message, osSystem, signal [, logToken]
 *   updateStaffLocation    username, token, latitude, longitude -> the staff's x/y and lastActive set
 *
 * Records used (data/core.txt): staff, province, district, station, task, app; received logs are
 * kept as "translog" records.
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CoreHandlers {

    /** The ws.Staff fields the app reads after a login. */
    public static final String[] STAFF_FIELDS = {
        "name", "province", "district", "shop", "shopCode", "shopId", "shopType", "staffCode",
        "staffId", "tel", "isdn", "stationCode", "x", "y", "active", "lastActive", "staffOwnerCode"
    };

    /** ws.Area as getListOfBranch gives it: name and province code. */
    public static final String[] BRANCH_FIELDS = {"name", "province"};

    /** The ws.StationInfo fields; a station item carries those its record has. */
    public static final String[] STATION_INFO_FIELDS = {
        "address", "administration", "areaCode", "att", "atv", "cellId", "cellName", "center",
        "centerCode", "cfg", "ci", "clat", "clong", "color", "district", "handsetActive",
        "handsetAttach", "handsetReg", "industry", "methomeActive", "methomeAttach", "methomeReg",
        "mobileActive", "mobileAttach", "mobileReg", "oth", "people", "ppl", "province", "radius",
        "reg", "salePoint", "school", "staffCode", "stationCode", "status", "student", "tu",
        "updateDate", "usbActive", "usbAttach", "usbReg", "worker", "x", "y"
    };

    /** The ws.Task fields the app reads. */
    public static final String[] TASK_FIELDS = {
        "createdDate", "progress", "target", "endDate", "modelName", "receiverName"
    };

    /** The TransLog fields a call log carries (database.TransLog), besides username and token. */
    public static final String[] TRANS_LOG_FIELDS = {
        "startTime", "endTime", "wsCode", "className", "methodName", "request", "response",
        "errorCode", "message", "osSystem", "signal", "logToken"
    };

    private CoreHandlers() {
    }

    public static void register(Map<String, Handler> handlers) {
        handlers.put("getUserInfoByUserName", new Handler() {
            public String handle(Request req, Data data) {
                return login(req, data);
            }
        });
        handlers.put("getListOfBranch", new Handler() {
            public String handle(Request req, Data data) {
                return branches(req, data);
            }
        });
        handlers.put("getListTaskProcessing", new Handler() {
            public String handle(Request req, Data data) {
                return tasksInProgress(req, data);
            }
        });
        handlers.put("getListOfStationByLevel", new Handler() {
            public String handle(Request req, Data data) {
                return stationsByLevel(req, data);
            }
        });
        handlers.put("insertTransLog", new Handler() {
            public String handle(Request req, Data data) {
                return insertTransLog(req, data);
            }
        });
        handlers.put("updateStaffLocation", new Handler() {
            public String handle(Request req, Data data) {
                return updateStaffLocation(req, data);
            }
        });
    }

    /**
     * Right password: a fresh token (the user's previous one goes stale), the roles, the staff;
     * the login position becomes the staff's x/y and the time its lastActive. Unknown user or
     * wrong password: err.invalid.user.password.
     */
    static String login(Request req, Data data) {
        Row staff = data.staffByUsername(req.param("username"));
        if (staff == null || !staff.get("password").equals(req.param("password"))) {
            return Reply.wrongPassword();
        }
        String lat = req.param("latitude");
        String lng = req.param("longitude");
        if (isPosition(lat) && isPosition(lng)) {
            staff.set("x", lat).set("y", lng);
        }
        staff.set("lastActive", now());

        List<String> parts = new ArrayList<String>();
        parts.add(Reply.tag("token", data.newToken(staff)));
        parts.add(roles(staff));
        for (Row app : data.all("app")) {
            if (!app.get("version").isEmpty()) {
                parts.add(Reply.tag("version", app.get("version")));
                parts.add(Reply.tag("khFeatureDesc", app.get("khFeatureDesc")));
                parts.add(Reply.tag("enFeatureDesc", app.get("enFeatureDesc")));
            }
        }
        parts.add(Reply.item("staff", staff, STAFF_FIELDS));
        return Reply.success(parts.toArray(new String[0]));
    }

    /** <lstUserRole><objectCode>A</objectCode><objectCode>B</objectCode></lstUserRole>, no spaces. */
    static String roles(Row staff) {
        StringBuilder sb = new StringBuilder("<lstUserRole>");
        for (String role : staff.get("roles").split(",")) {
            if (!role.trim().isEmpty()) {
                sb.append(Reply.tag("objectCode", role.trim()));
            }
        }
        return sb.append("</lstUserRole>").toString();
    }

    private static boolean isPosition(String value) {
        try {
            return Double.parseDouble(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The provinces in the user's reach: all for head office (shopType 1), else the user's own. */
    static String branches(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row p : data.all("province")) {
            if (user.is("shopType", "1") || p.is("province", user.get("province"))) {
                items.add(Reply.item("area", p, BRANCH_FIELDS));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /**
     * The tasks of staffId (the user's own when not sent) still in progress (progress below
     * target), in one <return> item (which is there even when the list is empty).
     */
    static String tasksInProgress(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        String staffId = req.param("staffId").isEmpty() ? user.get("staffId") : req.param("staffId");
        List<String> tasks = new ArrayList<String>();
        for (Row t : data.where("task", "staffId", staffId)) {
            if (number(t.get("progress")) < number(t.get("target"))) {
                tasks.add(Reply.item("task", t, TASK_FIELDS));
            }
        }
        return Reply.success(Reply.element("return", Reply.list("task", tasks)));
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stations for a level (the user's shopType, as Synchronize sends it): 1 all, 2 the province's,
     * 3 the province's and district's. None found: no <return> item (the app says data_not_found).
     */
    static String stationsByLevel(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        String level = req.param("level").trim();
        if (!level.equals("1") && !level.equals("2") && !level.equals("3")) {
            return Reply.error(Reply.SYSTEM_ERROR, "level must be 1, 2 or 3, not '" + level + "'");
        }
        List<String> stations = new ArrayList<String>();
        for (Row s : data.all("station")) {
            boolean inProvince = level.equals("1") || s.is("province", req.param("province"));
            boolean inDistrict = !level.equals("3") || StationHandlers.inShowroom(s, req.param("district"));
            if (inProvince && inDistrict) {
                stations.add(Reply.item("stationInfo", s, STATION_INFO_FIELDS));
            }
        }
        if (stations.isEmpty()) {
            return Reply.success();
        }
        return Reply.success(Reply.element("return", Reply.list("stationInfo", stations)));
    }

    /** Keeps one call log (a "translog" record with the sender's username and the time received). */
    static String insertTransLog(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row log = new Row("translog");
        log.set("username", user.get("username"));
        for (String field : TRANS_LOG_FIELDS) {
            if (req.has(field)) {
                log.set(field, req.param(field));
            }
        }
        log.set("received", now());
        data.add(log);
        return Reply.success();
    }

    /** The position service.LocationServices reports: the staff's x/y and lastActive. */
    static String updateStaffLocation(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        if (!isPosition(req.param("latitude")) || !isPosition(req.param("longitude"))) {
            return Reply.error(Reply.SYSTEM_ERROR, "latitude and longitude must be numbers");
        }
        user.set("x", req.param("latitude")).set("y", req.param("longitude")).set("lastActive", now());
        return Reply.success();
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }
}
