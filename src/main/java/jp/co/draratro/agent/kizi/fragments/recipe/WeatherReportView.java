/*
 * Builds a weather card from a WeatherPresentation. It inflates the card, picks a day range from
 * the presentation's start and end times, and adds one list block with the location name plus one
 * row for each forecast item whose day falls in that range. If no forecast is in range, the card's
 * weather_view is hidden. The helpers share state through fields: addWeatherDaysList sets the
 * location text views and the child container that addLocationName and addWeatherDayItem then
 * write into, so those two work only when called from it after that setup. The voice model read in
 * the constructor supplies the locale for the date labels.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherDateState;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherForecastItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationItem;
import com.draratro.csx.sagent.recipe.weather.presentation.p2.WeatherPresentation;

import java.util.Calendar;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.DateFormatUtil;
import jp.co.draratro.agent.kizi.utils.WeatherIconType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeatherReportView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(WeatherReportView.class);

    private LinearLayout mLinearLayout;
    private LinearLayout mChildLinearLayout;
    private TextView mCityLocotion;
    private TextView mPlaceLocotion;
    private TextView mWeatherDate;
    private TextView mMaxTemperature;
    private TextView mMinTemperature;
    private ImageView mWeatherIcon;
    private VoiceModel mVoiceModel;

    public WeatherReportView(Context context, WeatherPresentation weatherPresentation) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(weatherPresentation);
        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_weather_report, this);

        mLinearLayout = (LinearLayout) findViewById(R.id.weather_list);

        BaseActivity baseActivity = BaseActivity.class.cast(context);
        mVoiceModel = (VoiceModel) baseActivity.getModel(ModelType.VOICE);

        WeatherDateState dateState = weatherPresentation.getDateState();
        Calendar mDateStart = Calendar.getInstance();
        Calendar mDateEnd = Calendar.getInstance();
        mDateStart.setTimeInMillis(weatherPresentation.getDateStart());
        mDateEnd.setTimeInMillis(weatherPresentation.getDateEnd());
        mLogger.debug("weatherDateState={} getDateStart()={} getDateEnd()={}", dateState, mDateStart.toString(), mDateEnd.toString());
        // Only the day-of-month fields are compared. If they differ, the range runs from start to
        // end; otherwise only the start day is used.
        if (mDateStart.get(Calendar.DATE) != mDateEnd.get(Calendar.DATE)) {
            addWeatherDaysList(context, weatherPresentation.getWeatherReport().getForecastItemList(),
                    weatherPresentation.getWeatherReport().getLocationItem(), mDateStart, mDateEnd);
        } else {
            // Start is passed as both bounds, so only forecasts on the start's calendar day are
            // shown.
            addWeatherDaysList(context, weatherPresentation.getWeatherReport().getForecastItemList(),
                    weatherPresentation.getWeatherReport().getLocationItem(), mDateStart, mDateStart);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Any existing parent is removed first, because addView throws IllegalStateException for a
     * child that already has one.
     */
    private void addWeatherReportItem(LinearLayout linearLayout, View singleView) {
        ViewGroup parent = (ViewGroup) singleView.getParent();
        if (parent != null) {
            parent.removeView(singleView);
        }
        linearLayout.addView(singleView);
    }

    /**
     * A full-width, wrap-content wrapper that each inflated block is placed inside.
     */
    private LinearLayout createLayoutRoot() {
        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return root;
    }

    private LinearLayout createLayout(int resourceId) {
        // Because a non-null root is given, inflate attaches the layout to that root and returns
        // the root, so callers get the LinearLayout wrapper and look up ids inside it.
        return (LinearLayout) inflate(getContext(), resourceId, createLayoutRoot());
    }

    /**
     * Gives each calendar day a single number that sorts in date order. Day of year is at most
     * 366, below the 1000 multiplier, so years never overlap: year 3 day 365 gives 3365, and year
     * 4 day 1 gives 4001.
     */
    private static int dayKey(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * add weather report 2days date item
     */
    private void addWeatherDaysList(Context context, List<WeatherForecastItem> listForecastItem, WeatherLocationItem location, Calendar dateStart, Calendar dateEnd) {
        // These assignments must come before addLocationName and addWeatherDayItem, which write
        // into the fields set here.
        LinearLayout singleLinearLayout = createLayout(R.layout.sagent_timeline_weather_2days_list);

        mCityLocotion = (TextView) singleLinearLayout.findViewById(R.id.weather_city_location);
        mPlaceLocotion = (TextView) singleLinearLayout.findViewById(R.id.weather_place_location);
        mChildLinearLayout = (LinearLayout) singleLinearLayout.findViewById(R.id.weather_item_list);
        addLocationName(location);

        // A single Calendar is reused for every item; this works because addWeatherDayItem formats
        // it at once and keeps no reference to it.
        Calendar mDateTemp = Calendar.getInstance();
        for (WeatherForecastItem weatherForecastItem : listForecastItem) {
            mDateTemp.setTimeInMillis(weatherForecastItem.getDate());
            // The bounds are inclusive at both ends and are compared by calendar day (year and day of year).
            if (dayKey(mDateTemp) >= dayKey(dateStart) && dayKey(mDateTemp) <= dayKey(dateEnd)) {
                addWeatherDayItem(context, weatherForecastItem, mDateTemp);
            }
        }
        // The block is attached only if at least one day row was added. Otherwise it is never
        // attached and the whole weather_view is hidden.
        if(mChildLinearLayout.getChildCount() > 0) {
            addWeatherReportItem(mLinearLayout, singleLinearLayout);
        }else {
            findViewById(R.id.weather_view).setVisibility(GONE);
        }
    }

    /**
     * add weather report 2days item
     */
    private void addWeatherDayItem(final Context context, final WeatherForecastItem weatherReportDayItem, Calendar mDateTemp) {
        // Each call inflates a new row; the view fields are overwritten each time and end up
        // holding the last row's views.
        LinearLayout singleLinearLayout = createLayout(R.layout.sagent_timeline_weather_2days_item);

        mWeatherDate = (TextView) singleLinearLayout.findViewById(R.id.weather_date);
        mMaxTemperature = (TextView) singleLinearLayout.findViewById(R.id.weather_max_temperature);
        mMinTemperature = (TextView) singleLinearLayout.findViewById(R.id.weather_min_temperature);
        mWeatherIcon = (ImageView) singleLinearLayout.findViewById(R.id.weather_icon);

        mWeatherDate.setText(DateFormatUtil.getDisplayDateFull(mVoiceModel.getCurrentLocale(),mDateTemp));
        // The temperatures are turned into strings by concatenation, with no unit or rounding
        // added here.
        mMaxTemperature.setText("" + weatherReportDayItem.getMaxTemperature());
        mMinTemperature.setText("" + weatherReportDayItem.getMinTemperature());
        // WeatherIconType maps the forecast's condition type to a drawable resource.
        mWeatherIcon.setImageResource(WeatherIconType.getWeatherIconType(weatherReportDayItem.getWeatherConditionType()));
        addWeatherReportItem(mChildLinearLayout, singleLinearLayout);
    }

    /**
     * set location name format
     */
    private void addLocationName(WeatherLocationItem mWeatherLocationItem) {

        // Walks the names from most to least specific: poi, place, city, county, state, country.
        // Null or empty names are skipped. The first name found goes to the place view, the next
        // one to the city view, and the method returns as soon as both are set. For example, an
        // empty poi, place "A", an empty city and county "B" give place "A" and city "B", and the
        // state and country are never read.
        String placeText = null;
        String cityText = null;

        if ((mWeatherLocationItem.getPoiName() != null) && (!mWeatherLocationItem.getPoiName().isEmpty())) {
            placeText = mWeatherLocationItem.getPoiName();
        }

        if ((mWeatherLocationItem.getPlaceName() != null) && (!mWeatherLocationItem.getPlaceName().isEmpty())) {
            if (placeText == null) {
                placeText = mWeatherLocationItem.getPlaceName();
            } else {
                cityText = mWeatherLocationItem.getPlaceName();
            }
        }
        if(cityText != null){
            mPlaceLocotion.setText(placeText);
            mCityLocotion.setText(cityText);
            return;
        }

        if ((mWeatherLocationItem.getCityName() != null) && (!mWeatherLocationItem.getCityName().isEmpty())) {
            if (placeText == null) {
                placeText = mWeatherLocationItem.getCityName();
            } else {
                cityText = mWeatherLocationItem.getCityName();
            }
        }
        if(cityText != null){
            mPlaceLocotion.setText(placeText);
            mCityLocotion.setText(cityText);
            return;
        }

        if ((mWeatherLocationItem.getCountyName() != null) && (!mWeatherLocationItem.getCountyName().isEmpty())) {
            if (placeText == null) {
                placeText = mWeatherLocationItem.getCountyName();
            } else {
                cityText = mWeatherLocationItem.getCountyName();
            }
        }
        if(cityText != null){
            mPlaceLocotion.setText(placeText);
            mCityLocotion.setText(cityText);
            return;
        }

        if ((mWeatherLocationItem.getStateName() != null) && (!mWeatherLocationItem.getStateName().isEmpty())) {
            if (placeText == null) {
                placeText = mWeatherLocationItem.getStateName();
            } else {
                cityText = mWeatherLocationItem.getStateName();
            }
        }
        if(cityText != null){
            mPlaceLocotion.setText(placeText);
            mCityLocotion.setText(cityText);
            return;
        }

        if ((mWeatherLocationItem.getCountryName() != null) && (!mWeatherLocationItem.getCountryName().isEmpty())) {
            if (placeText == null) {
                placeText = mWeatherLocationItem.getCountryName();
            } else {
                cityText = mWeatherLocationItem.getCountryName();
            }
        }
        // Country is the last level, so whatever was found is written here. The city text is null
        // when only one name exists, and both are null when none do.
        mPlaceLocotion.setText(placeText);
        mCityLocotion.setText(cityText);
    }
}
