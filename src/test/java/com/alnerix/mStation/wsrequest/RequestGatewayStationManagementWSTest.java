/*
 * Drives RequestGatewayStationManagementWS the way the screens do: add named params, send with
 * sendRequestWSLog, then read the gateway and service error codes and map reply elements into ws
 * objects with parseXMLToListObject. setUp starts the gateway through AppTestSupport before every
 * test. signIn is the shared first step, and the task-list test reuses its token for a second
 * call. The last check feeds XML straight into a RequestGatewayWS, so mapping is tested without
 * sending anything.
 */
package com.alnerix.mStation.wsrequest;

import com.alnerix.mStation.AppTestSupport;
import com.alnerix.mStation.ws.SearchListTaskResponse;
import com.alnerix.mStation.ws.Staff;
import com.alnerix.mStation.ws.StationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The gateway client as the screens call it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestGatewayStationManagementWSTest {

    private static final String URL = "http://203.0.113.10:8068/BCCSGatewayWS/BCCSGatewayWS?wsdl";

    @Before
    public void setUp() {
        AppTestSupport.startGateway();
    }

    /**
     * Fails the calling test at once unless the send returns above zero, so callers only inspect a
     * request that got a reply; every sign-in uses the same fixed coordinates.
     */
    private RequestGatewayStationManagementWS signIn(String username, String password) {
        RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(AppTestSupport.app());
        req.addParam("username", username);
        req.addParam("password", password);
        req.addParam("latitude", "13.36");
        req.addParam("longitude", "103.85");
        // The empty fifth argument is where the task-list call passes its token; there is none
        // before signing in.
        assertTrue(req.sendRequestWSLog(AppTestSupport.app(), URL, "getUserInfoByUserName", "Test", "", "login") > 0);
        return req;
    }

    @Test
    public void signInGivesTheStaffItsRolesAndAToken() {
        RequestGatewayStationManagementWS req = signIn("srp011", "srp011pass");
        // Success needs both codes at "0": the gateway's and the service's.
        assertEquals("0", req.getErrorCodeGW());
        assertEquals("0", req.getErrorCode());
        Staff staff = (Staff) req.parseXMLToListObject("staff", Staff.class).get(0);
        assertEquals("SRP011", staff.getStaffCode());
        assertEquals("Lim Bopha", staff.getName());
        assertEquals(3, staff.getShopType().intValue());
        // Roles come back as raw XML text, so the check is a substring match.
        assertTrue(req.getUserRole().contains("<objectCode>DHKD_SALE_POINT_MNGT</objectCode>"));
        assertNotEquals("", req.getToken());
    }

    @Test
    public void wrongPasswordGivesTheInvalidUserCodes() {
        RequestGatewayStationManagementWS req = signIn("srp011", "wrong");
        // The gateway code stays "0" because the call itself got through; only the service code
        // marks the rejection, and the message code must not be the generic system error.
        assertEquals("0", req.getErrorCodeGW());
        assertNotEquals("0", req.getErrorCode());
        assertNotEquals("err.system.error", req.getMessageCode());
    }

    /** A list reply of two or more items maps every item, wrapped lists included. */
    @Test
    public void listRepliesMapEveryItem() {
        RequestGatewayStationManagementWS login = signIn("srp011", "srp011pass");
        RequestGatewayStationManagementWS req = new RequestGatewayStationManagementWS(AppTestSupport.app());
        req.addParam("username", "srp011");
        req.addParam("token", login.getToken());
        req.addParam("staffId", "3012");
        assertTrue(req.sendRequestWSLog(AppTestSupport.app(), URL, "getListTaskProcessing", "Test", login.getToken(), "t") > 0);
        // One "return" element maps to one SearchListTaskResponse, whose nested task list holds
        // all four items.
        ArrayList<?> ret = req.parseXMLToListObject("return", SearchListTaskResponse.class);
        assertEquals(4, ((SearchListTaskResponse) ret.get(0)).getTask().size());
        assertEquals("SIM 4G Starter", ((SearchListTaskResponse) ret.get(0)).getTask().get(0).getModelName());

        RequestGatewayWS ns = new RequestGatewayWS(null);
        ns.setResultXML("<original><ns2:stationInfo xmlns:ns2=\"StationInterface\"><stationCode>A1</stationCode></ns2:stationInfo>"
                + "<ns2:stationInfo xmlns:ns2=\"StationInterface\"><stationCode>B2</stationCode></ns2:stationInfo></original>");
        // The elements carry the ns2 prefix yet are found by the bare name, and they come back in
        // document order.
        ArrayList<StationInfo> stations = ns.parseXMLToListObject("stationInfo", StationInfo.class);
        assertEquals(2, stations.size());
        assertEquals("B2", stations.get(1).getStationCode());
    }
}
