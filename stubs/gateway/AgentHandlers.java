/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the agent wscodes, i.e. the calls
 * of AgentManagement / AgentSearch / AgentDetail / SaleCareAgent / the agent warnings / the agent
 * sync / UpdateInformationActivity / RecruitAgentListActivity / the recruit report. The token is
 * checked as CoreHandlers does. Lists are plain items (<listLocation>..</listLocation> ...), as
 * RequestGatewayStationManagementWS reads them.
 *
 *   getAgentLocation        username, token, x, y, distance (metres) [, province] [, distict]
 *                           -> <listLocation> agents located within distance of x/y
 *   updateLocationAgent     username, token, x, y, agentId -> the agent located at x/y;
 *                           messageCode update.location.success
 *   getAgentByStationCode   username, token, distict (province + district), havelocation (true/false)
 *                           -> <listLocation> agents of that showroom with / without a location
 *   getAgentDetail          username, token, agentMsisdn -> <listDetailToday> / <listDetailMonth> per
 *                           currency, one <listDetailQualified>
 *   getListOfActionAgent    username, token -> <action> items
 *   addAgentPaper           username, token, latitude, longitude, agentMsisdn, actionId, numberPaper,
 *                           date_delivery, total_paper -> the agent's papers set, a delivery kept
 *   getAgentLocation_reduce_TransMonth  username, token, distance, province -> <listLocation> agents
 *                           with fewer transactions this month than last (percentNumTransMonth =
 *                           the change in %)
 *   getAgentLocationPaper   username, token, distance, province -> agents short of papers
 *   getAgentLocationQualified username, token, distance, province -> agents not qualified
 *                           (the three warnings send no position, so distance is not used)
 *   getAgentByProvince      token, username, level, province [, district] -> one <return> holding
 *                           <listLocation> items (the app pull-parses getTagVal("original"))
 *   getListOfAgentCompetitor username, token, agentMsisdn -> <listAgentCompetitor>, <listObjType>,
 *                           <listAgentEmoney> (the agent), <listAgentCompetitorCheck>, <listObjTypeCheck>
 *   agentUpdateInformation  username, token, agentMsisdn, checkHavePrinter, competitorS,
 *                           imageCompetitorS (comma lists) -> the agent's printer / competitors /
 *                           competitor pictures rewritten
 *   getListRecuitAgent      username, token, x, y -> <listRecuitAgent> the user's recruits, newest
 *                           first (x/y, "0" when the app has no position, are not used)
 *   getListStaffOfShopCode  username, token, shopCode (a showroom's name, shopCode or district),
 *                           staffEmoney (not used: staff records carry no e-money flag)
 *                           -> <return><staff>[<staff>..</staff>..]</staff></return> (the
 *                           wrapped list GetListStaffOfShopResponse.staff reads); none: msg.staff.notFound
 *   getListReportStaffRecuitAgent username, token, shopCode, staffCode, startDate, endDate (d/M/yyyy)
 *                           -> <rpStaffPosition> per staff of the showroom with recruits then:
 *                           totals of type 0 meet .. 4 signed
 *
 * Records (data/agent.txt): agent, agentTrans, agentAction, agentPaper, agentCompetitor, objType,
 * recruit; also staff of core.txt and shop of salepoint.txt. The agents' location requests,
 * sale cares and pictures are SalePointHandlers' (checkRequestUpdateLocation, requestUpdateLocation,
 * createSaleCare, uploadImage, getListImageLocation find "agent" records by id).
 */
