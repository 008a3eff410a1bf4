package com.galsania.avlib.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Pull reader over the event documents the native layer hands to the event callbacks (the same
 * XML stream format {@code MediaXml} writes). Event types follow XmlPullParser: 1 end of input,
 * 2 start of an entry, 3 end of an entry, 4 text.
 */
public class JsonReader {

    private final XmlPullParser parser;

    public JsonReader() {
        parser = Xml.newPullParser();
    }

    public void setInput(String input) throws XmlPullParserException {
        parser.setInput(new StringReader(input == null ? "" : input));
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    /**
     * The entry name at a start or end of an entry.
     */
    public String getName() {
        return parser.getName();
    }

    /**
     * At the start of an entry, reads its text and moves to its end.
     */
    public String nextText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }
}
