package com.velnenor.hostapp.xer10.start;

import android.os.DropBoxManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's DropBox for the start: keeps the entries the app adds, each with its own time (a
 * phone's DropBox moves an entry to the next free millisecond; Robolectric's refuses a repeat).
 */
public final class PhoneDropBox extends DropBoxManager {
    private final List<String> mEntries = new ArrayList<>();
    private long mLastTime;

    @Override
    public synchronized void addText(String tag, String data) {
        mLastTime = Math.max(mLastTime + 1, System.currentTimeMillis());
        mEntries.add(mLastTime + " " + tag + ": " + data.replace('\n', ' '));
        System.out.println("(dropbox " + tag + ")");
    }

    /** The entries so far, each "time tag: text". */
    public synchronized List<String> entries() {
        return new ArrayList<>(mEntries);
    }
}
