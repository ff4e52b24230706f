/*
 * A parser that reads nothing: parse leaves the stream untouched and reports success, and getData
 * returns a new empty Object on each call.
 */
package com.mz.common.network.parser;

import android.content.Context;

import java.io.InputStream;

public class DefaultParser extends BaseParser {

    @Override
    public Object getData() {
        return new Object();
    }

    @Override
    public boolean parse(Context context, InputStream is) throws Exception {

        return true;
    }

}
