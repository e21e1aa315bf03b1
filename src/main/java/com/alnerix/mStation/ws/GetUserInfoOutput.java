package com.alnerix.mStation.ws;

/**
 * The reply of getUserInfoByUserName as a type (GetUserInfoByUserNameResponse, CommonOutput); the
 * app reads that reply's values through RequestGatewayStationManagementWS instead.
 */
public class GetUserInfoOutput {
}
