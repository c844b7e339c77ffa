// Stand-in for the config and voice-data host that data install downloads from. publish() makes an
// archive: a zip of the given files (not encrypted, so the installer needs no archive password) and
// its entry in the data-install config (sagent-client-data-install-config: archive name, version,
// compatible version, url, length and MD5 of the zip, and each content's location, name, length and
// MD5); the zip holds each file under <archive name>/<location>/<name>, the layout the installer
// extracts. GET /config/<name>.xml answers the config, GET /config/xea10/<file> (the config base URL
// and app folder, as the app expects its data) the archive (or the byte range asked for, 206). The
// config installer's form is served too: the app's debug preference config_base_url_key set to
// configBaseUrl(), GET /config/<app id or debug folder>/<name>/config answers a zip holding that
// config (the installer reads a config URL not ending in ".xml" as a zip).
// publishFolders() publishes the voice data this host makes from its data files: each folder
// stubs/host/remote/data/archives/<name> becomes archive <name>, version 1; a file NAME.properties at
// the folder's top (character, tts-factory, tts-engine) goes in as NAME, a zip holding one entry NAME,
// the form in which the app reads its voice property files; a file sys-res-content.json there (the
// voice's sys-res: what it plays for each message key, e.g. the sound/ file that starts listening)
// goes in as sys-res, a zip holding it as one entry sys-res-content, where the app reads it.
package remote.data;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import remote.LocalHttpHost;

public class DataServerStandIn extends LocalHttpHost {

    /** The app's folder on the host (the config installer's app id), where the archives lie. */
    private static final String APP_ID = "xea10";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Map<String, String> mConfigs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mArchives = new ConcurrentHashMap<>();

    /** The config URL of an archive name, as the installer takes it. */
    public String configUrl(String name) {
        return "http://" + hostAndPort() + "/config/" + name + ".xml";
    }

    /** The config base URL as the config installer takes it (INFO_SERVER_CONFIG_BASE_URI, ending with "/"). */
    public String configBaseUrl() {
        return "http://" + hostAndPort() + "/config/";
    }

    /** Publishes each folder under stubs/host/remote/data/archives as version 1 of the archive of its name. */
    public void publishFolders() throws IOException {
        final File[] folders = dataFile("remote/data/archives").listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            final Map<String, byte[]> files = new TreeMap<>();
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    String path = folder.toPath().relativize(file).toString().replace(File.separatorChar, '/');
                    if (!path.contains("/") && path.endsWith(".properties")) {
                        // a property file the app reads: a zip named after it, holding one entry of that name
                        String name = path.substring(0, path.length() - ".properties".length());
                        files.put(name, zipOf(name, Files.readAllBytes(file)));
                    } else if (path.equals("sys-res-content.json")) {
                        files.put("sys-res", zipOf("sys-res-content", Files.readAllBytes(file)));
                    } else {
                        files.put(path, Files.readAllBytes(file));
                    }
                }
            }
            publish(folder.getName(), 1, 1, files);
        }
    }

    /**
     * Publishes version of archive name holding files (path "location/name" to its bytes), replacing
     * an earlier version.
     */
    public void publish(String name, long version, long compatibleVersion, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        StringBuilder contents = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(name + "/" + file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
                int slash = file.getKey().lastIndexOf('/');
                contents.append("<content name=\"").append(file.getKey().substring(slash + 1))
                        .append("\" location=\"").append(slash < 0 ? "" : file.getKey().substring(0, slash))
                        .append("\" length=\"").append(file.getValue().length)
                        .append("\" hash=\"").append(md5(file.getValue())).append("\"/>");
            }
        }
        byte[] archive = zipBytes.toByteArray();
        String fileName = name + "-" + version + ".zip";
        mArchives.put(fileName, archive);
        mConfigs.put(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<sagent-client-data-install-config version=\"1\" base-url=\"" + configBaseUrl() + APP_ID + "/\">"
                + "<archives><archive name=\"" + name + "\" version=\"" + version + "\" compatible-version=\""
                + compatibleVersion + "\" url=\"" + fileName + "\" length=\"" + archive.length + "\" hash=\""
                + md5(archive) + "\"><contents>" + contents + "</contents></archive></archives>"
                + "</sagent-client-data-install-config>\n");
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/config/") && path.endsWith("/config")) {
            String[] parts = path.split("/");
            String config = mConfigs.get(parts[parts.length - 2]);
            if (config != null) {
                ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
                    zip.putNextEntry(new ZipEntry("config.xml"));
                    zip.write(config.getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                respond(exchange, 200, "application/zip", zipBytes.toByteArray());
                return;
            }
        } else if (path.startsWith("/config/") && path.endsWith(".xml")) {
            String config = mConfigs.get(path.substring("/config/".length(), path.length() - ".xml".length()));
            if (config != null) {
                respond(exchange, 200, "application/xml; charset=utf-8", config.getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else {
            byte[] archive = mArchives.get(path.substring(path.lastIndexOf('/') + 1));
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (archive != null && m != null && m.matches()) {
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? archive.length - 1 : Math.min(Integer.parseInt(m.group(2)), archive.length - 1);
                if (from <= to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + archive.length);
                    respond(exchange, 206, "application/zip", Arrays.copyOfRange(archive, from, to + 1));
                    return;
                }
            } else if (archive != null) {
                respond(exchange, 200, "application/zip", archive);
                return;
            }
        }
        respond(exchange, 404, "text/plain", "not found");
    }

    private static byte[] zipOf(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
