/*
 * Shows a TimePickerDialog preset to an hour, minute and title resource, which newInstance stores
 * in the fragment's arguments. On attach, the fragment picks its time-set listener: the target
 * fragment if it implements OnTimeSetListener, otherwise the host activity. If neither implements
 * it, a ClassCastException is thrown. onCreateDialog then builds the dialog from those arguments,
 * using the attached activity as context and the device's 12- or 24-hour setting.
 */
package com.velnenor.hdl.uicomponents.timerpicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

public class TimePickerFragment extends DialogFragment {

    public static final String TAG = "time_picker_dialog";
    private static final String HOUR_EXTRA = "hour_extra";
    private static final String MINUTE_EXTRA = "minute_extra";
    private static final String TITLE_ID_EXTRA = "title_id_extra";

    private Activity mActivity;
    private TimePickerDialog.OnTimeSetListener mListener;

    /**
     * Values go into the arguments Bundle rather than fields, so the framework keeps them when it
     * recreates the fragment.
     */
    public static TimePickerFragment newInstance(int currentHour, int currentMinute, int titleId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(HOUR_EXTRA, currentHour);
        bundle.putInt(MINUTE_EXTRA, currentMinute);
        bundle.putInt(TITLE_ID_EXTRA, titleId);
        final TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The target fragment is checked first, so it gets the callback even when the host
        // activity is also a listener.
        if (getTargetFragment() != null && getTargetFragment() instanceof TimePickerDialog.OnTimeSetListener) {
            mListener = (TimePickerDialog.OnTimeSetListener) getTargetFragment();
        } else if (activity instanceof TimePickerDialog.OnTimeSetListener) {
            mListener = (TimePickerDialog.OnTimeSetListener) activity;
        } else {
            throw new ClassCastException("Activity " + activity.toString() + " or targetFragment has to implement the OnTimeSetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // This relies on onAttach having already set mActivity and mListener.
        final TimePickerDialog picker = new TimePickerDialog(mActivity, mListener, bundle.getInt(HOUR_EXTRA),
                bundle.getInt(MINUTE_EXTRA), TimeUtils.is24HourClock(mActivity));
        picker.setTitle(bundle.getInt(TITLE_ID_EXTRA));
        return picker;
    }
}
