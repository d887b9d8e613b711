/*
 * Part of the stand-ins for the app's remote servers (see HttpStandIn): the little JSON they
 * read and write, with Gson.
 */
package com.belritix.smartmansions.stubs.servers;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads JSON into maps, lists, strings, numbers (as Double), booleans and null, and writes such
 * values back as JSON text.
 */
final class Json {
    private static final Gson GSON = new Gson();

    private Json() {
    }

    /**
     * Reads a JSON file.
     */
    static Object read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Object.class);
        }
    }

    /**
     * @return the value as JSON text
     */
    static String write(Object value) {
        return GSON.toJson(value);
    }
}
