/*
 * Builds an error-report log record whose values are the inherited user id plus the text of an
 * attached exception log, or an empty string when none was given.
 */
package com.draratro.csx.sagent.logging.log;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.logging.exception.ExceptionLog;

public class SAgentClientErrorReport extends SAgentClientLog {
    private final ExceptionLog mExceptionLog;

    public SAgentClientErrorReport() {
        this.mExceptionLog = null;
    }

    public SAgentClientErrorReport(final ExceptionLog exceptionLog) {
        super();
        // Null is rejected here, so only the no-argument constructor yields a report whose second
        // value is empty.
        Preconditions.checkNotNull(exceptionLog);

        this.mExceptionLog = exceptionLog;
    }

    @Override
    public String[] getValues() {

        final String userId = getUserId();
        final String additional = mExceptionLog == null ? "" : mExceptionLog.toString();
        return new String[] {
                userId, additional
        };
    }

    public ExceptionLog getExceptionLog() {
        return mExceptionLog;
    }
}
