package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * Parse object for a bus company: its name and logo file.
 */
@ParseClassName("BusCompany")
public class BusCompany extends ParseObject {

    /**
     * Reads the Parse fields "Name" and "CompanyLogo"; each is null when unset.
     */
    public String getName() {
        return getString("Name");
    }

    public ParseFile getPhoto() {
        return getParseFile("CompanyLogo");
    }
}
