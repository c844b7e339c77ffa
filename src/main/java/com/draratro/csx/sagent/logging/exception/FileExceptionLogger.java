/*
 * Stores error reports as JSON files in one directory and hands them back later. logging wraps a
 * throwable in an ExceptionLog and a SAgentClientErrorReport, stamps the configured user ID and
 * developer flag, and writes one file per report, named by thread name plus timestamp. getLogs
 * reads every file in the directory and deletes each one after reading, so a stored report is
 * returned at most once. IOExceptions during write or read are logged at debug level and not
 * rethrown.
 */
package com.draratro.csx.sagent.logging.exception;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code FileExceptionLogger} is an exception logger for writing Exception log to local file.
 */
public class FileExceptionLogger implements ExceptionLogger {

    private final transient Logger mLogger = LoggerFactory.getLogger(FileExceptionLogger.class);

    private final File mLogDir;
    private final String mUserId;
    private final boolean mIsDeveloper;

    public FileExceptionLogger(final File dir, final String userId, final boolean isDeveloper) {
        mLogDir = Preconditions.checkNotNull(dir);
        mUserId = Preconditions.checkNotNull(userId);
        mIsDeveloper = isDeveloper;
    }

    @Override
    public void logging(final Thread t, final Throwable ex) {
        final ExceptionLog exceptionLog = new ExceptionLog(t, ex);
        logging(new SAgentClientErrorReport(exceptionLog));
    }

    public void logging(final SAgentClientErrorReport report) {
        // The report's user and developer fields are overwritten with this logger's settings,
        // including for reports passed in directly.
        report.setIsDeveloper(mIsDeveloper);
        report.setUserId(mUserId);

        try {
            writeReport(report);
        } catch (final IOException e) {
            mLogger.debug("FileExceptionLogger.logging() : ", e);
        }
    }

    public SAgentClientErrorReport[] getLogs() {
        final File[] files = mLogDir.listFiles();
        final List<SAgentClientErrorReport> logs = new ArrayList<SAgentClientErrorReport>();

        // listFiles returns null when the directory is missing or unreadable, which yields an
        // empty array.
        if (files == null) {
            return new SAgentClientErrorReport[] {};
        }

        for (final File file : files) {
            final SAgentClientErrorReport log = getOneLog(file);
            if (log != null) {
                logs.add(log);
            }
        }

        return logs.toArray(new SAgentClientErrorReport[logs.size()]);
    }

    private SAgentClientErrorReport getOneLog(final File file) {
        SAgentClientErrorReport errorReport = null;
        try {
            errorReport = readReport(file);
        } catch (final IOException e) {
            mLogger.debug("FileExceptionLogger.sendOneLog() : ", e);
        }

        // The file is deleted whether or not it parsed, so unreadable or corrupt reports are
        // dropped rather than retried.
        file.delete();

        return errorReport;
    }

    private SAgentClientErrorReport readReport(final File file) throws IOException {

        final SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);

        BufferedReader br = null;
        final SAgentClientErrorReport errorReport;

        try {
            br = Files.newReader(file, Charsets.UTF_8);
            errorReport = serializer.deserialize(br, SAgentClientErrorReport.class);
        } catch (final SAgentSerializationParseException ke) {
            // A file that is not valid report JSON yields null, which getLogs skips. Closing with
            // true ignores close errors, so this path returns cleanly.
            Closeables.close(br, true);
            return null;
        } catch (final Throwable e) {
            Closeables.close(br, true);
            // Any other failure closes the reader, ignoring close errors, and rethrows the
            // original exception.
            throw e;
        }

        // On success the close is not quiet, so a close failure propagates as IOException.
        Closeables.close(br, false);
        return errorReport;
    }

    private void writeReport(final SAgentClientErrorReport report) throws IOException {

        // The directory is created on demand before each write.
        mLogDir.mkdirs();

        // Example: thread main at time 12345 ms gives the file name main12345.
        final File file = new File(mLogDir, report.getExceptionLog().getThreadName() + report.getExceptionLog().getTimeMillis());

        final SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);

        BufferedWriter bw = null;

        try {
            bw = Files.newWriter(file, Charsets.UTF_8);
            serializer.serialize(report, bw);
        } catch (final Throwable e) {
            Closeables.close(bw, true);
            throw e;
        }

        Closeables.close(bw, false);
    }
}
