/*
 * Divider row that shows a timestamp. It inflates the divider layout and writes the given
 * epoch-millisecond time as the device's locale date format, a space, and then its time format.
 * The Android DateFormat helpers follow the user's locale and 12/24-hour setting.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.text.DateFormat;
import java.util.Date;

import jp.co.draratro.agent.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeStampView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(TimeStampView.class);

    public TimeStampView(Context context, long time) {
        super(context);
        Preconditions.checkNotNull(context);
        LayoutInflater.from(context).inflate(R.layout.sagent_divider_timestamp, this);
        ((TextView) findViewById(R.id.timestamp_text)).setText(convertTimeStamp(context, time));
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
     * Both formatters are applied to the same Date, so the output is "<date> <time>" in the
     * default time zone, with each part shaped by the device settings rather than by a fixed
     * pattern.
     */
    private String convertTimeStamp(Context context, long recordTime) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        Date time = new Date(recordTime);
        String date = dateFormat.format(time);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        date = date + " " + timeFormat.format(time);
        return date;
    }
}
