/*
 * Maps the Parse server class AlternateLocation to Java: a point name, time and description as
 * strings, plus a pointer to a Location. Every accessor reads or writes the object's own key map
 * through put and the typed getters, not the private fields declared here.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("AlternateLocation")
public class AlternateLocation extends ParseObject{
    private String locationId;
    private String alternatePoint;
    private String time;
    private String description;

    /**
     * Stores a pointer built by createWithoutData from the id alone. No Location is fetched, and
     * the caller must pass a Location objectId.
     */
    public void setLocationId(String locationId) {
        put("LocationId",ParseObject.createWithoutData(Location.class,locationId));
    }

    /**
     * Returns the pointer under "LocationId", or null if the key was never set. Unless the query
     * included this key or the object was fetched, only its objectId is loaded.
     */
    public ParseObject getLocationId() {
        return getParseObject("LocationId");
    }

    public void setAlternatePoint(String alternatePoint) {
        put("AlternatePoint",alternatePoint);
    }

    public String getAlternatePoint() {
        return getString("AlternatePoint");
    }

    public void setTime(String time) {
        put("Time",time);
    }

    public String getTime() {
        return getString("Time");
    }

    public void setDescription(String description) {
        put("Description",description);
    }

    public String getDescription() {
        return getString("Description");
    }

    /**
     * Utility methods
     */
    public static ParseQuery<AlternateLocation> getQuery(){
        // Builds a query with no constraints; callers add filters before running it.
        return ParseQuery.getQuery(AlternateLocation.class);
    }
}
