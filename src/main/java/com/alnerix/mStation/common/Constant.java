/*
 * Collects the app's fixed values: intent extra keys, language codes, status and action codes,
 * distance thresholds, role codes, web-service procedure names and daily schedule times. Related
 * codes are grouped in nested interfaces, whose fields are implicitly public static final.
 */
package com.alnerix.mStation.common;

public class Constant {
    /**
     * These three strings are extra keys for the activate, deactivate and change PIN flows.
     */
    public static final String ACTIVATE_PIN_EXTRA_STRING = "activate pin";
    public static final String DEACTIVATE_PIN_EXTRA_STRING = "deactivate pin";
    public static final String CHANGE_PIN_EXTRA_STRING = "change pin";
    public static final String SEARCH_TYPE = "SEARCH_TYPE";
    public static final String SEARCH_STRING = "SEARCH_STRING";
    public static final int LOCATION_DELAY = 1;
    public static final String NO_REMIND_AGAIN = "NO Remind again";
    /**
     * Language codes used to choose between the EN and KH texts, as in ErrorList.
     */
    public static final String KH_LANGUAGE = "kh";
    public static final String EN_LANGUAGE = "en";
    /**
     * Both check codes are strings, so compare them with equals, not ==.
     */
    public static final String CHECK_GET = "1";
    public static final String CHECK_HOW = "2";
    public final static String BCCS_GW_USER = "1dd54a3a8a09bd77c380604c3d4a06d4";
    public final static String BCCS_GW_PASSWORD = "52a60c38c46cde19d3b31ef95cfc0514";
    public final static String USERNAME_CHECKCELL = "5615d525ed788ef7bbcb238178515eee";
    public final static String PASSWORD_CHECKCELl = "5991d2f861590bcc0b50c8591b6ebfac";
    public final static String GATEWAY = "http://203.0.113.67:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";

    /**
     * These are range keys: yesterday, today and the last 30 days.
     */
    public static final String YESTERDAY = "yesterday";
    public static final String TODAY = "today";
    public static final String THIRTYDAY = "30days";

    public static final String SYNC_PROCESS = "sync_process";

    /**
     * The string and the int express the same hour, 10, so changing one means changing the other
     * to match.
     */
    public static final String dailySyncTime = "10:00:00";
    public static final int dailySyncTimeHour = 10;
    public static final String dailyRemindTargetTime = "07:00:00";
    public static final float distance_request_location = 0.05f;

    /**
     * The status codes are the strings "0", "1" and "2", not ints.
     */
    public interface CONFIRM_ID {
        String REJECT = "2";
        String APPROVE = "1";
        String WAITING = "0";
    }

    public interface REQUEST_ACTION_ID {
        String APPROVE = "APPROVE";
        String REJECT = "REJECT";
        String REASON ="REASON";
        String MAPS ="MAPS";
    }

    public interface AGENT_TASK_TYPE {
        String SALE_CARE="19";
        String UPLOAD_IMG="20";
    }

    /**
     * "1" marks an approve-all action and "0" a single one.
     */
    public interface APPROVE_ALL_STATUS {
        String ALL = "1";
        String SINGLE = "0";
    }

    public interface RANKING_FILTER_TYPE{
        String DAY = "DAY";
        String MONTH = "MONTH";
        String QUARTER = "QUARTER";
    }

    public interface TAB_TYPE{
        String TOP = "TOP";
        String VTC = "VTC";
        String BOTTOM ="BOTTOM";
    }

    public interface INTENT_REPORT_STAFF_AREA {
        String FROM_DATE = "FROM_DATE";
        String SHOWROOM = "SHOWROOM";
        String STAFF = "STAFF";
        String TO_DATE = "TO_DATE";
    }

    public interface INTENT_ROUTE_TRACKING {
        String SEARCH_DATE = "SEARCH_DATE";
        String STAFF = "STAFF";
    }

    public interface INTENT_STAFF_POSITION {
        String SEARCH_DATE = "SEARCH_DATE";
        String SHOWROOM = "SHOWROOM";
        String STAFF = "STAFF";
    }

