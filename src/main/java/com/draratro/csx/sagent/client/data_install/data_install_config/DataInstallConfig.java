/*
 * Obtains the data install configuration, an XML document listing archives and their contents,
 * either by downloading it or by reading a local file, and turns it into DataInstallArchive and
 * DataInstallContent objects. download chooses a plain or zipped text reader from the URI suffix,
 * hands it to a SimpleDownloader and passes the resulting text to parseXml; readFromFile sends
 * file text through the same parser. The raw XML text is kept, so saveToFile writes back exactly
 * what was parsed. Downloader, file and parser failures are wrapped in DataInstallConfigException
 * or its disconnected subclass.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloader;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderException;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderFactory;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderNetworkAccessTimeoutException;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.SimpleDownloaderNetworkDisconnectedException;
import com.draratro.csx.sagent.client.data_install.simple_components.file_reader.SimpleFileReader;
import com.draratro.csx.sagent.client.data_install.simple_components.file_reader.SimpleFileReaderException;
import com.draratro.csx.sagent.client.data_install.simple_components.file_writer.SimpleFileWriter;
import com.draratro.csx.sagent.client.data_install.simple_components.file_writer.SimpleFileWriterException;
import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class DataInstallConfig {

    private static final Logger sLogger = LoggerFactory.getLogger(DataInstallConfig.class);

    private static final String XML_TAG_SAGENT_CLIENT_DATA_INSTALL_CONFIG = "sagent-client-data-install-config";

    private static final String XML_ATTRIBUTE_VERSION = "version";

    private static final String XML_ATTRIBUTE_BASE_URL = "base-url";

    private static final String XML_TAG_ARCHIVES = "archives";

    private static final String XML_TAG_ARCHIVE = "archive";

    private static final String XML_TAG_CONTENTS = "contents";

    private static final String XML_TAG_CONTENT = "content";

    /**
     * Same attribute name as XML_CONTENT_NAME; this one is used for archive elements and the other
     * for content elements.
     */
    private static final String XML_ARCHIVE_NAME = "name";

    private static final String XML_ATTRIBUTE_COMPATIBLE_VERSION = "compatible-version";

    private static final String XML_ATTRIBUTE_URL = "url";

    private static final String XML_ATTRIBUTE_LENGTH = "length";

    private static final String XML_ATTRIBUTE_HASH = "hash";

    private static final String XML_CONTENT_NAME = "name";

    private static final String XML_ATTRIBUTE_LOCATION = "location";

    /**
     * The text that was parsed; saveToFile writes this string rather than rebuilding XML from the
     * parsed objects.
     */
    private final String mXml;

    private final long mVersion;

    private final List<DataInstallArchive> mArchives;

    /**
     * Archive names in document order, gathered while archive attributes are read; duplicate names
     * across archives are all kept.
     */
    private final List<String> mArchiveNames;

    /**
     * Taken from the root base-url attribute; null when that attribute is absent, since parseXml
     * does not require it.
     */
    private final String mBaseUri;

    /**
     * Private, so parseXml is the only way to build an instance and every instance has passed its
     * checks.
     */
    private DataInstallConfig(final String xml, final long version, final List<DataInstallArchive> archives,
                              final List<String> archiveNames, final String baseUri) {
        mXml = xml;
        mVersion = version;
        mArchives = archives;
        mArchiveNames = archiveNames;
        mBaseUri = baseUri;
    }

    public long getVersion() {
        return mVersion;
    }

    public List<DataInstallArchive> getArchives() {
        return mArchives;
    }

    public List<String> getArchiveNames() {
        return mArchiveNames;
    }

    public String getBaseUrl() {
        return mBaseUri;
    }

    /**
     * Linear search returning the first archive whose id equals the argument, or null when none
     * does; a null id also yields null because equals(null) is false. Archive ids are never null,
     * since parseXml rejects archives without a name.
     */
    public DataInstallArchive findArchive(final String id) {
        for (final DataInstallArchive archive : mArchives) {
            if (archive.getId().equals(id)) {
                return archive;
            }
        }
        return null;
    }

    public static DataInstallConfig download(final Context context, final String uri)
            throws DataInstallConfigException, InterruptedException {
        sLogger.trace("download() : uri={}", uri);
        // A null uri fails here with NullPointerException, after being logged and before any
        // downloader is created.
        Preconditions.checkNotNull(uri);

        try {
            final SimpleDownloader downloader = SimpleDownloaderFactory.createDownloader(context, uri, false);
            ToStringReaderPlane toStringReader;
            // The suffix test is case-sensitive: only a URI ending in lowercase .xml is read as
            // plain text; anything else, including .XML, goes through ToStringReaderZipped with
            // the value from getAre.
            if (uri.endsWith(".xml")) {
                toStringReader = new ToStringReaderPlane();
            } else {
                final String are = getAre(context);
                toStringReader = new ToStringReaderZipped(context, are);
            }

            sLogger.trace("download() : downloadText start");
            // InterruptedException is not caught in this method and reaches the caller unwrapped.
            final String xml = downloader.downloadText(toStringReader);
            sLogger.trace("download() : downloadText end");

            // Parse failures from parseXml are already DataInstallConfigException and pass
            // straight out, since only downloader exceptions are caught below.
            return parseXml(xml);

        } catch (final SimpleDownloaderNetworkDisconnectedException e) {
            sLogger.trace("download() : Exception", e);
            throw new DataInstallConfigNetworkDisconnectedException(e);
        } catch (final SimpleDownloaderNetworkAccessTimeoutException e) {
            // A timeout is mapped to the same disconnected exception as a lost connection, so
            // callers of download see one type for both.
            sLogger.trace("download() : Exception", e);
            throw new DataInstallConfigNetworkDisconnectedException(e);
        } catch (final SimpleDownloaderException e) {
            // The more specific downloader exceptions are caught above; any other downloader
            // failure becomes a plain DataInstallConfigException.
            sLogger.trace("download() : Exception", e);
            throw new DataInstallConfigException(e);
        }
    }

    /**
     * Looks up DOWNLOADED_CONFIG_ZIP_PASS in the loaded properties, giving null if the key is
     * absent; loadProperties is called on every download of a non-.xml URI.
     */
    private static String getAre(final Context context) {
        final Map<String, String> properties = SAgentConfigLoader.loadProperties(context);
        return properties.get("DOWNLOADED_CONFIG_ZIP_PASS");
    }

    /**
     * Runs file text through the same parser as download, so a config written by saveToFile and
     * read back here parses the same way.
     */
    public static DataInstallConfig readFromFile(final Context context, final String filename)
            throws DataInstallConfigException, InterruptedException {
        try {
            final String xml = SimpleFileReader.readText(context, filename);
            return parseXml(xml);
        } catch (final SimpleFileReaderException e) {
            throw new DataInstallConfigException(e);
        }
    }

    /**
     * Writes the stored original XML text, not a document rebuilt from the parsed archives.
     */
    public void saveToFile(final String filename) throws DataInstallConfigException, InterruptedException {
        try {
            SimpleFileWriter.writeText(filename, mXml);
        } catch (final SimpleFileWriterException e) {
            throw new DataInstallConfigException(e);
        }
    }

    /**
     * Expects root > archives > archive > contents > content, matched at depths 1 to 5. Elements
     * at other depths and unknown attributes are skipped. Attribute names match
     * case-insensitively. The root start and end tags also match case-insensitively; all other tag names
     * match case-sensitively. Long.parseLong is not caught here, so a non-numeric value escapes as
     * NumberFormatException.
     */
    private static DataInstallConfig parseXml(final String xml) throws DataInstallConfigException {
        // Assigned only after the whole document has parsed and the version check has passed.
        long version;
        String baseUri;

        final List<DataInstallArchive> archives = new ArrayList<DataInstallArchive>();
        final List<String> archiveNames = new ArrayList<String>();

        try {
            // create Parser
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing off, getName returns the raw tag name including any
            // prefix, so a prefixed tag such as x:archive does not match the names below.
            factory.setNamespaceAware(false);
            final XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            // Boxed so that a missing version attribute can be told apart from a version of 0 once
            // parsing ends.
            Long tempVersion = null;
            String tempBaseUri = null;

            // parse XML
            while (true) {
                // Text events also arrive here and simply fall through every branch.
                final int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                // <sagent-client-data-install-config>
                if ((eventType == XmlPullParser.START_TAG) && (parser.getDepth() == 1)
                        && parser.getName().equalsIgnoreCase(XML_TAG_SAGENT_CLIENT_DATA_INSTALL_CONFIG)) {
                    // attributes
                    final int n = parser.getAttributeCount();
                    for (int i = 0; i < n; ++i) {
                        final String attributeName = parser.getAttributeName(i);
                        if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_VERSION)) {
                            // Parsed from the raw attribute text: version="3" gives 3, while " 3"
                            // or "3a" throw NumberFormatException.
                            tempVersion = Long.parseLong(parser.getAttributeValue(i));
                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_BASE_URL)) {
                            tempBaseUri = parser.getAttributeValue(i);
                        }
                    }

                    while (true) {
                        int eventType2 = parser.next();
                        // Each loop exit is found by end-tag name alone; the depth checks apply
                        // only to start tags.
                        if (eventType2 == XmlPullParser.END_TAG
                                && parser.getName().equalsIgnoreCase(XML_TAG_SAGENT_CLIENT_DATA_INSTALL_CONFIG)) {
                            break;
                        }

                        // <archives>
                        if ((eventType2 == XmlPullParser.START_TAG) && (parser.getDepth() == 2)
                                && parser.getName().equals(XML_TAG_ARCHIVES)) {
                            // Inside archives only depth-3 archive start tags are handled; other
                            // elements are passed over event by event.
                            while (true) {
                                eventType2 = parser.next();
                                if (eventType2 == XmlPullParser.END_TAG && parser.getName().equals(XML_TAG_ARCHIVES)) {
                                    break;
                                }

                                // <archive>
                                if ((eventType2 == XmlPullParser.START_TAG) && (parser.getDepth() == 3)
                                        && parser.getName().equals(XML_TAG_ARCHIVE)) {
                                    // Boxed and null-initialized so that the absence of each
                                    // required attribute can be detected after the attribute loop.
                                    String name = null;
                                    Long version2 = null;
                                    Long compatibleVersion = null;
                                    String uri = null;
                                    Long length = null;
                                    String hash = null;

                                    // attributes
                                    final int n2 = parser.getAttributeCount();
                                    for (int i = 0; i < n2; ++i) {
                                        final String attributeName = parser.getAttributeName(i);
                                        if (attributeName.equalsIgnoreCase(XML_ARCHIVE_NAME)) {
                                            name = parser.getAttributeValue(i);
                                            // Recorded as soon as it is read, before the archive's
                                            // other attributes are validated; if validation fails,
                                            // the whole parse throws and this list is discarded.
                                            archiveNames.add(name);
                                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_VERSION)) {
                                            version2 = Long.parseLong(parser.getAttributeValue(i));
                                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_COMPATIBLE_VERSION)) {
                                            compatibleVersion = Long.parseLong(parser.getAttributeValue(i));
                                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_URL)) {
                                            uri = parser.getAttributeValue(i);
                                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_LENGTH)) {
                                            length = Long.parseLong(parser.getAttributeValue(i));
                                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_HASH)) {
                                            hash = parser.getAttributeValue(i);
                                        }
                                    }

                                    // All six archive attributes are required; an archive without
                                    // a hash, for example, aborts the whole parse rather than
                                    // being skipped.
                                    if ((name == null) || (version2 == null) || (compatibleVersion == null)
                                            || (uri == null) || (length == null) || (hash == null)) {
                                        throw new DataInstallConfigException();
                                    }

                                    // Entries from every contents block inside this archive
                                    // collect into this one list; an archive with no contents
                                    // element gets an empty list.
                                    final List<DataInstallContent> contents = new ArrayList<DataInstallContent>();

                                    while (true) {
                                        eventType2 = parser.next();
                                        if (eventType2 == XmlPullParser.END_TAG
                                                && parser.getName().equals(XML_TAG_ARCHIVE)) {
                                            break;
                                        }

                                        // <contents>
                                        if ((eventType2 == XmlPullParser.START_TAG) && (parser.getDepth() == 4)
                                                && parser.getName().equals(XML_TAG_CONTENTS)) {
                                            // Inside contents only depth-5 content start tags are
                                            // read.
                                            while (true) {
                                                eventType2 = parser.next();
                                                if (eventType2 == XmlPullParser.END_TAG
                                                        && parser.getName().equals(XML_TAG_CONTENTS)) {
                                                    break;
                                                }

                                                // <content>
                                                if ((eventType2 == XmlPullParser.START_TAG)
                                                        && (parser.getDepth() == 5)
                                                        && parser.getName().equals(XML_TAG_CONTENT)) {
                                                    String name2 = null;
                                                    Long length2 = null;
                                                    String hash2 = null;
                                                    String location = null;

                                                    // attributes
                                                    final int n3 = parser.getAttributeCount();
                                                    for (int i = 0; i < n3; ++i) {
                                                        final String attributeName = parser.getAttributeName(i);
                                                        if (attributeName.equalsIgnoreCase(XML_CONTENT_NAME)) {
                                                            name2 = parser.getAttributeValue(i);
                                                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_LENGTH)) {
                                                            length2 = Long.parseLong(parser.getAttributeValue(i));
                                                        } else if (attributeName.equalsIgnoreCase(XML_ATTRIBUTE_HASH)) {
                                                            hash2 = parser.getAttributeValue(i);
                                                        } else if (attributeName
                                                                .equalsIgnoreCase(XML_ATTRIBUTE_LOCATION)) {
                                                            // Normalized while attributes are read, so an
                                                            // invalid location throws at once, even if other
                                                            // attributes are missing.
                                                            location = normalizeLocation(parser.getAttributeValue(i));
                                                        }
                                                    }

                                                    // All four content attributes are required; location
                                                    // may still be an empty string, for example when the
                                                    // attribute is "/", and passes this check.
                                                    if ((name2 == null) || (length2 == null) || (hash2 == null)
                                                            || (location == null)) {
                                                        throw new DataInstallConfigException();
                                                    }

                                                    final DataInstallContent content = new DataInstallContent(name2,
                                                            length2, hash2, location);
                                                    contents.add(content);
                                                }
                                            }
                                        }

                                    }

                                    // Built only after the archive's end tag, so its total
                                    // contents length covers every content entry parsed for it.
                                    final DataInstallArchive archive = new DataInstallArchive(name, version2,
                                            compatibleVersion, uri, length, hash, contents);
                                    archives.add(archive);
                                }
                            }
                        }

                    }
                }
            }

            // version is the only required root attribute; a document whose root element has
            // another name also fails here, because tempVersion stays null.
            if (tempVersion == null) {
                throw new DataInstallConfigException();
            }

            version = tempVersion;
            baseUri = tempBaseUri;

        } catch (final DataInstallConfigException e) {
            // Passed through unchanged; only parser and I/O failures are wrapped below.
            throw e;
        } catch (final XmlPullParserException e) {
            throw new DataInstallConfigException(e);
        } catch (final IOException e) {
            throw new DataInstallConfigException(e);
        }

        return new DataInstallConfig(xml, version, archives, archiveNames, baseUri);
    }

    /**
     * Trims the value, rejects any "//", drops one leading and one trailing slash, then allows
     * only letters, digits, '-', '_', '.' and '/'. For example, " /data/en-US/ " becomes
     * "data/en-US", while "a//b" and "a b" throw DataInstallConfigException.
     */
    private static String normalizeLocation(String location) throws DataInstallConfigException {

        if (location == null) {
            throw new DataInstallConfigException();
        }

        // Trimming first keeps surrounding whitespace out of the checks; inner spaces still fail
        // the pattern below.
        location = location.trim();

        // Checked before stripping, so "//a" is rejected rather than reduced to "/a".
        if (location.contains("//")) {
            throw new DataInstallConfigException();
        }

        // Only one slash is removed at each end; because "//" was rejected above, no further slash
        // can follow it.
        if ((location.length() > 0) && (location.charAt(0) == '/')) {
            location = location.substring(1);
        }
        if ((location.length() > 0) && (location.charAt(location.length() - 1) == '/')) {
            location = location.substring(0, location.length() - 1);
        }

        // The pattern also matches the empty string, so "" and "/" both normalize to "".
        if (!location.matches("^[-0-9A-Za-z_/\\.]*$")) {
            throw new DataInstallConfigException();
        }

        return location;
    }

}
