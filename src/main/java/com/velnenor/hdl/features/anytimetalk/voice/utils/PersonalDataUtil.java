package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.PersonalDataDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility function for personal data handling.
 */
public class PersonalDataUtil {

    /**
     * Set personal data link in positive button. 
     *
     * @param activity {@link Activity} context
     * @param textView {@link TextView} to be set the personal data link
     * @param replaceText string to be replaced as link
     * @param dialog source dialog fragment
     */
    public static void setAnytimeTalkPersonalDataLink(final Activity activity,
                                                       TextView textView,
                                                       String replaceText,
                                                       final DialogFragment dialog) {
        // construct spannable instance
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(textView.getText());
        // search key text
        Matcher matcher = Pattern.compile(replaceText).matcher(textView.getText());

        // replaceText is compiled as a regular expression, not as literal text, so metacharacters
        // in it take effect. Every match gets its own link. Without the LinkMovementMethod set
        // below, the spans are drawn but clicks never reach onClick.
        while (matcher.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // dialog may be null; then only the list dialog is opened, with no dismiss
                    // first.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // This path always passes fromLink as true.
                    showAnytimeTalkPersonalDataListDialog(activity, true);
                }
            };
            int start = matcher.start();
            int end = matcher.end();
            // setting up spannable
            spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // setting spannable instance to the textview
        textView.setText(spannable);
        // enabling click
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * @brief show personal data list dialog
     *
     * @param activity {@link Activity} context
     */
    public static void showAnytimeTalkPersonalDataListDialog(@NonNull Activity activity, boolean fromLink) {
        DialogFragment newFragment;
        // Shown through DialogUtil under the tag "personal_data_dialog", using the activity's
        // framework fragment manager.
        newFragment = PersonalDataDialog.newInstance(fromLink);
        DialogUtil.show(newFragment, activity.getFragmentManager(), "personal_data_dialog");
    }
}
