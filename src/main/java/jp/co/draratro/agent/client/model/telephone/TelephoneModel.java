package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.Calendar;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.event.ModelEventObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class has state of Telephone and timestamp of the latest hangup.
 * This class also provides a state update method.
 */
public class TelephoneModel extends BaseModel {

    /**
     * The enum of state according to Telephony API.
     */
    public enum TelephoneState {
        /** Idle state. It means that there's no call on the phone. */
        IDLE,
        /** Ringing state. It means that there's an incoming call and the phone is ringing. */
        RINGING,
        /** Off hook state. It means that there's an active call or dialing but not yet connected. */
        OFF_HOOK
    }

    /**
     * The enum of event.
     */
    public enum TelephoneEvent implements ModelEventObject {
        /** Telephone state changed. */
        TELEPHONE_STATE_CHANGED
    }

    private final Logger mLogger = LoggerFactory.getLogger(TelephoneModel.class);

    /**
     * Starts as IDLE, so a first report of IDLE changes nothing. No hangup time is saved and no
     * event is posted.
     */
    private TelephoneState mTelephoneState = TelephoneState.IDLE;

    private TelephonePreference mTelephonePref;

    /**
     * Creates an instance of this class.
     * @param context context
     */
    public TelephoneModel(Context context) {
        super(context);
        PreferenceFactory preferenceFactory =
                PreferenceFactory.createFactory(context, context.getPackageName());
        mTelephonePref = (TelephonePreference) preferenceFactory.getPreference(TelephonePreference.class);
    }

    /**
     * Gets telephone state.
     * @return telephone state
     */
    public TelephoneState getTelephoneState() {
        return mTelephoneState;
    }

    /**
     * Sets telephone state.
     * @param telephoneState telephone state
     */
    public void setTelephoneState(final TelephoneState telephoneState) {
        Preconditions.checkNotNull(telephoneState);
        // Repeated reports of the same state are dropped, so listeners only hear real transitions
        // and the hangup time is not refreshed.
        if (mTelephoneState == telephoneState) {
            return;
        }
        mTelephoneState = telephoneState;
        mLogger.debug("setTelephoneState {}", mTelephoneState);

        // record the time when the state is changed to IDLE
        if (mTelephoneState == TelephoneState.IDLE) {
            // Any transition into IDLE counts as a hangup, including RINGING to IDLE without
            // answering. The time is saved before the event is posted, so listeners read the new
            // value.
            saveLastHangupTime();
        }
        postEvent(TelephoneEvent.TELEPHONE_STATE_CHANGED);
    }

    /**
     * Checks if the interval from latest hangup time to now is over the threshold.
     * @param threshold threshold in milliseconds
     * @return true means the interval is over it
     */
    public boolean isPassedTimeFromHangup(final long threshold) {
        long now = Calendar.getInstance().getTimeInMillis();
        long lastHangup = getLastHangupTime();

        long passedTime = now - lastHangup;
        // A negative interval, from a clock set back or a stored time ahead of now, is treated as
        // passed.
        if (passedTime < 0) {
            return true;
        }

        // Strictly greater. With a hangup at 1000 and now at 6000, a threshold of 5000 returns
        // false and 4999 returns true. With no saved hangup, the stored 0 makes the interval the
        // whole epoch time.
        return passedTime > threshold;
    }

    long getLastHangupTime() {
        return mTelephonePref.getLongValue(TelephonePreference.LAST_HANGUP_TIME_KEY);
    }

    private void saveLastHangupTime() {
        final long now = Calendar.getInstance().getTimeInMillis();
        mTelephonePref.setLongValue(TelephonePreference.LAST_HANGUP_TIME_KEY, now);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(TelephoneModel.class)
                .add("mTelephoneState", mTelephoneState)
                .toString();
    }
}
