/*
 * Maps the Parse class Bus: company name, bus name, bus number, seat count, description and a
 * draft flag. Each is read and written through its own key. Unlike BusClass, it stores the company
 * as a plain name string rather than as a pointer.
 */
package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Bus")
public class Bus extends ParseObject{
    /**
     * All property set/get methods
     */

    public String getBusCompanyName(){
        return getString("BusCompanyName");
    }

    public void setBusCompanyName(String BusCompanyName){
        put("BusCompanyName",BusCompanyName);
    }

    public String getBusName(){
        return getString("BusName");
    }

    public void setBusName(String BusName){
        put("BusName",BusName);
    }

    public String getBusNo(){
        return getString("BusNo");
    }

    public void setBusNo(String busNo){
        put("BusNo",busNo);
    }


    /**
     * The seat count is a string under "NumberofSeats", so numeric use needs parsing, for example
     * Integer.parseInt on "45".
     */
    public String getBusNumberofSeats(){
        return getString("NumberofSeats");
    }

    public void setBusNumberofSeats(String NumberofSeats){
        put("NumberofSeats",NumberofSeats);
    }

    /**
     * getBoolean returns false when the key is absent, so a bus that was never given a draft flag
     * reads as not draft.
     */
    public boolean isDraft() {
        return getBoolean("isDraft");
    }

    public void setDraft(boolean isDraft) {
        put("isDraft", isDraft);
    }

    public String getDescription(){
        return getString("Description");
    }

    public void setDescription(String Description){
        put("Description",Description);
    }

    /**
     * Utility methods
     */
    public static ParseQuery<Bus> getQuery(){
        // Returns an unfiltered query over Bus rows.
        return ParseQuery.getQuery(Bus.class);
    }
}
