/*
 * Holds a person's postal address as four separate strings: street, city, region and country.
 * Either constructor sets the fields and only getters read them, so an instance keeps its values
 * after construction.
 */
package com.draratro.csx.sagent.recipe.common.api.contact;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * Postal data for a person
 */
public class StructuredPostalItem implements Transportable, Serializable {

    private String mStreet;

    private String mCity;

    private String mRegion;

    private String mCountry;

    /**
     * Reads the four fields of item directly, so a null item throws NullPointerException; the new
     * object shares the same String instances as the source.
     */
    public StructuredPostalItem(final StructuredPostalItem item) {
        this.mStreet = item.mStreet;
        this.mCity = item.mCity;
        this.mRegion = item.mRegion;
        this.mCountry = item.mCountry;
    }

    public StructuredPostalItem(final String street, final String city, final String region,
            final String country) {
        this.mStreet = street;
        this.mCity = city;
        this.mRegion = region;
        this.mCountry = country;
    }

    /**
     * @return street address
     */
    public String getStreet() {
        return mStreet;
    }

    /**
     * @return city
     */
    public String getCity() {
        return mCity;
    }

    /**
     * @return region (eg state/province)
     */
    public String getRegion() {
        return mRegion;
    }

    /**
     * @return country
     */
    public String getCountry() {
        return mCountry;
    }

}
