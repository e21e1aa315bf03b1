package com.alnerix.mStation.ws;

/**
 * Every operation takes isdn, usr and pwd and reports failure only through the checked
 * Exception_Exception. spStationWsGetConnectedStation is the only one without the extra sPcData
 * string.
 */
public interface StationInterface {


    /**
     * 
     * @param isdn
     * @param usr
     * @param pwd
     * @return
     *     returns com.alnerix.mStation.ws.GetConnectedStationOutput
     * @throws Exception_Exception
     */
    public GetConnectedStationOutput spStationWsGetConnectedStation(
            String isdn,
            String usr,
            String pwd)
        throws Exception_Exception
    ;

    /**
     * 
     * @param isdn
     * @param usr
     * @param pwd
     * @param sPcData
     * @return
     *     returns com.alnerix.mStation.ws.GetStationOutput
     * @throws Exception_Exception
     */
    public GetStationOutput spStationWsGetStation(
            String isdn,
            String usr,
            String pwd,
            String sPcData)
        throws Exception_Exception
    ;

    /**
     * 
     * @param isdn
     * @param usr
     * @param pwd
     * @param sPcData
     * @return
     *     returns com.alnerix.mStation.ws.CheckStationOutput
     * @throws Exception_Exception
     */
    public CheckStationOutput spStationWsCheckStation(
            String isdn,
            String usr,
            String pwd,
            String sPcData)
        throws Exception_Exception
    ;

}
