package jp.co.draratro.agent.client.model.recipe.news;

import android.content.Context;
import android.support.annotation.NonNull;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.news.NewsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.BaseModel;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Model for news recipe
 */
public class NewsModel extends BaseModel {

    /**
     * These arrays are parallel and indexed by the locale's position in sagent_languageValues.
     */
    private List<String> mCategoryNumber;
    private List<String> mLocaleList;
    private List<String> mCategoryIDList;
    private List<String> mCategoryList;

    public NewsModel(@NonNull Context context) {
        super(context);
        mCategoryNumber = Arrays.asList(context.getResources().getStringArray(R.array.sagent_news_category_number));
        mLocaleList = Arrays.asList(context.getResources().getStringArray(R.array.sagent_languageValues));
        mCategoryIDList = Arrays.asList(context.getResources().getStringArray(R.array.sagent_news_category_id));
        mCategoryList = Arrays.asList(context.getResources().getStringArray(R.array.sagent_news_category_list));
    }

    /**
     * Create NewsData from the given category names
     */
    public NewsData createNewsData(@NonNull Locale locale, @NonNull String text,
                                   @NonNull List<String> categoryNameList) {
        // With names "a,b,c" and IDs "1,2,3", a request for [c, a] yields [3, 1]; an empty request
        // yields all the IDs.
        List<String> categoryIDList = new ArrayList<>();
        List<String> category = getCategoryIDList(locale);
        List<String> categoryName = getCategoryNameList(locale);
        //If none is requested or the resource file doesn't have every requested category, send request for all categories.
        if (categoryNameList.isEmpty() || !getCategoryNameList(locale).containsAll(categoryNameList)) {
            categoryIDList = category;
        } else {
            for (int i = 0; i < categoryNameList.size(); i++) {
                // Relies on the name and ID entries for a locale sharing positions.
                categoryIDList.add(category.get(categoryName.indexOf(
                        categoryNameList.get(i))));
            }
        }
        // An unknown locale sends category number -1.
        return new NewsData(getCategoryNumber(locale), text,
                categoryIDList);
    }

    /**
     * Get category number for NewsData
     */
    private int getCategoryNumber(@NonNull Locale locale) {
        int index = getLocalePosition(locale);
        if (index != -1) {
            // Throws NumberFormatException if the resource entry is not an integer.
            return Integer.parseInt(mCategoryNumber.get(index));
        }
        return -1;
    }

    /**
     * Get id of category from resource
     */
    private List<String> getCategoryIDList(@NonNull Locale locale) {
        int index = getLocalePosition(locale);
        if (index != -1) {
            return spilitList(mCategoryIDList.get(index));
        }
        return new ArrayList<>();
    }

    /**
     * Get name of category from resource
     */
    public List<String> getCategoryNameList(@NonNull Locale locale) {
        int index = getLocalePosition(locale);
        if (index != -1) {
            return spilitList(mCategoryList.get(index));
        }
        return new ArrayList<>();
    }

    /**
     * Get index from locale
     */
    private int getLocalePosition(@NonNull Locale locale) {
        for (String category : mLocaleList) {
            // Every entry must be in a format LocaleUtils.toLocale accepts, or it throws
            // IllegalArgumentException.
            Locale targetLoc = LocaleUtils.toLocale(category);
            if (targetLoc != null && targetLoc.equals(locale)) {
                // Duplicate entries resolve to the first match.
                return mLocaleList.indexOf(category);
            }
        }
        return -1;
    }

    /**
     * Split category to list
     */
    private List<String> spilitList(@NonNull String category) {
        if (StringUtil.isNotEmpty(category)) {
            // Limit 0 drops trailing empty entries: "a,b," gives [a, b]. The result is fixed-size,
            // so callers must not add to it.
            return Arrays.asList(category.split(",", 0));
        }
        return Collections.emptyList();
    }
}
