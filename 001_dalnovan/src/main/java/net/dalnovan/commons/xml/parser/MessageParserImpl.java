/*
 * Turns a string of XML into a list of Message objects and hands the list to registered observers.
 * The constructor picks a pull parser for the runtime. parse feeds the string's UTF-8 bytes to
 * that parser and moves it to the root element. readMessage then passes each child element to a
 * reader chosen by Parser.getReaderInstance. The result goes out, together with the raw string, as
 * a MessagesContainer through notifyObservers.
 */
package net.dalnovan.commons.xml.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import net.dalnovan.commons.RuntimeType;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.EPSWSession;
import net.dalnovan.commons.xml.AndroidParserFactory;
import net.dalnovan.commons.xml.JavaParserFactory;
import net.dalnovan.commons.xml.UnfoundReaderType;
import net.dalnovan.commons.xml.XMLException;
import net.dalnovan.commons.xml.XmlParserFactory;
import net.dalnovan.commons.xml.message.Message;
import net.dalnovan.commons.xml.message.MessagesContainer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageParserImpl extends Observable implements MessageParser {

    private static final String NAMESPACE = Parser.NAMESPACE;
    private static final Log LOG = LogFactory.getLog(MessageParserImpl.class);
    /**
     * Created once in the constructor and pointed at new input by each parse call, so every call
     * on an instance shares it.
     */
    private XmlPullParser mParser;
    private EPSWSession mSession;


    public MessageParserImpl(RuntimeType type, EPSWSession session) throws XmlPullParserException {
        mSession = session;

        XmlParserFactory factory;

        // ANDROID takes the Android factory and every other RuntimeType value takes the Java
        // factory. Both turn namespace processing off, so getName returns names as written and
        // require checks no namespace.
        switch(type){
            case ANDROID:
                factory = AndroidParserFactory.getInstance();
                mParser = factory.getPullParser();
                mParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                break;
            default:
                factory = JavaParserFactory.getInstance();
                mParser = factory.getPullParser();
                mParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                break;
        }
    }


    public void parse(String str) throws XMLException{
        InputStream in = null;

        if (str != null) {
            try {
               in = new ByteArrayInputStream(str.getBytes("UTF-8"));

                // A null encoding lets the parser detect the encoding from the stream; the bytes
                // were written as UTF-8.
                mParser.setInput(in, null);
                // Moves to the root element, which readMessage requires to be named Message.
                mParser.nextTag();

                // Observers run on this thread before parse returns.
                notifyObservers( new MessagesContainer(readMessage(mParser), str) );

            } catch (Exception er) {
                // Any failure, including the ServiceException thrown by readMessage, reaches the
                // caller as an XMLException.
                throw new XMLException("MessageParserImpl - Error with mParser ", er);
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        } else {
            throw new XMLException("provided inputstream is null");
        }
    }

    /**
     * Reads every child of the "Message" element; unknown children are
     * reported to the error controller and skipped.
     */
    protected List<Message> readMessage(XmlPullParser parser) throws ServiceException {
        List<Message> message = new ArrayList<Message>();

        try {
            parser.require(XmlPullParser.START_TAG, NAMESPACE, "Message");
            // The loop ends on the end tag of Message, so each reader must leave the parser on its
            // child's end tag.
            while (parser.nextTag() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String name = parser.getName();
                try {
                    message.add(Parser.getReaderInstance(name).read(parser));

                } catch (UnfoundReaderType er) {
                    // Error code 13. skip consumes the unknown element so the loop can go on, and
                    // the skipped markup becomes part of the error text.
                    mSession.getErrorController().onError(13, "Couldn't find reader, skipping: " + Parser.skip(parser), new ServiceException("", er));
                }
            }
        } catch (Exception er) {
            throw new ServiceException("Unable to handle message from Server", er);
        }

        return message;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Observable implementation
    //////////////////////////////////////////////////////////////////////////////

    public void notifyObservers( Object object )
    {
        // Observable only calls observers while its changed flag is set, and it clears the flag
        // afterwards, so every call here reaches them.
        setChanged();
        super.notifyObservers( object );
    }
}
