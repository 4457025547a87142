/*
 * Builds fixed seat-map templates for many coach layouts, overlays live seat statuses onto them,
 * and expands a seat list into a display sequence with gaps. Each populate method creates a new
 * list of Seat objects whose serial numbers run upward from 1 in insertion order. It gives each
 * seat a printed label and the OTHER status, then passes the list and the caller's status list to
 * the merge method at the bottom. That merge copies status and object id onto template seats whose
 * serial numbers match. The display method takes a seat list plus ascending gap positions and
 * returns SeatForShow entries, and a fixed seven-entry status list is provided in the same shape
 * as the status input.
 */
package com.torlazo.gobus.utils;

import com.torlazo.gobus.model.pojo.Seat;
import com.torlazo.gobus.model.pojo.SeatForShow;

import java.util.ArrayList;
import java.util.List;

import static com.torlazo.gobus.model.pojo.Seat.SeatInfo.NEW;
import static com.torlazo.gobus.model.pojo.Seat.SeatInfo.ON_HOLD;
import static com.torlazo.gobus.model.pojo.Seat.SeatInfo.OTHER;

/**
 * Holds only static helpers with no fields. Every call allocates its own result list, so the only
 * outside data touched is the status list, which the merge reads, and the gap list, which the
 * display method consumes.
 */
public class SeatUtils {


