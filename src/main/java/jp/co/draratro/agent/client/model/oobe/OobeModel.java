/*
 * Holds a one-shot OOBE flag: setOobe stores the value and posts a REQUEST_UPDATE_IS_OOBE event,
 * and pollOobe returns the flag and clears it.
 */
package jp.co.draratro.agent.client.model.oobe;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OobeModel extends BaseModel {
    private final Logger mLogger = LoggerFactory.getLogger(OobeModel.class);
    private boolean mOobe;

    public OobeModel(final Context context) {
        super(context);
    }

    /**
     * Read-and-clear: after setOobe(true), the first call returns true and later calls return
     * false until the flag is set again.
     */
    public boolean pollOobe() {
        boolean retOobe = mOobe;
        if (mOobe) {
            mOobe = false;
        }
        return retOobe;
    }

    public void setOobe(final boolean oobe) {
        mLogger.debug("setOobe {}", oobe);
        mOobe = oobe;
        // The event is posted on every call, including when the value is false or unchanged.
        postEvent(new OobeEvent(OobeEvent.OobeEventType.REQUEST_UPDATE_IS_OOBE));
    }
}
