package com.alnerix.mStation.ChangeSim4G.Model;

/**
 * The "return" element of changeSimMstation: the text that tells the result of the SIM change.
 */
public class ReturnChangeSimItems {
    private String resultMessage;

    public ReturnChangeSimItems() {
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
