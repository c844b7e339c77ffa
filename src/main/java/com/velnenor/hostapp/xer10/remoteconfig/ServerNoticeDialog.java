/*
 * Shows the server notice as an AlertDialog with a title, an HTML message whose links can be
 * clicked, an OK button and a "do not show again" checkbox. The checkbox is tied to
 * RemoteConfigUtil's preference. Callers set the title and message before show. They are saved
 * into the instance state so that a recreated fragment rebuilds the same dialog.
 */
package com.velnenor.hostapp.xer10.remoteconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

public class ServerNoticeDialog extends DialogFragment {

    public static final String TAG = "ServerNoticeDialog";
    private static final Class<?> LOG_TAG = ServerNoticeDialog.class;
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    private String mTitle;
    private String mMessage;
    private Dialog mDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the setters are not called again, so the text comes only from the saved
        // state.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(KEY_TITLE);
            mMessage = savedInstanceState.getString(KEY_MESSAGE);
        }

        View customContent = createDialogView();

        // The OK button has a null listener, so pressing it just dismisses the dialog.
        mDialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.host_strings_ok_txt, null)
                .setTitle(mTitle)
                .setView(customContent)
                .create();

        mDialog.setTitle(mTitle);

        return mDialog;
    }

    private View createDialogView() {
        View rootView = View.inflate(getActivity(), R.layout.dialog_server_notice, null);

        TextView msgView = (TextView) rootView.findViewById(R.id.server_massage);
        msgView.setText(fromHtml(mMessage));
        // Without this movement method, links in the HTML message would show but not respond to
        // taps.
        msgView.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox showAgainCheckbox = (CheckBox) rootView.findViewById(R.id.do_not_show_again);
        // Starts from the stored value and saves each toggle at once, so the choice persists even
        // if the dialog is closed without pressing OK.
        showAgainCheckbox.setChecked(RemoteConfigUtil.getDoNotShowServerNoticeDialog(getActivity()));
        showAgainCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RemoteConfigUtil.saveDoNotShowServerNoticeDialog(getActivity(), isChecked);
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TITLE, mTitle);
        outState.putString(KEY_MESSAGE, mMessage);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String msg) {
        mMessage = msg;
    }

    /**
     * On API 24 and above this uses FROM_HTML_MODE_LEGACY; older versions use the single-argument
     * form.
     */
    public static Spanned fromHtml(String html) {
        //Because the method was enabled from API Level 24(N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
