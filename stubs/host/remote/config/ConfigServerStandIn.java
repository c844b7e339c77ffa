// Stand-in for the information server that serves the client config and the voice-data archives
// that data install downloads. It makes each archive at start from the folder
// stubs/host/remote/config/archives/<archive> (a plain zip whose entries are
// "<archive>/<location>/<name>", the layout the installer extracts) with the versions listed in
// archives.properties, and answers
//   GET .../<archive>/config   a zip holding the one data-install config XML of that archive (its
//                              length, MD5 and contents, with base-url pointing back here)
//   GET /data/<archive>.zip    the archive, whole or the byte range asked for (206)
// An archive it has no folder for is not found (the data is missing). The app reaches it through the
// config base URL: configBaseUrl() in place of INFO_SERVER_CONFIG_BASE_URI.
package remote.config;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import remote.LocalHttpHost;

public class ConfigServerStandIn extends LocalHttpHost {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** one published archive: its zip and the contents listed in the config */
    private static final class Archive {
        long version;
        long compatibleVersion;
        byte[] zip;
        final StringBuilder contents = new StringBuilder();
    }

    private final Map<String, Archive> mArchives = new ConcurrentHashMap<>();

    public ConfigServerStandIn() throws IOException {
        final Properties versions = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile("remote/config/archives.properties")),
                StandardCharsets.UTF_8)) {
            versions.load(in);
        }
        final File[] folders = dataFile("remote/config/archives").listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            final Archive archive = new Archive();
            archive.version = Long.parseLong(versions.getProperty(folder.getName() + ".version", "1"));
            archive.compatibleVersion = Long.parseLong(versions.getProperty(folder.getName() + ".compatible-version", "1"));
            final ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                add(out, folder, folder.getName(), "", archive.contents);
            }
            archive.zip = zip.toByteArray();
            mArchives.put(folder.getName(), archive);
        }
    }

    /** the config base URL the app takes in place of INFO_SERVER_CONFIG_BASE_URI (ends with "/") */
    public String configBaseUrl() {
        return "http://" + hostAndPort() + "/config/";
    }

    private static void add(ZipOutputStream out, File dir, String entryPath, String location, StringBuilder contents)
            throws IOException {
        final File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(out, f, entryPath + "/" + f.getName(), location.isEmpty() ? f.getName() : location + "/" + f.getName(), contents);
                continue;
            }
            final byte[] data = Files.readAllBytes(f.toPath());
            final ZipEntry entry = new ZipEntry(entryPath + "/" + f.getName());
            entry.setTime(0L);
            out.putNextEntry(entry);
            out.write(data);
            out.closeEntry();
            contents.append("<content name=\"").append(f.getName()).append("\" length=\"").append(data.length)
                    .append("\" hash=\"").append(md5(data)).append("\" location=\"").append(location).append("\"/>");
        }
    }

    private static String md5(byte[] data) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String configXml(String name, Archive a) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<sagent-client-data-install-config version=\"" + a.version + "\" base-url=\"http://" + hostAndPort() + "/data/\">"
                + "<archives><archive name=\"" + name + "\" version=\"" + a.version + "\" compatible-version=\""
                + a.compatibleVersion + "\" url=\"" + name + ".zip\" length=\"" + a.zip.length + "\" hash=\"" + md5(a.zip) + "\">"
                + "<contents>" + a.contents + "</contents></archive></archives></sagent-client-data-install-config>\n";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String[] parts = path.split("/");
        if (path.startsWith("/config/") && path.endsWith("/config") && parts.length >= 4) {
            final String name = parts[parts.length - 2];
            final Archive archive = mArchives.get(name);
            if (archive == null) {
                respond(exchange, 404, "text/plain", "no data for " + name);
                return;
            }
            final ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("config.xml"));
                out.write(configXml(name, archive).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
            respond(exchange, 200, "application/zip", zip.toByteArray());
        } else if (path.startsWith("/data/") && path.endsWith(".zip")) {
            final Archive archive = mArchives.get(path.substring("/data/".length(), path.length() - ".zip".length()));
            if (archive == null) {
                respond(exchange, 404, "text/plain", "no such archive");
                return;
            }
            final String range = exchange.getRequestHeaders().getFirst("Range");
            final Matcher m = range == null ? null : RANGE.matcher(range);
            if (m == null || !m.matches()) {
                respond(exchange, 200, "application/zip", archive.zip);
                return;
            }
            final int from = Integer.parseInt(m.group(1));
            final int to = m.group(2).isEmpty() ? archive.zip.length - 1 : Math.min(Integer.parseInt(m.group(2)), archive.zip.length - 1);
            if (from > to) {
                respond(exchange, 416, "text/plain", "range not satisfiable");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + archive.zip.length);
            respond(exchange, 206, "application/zip", Arrays.copyOfRange(archive.zip, from, to + 1));
        } else {
            respond(exchange, 404, "text/plain", "not found");
        }
    }
}
