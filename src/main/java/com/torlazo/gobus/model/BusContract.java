/*
 * Groups fixed display strings for bus companies and their seating classes as constants nested in
 * interfaces, so callers can compare or show names without retyping literals. BusCompaniesName
 * holds the company names. Each of the other interfaces lists the classes for one company, with
 * the seat count written in parentheses inside the value. Fields in an interface are implicitly
 * public, static and final, so these are compile-time constants inlined into the code that uses
 * them.
 */
package com.torlazo.gobus.model;

public class BusContract {
    /**
     * Values are the exact spelled names, including case. For example, LUMBINI keeps its
     * upper-case value, so equality checks against stored data must match it letter for letter.
     */
    public interface BusCompaniesName {
        /** Main Bus Companies */
        String SHWE_TAUNG_YOE = "Shwe Taung Yoe";
        String JJ = "JJ Express";
        String ELITE = "Elite Express";
        String SHWE_MANDALAR = "Shwe Mandalar Express";
        String LUMBINI = "LUMBINI Express";

        /** High Class Bus, classes listed in HighClassBusClasses below */
        String HIGH_CLASS = "High Class";

        /** Boss Express Bus line, classes listed in BossBusClasses below */
        String BOSS = "Boss Express";

        /** GoBus Express */
        String GOBUS = "GoBus Express";
    }

    /** Shwe Taung Yoe Bus Classes */
    public interface ShweTaungYoeBusClasses {
        /**
         * The number in each value, such as 28 in "VIP Class (28)", is part of the string itself.
         * To get the seat count as a number, a caller has to parse it out of the text.
         */
        String VIP_CLASS_28_SEATS = "VIP Class (28)";
        String NORMAL_CLASS_41_SEATS = "Normal Class (41)";
        String NORMAL_CLASS_44_SEATS = "Normal Class (44)";
        String HIACE = "HiAce";
    }

    /** JJ Bus Classes */
    public interface JJBusClasses {
        String BUSINESS_CLASS_48_SEATS = "Business Class (48)";
        String BUSINESS_CLASS_54_SEATS = "Business Class (54)";
        String FIRST_CLASS_27_SEATS = "First Class (27)";
        String FIRST_CLASS_29_SEATS = "First Class (29)";
        String FIRST_CLASS_36_SEATS = "First Class (36)";
    }

    /** Elite Bus Classes */
    public interface EliteBusClasses {
        String EXECUTIVE_CLASS_36_SEATS = "Executive Class (36)";
        String EXECUTIVE_CLASS_40_SEATS = "Executive Class (40)";
        String BUSINESS_CLASS_25_SEATS = "Business Class (25)";
        String BUSINESS_CLASS_31_SEATS = "Business Class (31)";
        String ECONOMY_CLASS_40_SEATS = "Economy Class (40)";
        String ECONOMY_CLASS_42_SEATS = "Economy Class (42)";
    }

    /** Shwe Mandalar Bus Classes */
    public interface ShweMandalarBusClasses {
        String ROYAL_CLASS_24_SEATS = "Royal Class (24)";
        String FIRST_CLASS_44_SEATS = "First Class (44)";
        String SPECIAL_ONE_CLASS_40_SEATS = "Special One (40)";
        String BUSINESS_CLASS_29_SEATS = "Business Class (29)";
        String PREMIER_CLASS_31_SEATS = "Premier Class (31)";
        String PREMIER_CLASS_27_SEATS = "Premier Class (27)";
    }

    /** LUMBINI Bus Classes */
    public interface LumbiniBusClasses {
        String VIP_CLASS_27_SEATS = "VIP Class (27)";
        String NORMAL_CLASS_40_SEATS = "Normal Class (40)";
    }

    /** High Class Bus Classes */
    public interface HighClassBusClasses {
        /**
         * These values repeat strings from other interfaces. "VIP Class (28)" is also
         * ShweTaungYoeBusClasses.VIP_CLASS_28_SEATS, so a class string alone cannot tell which
         * company it belongs to.
         */
        String VIP_CLASS_28_SEATS = "VIP Class (28)";
        String NORMAL_CLASS_45_SEATS = "Normal Class (45)";
    }

    /** Boss Bus Classes */
    public interface BossBusClasses {
        /**
         * The cheaper class here is spelled "Economic Class", while EliteBusClasses uses "Economy
         * Class", so matching classes by text across companies has to accept both spellings.
         */
        String BUSINESS_CLASS_27_SEATS = "Business Class (27)";
        String ECONOMIC_CLASS_45_SEATS = "Economic Class (45)";
    }
}
