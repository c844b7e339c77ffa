/*
 * Turns each occurrence of a resource phrase in a TextView's text into a link that opens a dialog
 * about personal data, and builds that dialog from a layout holding a privacy-policy link and an
 * OK button. setPersonalDataLink reads the text once and replaces it with the linked copy, so it
 * must run after the text is set.
 */
package com.velnenor.hostapp.xer10.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea10.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalDataUtil {

    public static void setPersonalDataLink(final Activity activity, TextView textView) {
        // Spans go on a copy while the matcher scans the original text, so the match offsets line
        // up with the copy.
        Spannable spannableText = Spannable.Factory.getInstance().newSpannable(textView.getText());
        String targetStr = activity.getString(R.string.host_strings_welcome_page_personal_data_txt);
        // The resource string is quoted, so it is matched as literal text and pattern
        // metacharacters in it have no special meaning.
        Matcher matcher = Pattern.compile(Pattern.quote(targetStr)).matcher(textView.getText());

        while (matcher.find()) {
            spannableText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    showPersonalDataListDialog(activity);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableText);
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void showPersonalDataListDialog(final Activity activity) {
        // A null activity shows nothing.
        if (activity != null) {
            // Inflated with no parent because the view is handed to the dialog builder instead;
            // the annotation silences the lint warning about the null root.
            @SuppressLint("InflateParams")
            View dailogview = View.inflate(activity, R.layout.layout_personal_dialog, null);
            TextView googlePrivacyPolicylinkTextView = (TextView) dailogview.findViewById(R.id.text_google_privacy_policy_link);
            // Lets links inside this text open when tapped.
            googlePrivacyPolicylinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
            MaterialAlertDialog.Builder builder = new MaterialAlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.host_strings_welcome_page_personal_data_title_txt))
                    .setView(dailogview)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }
}
