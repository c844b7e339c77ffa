/*
 * Helpers for styling and sizing views: tinting compound buttons by enabled and checked state,
 * building text with superscript or clickable ranges, shrinking a TextView's font until it fits a
 * height, and converting between pixels and dp with the context's display metrics. The methods
 * keep no state; the span helpers return new Spannables and leave the input strings untouched.
 */
package com.velnenor.hostapp.xer10.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {
    /**
     * Text-size fraction for the default superscript label, so the label shows at 40 percent of
     * the surrounding text size.
     */
    private static final float RELATIVE_SIZE_OF_SUPERSCRIPT_LABEL = 0.4f;

    /**
     * Set checkbox color
     *
     * @param context Context
     * @param box     checkbox
     */
    public static void setCompoundButtonColor(final Context context,
                                              final CompoundButton box,
                                              final boolean isEnable) {
        // Before Lollipop the drawable is tinted through a DrawableCompat wrapper: accent color
        // only when enabled and checked, the secondary color otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = CompoundButtonCompat.getButtonDrawable(box);
            if (drawable != null) {
                Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(wrappedDrawable,
                        ContextCompat.getColor(context,
                                isEnable && box.isChecked() ?
                                        R.color.colorAccent :
                                        R.color.compound_button_secondary_color));
                // The wrapper is a different object from the original drawable, so it must be set
                // back on the button for the tint to show.
                box.setButtonDrawable(wrappedDrawable);
            }
        } else {
            Drawable drawable = CompoundButtonCompat.getButtonDrawable(box);
            if (drawable != null) {
                // On Lollipop and later only the enabled flag matters: enabled clears any filter,
                // disabled paints the drawable's opaque areas in the disabled color with SRC_IN.
                if (isEnable) {
                    drawable.clearColorFilter();
                } else {
                    drawable.setColorFilter(
                            ContextCompat.getColor(context,
                                    R.color.compound_button_disabled_color),
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public static CharSequence getCharSequenceWithSuperscriptLabel(String baseString, String label) {
        // String.replace removes every literal occurrence of the label before one superscript copy
        // is appended at the end; base "Brand™" with label "™" becomes "Brand" followed by a small
        // raised "™".
        CharSequence mainString = baseString.replace(label, "");
        SpannableString superLabel = createSuperscriptLabel(label);
        CharSequence charSequence = TextUtils.concat(mainString, superLabel);
        return charSequence;
    }

    private static SpannableString createSuperscriptLabel(String label) {
        return createSuperscriptLabel(label, RELATIVE_SIZE_OF_SUPERSCRIPT_LABEL);
    }

    private static SpannableString createSuperscriptLabel(String label, float relativeSize) {
        SpannableString spanLabel = new SpannableString(label);

        spanLabel.setSpan(new SuperscriptSpan(), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanLabel.setSpan(new RelativeSizeSpan(relativeSize), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanLabel;
    }

    public static Spannable addClickableSpan(String text, String regex, final java.lang.Runnable action) {
        final Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);
        // Pattern.LITERAL makes the string match as plain text, and each occurrence gets its own
        // span running the same action; the spans react to taps only once the TextView uses a
        // LinkMovementMethod.
        Matcher matcher = Pattern.compile(regex, Pattern.LITERAL).matcher(text);

        while (matcher.find()) {
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    action.run();
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableText;
    }

    public static Spannable addSuperscriptSpan(String text, String regex, float relativeSize) {
        final Spannable superscriptText = Spannable.Factory.getInstance().newSpannable(text);
        // Matched literally as in addClickableSpan; each occurrence gets a superscript span and a
        // size span over the same range.
        Matcher matcher = Pattern.compile(regex, Pattern.LITERAL).matcher(text);

        while (matcher.find()) {
            superscriptText.setSpan(new SuperscriptSpan(), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            superscriptText.setSpan(new RelativeSizeSpan(relativeSize), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return superscriptText;
    }

    public static float resizeTextViewFont(final TextView textView, int maxWidth, int maxHeight) {
        // Capping the width makes the text wrap, so the unconstrained measurements below report
        // the height of the wrapped text.
        textView.setMaxWidth(maxWidth);
        float pixelSize = textView.getTextSize();
        final float MIN_PIXEL_SIZE = 16f;
        for (; ; ) {
            textView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = textView.getMeasuredHeight();
            if (height <= maxHeight) {
                break;
            }
            // Each pass that is still too tall shrinks the size by 10 percent, e.g. 40 to 36 to
            // 32.4 px.
            pixelSize *= 0.9f;
            if (pixelSize < MIN_PIXEL_SIZE) {
                // Below 16 px the loop stops without applying the smaller size and returns the
                // last size actually set: from 20 px, 18 and 16.2 are applied, 14.58 is rejected
                // and 16.2 is returned even if the text is still too tall.
                pixelSize = textView.getTextSize();
                break;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);
        }
        return pixelSize;
    }

    public static int getDisplayWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int pxToDp(Context context, int pxValue) {
        Resources resources = context.getResources();
        // The cast truncates toward zero rather than rounding: at density 2.625, 100 px gives
        // 38.09 and returns 38.
        int dpValue = (int) (pxValue / resources.getDisplayMetrics().density);
        return dpValue;
    }

    /**
     * Convert dp to pixel
     *
     * @param context context
     * @param dpValue dp value to be converted
     * @return pixel
     */
    public static int dpToPx(Context context, int dpValue) {
        Resources resources = context.getResources();
        // Also truncates: 10 dp at density 2.625 is 26.25 and becomes 26 px.
        int pxValue = (int) (dpValue * resources.getDisplayMetrics().density);
        return pxValue;
    }

    /**
     * Get pixel from resource field
     *
     * @param context    context
     * @param resourceId = R.dimen.something
     * @return pixel
     */
    public static int dimenPx(Context context, int resourceId) {
        Resources resources = context.getResources();
        return resources.getDimensionPixelSize(resourceId);
    }
}
