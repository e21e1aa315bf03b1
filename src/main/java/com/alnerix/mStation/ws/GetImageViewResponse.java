/*
 * Holds one picture as encoded text in dataEnc, which is null until the field is set.
 */
package com.alnerix.mStation.ws;

/**
 * The "return" element of getImageView: the picture as Base64 text.
 */
public class GetImageViewResponse {

    protected String dataEnc;

    public GetImageViewResponse() {
    }

    public String getDataEnc() {
        return dataEnc;
    }
}
