/*
 * Keeps mutable state for the whole process in one lazily created object. getInstance builds it on
 * the first call and returns that same object afterwards. Screens share search results, search
 * text, login and session flags, scan data and temporary lists by reading and writing its public
 * fields directly, so whatever one screen writes stays visible to the others until it is
 * overwritten.
 */
package com.alnerix.mStation.common;

import com.google.android.gms.maps.model.LatLng;
import com.alnerix.mStation.agentManagement.AgentLocationBo;
import com.alnerix.mStation.bean.ActionListBean;
import com.alnerix.mStation.bean.PosDetailBean;
import com.alnerix.mStation.bean.ReportStockSearchBean;
import com.alnerix.mStation.bean.ReportTaskSearchBean;
import com.alnerix.mStation.database.KeepSearch;
import com.alnerix.mStation.database.Station;
import com.alnerix.mStation.ranking.Object.RankingObj;
import com.alnerix.mStation.ws.Image;
import com.alnerix.mStation.ws.StationInfo;

import java.util.ArrayList;
import java.util.List;

public class SharedData {
    /**
     * It starts at -1, which is outside any list index.
     */
    public int position = -1;
    public int responseBack = 0;
    public boolean flawBack = false;
    public String login_status;
    public String saveToken;
    public boolean savedBack;
    /**
     * The lists start empty rather than null, so callers can add to them at once. keepSearch,
     * login_status, saveToken, tempUri and tempSalePointLocationForImageMap start null.
     */
    public List<Station> station_search = new ArrayList<Station>();
    public List<StationInfo> pos_search = new ArrayList<StationInfo>();
    public List<StationInfo> report_search = new ArrayList<StationInfo>();
    public List<ReportTaskSearchBean> report_task_search = new ArrayList<ReportTaskSearchBean>();
    public List<ReportStockSearchBean> report_stock_search = new ArrayList<ReportStockSearchBean>();
    public List<ReportStockSearchBean> report_scan_sim_search = new ArrayList<ReportStockSearchBean>();
    public KeepSearch keepSearch = null;
    public List<String> tempSerialListScan = new ArrayList<>();

    /**
     * The scan coordinates are held as strings, and an empty string means none has been stored.
     */
    public String scanSim_salePointId = "";
    public String scanSim_salePointCode = "";
    public String scanSim_latitude = "";
    public String scanSim_longitude="";

    //common for search string
    public String station_search_text = "";
    public String pos_search_text = "";
    public String report_search_text = "";
    public String report_target_search_text = "";
    public String report_stock_search_text = "";
    public String report_scan_sim_search_text = "";
    /**
     * The display mode starts as "DISPLAY_MAP".
     */
    public String posManagement_setDisplay = "DISPLAY_MAP";
    public boolean isCorrectPin = false;
    public boolean session = false;
    public boolean isSessionStart = false;
    public String user = "";
    public String staffCode = "";
    public String username = "";
    public String password = "";
    public boolean isMainActivityResume = false;
    public String lastLog = "";
    public boolean getProvince = false;
    public boolean syncronizeData = false;
    /**
     * timeOut is a primitive int and reads 0 until it is set.
     */
    public int timeOut;
    /**
     * Roles are kept as plain strings in this list.
     */
    public List<String> lstUserRole = new ArrayList<>();
    public List<PosDetailBean> tempUpdateLocationHisList = new ArrayList<>();
    public List<ActionListBean> tempActionInTodayList = new ArrayList<>();
    public List<Image> tempListImage = new ArrayList<>();

    public LatLng tempSalePointLocationForImageMap;
    public String tempUri;

    public String tempTypeForImageMap ="";
    public String viewImageOnMapSalePointId="";
    public List<AgentLocationBo> listAgentLocationSearch = new ArrayList<>();
    public String agentLocationSearchText = "";
    public String provinceCode = "";
    public boolean isBackFromLand = false;
    public List<RankingObj> rankingListSaveInstance= new ArrayList<RankingObj>();

    /**
     * The first call creates the object and every later call returns the same one.
     */
    public static SharedData getInstance() {
        if (instance == null) {
            instance = new SharedData();
        }
        return instance;
    }

    /**
     * The field stays null until getInstance is first called. Being static, it lasts as long as
     * the process does.
     */
    private static SharedData instance;

}
