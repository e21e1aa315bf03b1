package com.alnerix.mStation.ws;

/**
 * Request of the StationInterface operation spStationWsGetStation (made by ObjectFactory).
 */
public class SpStationWsGetStation {
}
