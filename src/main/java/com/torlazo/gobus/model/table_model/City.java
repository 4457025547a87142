/*
 * Maps the Parse class City, which holds an English name, a Myanmar name and a description.
 * getQuery returns an unfiltered query over all cities.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("City")
public class City extends ParseObject {

    public String getCityName() {
        return getString("CityName");
    }

    public void setCityName(String CityName) {
        put("CityName", CityName);
    }

    /**
     * Reads the key "MyanmarName", not "CityMyanmarName", so the method name and the stored key
     * differ. Returns null when the key is unset.
     */
    public String getCityMyanmarName() {
        return getString("MyanmarName");
    }

    public void setCityMyanmarName(String myanmarName) {
        put("MyanmarName", myanmarName);
    }

    public String getCityDescription() {
        return getString("CityDescription");
    }

    public void setCityDescription(String CityDescription) {
        put("CityDescription", CityDescription);
    }

    /**
     * Utility methods
     */
    public static ParseQuery<City> getQuery(){
        return ParseQuery.getQuery(City.class);
    }
}