    /**
     * Three lettered seats per row from A to J, except row E, which has only E1. Because of that,
     * the label shifts against the serial after row D: serial 13 is E1 and serial 14 is F1, while
     * serial 12 is D3. Serials here run consecutively from 1, so a seat's serial is its list index
     * plus one. The merge matches status entries by serial, never by label, and a null status list
     * makes it throw NullPointerException at its size() call.
     */
    public static List<Seat> populateJJFirstClass27SeatList(List<Seat> seatListByGoBus) {
        // A new list is built on every call because the merge changes these Seat objects in place.
        // Reusing one template across calls would carry one call's statuses into the next.
        List<Seat> seatList = new ArrayList<>();

        // OTHER is the starting status for every template seat; only a matching entry in the
        // caller's status list replaces it.
        seatList.add(new Seat(1, "A1", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A3", OTHER));
        seatList.add(new Seat(4, "B1", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B3", OTHER));
        seatList.add(new Seat(7, "C1", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C3", OTHER));
        seatList.add(new Seat(10, "D1", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D3", OTHER));
        seatList.add(new Seat(13, "E1", OTHER));
        seatList.add(new Seat(14, "F1", OTHER));
        seatList.add(new Seat(15, "F2", OTHER));
        seatList.add(new Seat(16, "F3", OTHER));
        seatList.add(new Seat(17, "G1", OTHER));
        seatList.add(new Seat(18, "G2", OTHER));
        seatList.add(new Seat(19, "G3", OTHER));
        seatList.add(new Seat(20, "H1", OTHER));
        seatList.add(new Seat(21, "H2", OTHER));
        seatList.add(new Seat(22, "H3", OTHER));
        seatList.add(new Seat(23, "I1", OTHER));
        seatList.add(new Seat(24, "I2", OTHER));
        seatList.add(new Seat(25, "I3", OTHER));
        seatList.add(new Seat(26, "J1", OTHER));
        seatList.add(new Seat(27, "J2", OTHER));
        seatList.add(new Seat(28, "J3", OTHER));

        // Returns the list built above, now with matched seats carrying the status and object id
        // from the caller's list; seats without a match keep OTHER.
        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Same three-per-row lettered scheme, but every row from A to J is full, including E1 to E3.
     * Labels and serials therefore stay aligned in steps of three: serial 13 is E1, serial 15 is
     * E3 and serial 30 is J3.
     */
    public static List<Seat> populateJJFirstClass29SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A1", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A3", OTHER));
        seatList.add(new Seat(4, "B1", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B3", OTHER));
        seatList.add(new Seat(7, "C1", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C3", OTHER));
        seatList.add(new Seat(10, "D1", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D3", OTHER));
        seatList.add(new Seat(13, "E1", OTHER));
        seatList.add(new Seat(14, "E2", OTHER));
        seatList.add(new Seat(15, "E3", OTHER));
        seatList.add(new Seat(16, "F1", OTHER));
        seatList.add(new Seat(17, "F2", OTHER));
        seatList.add(new Seat(18, "F3", OTHER));
        seatList.add(new Seat(19, "G1", OTHER));
        seatList.add(new Seat(20, "G2", OTHER));
        seatList.add(new Seat(21, "G3", OTHER));
        seatList.add(new Seat(22, "H1", OTHER));
        seatList.add(new Seat(23, "H2", OTHER));
        seatList.add(new Seat(24, "H3", OTHER));
        seatList.add(new Seat(25, "I1", OTHER));
        seatList.add(new Seat(26, "I2", OTHER));
        seatList.add(new Seat(27, "I3", OTHER));
        seatList.add(new Seat(28, "J1", OTHER));
        seatList.add(new Seat(29, "J2", OTHER));
        seatList.add(new Seat(30, "J3", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Full three-per-row scheme extended by rows K and L, so serials 1 to 30 carry the same labels
     * as the layout above and serial 36 is L3.
     */
    public static List<Seat> populateJJFirstClass36SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A1", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A3", OTHER));
        seatList.add(new Seat(4, "B1", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B3", OTHER));
        seatList.add(new Seat(7, "C1", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C3", OTHER));
        seatList.add(new Seat(10, "D1", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D3", OTHER));
        seatList.add(new Seat(13, "E1", OTHER));
        seatList.add(new Seat(14, "E2", OTHER));
        seatList.add(new Seat(15, "E3", OTHER));
        seatList.add(new Seat(16, "F1", OTHER));
        seatList.add(new Seat(17, "F2", OTHER));
        seatList.add(new Seat(18, "F3", OTHER));
        seatList.add(new Seat(19, "G1", OTHER));
        seatList.add(new Seat(20, "G2", OTHER));
        seatList.add(new Seat(21, "G3", OTHER));
        seatList.add(new Seat(22, "H1", OTHER));
        seatList.add(new Seat(23, "H2", OTHER));
        seatList.add(new Seat(24, "H3", OTHER));
        seatList.add(new Seat(25, "I1", OTHER));
        seatList.add(new Seat(26, "I2", OTHER));
        seatList.add(new Seat(27, "I3", OTHER));
        seatList.add(new Seat(28, "J1", OTHER));
        seatList.add(new Seat(29, "J2", OTHER));
        seatList.add(new Seat(30, "J3", OTHER));
        seatList.add(new Seat(31, "K1", OTHER));
        seatList.add(new Seat(32, "K2", OTHER));
        seatList.add(new Seat(33, "K3", OTHER));
        seatList.add(new Seat(34, "L1", OTHER));
        seatList.add(new Seat(35, "L2", OTHER));
        seatList.add(new Seat(36, "L3", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Plain numeric layout in which each label is the serial number written as text.
     */
    public static List<Seat> populateJJBusinessClass48SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // The counter starts at 0, so both serial and label use i + 1. Concatenating with "" turns
        // the number 1 into the label "1", giving labels "1" through "48".
        for (int i = 0; i < 48; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }


    /**
     * Four seats per row, labelled by row number then A to D, except row 8, which has only 8A and
     * 8B. From row 9 on, serial = 4 × (row − 1) − 2 + column position, so 9A is 4 × 8 − 2 + 1 =
     * 31, and 14D is 4 × 13 − 2 + 4 = 54.
     */
    public static List<Seat> populateJJBusinessClass54SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "1A", OTHER));
        seatList.add(new Seat(2, "1B", OTHER));
        seatList.add(new Seat(3, "1C", OTHER));
        seatList.add(new Seat(4, "1D", OTHER));
        seatList.add(new Seat(5, "2A", OTHER));
        seatList.add(new Seat(6, "2B", OTHER));
        seatList.add(new Seat(7, "2C", OTHER));
        seatList.add(new Seat(8, "2D", OTHER));
        seatList.add(new Seat(9, "3A", OTHER));
        seatList.add(new Seat(10, "3B", OTHER));
        seatList.add(new Seat(11, "3C", OTHER));
        seatList.add(new Seat(12, "3D", OTHER));
        seatList.add(new Seat(13, "4A", OTHER));
        seatList.add(new Seat(14, "4B", OTHER));
        seatList.add(new Seat(15, "4C", OTHER));
        seatList.add(new Seat(16, "4D", OTHER));
        seatList.add(new Seat(17, "5A", OTHER));
        seatList.add(new Seat(18, "5B", OTHER));
        seatList.add(new Seat(19, "5C", OTHER));
        seatList.add(new Seat(20, "5D", OTHER));
        seatList.add(new Seat(21, "6A", OTHER));
        seatList.add(new Seat(22, "6B", OTHER));
        seatList.add(new Seat(23, "6C", OTHER));
        seatList.add(new Seat(24, "6D", OTHER));
        seatList.add(new Seat(25, "7A", OTHER));
        seatList.add(new Seat(26, "7B", OTHER));
        seatList.add(new Seat(27, "7C", OTHER));
        seatList.add(new Seat(28, "7D", OTHER));
        seatList.add(new Seat(29, "8A", OTHER));
        seatList.add(new Seat(30, "8B", OTHER));
        seatList.add(new Seat(31, "9A", OTHER));
        seatList.add(new Seat(32, "9B", OTHER));
        seatList.add(new Seat(33, "9C", OTHER));
        seatList.add(new Seat(34, "9D", OTHER));
        seatList.add(new Seat(35, "10A", OTHER));
        seatList.add(new Seat(36, "10B", OTHER));
        seatList.add(new Seat(37, "10C", OTHER));
        seatList.add(new Seat(38, "10D", OTHER));
        seatList.add(new Seat(39, "11A", OTHER));
        seatList.add(new Seat(40, "11B", OTHER));
        seatList.add(new Seat(41, "11C", OTHER));
        seatList.add(new Seat(42, "11D", OTHER));
        seatList.add(new Seat(43, "12A", OTHER));
        seatList.add(new Seat(44, "12B", OTHER));
        seatList.add(new Seat(45, "12C", OTHER));
        seatList.add(new Seat(46, "12D", OTHER));
        seatList.add(new Seat(47, "13A", OTHER));
        seatList.add(new Seat(48, "13B", OTHER));
        seatList.add(new Seat(49, "13C", OTHER));
        seatList.add(new Seat(50, "13D", OTHER));
        seatList.add(new Seat(51, "14A", OTHER));
        seatList.add(new Seat(52, "14B", OTHER));
        seatList.add(new Seat(53, "14C", OTHER));
        seatList.add(new Seat(54, "14D", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Three-per-row letters with a single seat E1 between rows D and F. This gives 25 seats: F1 is
     * serial 14 and I3 is serial 25.
     */
    public static List<Seat> populateEliteBusinessClass25SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A1", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A3", OTHER));
        seatList.add(new Seat(4, "B1", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B3", OTHER));
        seatList.add(new Seat(7, "C1", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C3", OTHER));
        seatList.add(new Seat(10, "D1", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D3", OTHER));
        seatList.add(new Seat(13, "E1", OTHER));
        seatList.add(new Seat(14, "F1", OTHER));
        seatList.add(new Seat(15, "F2", OTHER));
        seatList.add(new Seat(16, "F3", OTHER));
        seatList.add(new Seat(17, "G1", OTHER));
        seatList.add(new Seat(18, "G2", OTHER));
        seatList.add(new Seat(19, "G3", OTHER));
        seatList.add(new Seat(20, "H1", OTHER));
        seatList.add(new Seat(21, "H2", OTHER));
        seatList.add(new Seat(22, "H3", OTHER));
        seatList.add(new Seat(23, "I1", OTHER));
        seatList.add(new Seat(24, "I2", OTHER));
        seatList.add(new Seat(25, "I3", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Nine full rows of four seats, from 1A to 9D. A seat's serial is 4 × (row − 1) plus its
     * column position, so 5C is 4 × 4 + 3 = 19.
     */
    public static List<Seat> populateEliteExecutiveClass36SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "1A", OTHER));
        seatList.add(new Seat(2, "1B", OTHER));
        seatList.add(new Seat(3, "1C", OTHER));
        seatList.add(new Seat(4, "1D", OTHER));
        seatList.add(new Seat(5, "2A", OTHER));
        seatList.add(new Seat(6, "2B", OTHER));
        seatList.add(new Seat(7, "2C", OTHER));
        seatList.add(new Seat(8, "2D", OTHER));
        seatList.add(new Seat(9, "3A", OTHER));
        seatList.add(new Seat(10, "3B", OTHER));
        seatList.add(new Seat(11, "3C", OTHER));
        seatList.add(new Seat(12, "3D", OTHER));
        seatList.add(new Seat(13, "4A", OTHER));
        seatList.add(new Seat(14, "4B", OTHER));
        seatList.add(new Seat(15, "4C", OTHER));
        seatList.add(new Seat(16, "4D", OTHER));
        seatList.add(new Seat(17, "5A", OTHER));
        seatList.add(new Seat(18, "5B", OTHER));
        seatList.add(new Seat(19, "5C", OTHER));
        seatList.add(new Seat(20, "5D", OTHER));
        seatList.add(new Seat(21, "6A", OTHER));
        seatList.add(new Seat(22, "6B", OTHER));
        seatList.add(new Seat(23, "6C", OTHER));
        seatList.add(new Seat(24, "6D", OTHER));
        seatList.add(new Seat(25, "7A", OTHER));
        seatList.add(new Seat(26, "7B", OTHER));
        seatList.add(new Seat(27, "7C", OTHER));
        seatList.add(new Seat(28, "7D", OTHER));
        seatList.add(new Seat(29, "8A", OTHER));
        seatList.add(new Seat(30, "8B", OTHER));
        seatList.add(new Seat(31, "8C", OTHER));
        seatList.add(new Seat(32, "8D", OTHER));
        seatList.add(new Seat(33, "9A", OTHER));
        seatList.add(new Seat(34, "9B", OTHER));
        seatList.add(new Seat(35, "9C", OTHER));
        seatList.add(new Seat(36, "9D", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Same four-across numbering as the nine-row layout above, with a tenth row 10A to 10D taking
     * serials 37 to 40.
     */
    public static List<Seat> populateEliteExecutiveClass40SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "1A", OTHER));
        seatList.add(new Seat(2, "1B", OTHER));
        seatList.add(new Seat(3, "1C", OTHER));
        seatList.add(new Seat(4, "1D", OTHER));
        seatList.add(new Seat(5, "2A", OTHER));
        seatList.add(new Seat(6, "2B", OTHER));
        seatList.add(new Seat(7, "2C", OTHER));
        seatList.add(new Seat(8, "2D", OTHER));
        seatList.add(new Seat(9, "3A", OTHER));
        seatList.add(new Seat(10, "3B", OTHER));
        seatList.add(new Seat(11, "3C", OTHER));
        seatList.add(new Seat(12, "3D", OTHER));
        seatList.add(new Seat(13, "4A", OTHER));
        seatList.add(new Seat(14, "4B", OTHER));
        seatList.add(new Seat(15, "4C", OTHER));
        seatList.add(new Seat(16, "4D", OTHER));
        seatList.add(new Seat(17, "5A", OTHER));
        seatList.add(new Seat(18, "5B", OTHER));
        seatList.add(new Seat(19, "5C", OTHER));
        seatList.add(new Seat(20, "5D", OTHER));
        seatList.add(new Seat(21, "6A", OTHER));
        seatList.add(new Seat(22, "6B", OTHER));
        seatList.add(new Seat(23, "6C", OTHER));
        seatList.add(new Seat(24, "6D", OTHER));
        seatList.add(new Seat(25, "7A", OTHER));
        seatList.add(new Seat(26, "7B", OTHER));
        seatList.add(new Seat(27, "7C", OTHER));
        seatList.add(new Seat(28, "7D", OTHER));
        seatList.add(new Seat(29, "8A", OTHER));
        seatList.add(new Seat(30, "8B", OTHER));
        seatList.add(new Seat(31, "8C", OTHER));
        seatList.add(new Seat(32, "8D", OTHER));
        seatList.add(new Seat(33, "9A", OTHER));
        seatList.add(new Seat(34, "9B", OTHER));
        seatList.add(new Seat(35, "9C", OTHER));
        seatList.add(new Seat(36, "9D", OTHER));
        seatList.add(new Seat(37, "10A", OTHER));
        seatList.add(new Seat(38, "10B", OTHER));
        seatList.add(new Seat(39, "10C", OTHER));
        seatList.add(new Seat(40, "10D", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric layout of 40 seats generated by a loop rather than written out.
     */
    public static List<Seat> populateEliteEconomyClass40SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // A bound of 40 yields serials and labels 1 to 40; changing the bound is all it takes to
        // resize a loop-built numeric layout.
        for (int i = 0; i < 40; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }


    /**
     * Listed by hand rather than looped, because serials 41 and 42 get empty labels. After them,
     * labels lag serials by two: serial 43 shows "41" and serial 44 shows "42". Status entries
     * must therefore use the serial, not the printed number, to reach the last two seats.
     */
    public static List<Seat> populateEliteEconomyClass42SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1,"1", OTHER));
        seatList.add(new Seat(2, "2", OTHER));
        seatList.add(new Seat(3, "3", OTHER));
        seatList.add(new Seat(4, "4", OTHER));
        seatList.add(new Seat(5, "5", OTHER));
        seatList.add(new Seat(6, "6", OTHER));
        seatList.add(new Seat(7, "7", OTHER));
        seatList.add(new Seat(8, "8", OTHER));
        seatList.add(new Seat(9, "9", OTHER));
        seatList.add(new Seat(10, "10", OTHER));
        seatList.add(new Seat(11, "11", OTHER));
        seatList.add(new Seat(12, "12", OTHER));
        seatList.add(new Seat(13,"13", OTHER));
        seatList.add(new Seat(14, "14", OTHER));
        seatList.add(new Seat(15, "15", OTHER));
        seatList.add(new Seat(16, "16", OTHER));
        seatList.add(new Seat(17, "17", OTHER));
        seatList.add(new Seat(18, "18", OTHER));
        seatList.add(new Seat(19, "19", OTHER));
        seatList.add(new Seat(20, "20", OTHER));
        seatList.add(new Seat(21, "21", OTHER));
        seatList.add(new Seat(22, "22", OTHER));
        seatList.add(new Seat(23, "23", OTHER));
        seatList.add(new Seat(24, "24", OTHER));
        seatList.add(new Seat(25, "25", OTHER));
        seatList.add(new Seat(26, "26", OTHER));
        seatList.add(new Seat(27, "27", OTHER));
        seatList.add(new Seat(28, "28", OTHER));
        seatList.add(new Seat(29, "29", OTHER));
        seatList.add(new Seat(30, "30", OTHER));
        seatList.add(new Seat(31, "31", OTHER));
        seatList.add(new Seat(32, "32", OTHER));
        seatList.add(new Seat(33, "33", OTHER));
        seatList.add(new Seat(34, "34", OTHER));
        seatList.add(new Seat(35, "35", OTHER));
        seatList.add(new Seat(36, "36", OTHER));
        seatList.add(new Seat(37, "37", OTHER));
        seatList.add(new Seat(38, "38", OTHER));
        seatList.add(new Seat(39, "39", OTHER));
        seatList.add(new Seat(40, "40", OTHER));
        // These two entries still take a status if the caller's list contains serial 41 or 42,
        // because the merge ignores labels.
        seatList.add(new Seat(41, "", OTHER));
        seatList.add(new Seat(42, "", OTHER));
        seatList.add(new Seat(43, "41", OTHER));
        seatList.add(new Seat(44, "42", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }


    /**
     * Rows are lettered A to J, but numbering inside a row runs from high to low: serial 1 is A3
     * and serial 3 is A1. Row J has four seats, J4 down to J1, at serials 28 to 31.
     */
    public static List<Seat> populateEliteBusinessClass31SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A3", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A1", OTHER));
        seatList.add(new Seat(4, "B3", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B1", OTHER));
        seatList.add(new Seat(7, "C3", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C1", OTHER));
        seatList.add(new Seat(10, "D3", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D1", OTHER));
        seatList.add(new Seat(13, "E3", OTHER));
        seatList.add(new Seat(14, "E2", OTHER));
        seatList.add(new Seat(15, "E1", OTHER));
        seatList.add(new Seat(16, "F3", OTHER));
        seatList.add(new Seat(17, "F2", OTHER));
        seatList.add(new Seat(18, "F1", OTHER));
        seatList.add(new Seat(19, "G3", OTHER));
        seatList.add(new Seat(20, "G2", OTHER));
        seatList.add(new Seat(21, "G1", OTHER));
        seatList.add(new Seat(22, "H3", OTHER));
        seatList.add(new Seat(23, "H2", OTHER));
        seatList.add(new Seat(24, "H1", OTHER));
        seatList.add(new Seat(25, "I3", OTHER));
        seatList.add(new Seat(26, "I2", OTHER));
        seatList.add(new Seat(27, "I1", OTHER));
        seatList.add(new Seat(28, "J4", OTHER));
        seatList.add(new Seat(29, "J3", OTHER));
        seatList.add(new Seat(30, "J2", OTHER));
        seatList.add(new Seat(31, "J1", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numbered rows with columns in reverse order, C then B then A. For row k, serial 3k − 2 is kC
     * and serial 3k is kA, so for row 4, serial 10 is 4C and serial 12 is 4A.
     */
    public static List<Seat> populateBossBusinessClass27SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "1C", OTHER));
        seatList.add(new Seat(2, "1B", OTHER));
        seatList.add(new Seat(3, "1A", OTHER));
        seatList.add(new Seat(4, "2C", OTHER));
        seatList.add(new Seat(5, "2B", OTHER));
        seatList.add(new Seat(6, "2A", OTHER));
        seatList.add(new Seat(7, "3C", OTHER));
        seatList.add(new Seat(8, "3B", OTHER));
        seatList.add(new Seat(9, "3A", OTHER));
        seatList.add(new Seat(10, "4C", OTHER));
        seatList.add(new Seat(11, "4B", OTHER));
        seatList.add(new Seat(12, "4A", OTHER));
        seatList.add(new Seat(13, "5C", OTHER));
        seatList.add(new Seat(14, "5B", OTHER));
        seatList.add(new Seat(15, "5A", OTHER));
        seatList.add(new Seat(16, "6C", OTHER));
        seatList.add(new Seat(17, "6B", OTHER));
        seatList.add(new Seat(18, "6A", OTHER));
        seatList.add(new Seat(19, "7C", OTHER));
        seatList.add(new Seat(20, "7B", OTHER));
        seatList.add(new Seat(21, "7A", OTHER));
        seatList.add(new Seat(22, "8C", OTHER));
        seatList.add(new Seat(23, "8B", OTHER));
        seatList.add(new Seat(24, "8A", OTHER));
        seatList.add(new Seat(25, "9C", OTHER));
        seatList.add(new Seat(26, "9B", OTHER));
        seatList.add(new Seat(27, "9A", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Ten full rows of four (1A to 10D, serials 1 to 40) followed by a five-seat row, 11A to 11E,
     * at serials 41 to 45.
     */
    public static List<Seat> populateBossEconomicClass45SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "1A", OTHER));
        seatList.add(new Seat(2, "1B", OTHER));
        seatList.add(new Seat(3, "1C", OTHER));
        seatList.add(new Seat(4, "1D", OTHER));
        seatList.add(new Seat(5, "2A", OTHER));
        seatList.add(new Seat(6, "2B", OTHER));
        seatList.add(new Seat(7, "2C", OTHER));
        seatList.add(new Seat(8, "2D", OTHER));
        seatList.add(new Seat(9, "3A", OTHER));
        seatList.add(new Seat(10, "3B", OTHER));
        seatList.add(new Seat(11, "3C", OTHER));
        seatList.add(new Seat(12, "3D", OTHER));
        seatList.add(new Seat(13, "4A", OTHER));
        seatList.add(new Seat(14, "4B", OTHER));
        seatList.add(new Seat(15, "4C", OTHER));
        seatList.add(new Seat(16, "4D", OTHER));
        seatList.add(new Seat(17, "5A", OTHER));
        seatList.add(new Seat(18, "5B", OTHER));
        seatList.add(new Seat(19, "5C", OTHER));
        seatList.add(new Seat(20, "5D", OTHER));
        seatList.add(new Seat(21, "6A", OTHER));
        seatList.add(new Seat(22, "6B", OTHER));
        seatList.add(new Seat(23, "6C", OTHER));
        seatList.add(new Seat(24, "6D", OTHER));
        seatList.add(new Seat(25, "7A", OTHER));
        seatList.add(new Seat(26, "7B", OTHER));
        seatList.add(new Seat(27, "7C", OTHER));
        seatList.add(new Seat(28, "7D", OTHER));
        seatList.add(new Seat(29, "8A", OTHER));
        seatList.add(new Seat(30, "8B", OTHER));
        seatList.add(new Seat(31, "8C", OTHER));
        seatList.add(new Seat(32, "8D", OTHER));
        seatList.add(new Seat(33, "9A", OTHER));
        seatList.add(new Seat(34, "9B", OTHER));
        seatList.add(new Seat(35, "9C", OTHER));
        seatList.add(new Seat(36, "9D", OTHER));
        seatList.add(new Seat(37, "10A", OTHER));
        seatList.add(new Seat(38, "10B", OTHER));
        seatList.add(new Seat(39, "10C", OTHER));
        seatList.add(new Seat(40, "10D", OTHER));
        seatList.add(new Seat(41, "11A", OTHER));
        seatList.add(new Seat(42, "11B", OTHER));
        seatList.add(new Seat(43, "11C", OTHER));
        seatList.add(new Seat(44, "11D", OTHER));
        seatList.add(new Seat(45, "11E", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    public static List<Seat> populateHighClassVipClass28SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A1", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A3", OTHER));
        seatList.add(new Seat(4, "B1", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B3", OTHER));
        seatList.add(new Seat(7, "C1", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C3", OTHER));
        seatList.add(new Seat(10, "D1", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D3", OTHER));
        seatList.add(new Seat(13, "E1", OTHER));
        seatList.add(new Seat(14, "E2", OTHER));
        seatList.add(new Seat(15, "E3", OTHER));
        seatList.add(new Seat(16, "F1", OTHER));
        seatList.add(new Seat(17, "F2", OTHER));
        seatList.add(new Seat(18, "F3", OTHER));
        seatList.add(new Seat(19, "G1", OTHER));
        seatList.add(new Seat(20, "G2", OTHER));
        seatList.add(new Seat(21, "G3", OTHER));
        seatList.add(new Seat(22, "H1", OTHER));
        seatList.add(new Seat(23, "H2", OTHER));
        seatList.add(new Seat(24, "H3", OTHER));
        seatList.add(new Seat(25, "I1", OTHER));
        seatList.add(new Seat(26, "I2", OTHER));
        seatList.add(new Seat(27, "I3", OTHER));
        seatList.add(new Seat(28, "I4", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric labels 1 to 45. The loop-built layouts in this class differ only in their loop
     * bound.
     */
    public static List<Seat> populateHighClassNormalClass45SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // Bound 45: index 44 becomes serial 45 with label "45".
        for (int i = 0; i < 45; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric layout of 27 seats; serial and label are both the position plus one.
     */
    public static List<Seat> populateLumbiniVipClass27SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // Bound 27 gives serials 1 to 27, so a status entry with serial 28 or higher finds no seat
        // and is ignored by the merge.
        for (int i = 0; i < 27; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric layout of 40 seats, the same output shape as the other 40-seat loop layouts.
     */
    public static List<Seat> populateLumbiniNormalClass40SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // Bound 40 gives labels "1" to "40".
        for (int i = 0; i < 40; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric layout of 44 seats built by the same loop pattern.
     */
    public static List<Seat> populateShweMandalarFirstClass44SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // Bound 44: index 0 becomes serial 1 with label "1", and index 43 becomes serial 44 with
        // label "44".
        for (int i = 0; i < 44; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric layout of 40 seats; for the same status input it produces the same seats as the
     * other 40-seat loop layouts.
     */
    public static List<Seat> populateShweMandalarSpecialOne40SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // Bound 40, the same loop as above with a different method name.
        for (int i = 0; i < 40; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }


    public static List<Seat> populateShweMandalarPremierClass27SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A3", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A1", OTHER));
        seatList.add(new Seat(4, "B3", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B1", OTHER));
        seatList.add(new Seat(7, "C3", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C1", OTHER));
        seatList.add(new Seat(10, "D3", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D1", OTHER));
        seatList.add(new Seat(13, "E3", OTHER));
        seatList.add(new Seat(14, "E2", OTHER));
        seatList.add(new Seat(15, "E1", OTHER));
        seatList.add(new Seat(16, "F3", OTHER));
        seatList.add(new Seat(17, "F2", OTHER));
        seatList.add(new Seat(18, "F1", OTHER));
        seatList.add(new Seat(19, "G3", OTHER));
        seatList.add(new Seat(20, "G2", OTHER));
        seatList.add(new Seat(21, "G1", OTHER));
        seatList.add(new Seat(22, "H3", OTHER));
        seatList.add(new Seat(23, "H2", OTHER));
        seatList.add(new Seat(24, "H1", OTHER));
        seatList.add(new Seat(25, "I3", OTHER));
        seatList.add(new Seat(26, "I2", OTHER));
        seatList.add(new Seat(27, "I1", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    public static List<Seat> populateShweMandalarPremierClass31SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A3", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A1", OTHER));
        seatList.add(new Seat(4, "B3", OTHER));
        seatList.add(new Seat(5, "B2", OTHER));
        seatList.add(new Seat(6, "B1", OTHER));
        seatList.add(new Seat(7, "C3", OTHER));
        seatList.add(new Seat(8, "C2", OTHER));
        seatList.add(new Seat(9, "C1", OTHER));
        seatList.add(new Seat(10, "D3", OTHER));
        seatList.add(new Seat(11, "D2", OTHER));
        seatList.add(new Seat(12, "D1", OTHER));
        seatList.add(new Seat(13, "E3", OTHER));
        seatList.add(new Seat(14, "E2", OTHER));
        seatList.add(new Seat(15, "E1", OTHER));
        seatList.add(new Seat(16, "F3", OTHER));
        seatList.add(new Seat(17, "F2", OTHER));
        seatList.add(new Seat(18, "F1", OTHER));
        seatList.add(new Seat(19, "G3", OTHER));
        seatList.add(new Seat(20, "G2", OTHER));
        seatList.add(new Seat(21, "G1", OTHER));
        seatList.add(new Seat(22, "H3", OTHER));
        seatList.add(new Seat(23, "H2", OTHER));
        seatList.add(new Seat(24, "H1", OTHER));
        seatList.add(new Seat(25, "I3", OTHER));
        seatList.add(new Seat(26, "I2", OTHER));
        seatList.add(new Seat(27, "I1", OTHER));
        seatList.add(new Seat(28, "J4", OTHER));
        seatList.add(new Seat(29, "J3", OTHER));
        seatList.add(new Seat(30, "J2", OTHER));
        seatList.add(new Seat(31, "J1", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * A single letter prefix followed by the serial, so serial 17 is A17 and serial 29 is A29.
     */
    public static List<Seat> populateShweMandalarBusinessClass29SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A1", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "A3", OTHER));
        seatList.add(new Seat(4, "A4", OTHER));
        seatList.add(new Seat(5, "A5", OTHER));
        seatList.add(new Seat(6, "A6", OTHER));
        seatList.add(new Seat(7, "A7", OTHER));
        seatList.add(new Seat(8, "A8", OTHER));
        seatList.add(new Seat(9, "A9", OTHER));
        seatList.add(new Seat(10, "A10", OTHER));
        seatList.add(new Seat(11, "A11", OTHER));
        seatList.add(new Seat(12, "A12", OTHER));
        seatList.add(new Seat(13, "A13", OTHER));
        seatList.add(new Seat(14, "A14", OTHER));
        seatList.add(new Seat(15, "A15", OTHER));
        seatList.add(new Seat(16, "A16", OTHER));
        seatList.add(new Seat(17, "A17", OTHER));
        seatList.add(new Seat(18, "A18", OTHER));
        seatList.add(new Seat(19, "A19", OTHER));
        seatList.add(new Seat(20, "A20", OTHER));
        seatList.add(new Seat(21, "A21", OTHER));
        seatList.add(new Seat(22, "A22", OTHER));
        seatList.add(new Seat(23, "A23", OTHER));
        seatList.add(new Seat(24, "A24", OTHER));
        seatList.add(new Seat(25, "A25", OTHER));
        seatList.add(new Seat(26, "A26", OTHER));
        seatList.add(new Seat(27, "A27", OTHER));
        seatList.add(new Seat(28, "A28", OTHER));
        seatList.add(new Seat(29, "A29", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Serials 1 to 4 are RC1 to RC4. After that, the A labels do not follow serial order: serial 6
     * is A9, serial 8 is A2 and serial 13 is A5. A seat's serial cannot be derived from its label,
     * so it has to be looked up in this table when matching statuses.
     */
    public static List<Seat> populateShweMandalarRoyalClass24SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "RC1", OTHER));
        seatList.add(new Seat(2, "RC2", OTHER));
        seatList.add(new Seat(3, "RC3", OTHER));
        seatList.add(new Seat(4, "RC4", OTHER));
        seatList.add(new Seat(5, "A1", OTHER));
        seatList.add(new Seat(6, "A9", OTHER));
        seatList.add(new Seat(7, "A10", OTHER));
        seatList.add(new Seat(8, "A2", OTHER));
        seatList.add(new Seat(9, "A3", OTHER));
        seatList.add(new Seat(10, "A4", OTHER));
        seatList.add(new Seat(11, "A11", OTHER));
        seatList.add(new Seat(12, "A12", OTHER));
        seatList.add(new Seat(13, "A5", OTHER));
        seatList.add(new Seat(14, "A13", OTHER));
        seatList.add(new Seat(15, "A14", OTHER));
        seatList.add(new Seat(16, "A6", OTHER));
        seatList.add(new Seat(17, "A15", OTHER));
        seatList.add(new Seat(18, "A16", OTHER));
        seatList.add(new Seat(19, "A7", OTHER));
        seatList.add(new Seat(20, "A17", OTHER));
        seatList.add(new Seat(21, "A18", OTHER));
        seatList.add(new Seat(22, "A8", OTHER));
        seatList.add(new Seat(23, "A19", OTHER));
        seatList.add(new Seat(24, "A20", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric layout of 44 seats.
     */
    public static List<Seat> populateShweTaungYoeNormalClass44SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // Bound 44 gives serials and labels 1 to 44.
        for (int i = 0; i < 44; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    public static List<Seat> populateShweTaungYoeVipClass28SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "A1", OTHER));
        seatList.add(new Seat(2, "A2", OTHER));
        seatList.add(new Seat(3, "B1", OTHER));
        seatList.add(new Seat(4, "B2", OTHER));
        seatList.add(new Seat(5, "B3", OTHER));
        seatList.add(new Seat(6, "C1", OTHER));
        seatList.add(new Seat(7, "C2", OTHER));
        seatList.add(new Seat(8, "C3", OTHER));
        seatList.add(new Seat(9, "D1", OTHER));
        seatList.add(new Seat(10, "D2", OTHER));
        seatList.add(new Seat(11, "E1", OTHER));
        seatList.add(new Seat(12, "E2", OTHER));
        seatList.add(new Seat(13, "F1", OTHER));
        seatList.add(new Seat(14, "F2", OTHER));
        seatList.add(new Seat(15, "F3", OTHER));
        seatList.add(new Seat(16, "G1", OTHER));
        seatList.add(new Seat(17, "G2", OTHER));
        seatList.add(new Seat(18, "G3", OTHER));
        seatList.add(new Seat(19, "H1", OTHER));
        seatList.add(new Seat(20, "H2", OTHER));
        seatList.add(new Seat(21, "H3", OTHER));
        seatList.add(new Seat(22, "I1", OTHER));
        seatList.add(new Seat(23, "I2", OTHER));
        seatList.add(new Seat(24, "I3", OTHER));
        seatList.add(new Seat(25, "J1", OTHER));
        seatList.add(new Seat(26, "J2", OTHER));
        seatList.add(new Seat(27, "J3", OTHER));
        seatList.add(new Seat(28, "J4", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Numeric layout of 41 seats.
     */
    public static List<Seat> populateShweTaungYoeNormalClass41SeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        // Bound 41: the last seat is serial 41 with label "41".
        for (int i = 0; i < 41; i++) {
            seatList.add(new Seat((i + 1), (i + 1) + "", OTHER));
        }

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    /**
     * Ten seats written out by hand, with each label equal to its serial.
     */
    public static List<Seat> populateShweTaungYoeHiAceSeatList(List<Seat> seatListByGoBus) {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(1, "1", OTHER));
        seatList.add(new Seat(2, "2", OTHER));
        seatList.add(new Seat(3, "3", OTHER));
        seatList.add(new Seat(4, "4", OTHER));
        seatList.add(new Seat(5, "5", OTHER));
        seatList.add(new Seat(6, "6", OTHER));
        seatList.add(new Seat(7, "7", OTHER));
        seatList.add(new Seat(8, "8", OTHER));
        seatList.add(new Seat(9, "9", OTHER));
        seatList.add(new Seat(10, "10", OTHER));

        return bindWithSeatByMyTicket(seatList, seatListByGoBus);
    }

    //this method is for seat for show because of space between seat and seat.
    public static List<SeatForShow> preparedSeatsForShow(List<Seat> seatList, ArrayList<Integer> spacePostionList) {
        // Interleaves spacer entries into the seat sequence. Each value in the gap list is an
        // index in the output, not in the seat list: with three seats and gaps [1], the output is
        // seat 1, spacer, seat 2, seat 3. Gap values must be ascending and below seatList.size()
        // plus the number of gaps. Each matched position is removed from the caller's list, so the
        // caller sees that list shortened afterwards.
        List<SeatForShow> seatForShows = new ArrayList<>();

        // Counts spacers already emitted, so pos − addedSpaceCount is always the index of the next
        // seat to take from seatList.
        int addedSpaceCount = 0;
        // total is fixed up front because space positions are consumed from the list below
        int totalSeatPlusSpace = seatList.size() + spacePostionList.size();

        // Each output slot receives exactly one entry, either a spacer or a seat. Trace with three
        // seats and gaps [1, 3]: slot 0 gets seat 0, slot 1 a spacer, slot 2 seat 1, slot 3 a
        // spacer, and slot 4 gets seat 4 − 2 = 2.
        for (int pos = 0; pos < totalSeatPlusSpace; pos++) {
            boolean isSpace = false;

            // Only the head of the gap list is compared, which is why the positions must be
            // ascending. A smaller value behind a larger one is never matched, and the loop then
            // asks for a seat past the end of seatList, so get throws IndexOutOfBoundsException.
            // The same happens with a duplicate position. With an empty gap list, every slot is a
            // seat.
            if (spacePostionList.size() > 0) {
                // intValue unboxes the head, so the comparison with pos is numeric rather than
                // between Integer objects.
                if (pos == spacePostionList.get(0).intValue()) {
                    // A spacer carries no seat and passes true as its second flag; seat entries
                    // below pass false there, and both pass false as the third flag.
                    seatForShows.add(new SeatForShow(null, true, false));
                    // Dropping the matched head makes the next gap position the one compared on
                    // later iterations.
                    spacePostionList.remove(0);
                    addedSpaceCount++;
                    isSpace = true;
                }
            }

            // The isSpace flag keeps a slot from receiving both a spacer and a seat, which would
            // make the output longer than the total.
            if (!isSpace) {
                seatForShows.add(new SeatForShow(
                        seatList.get(pos - addedSpaceCount),
                        false, false));
            }

        }

        return seatForShows;
    }

    /**
     * Fixed status list: serials 2, 7, 10, 14, 15 and 16 are NEW, and 12 is ON_HOLD, with no
     * object id passed. Every label is "AA", which never reaches a template because the merge
     * copies only status and object id. Merged into the first 27-seat lettered layout, it marks
     * A2, C1, D1, F1, F2 and F3 as NEW and D3 as ON_HOLD.
     */
    public static List<Seat> populateSampleSeatByMyTicket() {
        List<Seat> seatList = new ArrayList<>();

        seatList.add(new Seat(2, "AA", NEW));
        seatList.add(new Seat(7, "AA", NEW));
        seatList.add(new Seat(10, "AA", NEW));
        seatList.add(new Seat(12, "AA", ON_HOLD));
        seatList.add(new Seat(14, "AA", NEW));
        seatList.add(new Seat(15, "AA", NEW));
        seatList.add(new Seat(16, "AA", NEW));

        return seatList;
    }

    /**
     * Overlays statuses by serial number. For each template seat, it scans the status list from
     * the start, and the first entry with the same serial wins, copying its status and object id
     * onto the template seat. Labels are left as they were. Entries whose serial is absent from
     * the template are ignored, and seats with no entry keep their current status. The cost is
     * template size times status size, and a null list for either argument throws
     * NullPointerException at size().
     */
    public static List<Seat> bindWithSeatByMyTicket(
            List<Seat> defaultSeatList, List<Seat> seatListByMyTicket) {

        // The outer loop runs over the template, so the result keeps the template's order and
        // length no matter how the status list is ordered.
        for (int i = 0; i < defaultSeatList.size(); i++) {
            for (int j = 0; j < seatListByMyTicket.size(); j++) {
                // Serials alone decide a match: with the first 27-seat lettered template, a status
                // entry with serial 12 lands on D3.
                if (seatListByMyTicket.get(j).getSeatSerialNo() == defaultSeatList.get(i).getSeatSerialNo()) {
                    Seat s = defaultSeatList.get(i);
                    s.setSeatInfo(seatListByMyTicket.get(j).getSeatInfo());
                    s.setSeatObjId(seatListByMyTicket.get(j).getSeatObjId());
                    // The Seat was changed in place, so s is already the object at index i; set
                    // stores it back without changing the list's size or order.
                    defaultSeatList.set(i, s);
                    // Stopping at the first match means that when the status list has duplicate
                    // serials, only the earliest entry counts.
                    break;
                }
            }
        }

        // This is the same list object the caller passed as defaultSeatList, now holding the
        // merged statuses.
        return defaultSeatList;
    }
}
