/*
 * The base contract for response parsers: parse consumes an input stream and getData returns what
 * it built, so callers run parse first.
 */
package com.mz.common.network.parser;

import android.content.Context;

import com.mz.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamParser {
    public abstract Object getData();

    public abstract boolean parse(Context context, InputStream is)
        throws Exception;

    /**
     * Copies the stream one byte at a time, closes it in the finally block and decodes the bytes
     * with the platform default charset. A read error is logged, and the bytes read so far are
     * returned.
     */
    protected static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i;
        try {
            i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
        } catch (IOException e) {
            Logger.error(e.getMessage());
        } finally {
            try {
                is.close ();
            } catch (IOException e) {
                Logger.error (e.getMessage ());
            }
        }
        return bo.toString();
    }
}
