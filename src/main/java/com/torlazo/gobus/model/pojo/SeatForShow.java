/*
 * Wraps a Seat for display together with a space flag and a checked flag, both plain booleans set
 * by the constructor or setters. Seat is also Serializable, so the whole object, including the
 * wrapped seat, can be serialized.
 */
package com.torlazo.gobus.model.pojo;

import java.io.Serializable;

public class SeatForShow implements Serializable {


    private Seat mSeat;
    private boolean mSpace;
    private boolean mChecked;

    public SeatForShow(Seat seat, boolean space, boolean checked) {
        mSeat = seat;
        mSpace = space;
        mChecked = checked;
    }

    public Seat getSeat() {
        return mSeat;
    }

    public void setSeat(Seat seat) {
        mSeat = seat;
    }

    public boolean isSpace() {
        return mSpace;
    }

    public void setSpace(boolean space) {
        mSpace = space;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }
}
