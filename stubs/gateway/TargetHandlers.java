/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): the target wscodes, i.e. the
 * calls of MyTarget / MyTargetShowListActivity (order-goods tasks), MemberMaps / MemberLists /
 * MemberDetail / AssignTask (team members and their tasks) and the ranking screens SubReg /
 * SubData / BasicConsumption / ProvinceRankingDetailFragmentLand. The token is checked as CoreHandlers does. Lists are plain items, as
 * RequestGatewayStationManagementWS reads them.
 *
 *   countWarningLevel      username, token, staffIdArea -> <countValueItems> warningLevel (New,
 *                          Expire, Complete, Processing) and count, for the order-goods tasks of staffIdArea
 *   getListOrderGoods      staffIdArea, fromDate, token, todate (yyyy-MM-dd), username, level_warning
 *                          (NEW, PROCESSING, EXPIRED, COMPLETE) -> <listTask><task>..</task></listTask>
 *                          per task of staffIdArea at that level created in the range
 *   getListOfStaffArea     username, token, status (1 active, 0 not) -> <return><staff>[<staff>..]
 *                          </staff></return>: the staff under the user (staffOwnerCode, at any depth)
 *   getDetailOfStaffArea   username, token, staffCode, staffId -> <return> with the member's tasks
 *                          (<task> list) and visits (<visit> list: the sale cares the member did)
 *   createTask             username, token, staffId, memberId, modelId, target, endDate (dd/MM/yyyy)
 *                          -> a task record for the member (AssignTask)
 *   getRanking             username, token, type (SUB_REG, SUB_3G_4G, BASIC_CONSUMPTION), filterType
 *                          (DAY, MONTH, QUARTER) -> <lstRanking> per province, cpSubN = subN -
 *                          subNMinus1 and cpYearN = subYearN - subYearNMinus1
 *   getProvinceRankingDetail username, token, provinceCode -> <lstProvinceRanking> (january..december)
 *
 * An order-goods task is COMPLETE when it has a doneDate or a sale care "order goods" (actionId 7,
 * taskType = its goodType) was made at its sale point (the salePoint whose staffCode is its
 * channelCode) since it was created; else EXPIRED when its endDate is past; else PROCESSING when
 * its status is 1; else NEW.
 *
 * Records (data/target.txt): orderGoods, ranking, provinceMonth, and a staff member who is not
 * active; also staff and task of core.txt, salePoint and saleCare of salepoint.txt.
 */
