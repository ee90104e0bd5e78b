/*
 * Contract for obtaining an XmlPullParser, which may fail with XmlPullParserException.
 */
package net.dalnovan.commons.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface XmlParserFactory {
    XmlPullParser getPullParser() throws XmlPullParserException;
}
