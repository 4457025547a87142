package com.torlazo.gobus.model.pojo;

/**
 * A city as the search spinners show it: Parse id with English and Myanmar names.
 */
public class CityForShow {

    private String mId;
    private String mNameInEnglish;
    private String mNameInMyanmar;

    /**
     * Fields are set only here; the class has no setters.
     */
    public CityForShow(String id, String nameInEnglish, String nameInMyanmar) {
        mId = id;
        mNameInEnglish = nameInEnglish;
        mNameInMyanmar = nameInMyanmar;
    }

    public String getId() {
        return mId;
    }

    public String getNameInEnglish() {
        return mNameInEnglish;
    }
}
