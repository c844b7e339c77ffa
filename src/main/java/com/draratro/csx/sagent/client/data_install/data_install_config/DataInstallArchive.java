/*
 * Value holder for one archive entry parsed from the data install config: id, version, compatible
 * version, URI, length, hash and the list of contents it holds. The constructor sums the lengths
 * of all contents once, so getContentsTotalLength answers without a loop. The contents list is
 * stored and returned as given.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

import java.util.List;

public final class DataInstallArchive {

    private final String mId;

    private final long mVersion;

    private final long mCompatibleVersion;

    private final String mUri;

    private final long mLength;

    private final String mHash;

    private final List<DataInstallContent> mContents;

    /**
     * Sum of every content's getLength(); for example, contents of lengths 100 and 250 give 350.
     */
    private final long mContentsTotalLength;

    public DataInstallArchive(final String id, final long version, final long compatibleVersion, final String uri,
            final long length, final String hash, final List<DataInstallContent> contents) {
        mId = id;
        mVersion = version;
        mCompatibleVersion = compatibleVersion;
        mUri = uri;
        mLength = length;
        mHash = hash;
        mContents = contents;
        long contentsTotalLength = 0;
        // Iterates the given list directly, so a null contents list throws NullPointerException
        // here, and an empty list gives a total of 0.
        for (final DataInstallContent content : mContents) {
            contentsTotalLength += content.getLength();
        }
        mContentsTotalLength = contentsTotalLength;
    }

    public String getId() {
        return mId;
    }

    public long getVersion() {
        return mVersion;
    }

    public long getCompatibleVersion() {
        return mCompatibleVersion;
    }

    public String getUri() {
        return mUri;
    }

    public long getLength() {
        return mLength;
    }

    public String getHash() {
        return mHash;
    }

    public List<DataInstallContent> getContents() {
        return mContents;
    }

    public long getContentsTotalLength() {
        return mContentsTotalLength;
    }

}
