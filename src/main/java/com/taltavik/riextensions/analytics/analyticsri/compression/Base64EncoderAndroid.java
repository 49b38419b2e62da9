/*
 * encode gzips the UTF-8 bytes and Base64-encodes them on one line. decode Base64-decodes, then
 * gunzips only when the bytes start with the gzip magic 0x1f 0x8b; otherwise it returns the bytes
 * as UTF-8 text. An IOException becomes an unchecked exception on both sides.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text packed for transport: gzip, then Base64 (no line breaks). decode also takes plain Base64
 * text that was never gzipped.
 */
public class Base64EncoderAndroid {

    public String encode(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
            // close finishes the gzip stream and writes its trailer; reading the bytes before this
            // would give an incomplete stream.
            gzip.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decode(String encoded) {
        // DEFAULT accepts input with or without line breaks, so output written with NO_WRAP
        // decodes as well.
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        // Fewer than two bytes cannot hold the magic, so such input is returned as text.
        if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return new String(data, StandardCharsets.UTF_8);
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("not gzip data", e);
        }
    }
}
