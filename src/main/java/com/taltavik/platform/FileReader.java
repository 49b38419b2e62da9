/*
 * Callers call readLine until it returns null, then close; BinaryFileReader provides the binary
 * form.
 */
package com.taltavik.platform;

import java.io.IOException;

/**
 * Line by line reader of a game data file (maps), whatever form the file is stored in.
 */
public abstract class FileReader {

    /**
     * Returns the next line, or null at the end of the file.
     */
    public abstract String readLine() throws IOException;

    public abstract void close() throws IOException;
}
