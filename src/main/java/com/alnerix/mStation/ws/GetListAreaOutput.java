package com.alnerix.mStation.ws;

import java.util.ArrayList;
import java.util.List;

public class GetListAreaOutput
    extends GeneralWSRepose
{

    private List<Area> lstArea;

    /**
     * Gets the value of the lstArea property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the lstArea property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLstArea().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Area }
     * 
     * 
     */
    public List<Area> getLstArea() {
        // The list is created on first access, so getLstArea never returns null. With no setter,
        // callers fill it through the returned reference.
        if (lstArea == null) {
            lstArea = new ArrayList<Area>();
        }
        return this.lstArea;
    }

}
