// Stand-in for the detection SDK's zip reader: the lines of one entry of a zip held in memory.
package com.bravavik.android.i0;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class h {
    public static final h a = new h();

    /** The non-blank lines of entry {@code name} in {@code zip}; empty when the zip has no such entry. */
    public List<String> a(byte[] zip, String name) throws IOException {
        List<String> lines = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.getName().equals(name)) continue;
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (!line.trim().isEmpty()) lines.add(line.trim());
                }
                break;
            }
        }
        return lines;
    }
}
