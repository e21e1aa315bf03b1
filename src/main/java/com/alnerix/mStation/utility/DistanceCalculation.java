/*
 * Filters map items by straight-line distance from one point. Each calculate method reads its
 * radius setting once, converts the stored metres to km with radiusKm, and keeps the items whose
 * calculateDistance result is at most that radius. The kept items go into a new list in input
 * order. Stations and sale points have text coordinates and go through isWithin, which leaves out
 * items whose coordinates do not parse; agents and signboards build a LatLng straight from their
 * getters.
 */
package com.alnerix.mStation.utility;

import android.content.Context;
import android.location.Location;

import com.alnerix.mStation.bean.CompetitorAgent;
import com.alnerix.mStation.bean.SignboardObject;
import com.alnerix.mStation.database.Pos;
import com.alnerix.mStation.database.Station;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Distances on the map, and the items of a list that lie within the radius chosen for their map
 * (CustomRadius for stations, CustomRadiusSalePoint for sale points, CustomRadiusCompetitor for
 * competitor agents and signboards; metres, 1000 when not chosen yet).
 */
public class DistanceCalculation {

    /** The distance between two points in km. */
    public float calculateDistance(Context context, LatLng from, LatLng to) {
        // Location.distanceBetween writes the distance in metres into results[0], so the array
        // needs at least one element; dividing by 1000 gives km, e.g. 2400 m becomes 2.4.
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0] / 1000;
    }

    /** The stations within the station radius of position. */
    public List<Station> calculate(Context context, LatLng position, List<Station> stations) {
        // The radius is read once per call, so a changed setting applies from the next call; a
        // stored "3000" gives 3.0 km, so a station 2.4 km away is kept and one 3.2 km away is not.
        float radius = radiusKm(new CustomRadius().readFromFile(context));
        List<Station> result = new ArrayList<Station>();
        for (Station station : stations) {
            // A station exactly on the radius is kept, because isWithin compares with <=.
            if (isWithin(context, position, station.getLatitude(), station.getLongitude(), radius)) {
                result.add(station);
            }
        }
        return result;
    }

    /** The sale points within the sale point radius of position. */
    public List<Pos> calculateSalePoint(Context context, LatLng position, List<Pos> salePoints) {
        float radius = radiusKm(new CustomRadiusSalePoint().readFromFile(context));
        List<Pos> result = new ArrayList<Pos>();
        for (Pos pos : salePoints) {
            if (isWithin(context, position, pos.getLatitude(), pos.getLongitude(), radius)) {
                result.add(pos);
            }
        }
        return result;
    }

    /** The competitor agents within the competitor radius of position. */
    public List<CompetitorAgent> calculateCompetitor(Context context, LatLng position, List<CompetitorAgent> agents) {
        float radius = radiusKm(new CustomRadiusCompetitor().readFromFile(context));
        List<CompetitorAgent> result = new ArrayList<CompetitorAgent>();
        for (CompetitorAgent agent : agents) {
            // The agent's coordinates go straight into a LatLng, without the parse-and-skip
            // handling that isWithin gives stations.
            LatLng agentPosition = new LatLng(agent.getLatitude(), agent.getLongitude());
            if (calculateDistance(context, position, agentPosition) <= radius) {
                result.add(agent);
            }
        }
        return result;
    }

    /** The signboards within the competitor radius of position. */
    public List<SignboardObject> calculateSignboard(Context context, LatLng position, List<SignboardObject> signboards) {
        float radius = radiusKm(new CustomRadiusCompetitor().readFromFile(context));
        List<SignboardObject> result = new ArrayList<SignboardObject>();
        for (SignboardObject signboard : signboards) {
            LatLng signboardPosition = new LatLng(signboard.getLatitude(), signboard.getLongitude());
            if (calculateDistance(context, position, signboardPosition) <= radius) {
                result.add(signboard);
            }
        }
        return result;
    }

    private float radiusKm(String radiusMetres) {
        // An unwritten setting file reads as "", which means the 1 km default; any other text must
        // be a number of metres, e.g. "5000" gives 5.0 km.
        if (radiusMetres.equals("")) {
            return 1;
        }
        return Float.parseFloat(radiusMetres) / 1000;
    }

    /** Whether the point at latitude/longitude (text; an item without a position is left out) is within radius km. */
    private boolean isWithin(Context context, LatLng position, String latitude, String longitude, float radius) {
        try {
            // Both coordinates must parse as decimal text; a null or non-numeric value throws, and
            // the catch turns that into false, so the item is simply left out.
            LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            return calculateDistance(context, position, point) <= radius;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
