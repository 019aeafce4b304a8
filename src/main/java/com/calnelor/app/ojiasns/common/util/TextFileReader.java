/*
 * Reads the whole file at the given path into memory, one 8 KB chunk at a time, and decodes all of
 * its bytes as UTF-8 text in a single step.
 */
package com.calnelor.app.ojiasns.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a downloaded text file whole.
 */
public class TextFileReader {

    public static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding happens only after every chunk is collected, so a multi-byte character
            // split across two reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
