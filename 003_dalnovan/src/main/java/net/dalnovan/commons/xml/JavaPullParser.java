/*
 * Supplies XML pull parsers, building a new XmlPullParserFactory and parser on every call; if
 * either step throws, the error is logged and null is returned, so callers must check for null.
 */
package net.dalnovan.commons.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JavaPullParser implements XmlParserFactory {
  private static final Log LOG = LogFactory.getLog(JavaPullParser.class);

  @Override
  public XmlPullParser getPullParser() {

    try {
      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

      return factory.newPullParser();
    } catch (XmlPullParserException er) {
      LOG.error("Unable to create pull parser", er);
    }
    return null;
  }
}
