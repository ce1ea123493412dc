/*
 * Collects the text of each <string> element of a UTF-8 XML stream into a list, in document order,
 * and ignores every other element at any depth.
 */
package com.dh.loginsdk.utils.parser;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class StringListParser implements ListParser<String> {

	private List<String> values = null;
	private String currentValue = null;


	@Override
	public final List<String> parse(InputStream in) throws Exception {

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8");

		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {

			case XmlPullParser.START_DOCUMENT:
				values = new ArrayList<String>();
				break;

			case XmlPullParser.START_TAG:
				// nextText requires the element to hold only text, so a child element inside
				// <string> makes it throw.
				if (pullParser.getName().equals("string")) {
					// nextText stops on the end tag (an empty element gives ""), which the next round adds
					currentValue = pullParser.nextText();
					event = pullParser.getEventType();
					continue;
				}
				break;

			case XmlPullParser.END_TAG:
				if (pullParser.getName().equals("string")) {
					// Duplicates are kept as separate entries.
					values.add(currentValue);
					currentValue = null;
				}

				break;
			}

			event = pullParser.next();

		}

		return values;
	}

}
