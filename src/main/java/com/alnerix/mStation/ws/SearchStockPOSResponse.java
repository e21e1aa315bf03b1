/*
 * Wraps the stock rows as StockSerial items, the same bean the scan search uses; the list starts
 * empty, so getStockSerial is never null.
 */
package com.alnerix.mStation.ws;

import com.alnerix.mStation.bean.StockSerial;


import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of searchStockPOS: one stockSerial element per sale point and serial type.
 */
public class SearchStockPOSResponse {

    protected List<StockSerial> stockSerial = new ArrayList<StockSerial>();

    public SearchStockPOSResponse() {
    }

    public List<StockSerial> getStockSerial() {
        return stockSerial;
    }
}
