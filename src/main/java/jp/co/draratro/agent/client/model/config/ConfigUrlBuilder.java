/*
 * Assembles a config URL from a base URL, an app id or an optional debug directory, and an archive
 * name; each append method stores one part and returns the builder for chaining.
 */
package jp.co.draratro.agent.client.model.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * class to build Config url
 */
public class ConfigUrlBuilder {

    private String mConfigBaseUrl;
    private String mArchiveName;
    private String mAppId;
    private String mDebugDir;

    public ConfigUrlBuilder appendConfigBaseUrl(final String configBaseUrl) {
        mConfigBaseUrl = Preconditions.checkNotNull(configBaseUrl);
        return this;
    }

    public ConfigUrlBuilder appendArchiveName(final String archiveName) {
        mArchiveName = Preconditions.checkNotNull(archiveName);
        return this;
    }

    public ConfigUrlBuilder appendAppId(final String appId) {
        mAppId = Preconditions.checkNotNull(appId);
        return this;
    }

    /**
     * Unlike the other parts, this one may be null; null or empty makes build fall back to the app
     * id.
     */
    public ConfigUrlBuilder appendDebugDir(final String debugDir) {
        mDebugDir = debugDir;
        return this;
    }

    public String build() {
        Preconditions.checkNotNull(mConfigBaseUrl);
        Preconditions.checkNotNull(mArchiveName);
        Preconditions.checkNotNull(mAppId);

        final StringBuilder builder = new StringBuilder(mConfigBaseUrl);
        // The debug directory replaces the app id and gets no "/" appended, so it must end with
        // its own separator.
        if (!Strings.isNullOrEmpty(mDebugDir)) {
            builder.append(mDebugDir);
        } else {
            builder.append(mAppId);
            builder.append("/");
        }

        // With base "B/", app id "A" and archive "N", this yields "B/A/N/config"; with debug dir
        // "D/" it yields "B/D/N/config".
        return builder.append(mArchiveName)
                .append("/config")
                .toString();
    }
}
