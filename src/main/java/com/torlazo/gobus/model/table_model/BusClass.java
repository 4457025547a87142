/*
 * Describes a bus seating class on the Parse server: its name, seat text, description and a
 * pointer to a BusCompany row by id. Its static query helper is named query, whereas the other
 * table classes call theirs getQuery.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("BusClass")
public class BusClass extends ParseObject{

    private String BusClassName;
    private String CompanyId;
    private String Seats;
    private String Description;

    public void setBusClassName(String busClassName) {
        put("BusClassName",busClassName);
    }

    public String getBusClassName() {
        return getString("BusClassName");
    }


    public void setCompanyId(String companyId) {
        // Builds the pointer from the class name string "BusCompany" with only the objectId set.
        // So getCompanyId returns an unfetched object unless the query included this key.
        put("CompanyId",ParseObject.createWithoutData("BusCompany",companyId));
    }

    public ParseObject getCompanyId() {
        return getParseObject("CompanyId");
    }

    /**
     * Seats is stored as a string, not a number.
     */
    public String getSeats() {
        return getString("Seats");
    }

    public void setSeats(String seats) {
        put("Seats",seats);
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
    public static ParseQuery<BusClass> query(){
        // Returns an unfiltered BusClass query.
        return ParseQuery.getQuery(BusClass.class);
    }
}
