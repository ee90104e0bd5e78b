/*
 * Consumes an element that has no dedicated reader and returns an UnhandledMessageType carrying a
 * name fixed at construction, so the caller still receives a Message.
 */
package net.dalnovan.commons.xml.parser.readers;

import java.io.IOException;

import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.client.UnhandledMessageType;
import net.dalnovan.commons.xml.parser.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkipItReader implements Reader {

    /**
     * This is the name reported by every UnhandledMessageType this reader returns.
     */
    private final String mName;

    public SkipItReader(String name) {
       mName = name;
    }

    @Override
    public Message read(XmlPullParser parser) throws ServiceException {

        try {
            // Parser.skip consumes the current element, and none of its content reaches the
            // result.
            Parser.skip(parser);
        } catch (XmlPullParserException e) {
            throw new ServiceException(e);
        } catch (IOException e) {
            throw new ServiceException(e);
        }

        return new UnhandledMessageType(mName);
    }

}
