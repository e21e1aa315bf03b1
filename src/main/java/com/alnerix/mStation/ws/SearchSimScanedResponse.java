/*
 * Wraps the scan results as StockSerial items in a list created empty up front, so getStockSerial
 * never returns null, even when nothing was scanned.
 */
package com.alnerix.mStation.ws;

import com.alnerix.mStation.bean.StockSerial;


import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of searchSimScaned: one stockSerial element per scan (sale point, total,
 * result, create date, staff code).
 */
public class SearchSimScanedResponse {

    protected List<StockSerial> stockSerial = new ArrayList<StockSerial>();

    public SearchSimScanedResponse() {
    }

    public List<StockSerial> getStockSerial() {
        return stockSerial;
    }
}
