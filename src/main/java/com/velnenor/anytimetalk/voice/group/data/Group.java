package com.velnenor.anytimetalk.voice.group.data;

/**
 * The class that holds a joined group: its id and its name.
 */
public class Group {

    private final String mId;
    private final String mName;

    public Group(String id, String name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
