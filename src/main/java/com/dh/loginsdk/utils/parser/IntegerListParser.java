/*
 * Returns the integer inside each <int> element of a UTF-8 XML stream, in document order, and
 * skips every other element at any depth.
 */
package com.dh.loginsdk.utils.parser;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class IntegerListParser implements ListParser<Integer> {
	
	private List<Integer> values = null;
	private int currentValue = 0;


	@Override
	public final List<Integer> parse(InputStream in) throws Exception {

		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(in, "UTF-8");

		int event = pullParser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {

			case XmlPullParser.START_DOCUMENT:
				values = new ArrayList<Integer>();
				break;

			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("int")) {
					pullParser.next();
					// next() moves onto the element's text, so <int>42</int> yields 42. The text
					// must be a bare decimal: surrounding whitespace or an empty element makes
					// Integer.valueOf throw.
					currentValue = Integer.valueOf(pullParser.getText());
				}
				break;

			case XmlPullParser.END_TAG:
				if (pullParser.getName().equals("int")) {
					values.add(currentValue);
					currentValue = 0;
				}
				break;
			}

			event = pullParser.next();

		}

		return values;
	}

}
