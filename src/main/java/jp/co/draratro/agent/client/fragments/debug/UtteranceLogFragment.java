/*
 * Lists stored utterance logs in a spinner, shows the selected log's text, and offers buttons to
 * delete logs, copy the shown text to the clipboard, or share the clipboard's contents. onAttach
 * casts the host to DebugSettingActivity and builds the read callback. Choosing a spinner item
 * asks the UtteranceLogger singleton to read that log, and the callback posts the result to the
 * main thread to fill the text view. onResume and the delete button rebuild the spinner from the
 * current log names and select the last one.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.model.logger.UtteranceLogger;
import jp.co.draratro.agent.client.model.logger.UtteranceLoggerListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtteranceLogFragment extends BaseFragment {

    private final Logger mLogger = LoggerFactory.getLogger(UtteranceLogFragment.class);

    private DebugSettingActivity mActivity;

    private Spinner mUtteranceLogSpinner;
    private TextView mUtteranceLogTextView;

    private Button mDeleteUtteranceLogButton;
    private Button mCopyUtteranceLogButton;

    /**
     * Created in onAttach and handed to every readLog call, so it must exist before the spinner's
     * selection listener can fire.
     */
    private UtteranceLoggerListener mUtteranceLoggerListener;

    private Button mShareClipboardContentsButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mLogger.debug("onAttach");

        // Throws ClassCastException if the fragment is attached to any other activity, because
        // later code relies on this concrete host.
        mActivity = DebugSettingActivity.class.cast(activity);

        mUtteranceLoggerListener = getUtteranceLogListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
    }

    /**
     * Depends on mUtteranceLogSpinner having been set in onViewCreated, which runs before onResume
     * and before any button click.
     */
    private void updateView() {
        final String[] utteranceLogNameList = UtteranceLogger
                .getInstance().getUtteranceLogNameList(mActivity);

        final SimpleSpinnerAdapter adapter
                = new SimpleSpinnerAdapter(mActivity, utteranceLogNameList);

        mUtteranceLogSpinner.setAdapter(adapter);
        // Selects the newest-listed name: with three names, index 2 is chosen. The selection
        // change fires the listener from onViewCreated, which loads that log into the text view.
        mUtteranceLogSpinner.setSelection(utteranceLogNameList.length - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.debug("onCreateView");

        View view = inflater
                .inflate(R.layout.sagent_debug_utterance_log, container, false);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up event pops the back stack, so one press is handled once; every
                // other key returns false and is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mActivity.getFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });

        // The root view must be focusable and hold focus, or the key listener above never receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLogger.debug("onViewCreated");

        mUtteranceLogSpinner = Spinner.class.cast(
                view.findViewById(R.id.utteranceLogSpinner));
        final String[] utteranceLogNameList = UtteranceLogger
                .getInstance().getUtteranceLogNameList(mActivity);

        final SimpleSpinnerAdapter adapter
                = new SimpleSpinnerAdapter(mActivity, utteranceLogNameList);

        mUtteranceLogSpinner.setAdapter(adapter);

        mUtteranceLogSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        // The spinner's selected item text is the log name passed to readLog; the
                        // text arrives later through the listener, not as a return value.
                        final String selectedLogName = Spinner.class.cast(parent)
                                .getSelectedItem().toString();
                        UtteranceLogger.getInstance().readLog(
                                mActivity, selectedLogName, mUtteranceLoggerListener);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );


        mUtteranceLogTextView = TextView.class.cast(
                view.findViewById(R.id.utteranceLogView));

        mDeleteUtteranceLogButton = Button.class.cast(
                view.findViewById(R.id.deleteUttenranceLogButton));

        mDeleteUtteranceLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtteranceLogger.getInstance().deleteLog(getActivity());

                // Clears the shown text first, since the view would otherwise keep displaying the
                // deleted log until another read completes.
                mUtteranceLogTextView.setText("");

                updateView();
            }
        });

        mCopyUtteranceLogButton = Button.class.cast(
                view.findViewById(R.id.copyUttenranceLogButton));

        mCopyUtteranceLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboardUtteranceLog();
            }
        });

        //noinspection ConstantConditions
        mShareClipboardContentsButton = (Button) view.findViewById(R.id.shareClipboardContentsButton);

        //noinspection ConstantConditions
        mShareClipboardContentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClipboardContents();
            }
        });

    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboardUtteranceLog() {
        ClipboardManager clipboard =
                (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        final String uttranceLogText = mUtteranceLogTextView.getText().toString();
        // API 11 and later take a plain-text ClipData labelled LABEL; older versions fall back to
        // the deprecated setText call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ClipData.newPlainText("LABEL", uttranceLogText);
            clipboard.setPrimaryClip(clip);
        } else {
            clipboard.setText(uttranceLogText);
        }
    }

    private UtteranceLoggerListener getUtteranceLogListener() {
        return new UtteranceLoggerListener() {
            @Override
            public void onLogReadEndNotify(final String logInfo) {
                // This code doesn't fix which thread delivers the callback, so the text update is
                // posted to the main looper because views may only be changed on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUtteranceLogTextView.setText(logInfo);
                    }
                });
            }
        };
    }

    private void shareClipboardContents() {
        ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        // An empty clipboard ends the method without starting any share activity.
        if (clipData == null){
            return;
        }

        // Only the first clip item is shared; any further items are ignored.
        ClipData.Item item = clipData.getItemAt(0);

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);

        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, "UtteranceLog");

        //noinspection ConstantConditions
        intent.putExtra(Intent.EXTRA_TEXT, item.getText());

        // Sends a text/plain ACTION_SEND intent with subject UtteranceLog and the clip text as
        // body, so the system offers apps that accept shared text.
        startActivity(intent);
    }
}
