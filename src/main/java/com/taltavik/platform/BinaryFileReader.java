/*
 * Reads a map file's binary form one string at a time through a buffered data stream opened from
 * the asset bundle, and stops at the end of the file.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads the binary form of a map file (".bin"): the same lines as the text form, each stored as a
 * length-prefixed UTF-8 string (DataOutputStream.writeUTF), up to the end of the file.
 */
public class BinaryFileReader extends FileReader {

    public DataInputStream input;

    public BinaryFileReader(String path) {
        // The stream opens here and stays open until close.
        input = new DataInputStream(new BufferedInputStream(AssetsBundleManager.resolveBundleFile(path).read()));
    }

    @Override
    public String readLine() throws IOException {
        try {
            return input.readUTF();
        } catch (EOFException end) {
            // readUTF signals the end of the file with an EOFException, and returning null keeps
            // to FileReader's rule, so callers read until null.
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
