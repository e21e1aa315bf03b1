package com.alnerix.mStation.ws;

/**
 * Request of the StationInterface operation spStationWsCheckStation (made by ObjectFactory).
 */
public class SpStationWsCheckStation {
}
