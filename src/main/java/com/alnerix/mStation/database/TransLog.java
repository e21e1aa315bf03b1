/*
 * Describes one log entry as a set of strings: session token, start and end time, a code naming
 * the call or bug kind, class and method, request and response bodies, error code, message, OS
 * version and network type. SaveBugLog fills every field, setting start and end to the same time,
 * request and response to empty strings and the error code equal to wsCode, then passes the entry
 * to TransLogDB.insertLog.
 */
package com.alnerix.mStation.database;

/**
 * One logged gateway call (or bug report) kept in TransLogDB until SendLog has sent it.
 */
public class TransLog {

    private String token;
    private String startTime;
    private String endTime;
    /**
     * For rows built by SaveBugLog, wsCode is "Debug", "error_by_user" or "error_by_phone".
     */
    private String wsCode;
    private String className;
    private String methodName;
    private String request;
    private String response;
    private String errorCode;
    private String message;
    /**
     * osSystem holds text such as "Android " followed by the release string.
     */
    private String osSystem;
    /**
     * signal holds the network type that SaveBugLog reads from ConnectionDetector.
     */
    private String signal;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getWsCode() {
        return wsCode;
    }

    public void setWsCode(String wsCode) {
        this.wsCode = wsCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOsSystem() {
        return osSystem;
    }

    public void setOsSystem(String osSystem) {
        this.osSystem = osSystem;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