package gateway;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TargetHandlers {

    public static final String[] ORDER_GOODS_FIELDS = {
        "name", "isdnChannel", "staffId", "channelCode", "quanlity", "description", "goodType", "createDate"
    };
    public static final String[] MEMBER_FIELDS = {"name", "staffCode", "staffId", "x", "y", "active", "lastActive"};
    public static final String[] RANKING_FIELDS = {
        "provinceCode", "subN", "subNMinus1", "subYearN", "subYearNMinus1", "createDate"
    };
    public static final String[] MONTHS = {
        "january", "feburary", "march", "april", "may", "june", "july", "august", "september",
        "october", "november", "december"
    };

    private TargetHandlers() {
    }

    public static void register(Map<String, Handler> h) {
        h.put("countWarningLevel", new Handler() {
            public String handle(Request req, Data data) {
                return countLevels(req, data);
            }
        });
        h.put("getListOrderGoods", new Handler() {
            public String handle(Request req, Data data) {
                return orderGoods(req, data);
            }
        });
        h.put("getListOfStaffArea", new Handler() {
            public String handle(Request req, Data data) {
                return members(req, data);
            }
        });
        h.put("getDetailOfStaffArea", new Handler() {
            public String handle(Request req, Data data) {
                return memberDetail(req, data);
            }
        });
        h.put("createTask", new Handler() {
            public String handle(Request req, Data data) {
                return createTask(req, data);
            }
        });
        h.put("getRanking", new Handler() {
            public String handle(Request req, Data data) {
                return ranking(req, data);
            }
        });
        h.put("getProvinceRankingDetail", new Handler() {
            public String handle(Request req, Data data) {
                return provinceDetail(req, data);
            }
        });
    }

    // ---------------------------------------------------------------- order-goods tasks

    static String level(Row task, Data data) {
        Date created = date(task.get("createDate"), "dd/MM/yyyy");
        if (task.has("doneDate")) {
            return "COMPLETE";
        }
        Row sp = data.find("salePoint", "staffCode", task.get("channelCode"));
        for (Row care : sp == null ? new ArrayList<Row>() : data.where("saleCare", "salePointId", sp.get("staffId"))) {
            Date at = date(care.get("arrivalTime"), "dd/MM/yyyy");
            if (care.is("actionId", "7") && care.is("taskType", task.get("goodType"))
                    && at != null && created != null && !at.before(created)) {
                return "COMPLETE";
            }
        }
        Date end = date(task.get("endDate"), "dd/MM/yyyy");
        if (end != null && end.before(date(today(), "dd/MM/yyyy"))) {
            return "EXPIRED";
        }
        return task.is("status", "1") ? "PROCESSING" : "NEW";
    }

    /** The word the counters and the cards show for a level. */
    static String word(String level) {
        return level.equals("NEW") ? "New" : level.equals("EXPIRED") ? "Expire"
                : level.equals("COMPLETE") ? "Complete" : "Processing";
    }

    static String countLevels(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        String[] levels = {"NEW", "PROCESSING", "EXPIRED", "COMPLETE"};
        int[] counts = new int[levels.length];
        for (Row t : data.where("orderGoods", "staffId", req.param("staffIdArea"))) {
            String level = level(t, data);
            for (int i = 0; i < levels.length; i++) {
                if (levels[i].equals(level)) {
                    counts[i]++;
                }
            }
        }
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < levels.length; i++) {
            items.add(Reply.item("countValueItems", "warningLevel", word(levels[i]), "count", String.valueOf(counts[i])));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    static String orderGoods(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Date from = date(req.param("fromDate"), "yyyy-MM-dd");
        Date to = date(req.param("todate"), "yyyy-MM-dd");
        if (from == null || to == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "fromDate and todate must be dates yyyy-MM-dd");
        }
        List<String> items = new ArrayList<String>();
        for (Row t : data.where("orderGoods", "staffId", req.param("staffIdArea"))) {
            Date created = date(t.get("createDate"), "dd/MM/yyyy");
            String level = level(t, data);
            if (level.equalsIgnoreCase(req.param("level_warning").trim()) && created != null
                    && !created.before(from) && !created.after(to)) {
                items.add(Reply.element("listTask", Reply.item("task", t, ORDER_GOODS_FIELDS)
                        .replace("</task>", Reply.tag("warningLevel", word(level)) + "</task>")));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    // ---------------------------------------------------------------- team members

    /** True when the staff's owner chain (staffOwnerCode) leads to the user. */
    static boolean under(Row staff, Row user, Data data) {
        Row s = staff;
        for (int depth = 0; depth < 10 && s != null && !s.get("staffOwnerCode").isEmpty(); depth++) {
            if (s.is("staffOwnerCode", user.get("staffCode"))) {
                return true;
            }
            s = data.find("staff", "staffCode", s.get("staffOwnerCode"));
        }
        return false;
    }

    static String members(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        String status = req.param("status").trim().equals("0") ? "0" : "1";
        List<String> items = new ArrayList<String>();
        for (Row s : data.all("staff")) {
            if (under(s, user, data) && s.is("active", status)) {
                items.add(Reply.item("staff", s, MEMBER_FIELDS));
            }
        }
        return Reply.success(Reply.element("return", Reply.list("staff", items)));
    }

    static String memberDetail(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        Row member = data.find("staff", "staffId", req.param("staffId"));
        if (member == null || !member.is("staffCode", req.param("staffCode"))) {
            return Reply.notFound("Staff " + req.param("staffCode") + " / " + req.param("staffId"));
        }
        List<String> tasks = new ArrayList<String>();
        for (Row t : data.where("task", "staffId", member.get("staffId"))) {
            tasks.add(Reply.item("task", t, CoreHandlers.TASK_FIELDS));
        }
        List<String> visits = new ArrayList<String>();
        for (Row care : data.where("saleCare", "userCode", member.get("staffCode"))) {
            Row place = data.find("salePoint", "staffId", care.get("salePointId"));
            if (place == null) {
                place = data.find("agent", "id", care.get("salePointId"));
            }
            visits.add(Reply.item("visit", "posName", place == null ? care.get("salePointId") : place.get("name"),
                    "content", care.get("content"), "arrivalTime", care.get("arrivalTime"),
                    "x", care.get("x"), "y", care.get("y")));
        }
        return Reply.success(Reply.element("return", Reply.list("task", tasks), Reply.list("visit", visits)));
    }

    static String createTask(Request req, Data data) {
        Row user = data.userOf(req);
        if (user == null) {
            return Reply.invalidToken();
        }
        Row member = data.find("staff", "staffId", req.param("memberId"));
        if (member == null || !under(member, user, data)) {
            return Reply.notFound("Member " + req.param("memberId"));
        }
        long target;
        try {
            target = Long.parseLong(req.param("target").trim());
        } catch (NumberFormatException e) {
            target = 0;
        }
        if (target <= 0 || req.param("modelId").trim().isEmpty() || date(req.param("endDate"), "dd/MM/yyyy") == null) {
            return Reply.error(Reply.SYSTEM_ERROR, "modelId, a target above 0 and endDate dd/MM/yyyy are needed");
        }
        data.add(new Row("task").set("taskId", String.valueOf(data.nextId("task", "taskId")))
                .set("staffId", member.get("staffId")).set("receiverName", member.get("name"))
                .set("modelName", req.param("modelId").trim()).set("target", String.valueOf(target))
                .set("progress", "0").set("createdDate", today()).set("endDate", req.param("endDate").trim())
                .set("assignedBy", user.get("staffId")));
        return Reply.success();
    }

    // ---------------------------------------------------------------- ranking

    static String ranking(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row r : data.where("ranking", "type", req.param("type"))) {
            if (r.is("filterType", req.param("filterType"))) {
                items.add(Reply.item("lstRanking", r, RANKING_FIELDS).replace("</lstRanking>",
                        Reply.tag("cpSubN", difference(r, "subN", "subNMinus1"))
                        + Reply.tag("cpYearN", difference(r, "subYearN", "subYearNMinus1")) + "</lstRanking>"));
            }
        }
        return Reply.success(items.toArray(new String[0]));
    }

    static String provinceDetail(Request req, Data data) {
        if (data.userOf(req) == null) {
            return Reply.invalidToken();
        }
        List<String> items = new ArrayList<String>();
        for (Row r : data.where("provinceMonth", "provinceCode", req.param("provinceCode"))) {
            items.add(Reply.item("lstProvinceRanking", r, MONTHS));
        }
        return Reply.success(items.toArray(new String[0]));
    }

    private static String difference(Row r, String a, String b) {
        return String.valueOf(Double.parseDouble(r.get(a)) - Double.parseDouble(r.get(b)));
    }

    // ---------------------------------------------------------------- dates

    /** The date part (before any space) read with the pattern, or null. */
    static Date date(String value, String pattern) {
        String v = value == null ? "" : value.trim();
        if (v.contains(" ")) {
            v = v.substring(0, v.indexOf(' '));
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        try {
            return v.isEmpty() ? null : f.parse(v);
        } catch (ParseException e) {
            return null;
        }
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
    }
}
