/*
 * Holds one element of an actions array as GsonSysResloader fills it: sequence number, timing
 * name, offset and id as raw strings, plus the nested action detail. toString uses Guava's
 * MoreObjects helper to list every field.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class Action {
    /**
     * Same value as the id of ActionTiming.RANDOM, so a timing_id string can be compared against
     * it without parsing.
     */
    public static final String TIMING_ID_RANDOM = "3";
    /**
     * Snake-case field names match the JSON keys the loader reads, while the accessors use camel
     * case.
     */
    private String seq_no;
    private String timing_name;
    /**
     * Milliseconds stored as read; nothing here checks that the text is a number.
     */
    private String timing_offset_ms;
    private String timing_id;
    private ActionDetail action;

    public void setSeqNo(String seqNo) {
        seq_no = seqNo;
    }

    public void setTimingName(String timingName) {
        timing_name = timingName;
    }

    public void setTimingOffsetMs(String timingOffsetMS) {
        timing_offset_ms = timingOffsetMS;
    }

    public void setActionDetail(ActionDetail actionDetail) {
        action = actionDetail;
    }

    public void setTimingId(String timingId) {
        timing_id = timingId;
    }

    public String getSeqNo() {
        return seq_no;
    }

    public String getTimingName() {
        return timing_name;
    }

    public String getTimingOffsetMs() {
        return timing_offset_ms;
    }

    public ActionDetail getActionDetail() {
        return action;
    }

    public String getTimingId() {
        return timing_id;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Action.class)
                .add("seq_no", seq_no)
                .add("timing_name", timing_name)
                .add("timing_offset_ms", timing_offset_ms)
                .add("timing_id", timing_id)
                .add("action", action)
                .toString();
    }
}
