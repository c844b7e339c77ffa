package com.draratro.csx.sagent.recipe.common.news;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * The Class NewsData.
 * 
 */
public class NewsData {

    /** The m device id. */
    private String mDeviceID;
    
    /** The m category id list. */
    private List<String> mCategoryIDList;

    /**
     * Constructs a new news data.
     *
     * @param numberOfCategories the number of categories
     * @param deviceId the device id
     * @param categoryIdList the category id list
     */
    public NewsData(final int numberOfCategories, final String deviceId, final List<String> categoryIdList) {
        // Fails with IllegalArgumentException unless the list holds exactly numberOfCategories
        // entries; a null list throws NullPointerException here.
        Preconditions.checkArgument(categoryIdList.size() == numberOfCategories);

        mDeviceID = deviceId;
        // The caller's list is kept as given, so later changes to it show through
        // getCategoryIDList.
        mCategoryIDList = categoryIdList;
    }

    /**
     * Gets the device id.
     *
     * @return the device id
     */
    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * Gets the category id list.
     *
     * @return the category id list
     */
    public List<String> getCategoryIDList() {
        return mCategoryIDList;
    }
}
