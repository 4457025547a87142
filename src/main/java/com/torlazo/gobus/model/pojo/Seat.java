/*
 * Holds one bus seat's serial number, visible seat label, booking state and an optional server
 * object id. It is Serializable so a seat can be passed whole, for example inside SeatForShow, and
 * no setter checks its input.
 */
package com.torlazo.gobus.model.pojo;

import java.io.Serializable;

public class Seat  implements Serializable {

    private int mSeatSerialNo;

    private String mSeatNo;

    private SeatInfo mSeatInfo;

    private String mSeatObjId;

    public Seat() {
    }

    /**
     * Full constructor for a seat that already has a server object id.
     */
    public Seat(int seatSerialNo, String seatNo, SeatInfo seatInfo, String seatId) {
        mSeatSerialNo = seatSerialNo;
        mSeatNo = seatNo;
        mSeatInfo = seatInfo;
        mSeatObjId = seatId;
    }

    /**
     * Leaves mSeatObjId null, so getSeatObjId returns null until setSeatObjId is called.
     */
    public Seat(int seatSerialNo, String seatNo, SeatInfo seatInfo) {
        mSeatSerialNo = seatSerialNo;
        mSeatNo = seatNo;
        mSeatInfo = seatInfo;
    }

    public String getSeatObjId() {
        return mSeatObjId;
    }

    public void setSeatObjId(String seatObjId) {
        mSeatObjId = seatObjId;
    }

    /**
     * Java serializes enum constants by name, so renaming a constant stops older serialized seats
     * from being read back.
     */
    public enum SeatInfo{
        NEW,
        ALLOCATED,
        ON_HOLD,
        OTHER,
        BOOK,
        SOLD;
    }

    public int getSeatSerialNo() {
        return mSeatSerialNo;
    }

    public void setSeatSerialNo(int seatSerialNo) {
        mSeatSerialNo = seatSerialNo;
    }

    public String getSeatNo() {
        return mSeatNo;
    }

    public void setSeatNo(String seatNo) {
        mSeatNo = seatNo;
    }

    public SeatInfo getSeatInfo() {
        return mSeatInfo;
    }

    public void setSeatInfo(SeatInfo seatInfo) {
        mSeatInfo = seatInfo;
    }
}
