/*
 * Writes a plain-text transcript of the dialog into a daily file in the app's private files
 * directory, one tab-separated line per utterance, and can read, list and delete those files.
 * Writes, reads and deletes are posted to one lazily started HandlerThread, so they run one at a
 * time in posting order and never on the caller's thread. Only loggingUtterance and
 * loggingPunctuation depend on mIsDebug. The shared instance is built with that flag false, in
 * which case both return without writing. getUtteranceLogNameList is the one operation that runs
 * directly on the calling thread.
 */
package jp.co.draratro.agent.client.model.logger;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEmptyPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsEndingPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsOpeningPresentation;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtteranceLogger {
    /**
     * Suffix of every log file name. The writer prefixes it with the date, and deleteLog and
     * getUtteranceLogNameList find the files by this suffix alone.
     */
    private static final String LOG_NAME = "utteranceLog.txt";

    /**
     * Created eagerly; getInstance rebuilds it, again with debug off, only if it has become null.
     */
    private static UtteranceLogger sInstance = new UtteranceLogger(false); // デフォルト=false(リリース)
    /**
     * Null until createLoggerHandler first runs; after that, every posted task runs on its single
     * looper thread.
     */
    private Handler mUtteranceLoggerHandler;

    private final Logger mLogger = LoggerFactory.getLogger(UtteranceLogger.class);

    public static UtteranceLogger getInstance() {
        if (sInstance == null) {
            sInstance = new UtteranceLogger(false);
        }
        return sInstance;
    }

    private boolean mIsDebug;

    private UtteranceLogger(boolean isDebug) {
        mIsDebug = isDebug;
    }

    /**
     * Builds the time, "S" and the system text, or the time, "U" and the user text, joined by tabs
     * and ending in a newline, then queues the line for appending. For example, a user saying
     * "hello" at 13:05:09 gives "13:05:09\tU\thello\n". Any other UtteranceLog type writes
     * nothing, and the null checks run only in debug mode.
     */
    public void loggingUtterance(final @NonNull Context context, final @NonNull UtteranceLog utteranceLog) {
        if (mIsDebug) {
            String textLog = null;
            checkNotNull(utteranceLog);
            checkNotNull(context);

            // The time printed is when this method runs, not the item's own getTimeStamp.
            Calendar calender = Calendar.getInstance();
            // HH is the 24-hour clock, so 01:00 and 13:00 print as 01:00:00 and 13:00:00.
            SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm:ss", Locale.US);
            if (utteranceLog instanceof SystemUtteranceLog) {
                SystemUtteranceLog systemUtteranceLog = (SystemUtteranceLog) utteranceLog;
                textLog = dateFormater.format(calender.getTime()) + "\t"
                        + "S" + "\t"
                        + getSystemUtterance(systemUtteranceLog) + "\n";

            } else if (utteranceLog instanceof UserUtteranceLog) {
                UserUtteranceLog userUtteranceLog = (UserUtteranceLog) utteranceLog;
                textLog = dateFormater.format(calender.getTime()) + "\t"
                        + "U" + "\t"
                        + userUtteranceLog.getUtterance() + "\n";
            }

            if (textLog != null) {
                logging(context, textLog);
            }
        }
    }

    public void loggingPunctuation(final @NonNull Context context) {
        if (mIsDebug) {
            // Writes a fixed separator line into the same daily file as the utterances.
            logging(context, "――――――――――――――――――――\n");
        }
    }

    private void logging(final @NonNull Context context, final @NonNull String logInfo) {
        // Ensures the handler exists before posting; the write itself happens later on the logger
        // thread.
        createLoggerHandler();
        mUtteranceLoggerHandler.post(createRunnable(context, logInfo));
    }

    /**
     * The file name is worked out when the task runs, not when it is posted. A line posted at
     * 23:59:59 but run after midnight therefore goes into the next day's file.
     */
    private Runnable createRunnable(final @NonNull Context context, final @NonNull String logInfo) {
        return new Runnable() {
            @Override
            public void run() {
                Calendar calender = Calendar.getInstance();
                SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy_MM_dd_", Locale.US);
                String fileName = dateFormater.format(calender.getTime()) + LOG_NAME;

                FileOutputStream outputStream = null;
                try {
                    // MODE_APPEND adds to the day's file, creating it if it is absent;
                    // MODE_PRIVATE keeps it readable only by this app.
                    outputStream = context.openFileOutput(fileName,
                            Context.MODE_PRIVATE | Context.MODE_APPEND);
                    outputStream.write(logInfo.getBytes("UTF-8"));

                } catch (IOException ioe) {
                    // A failed open or write is only logged at debug level; the line is dropped,
                    // and no error reaches the caller.
                    mLogger.debug("utterance log file write error");

                } finally {
                    // The stream is null when the open itself failed, so there is nothing to
                    // close.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            mLogger.debug("utterance log file close error");
                        }
                    }
                }
            }
        };
    }

    /**
     * Starts with the error code's default message when the code is not NO_ERROR, then adds text
     * for each presentation in set order. News opening, news, ending and empty presentations each
     * add their text followed by a tab. Any other presentation adds getUtterance's text with no
     * tab after it. For example, NO_ERROR with an opening whose first display text is "Today's
     * news", followed by one news presentation, yields "Today's news\t", then the news text and a
     * final tab.
     */
    private String getSystemUtterance(final @NonNull SystemUtteranceLog systemUtteranceLog) {
        String text = "";

        SAgentErrorCode errorCode = systemUtteranceLog.getErrorCode();
        if (errorCode != SAgentErrorCode.NO_ERROR) {
            text += errorCode.getDefaultMessage() + "\t";
        }

        for (Presentation presentation : systemUtteranceLog.getPresentationSet().getPresentations()) {
            if (NewsOpeningPresentation.class.isInstance(presentation)) {
                List<SpeechPresentationMessage> messages = presentation.getMessages();
                // Only the first message's display text is used, and only when it is non-empty;
                // later messages are ignored.
                if (messages != null
                        && messages.get(0) != null
                        && !Strings.isNullOrEmpty(messages.get(0).getDispText())) {
                    text += messages.get(0).getDispText() + "\t";
                }

            } else if (NewsPresentation.class.isInstance(presentation)) {
                text += getNewsSystemUtterance((NewsPresentation) presentation) + "\t";

            } else if (NewsEndingPresentation.class.isInstance(presentation)) {
                List<SpeechPresentationMessage> messages = presentation.getMessages();
                if (messages != null
                        && messages.get(0) != null
                        && !Strings.isNullOrEmpty(messages.get(0).getDispText())) {
                    text += messages.get(0).getDispText() + "\t";
                }

            } else if (NewsEmptyPresentation.class.isInstance(presentation)) {
                List<SpeechPresentationMessage> messages = presentation.getMessages();
                if (messages != null
                        && messages.get(0) != null
                        && !Strings.isNullOrEmpty(messages.get(0).getDispText())) {
                    text += messages.get(0).getDispText() + "\t";
                }

            } else {
                // その他
                text += getUtterance(presentation);
            }
        }
        return text;
    }

    /**
     * Joins every message's display text with no separator, using the sentence instead when the
     * display text is null. An empty display text is kept and does not trigger the fallback. A
     * null message list leaves the builder empty before StringUtil.trimStr is applied.
     */
    private String getUtterance(final @NonNull Presentation presentation) {
        List<SpeechPresentationMessage> messagesP = presentation.getMessages();
        StringBuilder utterance = new StringBuilder("");
        if(messagesP != null) {
            for (SpeechPresentationMessage s : messagesP) {
                String outputText = s.getDispText();
                if (outputText == null) {
                    outputText = s.getSentence();
                }
                utterance.append(outputText);
            }
        }
        return StringUtil.trimStr(utterance.toString());
    }

    /**
     * For each reading item, appends title then sentences when both are non-empty. When the
     * sentences are empty, it appends name then title, provided both of those are non-empty; any
     * other item adds nothing. For example, items (title "A", sentences "x") and (name "N", title
     * "B", no sentences) give "AxNB". The aggregate name's display text comes last.
     */
    private String getNewsSystemUtterance(final @NonNull NewsPresentation newsPresentation) {
        StringBuilder newsSystemtUtterance = new StringBuilder("");

        SpeechPresentationMessage newsName = newsPresentation.getNewsAggregateName();
        List<NewsReadingItem> newsReadingItems = newsPresentation.getReadingItemList();
        for (NewsReadingItem pieceNewsReadingItem : newsReadingItems) {
            if (!Strings.isNullOrEmpty(pieceNewsReadingItem.getSentencesDisp())) {
                if (!Strings.isNullOrEmpty(pieceNewsReadingItem.getTitleDisp())) {
                    newsSystemtUtterance.append(pieceNewsReadingItem.getTitleDisp());
                    newsSystemtUtterance.append(pieceNewsReadingItem.getSentencesDisp());
                }
            } else if ((!Strings.isNullOrEmpty(pieceNewsReadingItem.getNameDisp()))
                    && (!Strings.isNullOrEmpty(pieceNewsReadingItem.getTitleDisp()))){
                newsSystemtUtterance.append(pieceNewsReadingItem.getNameDisp());
                newsSystemtUtterance.append(pieceNewsReadingItem.getTitleDisp());
            }
        }

        // The aggregate name is added whenever the list has any items, even if every item was
        // skipped above.
        if (newsReadingItems.size() > 0) {
            if ((newsName != null)
                    && (!Strings.isNullOrEmpty(newsName.getDispText()))) {
                newsSystemtUtterance.append(newsName.getDispText());
            }
        }
        return StringUtil.trimStr(newsSystemtUtterance.toString());
    }

    /**
     * Reads the named file on the logger thread, after any writes already queued. It then calls
     * the listener on that thread with each line followed by a newline. A missing file, a
     * directory or a read error all give the listener an empty string.
     */
    public void readLog(final @NonNull Context context, final @NonNull String requestFileName,
            final @NonNull UtteranceLoggerListener listener) {
        createLoggerHandler();
        mUtteranceLoggerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The name is resolved inside the app's private files directory, the same place
                // getUtteranceLogNameList lists.
                File file = context.getFileStreamPath(requestFileName);

                List<String> resultList = Lists.newArrayList();
                String text = "";
                if (file.isFile()) {
                    try {
                        resultList = Files.readLines(file, Charsets.UTF_8);
                    } catch (IOException e) {
                        mLogger.debug("utterance log read error");
                    }
                }
                for (String line : resultList) {
                    text += (line + "\n");
                }
                listener.onLogReadEndNotify(text);
            }
        });
    }

    public void deleteLog(final @NonNull Context context) {
        createLoggerHandler();
        // The directory is listed now, on the caller's thread, while deletion runs later on the
        // logger thread after any writes already queued. A log file first created by one of those
        // queued writes is not in this listing and so survives.
        final File[] files = context.getFilesDir().listFiles();
        mUtteranceLoggerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    if (!file.isFile()) {
                        // フォルダであれば除外
                        continue;
                    }
                    // Only plain files whose names end in the log suffix are removed.
                    if (file.getName().endsWith(LOG_NAME)) {
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without queueing, so a file whose first write is still waiting
     * on the logger thread is not listed yet. Only plain files ending in the log suffix are
     * returned, in the order listFiles gives them.
     */
    public String[] getUtteranceLogNameList(final @NonNull Context context) {
        File[] files = context.getFilesDir().listFiles();
        List<String> fileNameList = Lists.newArrayList();
        for (File file : files) {
            if (!file.isFile()) {
                // フォルダであれば除外
                continue;
            }
            if (file.getName().endsWith(LOG_NAME)) {
                fileNameList.add(file.getName());
            }
        }
        return fileNameList.toArray(new String[fileNameList.size()]);
    }


    /**
     * Synchronized so that concurrent first calls start only one thread; that thread is started
     * once and not stopped here.
     */
    private synchronized void createLoggerHandler() {
        if (mUtteranceLoggerHandler == null) {
            HandlerThread loggerThread = new HandlerThread("utteranceLoggerHandler");
            loggerThread.start();
            mUtteranceLoggerHandler = new Handler(loggerThread.getLooper());
        }
    }
}
