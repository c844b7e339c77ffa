/*
 * Holds a schedule attendee's name and e-mail address, both optional and settable. The attendee
 * counts as valid when at least one of the two is present. It can be copied with a shallow clone.
 */
package com.draratro.csx.sagent.recipe.common.api.schedule;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * An attendee of a schedule item.
 */
public class ScheduleAttendeeCommon implements Cloneable, Serializable, Transportable {

    private static final long serialVersionUID = 1L;

    private String mName;

    private String mEMail;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEMail() {
        return mEMail;
    }

    public void setEMail(String eMail) {
        mEMail = eMail;
    }

    /**
     * @return true when the attendee has a name or an e-mail address
     */
    public boolean valid() {
        // Either field is enough, so an attendee with a null name and a set e-mail is still valid.
        return StringUtil.isNotEmpty(mName) || StringUtil.isNotEmpty(mEMail);
    }

    @Override
    public ScheduleAttendeeCommon clone() {
        try {
            // super.clone copies both fields, so the copy shares the same String objects, which
            // cannot change.
            return (ScheduleAttendeeCommon) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable; wrapping it lets clone declare no
            // checked exception.
            throw new RuntimeException(e);
        }
    }
}
