/*
 * FileExceptionLogger writes each logged exception as a report file in its directory, and getLogs
 * reads the reports back and removes them. One report comes back with the user id, the developer
 * flag, the exception name, the thread name and the cause, and a second read is empty. A file that
 * cannot be parsed is deleted rather than returned, while valid reports are still read.
 */
package com.draratro.csx.sagent.logging.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileExceptionLoggerTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void reportIsWrittenAndReadBackOnce() {
        // The directory does not exist yet when the logger is built.
        File dir = new File(mTmp.getRoot(), "exlog");
        // The third argument is the flag that isDeveloper returns on the reports.
        FileExceptionLogger logger = new FileExceptionLogger(dir, "user1", true);

        logger.logging(new Thread("worker"), new IllegalStateException("outer", new ArithmeticException("inner")));

        SAgentClientErrorReport[] logs = logger.getLogs();
        assertEquals(1, logs.length);
        assertEquals("user1", logs[0].getUserId());
        assertTrue(logs[0].isDeveloper());
        ExceptionLog log = logs[0].getExceptionLog();
        assertEquals(IllegalStateException.class.getName(), log.getExceptionName());
        assertEquals("worker", log.getThreadName());
        // The nested ArithmeticException is kept as the log's cause.
        assertEquals("inner", log.getCause().getMessage());
        // The first getLogs consumed the file, so nothing is left.
        assertEquals(0, logger.getLogs().length);
    }

    @Test
    public void unreadableFileIsDroppedAndOthersStillRead() throws Exception {
        File dir = mTmp.newFolder("exlog");
        // Malformed JSON in a file named "broken", placed next to a valid report.
        Files.write(new File(dir, "broken").toPath(), "{\"mUserId\": 1 2".getBytes(StandardCharsets.UTF_8));
        FileExceptionLogger logger = new FileExceptionLogger(dir, "u", false);
        logger.logging(Thread.currentThread(), new RuntimeException("x"));

        assertEquals(1, logger.getLogs().length);
        // Both the returned report and the broken file are gone from the directory.
        assertEquals(0, dir.listFiles().length);
    }
}
