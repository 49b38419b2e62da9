/*
 * Reads a text asset line by line through a BufferedReader, returning each line with its newline
 * put back and null at the end of the file. When AssetsBundleManager.ensureAssetBundled returns
 * true, either constructor returns without opening a reader.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

public class StringFileReader extends FileReader {
    public BufferedReader reader;
    public boolean closed = false;

    public StringFileReader(String path) {
        if (AssetsBundleManager.ensureAssetBundled(path)) return;
        reader = new BufferedReader(AssetsBundleManager.resolveBundleFile(path).reader());
    }

    public StringFileReader(String path, String encoding) {
        if (AssetsBundleManager.ensureAssetBundled(path)) return;
        // This form opens the internal file directly with the given charset instead of going
        // through resolveBundleFile.
        reader = new BufferedReader(Gdx.files.internal(path).reader(encoding));
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public String readLine() throws IOException {
        String line = reader.readLine();

        return line != null ? line + "\n" : null;
    }
}
