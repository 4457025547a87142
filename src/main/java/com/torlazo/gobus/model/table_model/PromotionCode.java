package com.torlazo.gobus.model.table_model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Parse object for a promotion code (field "code"): the uses left and the discount percentage.
 */
@ParseClassName("PromotionCode")
public class PromotionCode extends ParseObject {

    /**
     * getInt gives 0 for a missing field, so an unset count reads as no uses left.
     */
    public int getCount() {
        return getInt("count");
    }

    public int getPercentage() {
        return getInt("percentage");
    }
}
