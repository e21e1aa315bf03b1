package com.alnerix.mStation.ws;

/**
 * Request of the StationInterface operation spStationWsGetConnectedStation (made by ObjectFactory).
 */
public class SpStationWsGetConnectedStation {
}
