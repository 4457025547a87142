/*
 * Represents a Location row: name, address, phone, email, map data and a pointer to its City. The
 * public key constants repeat the literal keys used in the accessors so queries can filter by
 * them. If a key ever changes, both the constant and its accessor's literal must change together.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Location")
public class Location extends ParseObject{

    public static final String LOCATION_NAME  = "LocationName";
    public static final String ADDRESS  = "Address";
    /**
     * This key holds a pointer, so an equality constraint on it needs a City object rather than an
     * id string.
     */
    public static final String  CITY_ID = "CityId";
    public static final String PHONE = "Phone";
    public static final String EMAIL = "Email";
    public static final String  MAP_DATA = "MapData";


    private String LocationName;
    private String Address;
    private String CityId;
    private String Phone;
    private String Email;
    private String MapData;

    /**
     * All property set/get methods
     */

    public void setLocationName(String locationName){
        put("LocationName",locationName);
    }

    public String getLocationName(){
        return getString("LocationName");
    }

    public void setAddress(String address){
        put("Address",address);
    }

    public String getAddress(){
        return getString("Address");
    }

    public void setCityId(String cityId) {
        // Builds the pointer from the class name "City" and an objectId; no City is fetched.
        put("CityId", ParseObject.createWithoutData("City", cityId));
    }

    public ParseObject getCityId() {
        return  getParseObject("CityId");
    }

    public void setPhone(String phone){
        put("Phone",phone);
    }

    public String getPhone(){
        return getString("Phone");
    }

    public void setEmail(String email){
        put("Email",email);
    }

    public String getEmail(){
        return getString("Email");
    }

    /**
     * Stores map data as a string that this class does not parse.
     */
    public void setMapData(String mapData){
        put("MapData",mapData);
    }

    public String getMapData(){
        return getString("MapData");
    }
}
