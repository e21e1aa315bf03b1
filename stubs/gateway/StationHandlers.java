/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the station and check-cell
 * wscodes, i.e. the calls of StationManagementSearch / StationDetail and of the check-cell screens
 * Tracking / Checkcell / CheckStation / LastConnectedStation / ConnectedStaton / HowStation.
 *
 * Station management (token checked as CoreHandlers does; lists as plain items):
 *   getListOfShowroomByBranch  username, token, province -> <area> (name, district, province) items
 *   getListOfStationByAreaCode username, token, province, district -> <stationInfo> items
 *   getDetailOfStation         username, token, btsCode (a station code) -> one <btsExt> (POS counts
 *                              from the station's sale points) and a <totalSubsRegister> per BTS
 *
 * Check-cell (StationInterface): no token; username/password are the check-cell account, serial
 * (the phone's SIM serial less its last character), stationCode and phoneNumber come encrypted
 * with PassTranformer and are decoded with its decrypt. One item
 * <ns2:<wscode>Response xmlns:ns2="StationInterface"> with <resultCode> ("0" = ok, else 1 and a
 * <resultMessage>), as RequestGatewayWS.parseXMLToListObject reads it:
 *   spStationWsGetLogin            username, password, serial, type -> resultCode (SIM allowed?)
 *   spStationWsGetStation          ... serial, stationCode, type -> <stationInfo> of the station:
 *                                  cellName(s), atv/reg/att/oth/cfg/tu/ppl summed over its cells
 *   spStationWsCheckStation        ... serial, phoneNumber, type -> the stations the phone last
 *                                  connected to, newest first (<stationInfo> items)
 *   spStationWsGetConnectedStation ... serial, phoneNumber, type -> <phoneNumber> and the
 *                                  <stationInfo> of its latest connection
 *   spStationWsTraceStationHow     ... serial, phoneNumber, type -> the phone's path: every
 *                                  connection, oldest first (<stationInfo> items)
 *
 * Records (data/station.txt, plus station/district of core.txt and salePoint of salepoint.txt):
 * checkcellAccount, checkcellSim, cell, connection, bts, btsExt.
 */
package gateway;

import com.viettel.security.PassTranformer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StationHandlers {

    /** ws.Area as the showroom lists give it. */
    public static final String[] AREA_FIELDS = {"name", "district", "province"};

    /** The BtsExt fields StationDetail reads that come from the btsExt record. */
    public static final String[] BTS_EXT_FIELDS = {"monopoly", "population", "competitor", "syncTime"};

    /** The TotalSubsRegister fields StationDetail reads (avg ... sumChange must all be there). */
    public static final String[] BTS_FIELDS = {"btsCode", "btsType", "avg", "avgChange", "sum", "sumChange"};

    /** The cell counts CheckStation shows. */
    public static final String[] CELL_COUNTS = {"atv", "reg", "att", "oth", "cfg", "tu", "ppl"};

    private static final String DENIED = "err.checkcell.denied";

    private StationHandlers() {
    }

    public static void register(Map<String, Handler> handlers) {
        handlers.put("getListOfShowroomByBranch", new Handler() {
            public String handle(Request req, Data data) {
                return showrooms(req, data);
            }
        });
        handlers.put("getListOfStationByAreaCode", new Handler() {
            public String handle(Request req, Data data) {
                return stationsOfArea(req, data, req.param("province"), req.param("district"));
            }
        });
        handlers.put("getDetailOfStation", new Handler() {
            public String handle(Request req, Data data) {
                return stationDetail(req, data);
            }
        });
        handlers.put("spStationWsGetLogin", new Handler() {
            public String handle(Request req, Data data) {
                return checkCellLogin(req, data);
            }
        });
        handlers.put("spStationWsGetStation", new Handler() {
            public String handle(Request req, Data data) {
                return checkStation(req, data);
            }
        });
        handlers.put("spStationWsCheckStation", new Handler() {
            public String handle(Request req, Data data) {
                return connections(req, data, "spStationWsCheckStation", true);
            }
        });
        handlers.put("spStationWsTraceStationHow", new Handler() {
            public String handle(Request req, Data data) {
                return connections(req, data, "spStationWsTraceStationHow", false);
            }
        });
        handlers.put("spStationWsGetConnectedStation", new Handler() {
            public String handle(Request req, Data data) {
                return connectedStation(req, data);
            }
        });
    }

    // ---------------------------------------------------------------- station management

    /** The showrooms (district records) of a province; none: no <area> item (data_not_found). */
    static String showrooms(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row d : data.where("district", "province", req.param("province"))) {
            items.add(Reply.item("area", d, AREA_FIELDS));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /**
     * The stations of a province and, when sent, a district (also getListOfStationByShop's
     * branch/showroom); none: no <stationInfo> item (data_not_found).
     */
    static String stationsOfArea(Request req, Data data, String province, String district) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row branch = data.find("shop", "shopId", province);
        if (branch != null && branch.has("province")) {
            province = branch.get("province"); // the stock search names the branch by its shop id
        }
        List<String> items = new ArrayList<String>();
        for (Row s : data.where("station", "province", province)) {
            if (inShowroom(s, district)) {
                items.add(Reply.item("stationInfo", s, CoreHandlers.STATION_INFO_FIELDS));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    /** A station's district is its province + the showroom (district) code, as StationDB.searchStation matches it; "" = any. */
    static boolean inShowroom(Row station, String district) {
        return district == null || district.trim().isEmpty() || station.is("district", station.get("province") + district.trim());
    }

    /**
     * One station's figures: a <btsExt> (monopoly, population, competitor, syncTime from its btsExt
     * record; numOfPOS / numPOSTrans / numNotTrans counted from its sale points, a point "with
     * transactions" having month activations or refills) and a <totalSubsRegister> per BTS record.
     */
    static String stationDetail(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row station = data.find("station", "stationCode", req.param("btsCode"));
        if (station == null) {
            return Reply.notFound("Station " + req.param("btsCode"));
        }
        String code = station.get("stationCode");
        int pos = 0;
        int withTrans = 0;
        for (Row sp : data.where("salePoint", "stationCode", code)) {
            pos++;
            if (SalePointHandlers.monthTrans(data, sp) > 0) {
                withTrans++;
            }
        }
        Row ext = data.find("btsExt", "stationCode", code);
        if (ext == null) {
            ext = new Row("btsExt");
        }
        List<String> parts = new ArrayList<String>();
        parts.add("<btsExt>" + fields(ext, BTS_EXT_FIELDS)
                + Reply.tag("numOfPOS", String.valueOf(pos))
                + Reply.tag("numPOSTrans", String.valueOf(withTrans))
                + Reply.tag("numNotTrans", String.valueOf(pos - withTrans)) + "</btsExt>");
        for (Row bts : data.where("bts", "stationCode", code)) {
            parts.add(Reply.item("totalSubsRegister", bts, BTS_FIELDS));
        }
        return Reply.success(parts.toArray(new String[0]));
    }

    private static String fields(Row r, String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String f : names) {
            if (r.has(f)) {
                sb.append(Reply.tag(f, r.get(f)));
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- check-cell

    /** The SIM may use check-cell: resultCode 0; else 1 (Tracking shows error_check_cell_function). */
    static String checkCellLogin(Request req, Data data) {
        String refusal = refusal(req, data);
        if (refusal != null) {
            return denied("spStationWsGetLogin", refusal);
        }
        return Reply.success(Reply.nsItem("spStationWsGetLoginResponse", "resultCode", "0", "resultMessage", "Success"));
    }

    /** A station's cells: names joined, counts summed; unknown station: resultCode 1 (data_not_found). */
    static String checkStation(Request req, Data data) {
        String refusal = refusal(req, data);
        if (refusal != null) {
            return denied("spStationWsGetStation", refusal);
        }
        String code = PassTranformer.decrypt(req.param("stationCode")).trim();
        Row station = data.find("station", "stationCode", code);
        if (station == null) {
            return notFound("spStationWsGetStation", "Station " + code + " not found");
        }
        StringBuilder names = new StringBuilder();
        long[] sums = new long[CELL_COUNTS.length];
        for (Row cell : data.where("cell", "stationCode", station.get("stationCode"))) {
            names.append(names.length() == 0 ? "" : ", ").append(cell.get("cellName"));
            for (int i = 0; i < CELL_COUNTS.length; i++) {
                sums[i] += number(cell.get(CELL_COUNTS[i]));
            }
        }
        StringBuilder info = new StringBuilder("<stationInfo>");
        info.append(Reply.tag("stationCode", station.get("stationCode")));
        info.append(Reply.tag("cellName", names.toString()));
        for (int i = 0; i < CELL_COUNTS.length; i++) {
            info.append(Reply.tag(CELL_COUNTS[i], String.valueOf(sums[i])));
        }
        info.append(Reply.tag("clat", station.get("x"))).append(Reply.tag("clong", station.get("y")));
        return Reply.success(ns("spStationWsGetStationResponse", ok() + info + "</stationInfo>"));
    }

    /**
     * The phone's connections as <stationInfo> items (stationCode, cellId, cellName, address,
     * updateDate, clat, clong): newest first for the last-connected list, oldest first for the
     * trace. A phone with none: resultCode 1 (data_not_found).
     */
    static String connections(Request req, Data data, String wscode, boolean newestFirst) {
        String refusal = refusal(req, data);
        if (refusal != null) {
            return denied(wscode, refusal);
        }
        String phone = PassTranformer.decrypt(req.param("phoneNumber")).trim();
        List<Row> found = connectionsOf(data, phone);
        if (found.isEmpty()) {
            return notFound(wscode, "No connection found for " + phone);
        }
        if (newestFirst) {
            Collections.reverse(found);
        }
        StringBuilder items = new StringBuilder();
        for (Row c : found) {
            items.append(stationInfo(data, c));
        }
        return Reply.success(ns(wscode + "Response", ok() + items));
    }

    /** The phone's latest connection as one GetConnectedStationOutput. */
    static String connectedStation(Request req, Data data) {
        String refusal = refusal(req, data);
        if (refusal != null) {
            return denied("spStationWsGetConnectedStation", refusal);
        }
        String phone = PassTranformer.decrypt(req.param("phoneNumber")).trim();
        List<Row> found = connectionsOf(data, phone);
        if (found.isEmpty()) {
            return notFound("spStationWsGetConnectedStation", "No connection found for " + phone);
        }
        Row latest = found.get(found.size() - 1);
        return Reply.success(ns("spStationWsGetConnectedStationResponse",
                ok() + Reply.tag("phoneNumber", phone) + stationInfo(data, latest)));
    }

    /** A phone's connection records, oldest first (phone numbers compared without 855 / 0). */
    static List<Row> connectionsOf(Data data, String phone) {
        String wanted = SalePointHandlers.isdn(phone);
        List<Row> found = new ArrayList<Row>();
        if (wanted.isEmpty()) {
            return found;
        }
        for (Row c : data.all("connection")) {
            if (SalePointHandlers.isdn(c.get("isdn")).equals(wanted)) {
                found.add(c);
            }
        }
        Collections.sort(found, new Comparator<Row>() {
            public int compare(Row a, Row b) {
                return Long.compare(time(updateDate(a)), time(updateDate(b)));
            }
        });
        return found;
    }

    /** A connection's cell and station as a <stationInfo> item. */
    private static String stationInfo(Data data, Row connection) {
        Row cell = data.find("cell", "cellId", connection.get("cellId"));
        Row station = cell == null ? null : data.find("station", "stationCode", cell.get("stationCode"));
        StringBuilder sb = new StringBuilder("<stationInfo>");
        sb.append(Reply.tag("stationCode", station == null ? "" : station.get("stationCode")));
        sb.append(Reply.tag("cellId", connection.get("cellId")));
        sb.append(Reply.tag("cellName", cell == null ? "" : cell.get("cellName")));
        sb.append(Reply.tag("address", station == null ? "" : station.get("address")));
        sb.append(Reply.tag("updateDate", updateDate(connection)));
        sb.append(Reply.tag("clat", station == null ? "" : station.get("x")));
        sb.append(Reply.tag("clong", station == null ? "" : station.get("y")));
        return sb.append("</stationInfo>").toString();
    }

    /** date (dd/MM/yyyy) and time (HH:mm:ss) of a connection record, as one text. */
    private static String updateDate(Row connection) {
        return (connection.get("date") + " " + connection.get("time")).trim();
    }

    private static long time(String dateTime) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).parse(dateTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Why a check-cell call is refused, or null: the username/password must be a checkcellAccount
     * record (the app sends one account with two passwords; each pair is a record) and the decoded
     * serial a checkcellSim's serial, whole or without its last character.
     */
    static String refusal(Request req, Data data) {
        boolean account = false;
        for (Row a : data.where("checkcellAccount", "username", req.param("username"))) {
            account = account || a.get("password").equals(req.param("password"));
        }
        if (!account) {
            return "Check-cell account refused";
        }
        String serial = PassTranformer.decrypt(req.param("serial")).trim();
        for (Row sim : data.all("checkcellSim")) {
            String s = sim.get("serial").trim();
            if (!serial.isEmpty() && (s.equals(serial) || (s.length() > 1 && s.substring(0, s.length() - 1).equals(serial)))) {
                return null;
            }
        }
        return "SIM " + serial + " may not use check-cell";
    }

    private static String ok() {
        return Reply.tag("resultCode", "0") + Reply.tag("resultMessage", "Success");
    }

    private static String denied(String wscode, String message) {
        return Reply.error(DENIED, message,
                Reply.nsItem(wscode + "Response", "resultCode", "1", "resultMessage", message));
    }

    private static String notFound(String wscode, String message) {
        return Reply.error(Reply.NOT_FOUND, message,
                Reply.nsItem(wscode + "Response", "resultCode", "1", "resultMessage", message));
    }

    /** Like Reply.nsItem, around parts already built (a nested <stationInfo>). */
    private static String ns(String tag, String parts) {
        return "<ns2:" + tag + " xmlns:ns2=\"StationInterface\">" + parts + "</ns2:" + tag + ">";
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
