package com.torlazo.gobus.model.pojo;

/**
 * A boarding place and its boarding time (may be empty).
 */
public class PickupPoint {

    private String mPlace;
    private String mTime;

    /**
     * Both values are stored as given, with no checks, and cannot change afterwards.
     */
    public PickupPoint(String place, String time) {
        mPlace = place;
        mTime = time;
    }

    public String getPlace() {
        return mPlace;
    }

    public String getTime() {
        return mTime;
    }
}
