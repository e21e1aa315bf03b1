/*
 * Wraps the image list of a point; the list exists from construction, so getImage never returns
 * null and always returns the same list.
 */
package com.alnerix.mStation.ws;


import java.util.ArrayList;
import java.util.List;

/**
 * The "return" element of getListImageLocation: one image element per picture of the point.
 */
public class GetListImageLocationResponse {

    protected List<Image> image = new ArrayList<Image>();

    public GetListImageLocationResponse() {
    }

    public List<Image> getImage() {
        return image;
    }
}
