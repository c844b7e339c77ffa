/*
 * Builds a timeline card listing calendar schedule items, with each row showing a date, an
 * optional time range and a title. The constructor gets the voice and dialog models from the
 * hosting BaseActivity, attaches ScheduleAdapter and sizes the list. The list height is set to fit
 * at most three rows, based on the first row's measured height. ScheduleAdapter's getView calls
 * updateViewItem, which formats dates with the voice model's current locale. A touch listener asks
 * the parent not to intercept touches while the list can scroll or a dialog is still in progress.
 * For an empty list, the schedule header view is hidden instead.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentation;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.DateFormatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for Schedule Display
 */
public class ScheduleView extends LinearLayout {

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(ScheduleView.class);

    /**
     * Context
     */
    private Context mContext;

    /**
     * Voice Model
     */
    private VoiceModel mVoiceModel;

    /**
     * DialogModel for context management
     */
    private DialogModel mDialogModel;

    /**
     * Constructor
     * @param context
     * @param schedulePresentation
     * @param isPreIniTap hides the divider line when true
     */
    public ScheduleView(Context context, final SchedulePresentation schedulePresentation, boolean isPreIniTap) {
        super(context, null);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(schedulePresentation);

        mContext = context;

        mLogger.debug("ScheduleView");

        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_schedule_list, this);

        // The context must be a BaseActivity, or these casts throw. The voice model supplies the
        // locale used by updateViewItem, and the dialog model is read by the touch listener.
        mVoiceModel = (VoiceModel) BaseActivity.class.cast(context).getModel(ModelType.VOICE);
        mDialogModel = (DialogModel) BaseActivity.class.cast(context).getModel(ModelType.DIALOG);
        // The UI doc and its item list must be non-null, because size() is called on the list at
        // once.
        List<ScheduleItem> scheduleItemList = schedulePresentation.getScheduleUiDoc().getScheduleItems();
        mLogger.debug("scheduleItemList.size():" + scheduleItemList.size());

        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(mContext, scheduleItemList);

        ListView listView = (ListView) findViewById(R.id.schedule_list);
        listView.setAdapter(scheduleAdapter);

        View divView = findViewById(R.id.line);
        // The line is shown unless isPreIniTap is true; INVISIBLE keeps its space.
        if (!isPreIniTap) {
            divView.setVisibility(View.VISIBLE);
        } else {
            divView.setVisibility(View.INVISIBLE);
        }

        // getCount reflects the adapter set just above, so it equals the schedule item count.
        if (listView.getCount() > 0) {
            // Using the first item's height, displays up to three items
            View view = listView.getAdapter().getView(0, null, listView) ;
            // Measures view height
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Every row is assumed to be as tall as row 0, so rows of other heights are not
            // accounted for.
            int itemSize = view.getMeasuredHeight();
            // Caps the visible rows at three. For example, a 90 px first row gives 270 px for five
            // items and 180 px for two.
            int viewItemSize = listView.getCount() > 3 ? 3 : listView.getCount();
            listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemSize * viewItemSize));
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        ListView listView = (ListView) v;
                        // With more than three items the list must scroll inside its fixed height.
                        // While the dialog context is not DIALOG_CONTEXT_DONE the list also keeps
                        // the gesture. In both cases the parent is told not to take over the
                        // touch.
                        if (listView.getCount() > 3 || mDialogModel.getDialogContextState() != DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) {
                            listView.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Passes the event straight to the list's own handler, and its result decides
                    // whether the event counts as consumed.
                    return v.onTouchEvent(event);
                }
            });
        } else {
            // With no items there is nothing to list, so this schedule view is hidden.
            View textView = findViewById(R.id.timeline_schedule);
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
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
     * Update ViewItem
     *
     * @param item
     *            an item to be displayed
     * @param view
     *            a view for binding data
     */
    private void updateViewItem(final ScheduleItem item, final View view) {
        // The current locale drives every date and time string built below.
        Locale targetLocale = mVoiceModel.getCurrentLocale();
        mLogger.debug("targetLocale.getLanguage():" + targetLocale.getLanguage());
        TextView textViewSheduleDate = (TextView) view.findViewById(R.id.textview_schedule_date);
        TextView textViewSheduleTime = (TextView) view.findViewById(R.id.textview_schedule_time);
        TextView textViewSheduleTitle = (TextView) view.findViewById(R.id.textview_schedule_title);

        Calendar startCal = Calendar.getInstance();
        // Start and end times are epoch milliseconds, placed into calendars in the device's
        // default time zone.
        startCal.setTimeInMillis(item.getStartDateInMillis());
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(item.getEndDateInMillis());

        mLogger.debug("AllDay:{}", item.getAlldateFlag());
        mLogger.debug("Start:{} {}", DateFormatUtil.getDisplayDateFull(targetLocale, startCal), DateFormatUtil.getDisplayTimeFull(targetLocale, startCal));
        mLogger.debug("End:{} {}", DateFormatUtil.getDisplayDateFull(targetLocale, endCal), DateFormatUtil.getDisplayTimeFull(targetLocale, endCal));
        mLogger.debug("Title:{}", item.getTitle());

        // The date column always shows the start date, even for events that end on a later day.
        textViewSheduleDate.setText(DateFormatUtil.getDisplayDateFull(targetLocale, startCal));
        if (!item.getAlldateFlag()) {
            textViewSheduleTime.setVisibility(View.VISIBLE);
            // A timed event within one calendar day shows its start and end times joined by " - ".
            // One that crosses days shows only its start time, because both day of year and year
            // must match.
            if (startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR) && startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR)) {
                textViewSheduleTime.setText(DateFormatUtil.getDisplayTimeFull(targetLocale, startCal) + " - " + DateFormatUtil.getDisplayTimeFull(targetLocale, endCal));
            } else {
                textViewSheduleTime.setText(DateFormatUtil.getDisplayTimeFull(targetLocale, startCal));
            }
        } else {
            // All-day events show no time, and GONE lets the title move up.
            textViewSheduleTime.setVisibility(View.GONE);
        }
        textViewSheduleTitle.setText(item.getTitle());
    }

    /**
     * Schedule Adapter
     */
    public class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {

        /**
         * Layout Inflater
         */
        private LayoutInflater mLayoutInflater;

        /**
         * Constructor
         *
         * @param context
         * @param scheduleItems
         */
        public ScheduleAdapter(final Context context, final List<ScheduleItem> scheduleItems) {
            super(context, 0, scheduleItems);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ScheduleItem item = getItem(position);

            View rowView = convertView;
            // Rows are reused when the list supplies an old view; only a fresh row is inflated,
            // and updateViewItem overwrites every field either way.
            if(rowView == null) {
                rowView = mLayoutInflater.inflate(R.layout.sagent_timeline_schedule_item, null);
            }

            updateViewItem(item, rowView);

            return rowView;
         }
    }
}
