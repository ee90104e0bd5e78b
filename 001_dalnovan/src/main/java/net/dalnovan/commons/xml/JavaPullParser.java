/*
 * Creates XmlPull parsers through XmlPullParserFactory's standard lookup.
 */
package net.dalnovan.commons.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class JavaPullParser implements XmlParserFactory {
    @Override
    public XmlPullParser getPullParser()  {
        try{
            XmlPullParser xpp = null;

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            xpp = factory.newPullParser();
            return xpp;
        }catch (XmlPullParserException er){
        }
        return null;
    }
}
