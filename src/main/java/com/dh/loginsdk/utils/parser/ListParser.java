/*
 * Contract for turning an input stream into a typed list.
 */
package com.dh.loginsdk.utils.parser;

import java.io.InputStream;
import java.util.List;

public interface ListParser<T> {
	List<T> parse(InputStream in) throws Exception;

}
