/*
 * Pulls the text of each string element from a strings.xml-style stream into a list, in document
 * order, using an XmlPullParser over UTF-8 input. The list and the text being read are kept in
 * fields, and the START_DOCUMENT event creates a new list, so each parse call replaces the
 * previous call's list.
 */
package com.dh.paysdk.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public final class StringResourceParser implements
        InputStreamParser<String> {

    private List<String> strings = null;
    private String currentString = null;

    /**
     * Parses an input stream containing an android 'strings.xml' file and
     * returns an ArrayList containing all the string resources.
     */

    @Override
    public final List<String> parse(InputStream is) throws Exception {

        XmlPullParser parser = Xml.newPullParser();

        parser.setInput(is, "UTF-8");

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_DOCUMENT:
                    strings = new ArrayList<String>();
                    break;

                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("string")) {
                        // 跳过开始标签; an empty element goes straight to its closing tag
                        if (parser.next() == XmlPullParser.END_TAG) {
                            // For an empty element the extra next() has already consumed END_TAG,
                            // so the loop's next() moves past it and no second entry is added.
                            // getText on that END_TAG gives null.
                            strings.add("");
                        }
                        // For a non-empty element this reads the TEXT event, and the loop's next()
                        // then reaches END_TAG, which adds the text.
                        currentString = parser.getText();
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("string")) {
                        // 将currentString添加到result中去
                        strings.add(currentString);
                        currentString = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return strings;
    }

}
