/*
 * Carries one error entry: a code, a description for the EN language and one for the KH language,
 * matching the two language codes in Constant.
 */
package com.alnerix.mStation.bean;

public class ErrorList {
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescEN() {
        return errorDescEN;
    }

    public void setErrorDescEN(String errorDescEN) {
        this.errorDescEN = errorDescEN;
    }

    public String getErrorDescKH() {
        return errorDescKH;
    }

    public void setErrorDescKH(String errorDescKH) {
        this.errorDescKH = errorDescKH;
    }

    /**
     * Both descriptions stay null until set, so a caller showing one must handle null when only
     * the other was filled.
     */
    private String errorDescEN;
    private String errorDescKH;
}
