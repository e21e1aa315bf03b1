/*
 * Checked exception that carries a fault bean; inside this package the name Exception means the
 * package's own class, so the superclass is written out as java.lang.Exception to avoid the clash.
 */
package com.alnerix.mStation.ws;

public class Exception_Exception
    extends java.lang.Exception
{

    private Exception faultInfo;

    public Exception_Exception(String message, Exception faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public Exception_Exception(String message, Exception faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: com.alnerix.mStation.ws.Exception
     */
    public Exception getFaultInfo() {
        return faultInfo;
    }

}
