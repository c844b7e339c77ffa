/*
 * Collects transit-time checkpoints in one shared static list and, depending on the level set by
 * init, writes them to external storage. Callers add keys through writePerformanceLog or
 * addTransitTime. outputTimeListLog appends the collected text to a per-day performance log and
 * then replaces the list with an empty one. It also replaces the list without writing when the
 * level is below PERFORMANCE or storage cannot be written. output overwrites a fixed text file at
 * the trace level, and scanPerformanceFile asks the media scanner to index the same dated file
 * that outputTimeListLog writes.
 */
package com.draratro.csx.sagent.util.log;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.common.TransitTimeKey;
import com.draratro.csx.sagent.util.common.TransitTimeList;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogWriter {

	/**
	 * Levels are compared with "<", so each higher value includes the lower ones: PERFORMANCE
	 * enables the dated log, and TRACE also enables output and scanPerformanceFile.
	 */
	public static final int OFF = 0;
	public static final int PERFORMANCE = 1;
	public static final int TRACE = 2;

	private final static Logger logger = LoggerFactory.getLogger(LogWriter.class);

	private static final String PEFORMANCE_FILE_NAME = "performanceLog";
	private static final String ENCODE = "UTF-8";

	/**
	 * Stays 0 (OFF) until init is called, so nothing is written before then.
	 */
	private static int sLevel;
	/**
	 * Shared by every caller; clearTimeList swaps in a new instance rather than emptying this one.
	 */
	private static TransitTimeList sTimeList = new TransitTimeList();
	
	private LogWriter() {}
	
	public static void init(int level) {
		sLevel = level;
	}
	
	public static void writePerformanceLog(TransitTimeKey logKey) {
		addTransitTime(logKey);
	}
	
	public static String getTimeListLog(boolean fromInceptionTimeOutput) {
		return sTimeList.getLogText(fromInceptionTimeOutput).toString();
	}
	
	/**
	 * Builds the root path plus "/performanceLog_" plus the current yyyyMMdd date and ".log". Each
	 * day therefore gets its own file, and a caller that rebuilds the name later only gets the
	 * same file on the same day.
	 */
	private static String createPerformanceFilePath (File rootPath) {
		StringBuilder b = new StringBuilder();
		String filePath = b.append(rootPath.getAbsolutePath()).append("/")
				.append(PEFORMANCE_FILE_NAME)
				.append(new SimpleDateFormat("_yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime()))
				.append(".log").toString();
		return filePath;
	}
	
	public static void outputTimeListLog() {
	    // Below PERFORMANCE the list is still discarded, so checkpoints do not pile up while
	    // logging is off.
	    if (sLevel < PERFORMANCE) {
	        clearTimeList();
	        return;
	    }
	    StringBuilder stb = sTimeList.getLogText();
	    
        File rootPath = Environment.getExternalStorageDirectory();
        if (!rootPath.exists() || !rootPath.canWrite()) {
            clearTimeList();
            return;
        }
        
        String filePath = createPerformanceFilePath(rootPath);
        FileOutputStream output = null;
        BufferedWriter bw = null;
        
        try
        {
            // Opened in append mode, so each dump is added to the day's file after a new line and
            // an HH:mm:ss:SSS| timestamp.
            output = new FileOutputStream(filePath, true);
            bw = new BufferedWriter(new OutputStreamWriter(output, ENCODE));
            bw.newLine();
            bw.write(new SimpleDateFormat("HH:mm:ss:SSS|", Locale.getDefault()).format(Calendar.getInstance().getTime()));
            bw.write(stb.toString());
            bw.close();
        }
        catch (IOException e) 
        {
            logger.error("Cannot write log");
            // The IOException is rethrown unchecked, which skips the clearTimeList call at the
            // end, so the list keeps its entries.
            throw new RuntimeException(e);
        } 
        finally
        {
            if (output != null)
            {
                try
                {
                    output.close();
                }
                catch (IOException e)
                {
                    logger.error("Cannot write log");
                    throw new RuntimeException(e);
                }
            }
            if (bw != null)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                    logger.error("Cannot write log");
                    throw new RuntimeException(e);
                }
            }
        }
        
        clearTimeList();
	}

	public static void output(String text) {
	    // Only active at TRACE.
	    if (sLevel < TRACE) {
	        return;
	    }
	    
        String filePath = Environment.getExternalStorageDirectory() + "/test_result.txt";

        File f = new File(filePath);
        f.getParentFile().mkdir();
        OutputStream os = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try {
            // Opened without append, so each call replaces the whole content of test_result.txt.
            // Write errors are printed rather than thrown.
            os = new FileOutputStream(f);
            osw = new OutputStreamWriter(os, ENCODE);
            bw = new BufferedWriter(osw);
            bw.write(text);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(os);
            close(osw);
            close(bw);
        }
        logger.debug("test tool log response[" + filePath + "]");
    }

    /**
     * Closes a possibly null resource and only prints an IOException, so one failed close does not
     * stop the others in the finally block.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	public static void addTransitTime(TransitTimeKey logKey){
		sTimeList.addTime(logKey);
	}
	
	/**
	 * Hands out a clone so callers cannot change the shared list. If cloning is refused, it
	 * returns a fresh list whose only entry is C_CLONE_ERROR, which marks the failure in the log.
	 */
	public static TransitTimeList getTimeList(){
		TransitTimeList copyList;
		try{
			copyList = (TransitTimeList)sTimeList.clone();
		}catch(CloneNotSupportedException e){
			copyList = new TransitTimeList();
			copyList.addTime(TransitTimeClientKey.C_CLONE_ERROR);
		}
		return copyList;
	}
	
	public static void clearTimeList(){
	    sTimeList = new TransitTimeList();
	}
	
	public static void scanPerformanceFile(Context context){
		// Requires TRACE even though the file is written from PERFORMANCE upward.
		if (sLevel < TRACE) {
			return;
		}
	     // Recomputes today's file name, so it only matches the file written on the same day.
	     String filePath = createPerformanceFilePath(Environment.getExternalStorageDirectory());
	     MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"text/plain"}, null);
	}
	
}
