package com.alnerix.mStation.ws;

/**
 * Request of the StationInterface operation spStationWsGetLogin (made by ObjectFactory).
 */
public class SpStationWsGetLogin {
}