    public interface RANKING_TYPE{
        String BASIC_CONSUMPTION = "BASIC_CONSUMPTION";
        String SUB_REG= "SUB_REG";
        String SUB_3G_4G ="SUB_3G_4G";
    }

    /**
     * All the thresholds are floats. The unit of each depends on the code that compares against
     * it.
     */
    public static final float distance_from_station = 15F;
    public static final float distance = 0.2F;
    public static final float distance_signboard = 10F;
    public static final float distance_competitor = 0.15F;

    public static final float ROUTE_TRACKING_CLICK_DISTANCE = 0.01f;

    /**
     * These three action strings are static but not final, so any code can reassign them at
     * runtime. Every other top-level value in this class is final.
     */
    public static String MAIN_ACTION = "com.truiton.foregroundservice.action.main";
    public static String STARTFOREGROUND_ACTION = "com.truiton.foregroundservice.action.startforeground";
    public static String STOPFOREGROUND_ACTION = "com.truiton.foregroundservice.action.stopforeground";

    public interface NOTIFICATION_ID {
        /**
         * An int id of 101, kept apart from the string codes above.
         */
        int FOREGROUND_SERVICE = 101;
    }


    public interface REQUEST_TYPE{
        String ALL = "ALL";
        String SALE_POINT ="SALE_POINT";
        String AGENT = "AGENT";
    }

    /**
     * These task states are compared as plain strings.
     */
    public final static String COMPLETE ="COMPLETE";
    public final static String NEW ="NEW";
    public final static String PROCESSING ="PROCESSING";
    public final static String EXPIRED ="EXPIRED";


    /**
     * The role code strings share one prefix.
     */
    public static final String TargetManagement = "DHKD_TARGET_MNGT";
    public static final String SalePointReportRole = "DHKD_SALE_POINT_REPORT";
    public static final String ReportStaffArea = "DHKD_REPORT_STAFF_AREA";
    public static final String MyTarget = "DHKD_VIEW_TARGET";
    public static final String RouteTracking="DHKD_ROUTE_TRACKING";
    public static final String StaffPosition="DHKD_STAFF_POSITION";
    public static final String SalePointManagementRole = "DHKD_SALE_POINT_MNGT";
    public static final String RequestManagementRole = "DHKD_REQUEST_MNGT";
    public static final String AgentManagementRole = "DHKD_AGENT_MNGT";
    public static final String CheckCellRole = "DHKD_CHECK_CELL";
    public static final String StationManagementRole = "DHKD_STATION_MNGT";

    public static final int simLength =19;// chiều dài simno
    /**
     * The int codes 1 to 3 pair by name with the first three WS_FUNCTION_CODE strings.
     * FUNC_CHECK_HOW and FUNC_CHECK_LOG_IN have no int counterpart.
     */
    public static final class FUNCTION_CODE{
        public final static int FUNC_CONNECTED_STATION = 1;
        public final static int FUNC_CHECK_STATION = 2;
        public final static int FUNC_CHECK_LAST_CONNECTED = 3;
    }

    /**
     * WS function for get Station
     */
    public static final class WS_FUNCTION_CODE {
        public final static String FUNC_CONNECTED_STATION = "spStationWsGetConnectedStation";
        public final static String FUNC_CHECK_STATION = "spStationWsGetStation";
        public final static String FUNC_CHECK_LAST_CONNECTED = "spStationWsCheckStation";
        public final static String FUNC_CHECK_HOW = "spStationWsTraceStationHow";
        public final static String FUNC_CHECK_LOG_IN = "spStationWsGetLogin";
    }
    /**
     * The send-log times use the same HH:mm:ss string form as the sync times above.
     */
    public static final String SYNC_SUCCESS = "sync_success";
    public static final String startSendLogTime ="08:00:00";
    public static final String stopSendLogTime = "06:00:00";
    public static final int sendLogDelay = 1;
}
