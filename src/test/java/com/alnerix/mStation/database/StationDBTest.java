/*
 * Checks that addStationByBatch stores a StationInfo's x as the station's latitude and its y as
 * the longitude, by reading the row back through getAllStation.
 */
package com.alnerix.mStation.database;

import com.alnerix.mStation.AppTestSupport;
import com.alnerix.mStation.ws.StationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Stations stored in one batch keep x as latitude and y as longitude, as one by one. */
@RunWith(RobolectricTestRunner.class)
public class StationDBTest {

    @Test
    public void batchStoresYAsTheLongitude() {
        StationInfo info = new StationInfo();
        info.setStationCode("SRP0001");
        info.setX("13.3611");
        info.setY("103.8597");
        StationDB db = new StationDB(AppTestSupport.app());
        // A batch of one is enough, since index 0 of getAllStation is then that station.
        db.addStationByBatch(Collections.singletonList(info));
        Station stored = db.getAllStation().get(0);
        assertEquals("13.3611", stored.getLatitude());
        assertEquals("103.8597", stored.getLongitude());
    }
}
