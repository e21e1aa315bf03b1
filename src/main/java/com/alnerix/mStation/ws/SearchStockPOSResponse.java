package com.alnerix.mStation.ws;

import com.alnerix.mStation.bean.StockSerial;

import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of searchStockPOS: one stockSerial element per sale point and serial type.
 */
public class SearchStockPOSResponse {

    @ElementList(inline = true, required = false, entry = "stockSerial")
    protected List<StockSerial> stockSerial = new ArrayList<StockSerial>();

    public SearchStockPOSResponse() {
    }

    public List<StockSerial> getStockSerial() {
        return stockSerial;
    }
}
