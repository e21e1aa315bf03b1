/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the competitor and signboard
 * wscodes, i.e. the calls of SynchronizeDataCompetitor / AddCompetitorActivity /
 * DetailCompetitorActivity / SearchCompetitorAgent / ReportCompetitorActivity and of
 * SynchronizeDataSignboard / SignboardMapManagement / DetailSignboardActivity / the signboard
 * reports / ReportApporeActivity.
 * The token is checked as CoreHandlers does (signboard calls send it with "userName"). Lists are
 * plain items, as RequestGatewayStationManagementWS reads them.
 *
 * Competitor agents:
 *   wsSyncCompetitorAgents   username, token, language, level, province, district
 *                            -> <syncCompetitorAgent> agents of the province (and district)
 *   wsGetAgentTypes          username, token, language -> <competitorAgentType> (code, name)
 *   getListCompetitor        username, token, language -> <competitor> (id, name)
 *   getListOfProvinceCompetitor username, token -> <area> (name, province)
 *   wsAddCompetitorAgent     username, token, language, competitorId, name, contact, type,
 *                            branchCode, districtCode, showroomCode, address, latitude, longitude,
 *                            picture (Base64) -> the new agent as <competitorAgent>, its picture kept
 *   wsUpdateCompetitorAgent  username, token, language, id, name, contact, type, branchCode,
 *                            districtCode, showroomCode, address, latitude, longitude, picture,
 *                            imageId -> <resultMessage>success</resultMessage>
 *   wsDeleteCompetitorAgent  username, token, language, competitorAgentId -> resultMessage success
 *   getReportCompetitor      username, token, language, branchCode, showroomCode, agentType
 *                            -> <reportCompetitor> per competitor: name, quantity, code
 * Signboards (status 0 waiting / 1 rejected / 2 working):
 *   wsSyncSignBoards         userName, token, language, userLevel, userId, branchCode, districtCode
 *                            -> <syncSignBoard> working signboards (the wscode SynchronizeDataSignboard sends)
 *   wsGetListSignBoardType   userName, token, language, userLevel, userId -> <sbType>
 *   wsGetListBTSOnUserLevel  ... userId, branchCode, districtCode -> <sbStationInfo> stations (core
 *                            station records: stationCode, latitude = x, longitude = y)
 *   wsRequestAddSignBoard    ... userId, branchCode, districtCode, address, signBoardIdType,
 *                            widthSize, heightSize, distanceToCompetitor, nearestBTSStationCode,
 *                            latitude, longitude, picture -> a waiting signboard and its add request
 *                            (the wscode AddSignboardActivity sends)
 *   wsRequestUpdateSignBoard ... userId, signBoardId, brandCode (or branchCode), districtCode, address,
 *                            signBoardIdType, widthSize, heightSize, distanceToCompetitor,
 *                            nearestBTSStationCode, latitude, longitude, picture, pictureId
 *                            -> an update request waiting for approval
 *   wsRequestDeleteSignBoard ... userId, signBoardId -> a delete request waiting for approval
 *   wsGetReportSignBoard     ... userId, reportType, branchCode, districtCode, status, kindOfSignBoard
 *                            -> resultMessage success, then reportType 1: <sbReportKind> count per
 *                            kind; 2: <sbStationInfo> stations with no working signboard
 *   wsSearchStateForSignBoard ... userId, branchCode, kindOfSignBoard, typeOfRequest,
 *                            statusOfSignBoard, staffUserName, fromDate, toDate -> <dataExpand> requests
 *   wsConfirmStateForSignBoard ... userId, confirmType (2 approve / 1 reject), signBoardId
 *                            -> resultMessage success and <sid>; approving applies the request
 * The write calls answer resultMessage "success" when done; a request already waiting for the
 * signboard gets another resultMessage (the screens show it); a missing record gets
 * err.data.not.found with its text in <resultMessage> too (the report screens read that).
 *
 * Records (data/competitor.txt): competitor, competitorAgentType, competitorProvince,
 * competitorAgent, image (pictures, read by SalePointHandlers' getImageView), signboardType,
 * signboard, signboardRequest; also staff, district and station of core.txt.
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CompetitorHandlers {

    /** CompetitorAgent's fields as kept (competitorName is added from the competitor record). */
    public static final String[] AGENT_FIELDS = {
        "agentId", "competitorId", "agentName", "address", "contact", "type", "branchCode",
        "districtCode", "showroomId", "picture", "staffCode", "latitude", "longitude"
    };

    /** SignboardObject's fields. */
    public static final String[] SIGNBOARD_FIELDS = {
        "sId", "signBoardTypeId", "address", "branchCode", "districtCode", "nearestBTSStationId",
        "picId", "widthSize", "heightSize", "distanceToCompetitor", "latitude", "longitude"
    };

    /** What a signboard request holds of the signboard (as requested). */
    static final String[] REQUEST_FIELDS = {
        "signBoardTypeId", "address", "branchCode", "districtCode", "nearestBTSStationCode",
        "widthSize", "heightSize", "distanceToCompetitor", "latitude", "longitude", "picId"
    };

    static final String SUCCESS = "success";

    private CompetitorHandlers() {
    }

    public static void register(Map<String, Handler> h) {
        h.put("wsSyncCompetitorAgents", new Handler() {
            public String handle(Request req, Data data) {
                return syncAgents(req, data);
            }
        });
        h.put("wsGetAgentTypes", new Handler() {
            public String handle(Request req, Data data) {
                return plainList(req, data, "competitorAgentType", "competitorAgentType", "code", "name");
            }
        });
        h.put("getListCompetitor", new Handler() {
            public String handle(Request req, Data data) {
                return plainList(req, data, "competitor", "competitor", "id", "name");
            }
        });
        h.put("getListOfProvinceCompetitor", new Handler() {
            public String handle(Request req, Data data) {
                return plainList(req, data, "competitorProvince", "area", "name", "province");
            }
        });
        h.put("wsAddCompetitorAgent", new Handler() {
            public String handle(Request req, Data data) {
                return addAgent(req, data);
            }
        });
        h.put("wsUpdateCompetitorAgent", new Handler() {
            public String handle(Request req, Data data) {
                return updateAgent(req, data);
            }
        });
        h.put("wsDeleteCompetitorAgent", new Handler() {
            public String handle(Request req, Data data) {
                return deleteAgent(req, data);
            }
        });
        h.put("getReportCompetitor", new Handler() {
            public String handle(Request req, Data data) {
                return report(req, data);
            }
        });
        h.put("wsSyncSignBoards", new Handler() {
            public String handle(Request req, Data data) {
                return syncSignboards(req, data);
            }
        });
        h.put("wsGetListSignBoardType", new Handler() {
            public String handle(Request req, Data data) {
                return plainList(req, data, "signboardType", "sbType", "signBoardTypeId", "signBoardName", "shortCut");
            }
        });
        h.put("wsGetListBTSOnUserLevel", new Handler() {
            public String handle(Request req, Data data) {
                return btsStations(req, data);
            }
        });
        h.put("wsRequestAddSignBoard", new Handler() {
            public String handle(Request req, Data data) {
                return requestSignboard(req, data, "1");
            }
        });
        h.put("wsRequestUpdateSignBoard", new Handler() {
            public String handle(Request req, Data data) {
                return requestSignboard(req, data, "2");
            }
        });
        h.put("wsRequestDeleteSignBoard", new Handler() {
            public String handle(Request req, Data data) {
                return requestSignboard(req, data, "3");
            }
        });
        h.put("wsGetReportSignBoard", new Handler() {
            public String handle(Request req, Data data) {
                return signboardReport(req, data);
            }
        });
        h.put("wsSearchStateForSignBoard", new Handler() {
            public String handle(Request req, Data data) {
                return searchRequests(req, data);
            }
        });
        h.put("wsConfirmStateForSignBoard", new Handler() {
            public String handle(Request req, Data data) {
                return confirmRequest(req, data);
            }
        });
    }

    // ---------------------------------------------------------------- competitor agents

    /** Every record of a kind as <tag> items with the given fields. */
    static String plainList(Request req, Data data, String kind, String tag, String... fields) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row r : data.all(kind)) {
            items.add(Reply.item(tag, r, fields));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** The agents of a province (level 3: of the district too; level 1 is asked province by province). */
    static String syncAgents(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        String level = req.param("level").trim();
        if (!level.equals("1") && !level.equals("2") && !level.equals("3")) {
            return Reply.error(Reply.SYSTEM_ERROR, "level must be 1, 2 or 3, not '" + level + "'");
        }
        List<String> items = new ArrayList<String>();
        for (Row a : data.all("competitorAgent")) {
            if (matches(a, "branchCode", req.param("province")) && matches(a, "districtCode", req.param("district"))) {
                items.add(agentItem(data, "syncCompetitorAgent", a));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    static String addAgent(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        if (data.find("competitor", "id", req.param("competitorId")) == null) {
            return notFound("Competitor " + req.param("competitorId"));
        }
        String wrong = checkAgent(req, data);
        if (wrong != null) {
            return refused(wrong);
        }
        if (req.param("picture").trim().isEmpty()) {
            return refused("picture is empty");
        }
        Row a = new Row("competitorAgent");
        a.set("agentId", String.valueOf(data.nextId("competitorAgent", "agentId")));
        a.set("competitorId", req.param("competitorId").trim());
        setAgent(a, req);
        a.set("picture", newImage(data, "competitorAgent", a.get("agentId"), req.param("picture")));
        a.set("staffCode", user.get("staffCode"));
        data.add(a);
        return Reply.successDesc("Competitor agent " + a.get("agentName") + " added",
                agentItem(data, "competitorAgent", a));
    }

    static String updateAgent(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row a = data.find("competitorAgent", "agentId", req.param("id"));
        if (a == null) {
            return notFound("Competitor agent " + req.param("id"));
        }
        String wrong = checkAgent(req, data);
        if (wrong != null) {
            return refused(wrong);
        }
        setAgent(a, req);
        String picture = req.param("picture").trim();
        if (!picture.isEmpty()) {
            Row image = data.find("image", "imageId", req.param("imageId"));
            if (image != null) {
                image.set("dataEnc", picture);
                a.set("picture", image.get("imageId"));
            } else {
                a.set("picture", newImage(data, "competitorAgent", a.get("agentId"), picture));
            }
        }
        return Reply.success(Reply.tag("resultMessage", SUCCESS));
    }

    static String deleteAgent(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row a = data.find("competitorAgent", "agentId", req.param("competitorAgentId"));
        if (a == null) {
            return notFound("Competitor agent " + req.param("competitorAgentId"));
        }
        data.remove(a);
        return Reply.success(Reply.tag("resultMessage", SUCCESS));
    }

    /** The number of agents per competitor in the branch / showroom / agent type (each "" = any). */
    static String report(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        String showroom = req.param("showroomCode");
        List<String> items = new ArrayList<String>();
        for (Row c : data.all("competitor")) {
            long quantity = 0;
            for (Row a : data.where("competitorAgent", "competitorId", c.get("id"))) {
                boolean inShowroom = showroom.trim().isEmpty() || a.is("showroomId", showroom) || a.is("districtCode", showroom);
                if (matches(a, "branchCode", req.param("branchCode")) && inShowroom && matches(a, "type", req.param("agentType"))) {
                    quantity++;
                }
            }
            if (quantity > 0) {
                items.add(Reply.item("reportCompetitor", "competitorAgent", c.get("name"),
                        "quantity", String.valueOf(quantity), "code", c.get("code")));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** Why the agent fields of an add/update are wrong, or null when right. */
    private static String checkAgent(Request req, Data data) {
        if (req.param("name").trim().isEmpty()) {
            return "name is empty";
        }
        if (!req.param("contact").trim().matches("[0-9]+")) {
            return "contact must be digits";
        }
        if (data.find("competitorAgentType", "code", req.param("type")) == null) {
            return "unknown agent type '" + req.param("type") + "'";
        }
        if (!isDistrict(data, req.param("branchCode"), req.param("districtCode"))) {
            return "unknown district '" + req.param("districtCode") + "' of branch '" + req.param("branchCode") + "'";
        }
        if (req.param("showroomCode").trim().isEmpty() || req.param("address").trim().isEmpty()) {
            return "showroomCode and address are needed";
        }
        if (AgentHandlers.position(req.param("latitude"), req.param("longitude")) == null) {
            return "latitude and longitude must be numbers";
        }
        return null;
    }

    private static void setAgent(Row a, Request req) {
        a.set("agentName", req.param("name").trim()).set("contact", req.param("contact").trim());
        a.set("type", req.param("type").trim()).set("branchCode", req.param("branchCode").trim());
        a.set("districtCode", req.param("districtCode").trim()).set("showroomId", req.param("showroomCode").trim());
        a.set("address", req.param("address").trim());
        a.set("latitude", req.param("latitude").trim()).set("longitude", req.param("longitude").trim());
    }

    /** A competitor agent item, with its competitor's name. */
    private static String agentItem(Data data, String tag, Row a) {
        Row c = data.find("competitor", "id", a.get("competitorId"));
        String item = Reply.item(tag, a, AGENT_FIELDS);
        return item.substring(0, item.length() - ("</" + tag + ">").length())
                + Reply.tag("competitorName", c == null ? "" : c.get("name")) + "</" + tag + ">";
    }

    // ---------------------------------------------------------------- signboards

    /** Working signboards of the branch (and district when sent). */
    static String syncSignboards(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.all("signboard")) {
            if (s.is("status", "2") && matches(s, "branchCode", req.param("branchCode"))
                    && matches(s, "districtCode", req.param("districtCode"))) {
                items.add(Reply.item("syncSignBoard", s, SIGNBOARD_FIELDS));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** The stations of the branch (the user's province when not sent; head office: all) and district. */
    static String btsStations(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        String branch = req.param("branchCode").trim();
        if (branch.isEmpty() && !user.is("shopType", "1")) {
            branch = user.get("province");
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.all("station")) {
            if (matches(s, "province", branch) && StationHandlers.inShowroom(s, req.param("districtCode"))) {
                items.add(btsItem(s));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /**
     * An add (1), update (2) or delete (3) request, waiting for approval. An add also creates the
     * signboard, waiting (status 0). One request at a time may wait for a signboard.
     */
    static String requestSignboard(Request req, Data data, String type) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row board = null;
        if (!type.equals("1")) {
            board = data.find("signboard", "sId", req.param("signBoardId"));
            if (board == null) {
                return notFound("Signboard " + req.param("signBoardId"));
            }
            if (waiting(data, board.get("sId")) != null) {
                return Reply.success(Reply.tag("resultMessage",
                        "A request for signboard " + board.get("sId") + " is already waiting for approval"));
            }
        }
        Row r = new Row("signboardRequest");
        if (type.equals("3")) {
            for (String f : REQUEST_FIELDS) {
                r.set(f, board.get(f.equals("nearestBTSStationCode") ? "nearestBTSStationId" : f));
            }
        } else {
            String wrong = checkSignboard(req, data);
            if (wrong != null) {
                return refused(wrong);
            }
            String branch = req.has("branchCode") ? req.param("branchCode") : req.param("brandCode");
            r.set("signBoardTypeId", req.param("signBoardIdType").trim()).set("address", req.param("address").trim());
            r.set("branchCode", branch.trim()).set("districtCode", req.param("districtCode").trim());
            r.set("nearestBTSStationCode", req.param("nearestBTSStationCode").trim());
            for (String f : new String[] {"widthSize", "heightSize", "distanceToCompetitor", "latitude", "longitude"}) {
                r.set(f, req.param(f).trim());
            }
            r.set("picId", board == null ? "" : board.get("picId"));
        }
        if (type.equals("1")) {
            board = new Row("signboard").set("sId", String.valueOf(data.nextId("signboard", "sId")));
            for (String f : REQUEST_FIELDS) {
                board.set(f.equals("nearestBTSStationCode") ? "nearestBTSStationId" : f, r.get(f));
            }
            board.set("status", "0").set("createdBy", user.get("username")).set("createDate", today());
            data.add(board);
        }
        if (!type.equals("3") && !req.param("picture").trim().isEmpty()) {
            // a new picture is kept at once; an update shows it from the request until approved
            r.set("picId", newImage(data, "signboard", board.get("sId"), req.param("picture")));
            if (type.equals("1")) {
                board.set("picId", r.get("picId"));
            }
        }
        r.set("requestId", String.valueOf(data.nextId("signboardRequest", "requestId")));
        r.set("sid", board.get("sId")).set("typeOfRequest", type).set("status", "0");
        r.set("requestDate", now()).set("requestedBy", user.get("username"));
        data.add(r);
        return Reply.success(Reply.tag("resultMessage", SUCCESS));
    }

    /** Why the signboard fields of an add/update are wrong, or null when right. */
    private static String checkSignboard(Request req, Data data) {
        String branch = req.has("branchCode") ? req.param("branchCode") : req.param("brandCode");
        if (data.find("signboardType", "signBoardTypeId", req.param("signBoardIdType")) == null) {
            return "unknown kind of signboard '" + req.param("signBoardIdType") + "'";
        }
        if (!isDistrict(data, branch, req.param("districtCode"))) {
            return "unknown district '" + req.param("districtCode") + "' of branch '" + branch + "'";
        }
        if (data.find("station", "stationCode", req.param("nearestBTSStationCode")) == null) {
            return "unknown BTS station '" + req.param("nearestBTSStationCode") + "'";
        }
        if (req.param("address").trim().isEmpty()) {
            return "address is empty";
        }
        for (String f : new String[] {"widthSize", "heightSize", "distanceToCompetitor"}) {
            if (AgentHandlers.decimal(req.param(f), -1) < 0) {
                return f + " must be a number, 0 or more";
            }
        }
        if (AgentHandlers.position(req.param("latitude"), req.param("longitude")) == null) {
            return "latitude and longitude must be numbers";
        }
        return null;
    }

    /** reportType 1: working/waiting/rejected signboards per kind; 2: stations with no working signboard. */
    static String signboardReport(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        String type = req.param("reportType").trim();
        List<String> parts = new ArrayList<String>();
        parts.add(Reply.tag("resultMessage", SUCCESS));
        if (type.equals("1")) {
            for (Row kind : data.all("signboardType")) {
                String id = kind.get("signBoardTypeId");
                if (!matches(kind, "signBoardTypeId", req.param("kindOfSignBoard"))) {
                    continue;
                }
                long total = 0;
                for (Row s : data.where("signboard", "signBoardTypeId", id)) {
                    if (inArea(s, req) && matches(s, "status", req.param("status"))) {
                        total++;
                    }
                }
                if (total > 0) {
                    parts.add(Reply.item("sbReportKind", "signBoardTypeId", id, "total", String.valueOf(total)));
                }
            }
        } else if (type.equals("2")) {
            for (Row station : data.all("station")) {
                if (!matches(station, "province", req.param("branchCode"))
                        || !StationHandlers.inShowroom(station, req.param("districtCode"))) {
                    continue;
                }
                boolean covered = false;
                for (Row s : data.where("signboard", "nearestBTSStationId", station.get("stationCode"))) {
                    covered |= s.is("status", "2");
                }
                if (!covered) {
                    parts.add(btsItem(station));
                }
            }
        } else {
            return refused("reportType must be 1 or 2, not '" + type + "'");
        }
        return Reply.success(parts.toArray(new String[0]));
    }

    /**
     * The requests made from fromDate to toDate (dd/MM/yyyy) in the status asked (0 waiting,
     * 1 rejected, 2 approved), filtered by branch (else the user's province; head office: all),
     * kind of signboard, type of request and requester when sent.
     */
    static String searchRequests(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Date from = AgentHandlers.date(req.param("fromDate"));
        Date to = AgentHandlers.date(req.param("toDate"));
        if (from == null || to == null || from.after(to)) {
            return refused("fromDate and toDate must be dates dd/MM/yyyy, fromDate first");
        }
        String branch = req.param("branchCode").trim();
        if (branch.isEmpty() && !user.is("shopType", "1")) {
            branch = user.get("province");
        }
        String requester = req.param("staffUserName").trim().toLowerCase(Locale.US);
        List<String> items = new ArrayList<String>();
        for (Row r : data.all("signboardRequest")) {
            Date made = AgentHandlers.date(r.get("requestDate"));
            if (made == null || made.before(from) || made.after(to)
                    || !matches(r, "status", req.param("statusOfSignBoard"))
                    || !matches(r, "branchCode", branch)
                    || !matches(r, "signBoardTypeId", req.param("kindOfSignBoard"))
                    || !matches(r, "typeOfRequest", req.param("typeOfRequest"))
                    || !r.get("requestedBy").toLowerCase(Locale.US).contains(requester)) {
                continue;
            }
            Row staff = data.staffByUsername(r.get("requestedBy"));
            Row kind = data.find("signboardType", "signBoardTypeId", r.get("signBoardTypeId"));
            String item = Reply.item("dataExpand", r, "sid", "requestDate", "branchCode", "districtCode",
                    "address", "distanceToCompetitor", "nearestBTSStationCode", "heightSize", "widthSize",
                    "signBoardTypeId", "latitude", "longitude", "picId");
            items.add(item.substring(0, item.length() - "</dataExpand>".length())
                    + Reply.tag("userNameRequest", r.get("requestedBy"))
                    + Reply.tag("phoneNumberRequest", staff == null ? "" : staff.get("tel"))
                    + Reply.tag("signBoardTypeName", kind == null ? "" : kind.get("signBoardName"))
                    + Reply.tag("statusRequest", r.get("typeOfRequest")) + "</dataExpand>");
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /**
     * Approves (confirmType 2) or rejects (1) the request waiting for a signboard. Approving an add
     * puts the signboard to work, an update copies the requested values onto it, a delete removes
     * it; rejecting an add marks the signboard rejected. Shop-level users (shopType 3) may not.
     */
    static String confirmRequest(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        if (user.is("shopType", "3")) {
            return refused("A showroom user cannot approve signboard requests");
        }
        String confirm = req.param("confirmType").trim();
        if (!confirm.equals("1") && !confirm.equals("2")) {
            return refused("confirmType must be 1 (reject) or 2 (approve)");
        }
        String sid = req.param("signBoardId").trim();
        Row r = waiting(data, sid);
        Row board = data.find("signboard", "sId", sid);
        if (r == null || board == null) {
            return notFound("Request waiting for signboard " + sid);
        }
        String type = r.get("typeOfRequest");
        if (confirm.equals("2")) {
            if (type.equals("3")) {
                data.remove(board);
            } else {
                for (String f : REQUEST_FIELDS) {
                    board.set(f.equals("nearestBTSStationCode") ? "nearestBTSStationId" : f, r.get(f));
                }
                board.set("status", "2");
            }
        } else if (type.equals("1")) {
            board.set("status", "1");
        }
        r.set("status", confirm).set("confirmedBy", user.get("username")).set("confirmDate", now());
        return Reply.success(Reply.tag("resultMessage", SUCCESS), Reply.tag("sid", sid));
    }

    // ---------------------------------------------------------------- helpers

    /** A station as BTSStation / ReportNoSignboard read it. */
    private static String btsItem(Row station) {
        return Reply.item("sbStationInfo", "stationCode", station.get("stationCode"),
                "latitude", orNull(station.get("x")), "longitude", orNull(station.get("y")));
    }

    /** null for an empty value, so Reply.item leaves a number field out rather than send it empty. */
    private static String orNull(String value) {
        return value.trim().isEmpty() ? null : value;
    }

    private static Row waiting(Data data, String sid) {
        for (Row r : data.where("signboardRequest", "sid", sid)) {
            if (r.is("status", "0")) {
                return r;
            }
        }
        return null;
    }

    /** In the branch and district the report asks for ("" = any). */
    private static boolean inArea(Row signboard, Request req) {
        return matches(signboard, "branchCode", req.param("branchCode"))
                && matches(signboard, "districtCode", req.param("districtCode"));
    }

    /** The field equals the value, or the value is empty (no filter). */
    static boolean matches(Row r, String field, String value) {
        return value == null || value.trim().isEmpty() || r.is(field, value);
    }

    private static boolean isDistrict(Data data, String province, String district) {
        for (Row d : data.where("district", "district", district)) {
            if (d.is("province", province)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps a Base64 picture as an image record; its new imageId. */
    private static String newImage(Data data, String owner, String ownerId, String base64) {
        String id = String.valueOf(data.nextId("image", "imageId"));
        data.add(new Row("image").set("imageId", id).set("owner", owner).set("ownerId", ownerId)
                .set("dataEnc", base64.trim()));
        return id;
    }

    /** A record named by the request is missing: err.data.not.found, the text also as resultMessage. */
    private static String notFound(String what) {
        return Reply.error(Reply.NOT_FOUND, what + " not found", Reply.tag("resultMessage", what + " not found"));
    }

    /** Wrong input: err.system.error, the reason as description and resultMessage. */
    private static String refused(String why) {
        return Reply.error(Reply.SYSTEM_ERROR, why, Reply.tag("resultMessage", why));
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }
}
