package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * viewUtil for view related processes
 */
public class ViewUtil {

    /**
     * add clickable span to text view
     *
     * @param text to be included in {@link TextView}
     * @param regexKey literal text to identify clickable area
     * @param runnable callback {@link Runnable} which receives regexKey span click
     * @return span text to be included in TextView
     */
    public static Spannable addClickableSpan(String text,
                                             String regexKey,
                                             final Runnable runnable) {
        // construct spannable instance
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        // search key text
        Matcher matcher = Pattern.compile(regexKey, Pattern.LITERAL).matcher(text);
        // Pattern.LITERAL makes regexKey match verbatim, so '.' or '(' need no escaping. Each
        // occurrence gets its own span; with no match, the plain text comes back.
        while (matcher.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // runnable is only dereferenced at click time, so a null runnable throws on
                    // click, not here.
                    runnable.run();
                }
            };
            int start = matcher.start();
            int end = matcher.end();
            // setting up spannable
            spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
    /**
     * Caps the width, then shrinks the font 10% per pass until the measured height fits maxHeight.
     * Returns the last computed size in px.
     */
    public static float resizeTextViewFont(TextView textView, int maxWidth, int maxHeight) {
        textView.setMaxWidth(maxWidth);

        float size = textView.getTextSize();

        // shrink the text by 10% steps until it fits the height or gets below 16px
        while (true) {
            // Both specs are UNSPECIFIED, so width is bounded only by setMaxWidth and height grows
            // with wrapped lines.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            if (textView.getMeasuredHeight() > maxHeight) {
                size *= 0.9f;
                // A size below 16px is not applied, so the view keeps the previous size, which is
                // returned. Starting from 20px, 18 and 16.2 are set, then 16.2 is returned.
                if (size < 16.0f) {
                    return textView.getTextSize();
                }
                // getTextSize is in px, so the size is set back in px as well.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            } else {
                return size;
            }
        }
    }

    public static int getDisplayWidthPx(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int dimenPx(Context context, int id) {
        Resources resources = context.getResources();
        // Rounded to whole pixels.
        return resources.getDimensionPixelSize(id);
    }
}
