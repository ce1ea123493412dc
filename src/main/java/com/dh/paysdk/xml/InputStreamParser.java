package com.dh.paysdk.xml;

import java.io.InputStream;
import java.util.List;

/**
 * Parser from a stream to a list of items.
 */
public interface InputStreamParser<T> {

    /**
     * Parse an InputStream and return a List<T> (for example)
     */
    public List<T> parse(InputStream is) throws Exception;
}