package gateway;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AgentHandlers {

    /** An agent marker's fields (AgentManagement.setAgentLocation, AgentListAdapter). */
    public static final String[] LOCATION_FIELDS = {
        "id", "agentCode", "name", "msisdn", "province", "x", "y", "color_code",
        "have_pos", "pos_Name", "have_printer_bluetooth"
    };

    /** The warning lists' fields (WarningPaperListAdaper, WarningTrasactionListAdapter). */
    public static final String[] WARNING_FIELDS = {"id", "agentCode", "name", "msisdn", "address"};

    /**
     * What the agent sync's pull parser takes from an agent record (plus distict, staffCode = the
     * agent's staffOwnerCode, and the counts).
     */
    public static final String[] SYNC_FIELDS = {"id", "agentCode", "name", "msisdn", "province", "x", "y"};

    public static final String STAFF_NOT_FOUND = "msg.staff.notFound";

    private AgentHandlers() {
    }

    public static void register(Map<String, Handler> h) {
        h.put("getAgentLocation", new Handler() {
            public String handle(Request req, Data data) {
                return agentsAround(req, data);
            }
        });
        h.put("updateLocationAgent", new Handler() {
            public String handle(Request req, Data data) {
                return updateLocation(req, data);
            }
        });
        h.put("getAgentByStationCode", new Handler() {
            public String handle(Request req, Data data) {
                return agentsOfShowroom(req, data);
            }
        });
        h.put("getAgentDetail", new Handler() {
            public String handle(Request req, Data data) {
                return detail(req, data);
            }
        });
        h.put("getListOfActionAgent", new Handler() {
            public String handle(Request req, Data data) {
                return actions(req, data);
            }
        });
        h.put("addAgentPaper", new Handler() {
            public String handle(Request req, Data data) {
                return addPaper(req, data);
            }
        });
        h.put("getAgentLocation_reduce_TransMonth", new Handler() {
            public String handle(Request req, Data data) {
                return fallingTransactions(req, data);
            }
        });
        h.put("getAgentLocationPaper", new Handler() {
            public String handle(Request req, Data data) {
                return warning(req, data, "paper");
            }
        });
        h.put("getAgentLocationQualified", new Handler() {
            public String handle(Request req, Data data) {
                return warning(req, data, "qualified");
            }
        });
        h.put("getAgentByProvince", new Handler() {
            public String handle(Request req, Data data) {
                return agentsOfProvince(req, data);
            }
        });
        h.put("getListOfAgentCompetitor", new Handler() {
            public String handle(Request req, Data data) {
                return information(req, data);
            }
        });
        h.put("agentUpdateInformation", new Handler() {
            public String handle(Request req, Data data) {
                return updateInformation(req, data);
            }
        });
        h.put("getListRecuitAgent", new Handler() {
            public String handle(Request req, Data data) {
                return recruits(req, data);
            }
        });
        h.put("getListStaffOfShopCode", new Handler() {
            public String handle(Request req, Data data) {
                return staffOfShop(req, data);
            }
        });
        h.put("getListReportStaffRecuitAgent", new Handler() {
            public String handle(Request req, Data data) {
                return recruitReport(req, data);
            }
        });
    }

    // ---------------------------------------------------------------- the map and the search

    /** Located agents within distance metres of x/y, in province / distict when sent. */
    static String agentsAround(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        double[] centre = position(req.param("x"), req.param("y"));
        if (centre == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "x and y must be numbers");
        }
        double radius = decimal(req.param("distance"), 1000);
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("agent")) {
            double[] at = position(a.get("x"), a.get("y"));
            if (at != null && inArea(a, req.param("province"), req.param("distict"))
                    && metres(centre, at) <= radius) {
                items.add(Reply.item("listLocation", a, LOCATION_FIELDS));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    static String updateLocation(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row agent = data.find("agent", "id", req.param("agentId"));
        if (agent == null) {
            return Reply.notFound("Agent " + req.param("agentId"));
        }
        if (position(req.param("x"), req.param("y")) == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "x and y must be numbers");
        }
        agent.set("x", req.param("x").trim()).set("y", req.param("y").trim());
        // AgentManagement shows the text of the success reply's messageCode (GetServiceString: R.string.update_location_success)
        return Reply.successCode("update.location.success");
    }

    /** The agents of a showroom (distict = province + district code), with or without a location. */
    static String agentsOfShowroom(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        String located = req.param("havelocation").trim();
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("agent")) {
            boolean hasPosition = position(a.get("x"), a.get("y")) != null;
            if (inArea(a, "", req.param("distict"))
                    && (located.isEmpty() || Boolean.parseBoolean(located) == hasPosition)) {
                items.add(Reply.item("listLocation", a, LOCATION_FIELDS));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- detail and care

    /** Today's and this month's counts and amounts per currency, and the qualified/POS/printer flags. */
    static String detail(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row agent = byMsisdn(data, req.param("agentMsisdn"));
        if (agent == null) {
            return Reply.notFound("Agent " + req.param("agentMsisdn"));
        }
        List<String> parts = new ArrayList<String>();
        List<Row> trans = data.where("agentTrans", "agentId", agent.get("id"));
        for (Row t : trans) {
            parts.add(Reply.item("listDetailToday", t, "curr_code", "numTransToday", "totalAmountTransToday"));
        }
        for (Row t : trans) {
            parts.add(Reply.item("listDetailMonth", t, "curr_code", "numTransMonth", "totalAmountTransMonth"));
        }
        parts.add(Reply.item("listDetailQualified",
                "qualified", agent.get("qualified"),
                "have_image_competitor", String.valueOf(!agent.get("imageObjs").trim().isEmpty()),
                "have_pos", agent.get("have_pos"),
                "pos_Name", agent.has("pos_Name") ? agent.get("pos_Name") : null,
                "have_printer_bluetooth", agent.get("have_printer_bluetooth")));
        return Reply.success(parts.toArray(new String[0]));
    }

    static String actions(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("agentAction")) {
            items.add(Reply.item("action", a, "actionId", "actionName"));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** A paper delivery: numberPaper of total_paper given on date_delivery; the agent's papers follow. */
    static String addPaper(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row agent = byMsisdn(data, req.param("agentMsisdn"));
        if (agent == null) {
            return Reply.notFound("Agent " + req.param("agentMsisdn"));
        }
        if (data.find("agentAction", "actionId", req.param("actionId")) == null) {
            return Reply.notFound("Action " + req.param("actionId"));
        }
        long number = whole(req.param("numberPaper"), -1);
        long total = whole(req.param("total_paper"), -1);
        if (number <= 0 || total <= 0 || number > total) {
            return Reply.error(Reply.SYSTEM_ERROR, "numberPaper and total_paper must be numbers, 0 < numberPaper <= total_paper");
        }
        if (date(req.param("date_delivery")) == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "date_delivery must be a date dd/MM/yyyy [HH:mm:ss]");
        }
        agent.set("papers", String.valueOf(number)).set("totalPapers", String.valueOf(total));
        data.add(new Row("agentPaper").set("agentId", agent.get("id")).set("actionId", req.param("actionId"))
                .set("numberPaper", String.valueOf(number)).set("totalPaper", String.valueOf(total))
                .set("dateDelivery", req.param("date_delivery").trim()).set("staffCode", user.get("staffCode"))
                .set("x", req.param("latitude")).set("y", req.param("longitude")));
        return Reply.success();
    }

    // ---------------------------------------------------------------- warnings

    /** Agents of the province ("" = all) whose month count (all currencies) fell below last month's. */
    static String fallingTransactions(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("agent")) {
            long month = transSum(data, a, "numTransMonth");
            long last = transSum(data, a, "numTransLastMonth");
            if (inArea(a, req.param("province"), "") && last > 0 && month < last) {
                double change = Math.round((month - last) * 10000.0 / last) / 100.0;
                items.add(Reply.item("listLocation", "id", a.get("id"), "name", a.get("name"),
                        "msisdn", a.get("msisdn"), "address", a.get("address"),
                        "numTransMonth", String.valueOf(month), "percentNumTransMonth", String.valueOf(change)));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** Agents of the province ("" = all) short of papers (papers < totalPapers) or not qualified. */
    static String warning(Request req, Data data, String what) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("agent")) {
            boolean warn = what.equals("paper")
                    ? whole(a.get("papers"), 0) < whole(a.get("totalPapers"), 0)
                    : !a.is("qualified", "true");
            if (warn && inArea(a, req.param("province"), "")) {
                items.add(Reply.item("listLocation", a, WARNING_FIELDS));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- sync

    /**
     * The agents of a province (level 3: of its district too), each with its district (distict), the
     * counts over all currencies and the USD amounts, in one <return> (there even when empty).
     */
    static String agentsOfProvince(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        String level = req.param("level").trim();
        if (!level.equals("1") && !level.equals("2") && !level.equals("3")) {
            return Reply.error(Reply.SYSTEM_ERROR, "level must be 1, 2 or 3, not '" + level + "'");
        }
        String district = level.equals("3") ? req.param("district") : "";
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("agent")) {
            if (a.is("province", req.param("province")) && inArea(a, "", district)) {
                Row usd = usd(data, a);
                String item = Reply.item("listLocation", a, SYNC_FIELDS);
                items.add(item.substring(0, item.length() - "</listLocation>".length())
                        + Reply.tag("distict", a.get("district"))
                        + Reply.tag("staffCode", a.get("staffOwnerCode"))
                        + Reply.tag("numTransToday", String.valueOf(transSum(data, a, "numTransToday")))
                        + Reply.tag("numTransMonth", String.valueOf(transSum(data, a, "numTransMonth")))
                        + Reply.tag("totalAmountTransToday", String.valueOf(decimal(usd.get("totalAmountTransToday"), 0)))
                        + Reply.tag("totalAmountTransMonth", String.valueOf(decimal(usd.get("totalAmountTransMonth"), 0)))
                        + "</listLocation>");
            }
        }
        return Reply.success(Reply.element("return", items.toArray(new String[0])));
    }

    // ---------------------------------------------------------------- update information

    /** All competitor types and picture kinds, the agent's flags, and which of them the agent has. */
    static String information(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row agent = byMsisdn(data, req.param("agentMsisdn"));
        if (agent == null) {
            return Reply.notFound("Agent " + req.param("agentMsisdn"));
        }
        // each list kept together: the client cuts a list from its first to its last item
        List<String> parts = new ArrayList<String>();
        for (Row c : data.all("agentCompetitor")) {
            parts.add(Reply.item("listAgentCompetitor", c, "COMPETITOR_TYPE_ID", "COMPETITOR_TYPE_NAME"));
        }
        for (Row o : data.all("objType")) {
            parts.add(Reply.item("listObjType", o, "objCode", "objName"));
        }
        parts.add(Reply.item("listAgentEmoney", agent, "id", "msisdn", "have_pos", "have_printer_bluetooth"));
        for (String id : list(agent.get("competitors"))) {
            parts.add(Reply.item("listAgentCompetitorCheck", "COMPETITOR_TYPE_ID", id));
        }
        for (String code : list(agent.get("imageObjs"))) {
            parts.add(Reply.item("listObjTypeCheck", "objCode", code));
        }
        return Reply.success(parts.toArray(new String[0]));
    }

    static String updateInformation(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row agent = byMsisdn(data, req.param("agentMsisdn"));
        if (agent == null) {
            return Reply.notFound("Agent " + req.param("agentMsisdn"));
        }
        String printer = req.param("checkHavePrinter").trim();
        if (!printer.equalsIgnoreCase("true") && !printer.equalsIgnoreCase("false")) {
            return Reply.error(Reply.SYSTEM_ERROR, "checkHavePrinter must be true or false");
        }
        List<String> competitors = list(req.param("competitorS"));
        for (String id : competitors) {
            if (data.find("agentCompetitor", "COMPETITOR_TYPE_ID", id) == null) {
                return Reply.notFound("Competitor type " + id);
            }
        }
        List<String> pictures = list(req.param("imageCompetitorS"));
        for (String code : pictures) {
            if (data.find("objType", "objCode", code) == null) {
                return Reply.notFound("Object type " + code);
            }
        }
        agent.set("have_printer_bluetooth", printer.toLowerCase(Locale.US));
        agent.set("competitors", join(competitors)).set("imageObjs", join(pictures));
        return Reply.success();
    }

    // ---------------------------------------------------------------- recruits

    /** The user's recruitment contacts, newest first. */
    static String recruits(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        List<Row> mine = new ArrayList<Row>(data.where("recruit", "staffCode", user.get("staffCode")));
        Collections.sort(mine, new Comparator<Row>() {
            public int compare(Row a, Row b) {
                Date da = date(a.get("createDate"));
                Date db = date(b.get("createDate"));
                long ta = da == null ? 0 : da.getTime();
                long tb = db == null ? 0 : db.getTime();
                return ta < tb ? 1 : ta > tb ? -1 : 0;
            }
        });
        List<String> items = new ArrayList<String>();
        for (Row r : mine) {
            items.add(Reply.item("listRecuitAgent", r, "id", "name", "phone", "createDate", "type"));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** The staff of a showroom (core staff records with the shop's shopId). */
    static String staffOfShop(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row shop = shop(data, req.param("shopCode"));
        if (shop == null) {
            return Reply.notFound("Shop " + req.param("shopCode"));
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.where("staff", "shopId", shop.get("shopId"))) {
            items.add(Reply.item("staff", s, "staffCode", "name"));
        }
        if (items.isEmpty()) {
            return Reply.error(STAFF_NOT_FOUND, "No staff in shop " + req.param("shopCode"));
        }
        return Reply.success(Reply.element("return", Reply.list("staff", items)));
    }

    /**
     * Per staff of the showroom (only staffCode when sent) with recruits created from startDate to
     * endDate: the totals of each status.
     */
    static String recruitReport(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Date from = date(req.param("startDate"));
        Date to = date(req.param("endDate"));
        if (from == null || to == null || from.after(to)) {
            return Reply.error(Reply.SYSTEM_ERROR, "startDate and endDate must be dates d/M/yyyy, startDate first");
        }
        Row shop = shop(data, req.param("shopCode"));
        if (shop == null) {
            return Reply.notFound("Shop " + req.param("shopCode"));
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.where("staff", "shopId", shop.get("shopId"))) {
            if (!req.param("staffCode").trim().isEmpty() && !s.is("staffCode", req.param("staffCode"))) {
                continue;
            }
            long[] totals = new long[5];
            long found = 0;
            for (Row r : data.where("recruit", "staffCode", s.get("staffCode"))) {
                Date created = date(r.get("createDate"));
                int type = (int) whole(r.get("type"), -1);
                if (created != null && !created.before(from) && !created.after(to) && type >= 0 && type < 5) {
                    totals[type]++;
                    found++;
                }
            }
            if (found > 0) {
                items.add(Reply.item("rpStaffPosition", "staffCode", s.get("staffCode"),
                        "totalMeet", String.valueOf(totals[0]), "totalThinking", String.valueOf(totals[1]),
                        "totalNotAgree", String.valueOf(totals[2]), "totalAgree", String.valueOf(totals[3]),
                        "totalSignContract", String.valueOf(totals[4])));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * In the province (when given) and the district (when given; the app sends province + district
     * code as "distict", so the agent's district alone or with its province prefixed both match).
     */
    static boolean inArea(Row agent, String province, String distict) {
        if (!province.trim().isEmpty() && !agent.is("province", province)) {
            return false;
        }
        return distict.trim().isEmpty() || agent.is("district", distict)
                || (agent.get("province") + agent.get("district")).equalsIgnoreCase(distict.trim());
    }

    /** The agent with this phone number, compared without 00855 / 855 / 0 in front. */
    static Row byMsisdn(Data data, String msisdn) {
        String wanted = isdn(msisdn);
        if (wanted.isEmpty()) {
            return null;
        }
        for (Row a : data.all("agent")) {
            if (isdn(a.get("msisdn")).equals(wanted)) {
                return a;
            }
        }
        return null;
    }

    static String isdn(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("00855")) {
            digits = digits.substring(5);
        } else if (digits.startsWith("855")) {
            digits = digits.substring(3);
        }
        return digits.replaceFirst("^0+", "");
    }

    /** A showroom (shopType 3) by its name, shopCode or district code, else any shop by name or code. */
    static Row shop(Data data, String key) {
        if (key == null || key.trim().isEmpty()) {
            return null;
        }
        Row any = null;
        for (Row s : data.all("shop")) {
            boolean named = s.is("name", key) || s.is("shopCode", key);
            if (s.is("shopType", "3") && (named || s.is("district", key))) {
                return s;
            }
            if (named && any == null) {
                any = s;
            }
        }
        return any;
    }

    private static long transSum(Data data, Row agent, String field) {
        long sum = 0;
        for (Row t : data.where("agentTrans", "agentId", agent.get("id"))) {
            sum += whole(t.get(field), 0);
        }
        return sum;
    }

    private static Row usd(Data data, Row agent) {
        for (Row t : data.where("agentTrans", "agentId", agent.get("id"))) {
            if (t.is("curr_code", "USD")) {
                return t;
            }
        }
        return new Row("agentTrans");
    }

    /** latitude/longitude as numbers, or null when either is missing or not a number. */
    static double[] position(String lat, String lng) {
        try {
            return new double[] {Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static double decimal(String value, double otherwise) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static long whole(String value, long otherwise) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A date d/M/yyyy (any time after it is ignored), or null. */
    static Date date(String value) {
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

    /** The non-empty, trimmed entries of a comma list. */
    static List<String> list(String commaList) {
        List<String> out = new ArrayList<String>();
        for (String s : Arrays.asList(commaList.split(","))) {
            if (!s.trim().isEmpty() && !out.contains(s.trim())) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(s);
        }
        return sb.toString();
    }
}
