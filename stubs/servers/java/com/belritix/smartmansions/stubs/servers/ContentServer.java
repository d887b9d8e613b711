/*
 * Stand-in for the tour content server, which hosts the tour zips that the catalogue's "path"
 * (res/raw/mansions.json) and the rides' tour_link name, and which the app downloads
 * (FileDownloadTask).
 */
package com.belritix.smartmansions.stubs.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the tours of the catalogue and the rides of the users file as zips, built on request
 * from the sample content in stubs/content: the zip of "&lt;name&gt;.zip" holds the sample
 * (stubs/content/mansion for a catalogue tour, stubs/content/ride for a ride) under a top folder
 * "&lt;name&gt;", where the files named "&lt;sample&gt;.*" are renamed "&lt;name&gt;.*". Any other
 * path is not found.
 */
public class ContentServer extends HttpStandIn {
    public static final int PORT = 8765;

    /**
     * The sample content and the catalogue, relative to the project folder.
     */
    static final Path CONTENT = Paths.get("stubs/content");
    static final Path CATALOGUE = Paths.get("src/main/res/raw/mansions.json");

    /**
     * The sample each served path is built from, by the path.
     */
    private final Map<String, String> mSamples = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void start(int port) throws IOException {
        Map<String, Object> catalogue = (Map<String, Object>) Json.read(CATALOGUE);
        for (Object mansion : (List<Object>) catalogue.get("mansions")) {
            for (Object tour : (List<Object>) ((Map<String, Object>) mansion).get("tours")) {
                String path = (String) ((Map<String, Object>) tour).get("path");
                mSamples.put(URI.create(path).getPath(), "mansion");
            }
        }
        for (String link : new TourUsers().rideLinks()) {
            mSamples.put(URI.create(link).getPath(), "ride");
        }
        super.start(port);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String sample = mSamples.get(path);
        if (sample == null) {
            sendText(exchange, 404, "Not found");
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        send(exchange, 200, "application/zip", zip(sample, name));
    }

    /**
     * Zips a sample folder under the top folder "name".
     */
    private static byte[] zip(String sample, String name) throws IOException {
        Path from = CONTENT.resolve(sample);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             Stream<Path> files = Files.walk(from).sorted()) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String relative = from.relativize(file).toString().replace(File.separatorChar, '/')
                        .replaceFirst("^" + Pattern.quote(sample) + "\\.",
                                Matcher.quoteReplacement(name) + ".");
                if (Files.isDirectory(file)) {
                    zip.putNextEntry(new ZipEntry(relative.isEmpty() ? name + "/" : name + "/" + relative + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name + "/" + relative));
                    Files.copy(file, zip);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
