package net.dalnovan.commons.xml.parser;

import net.dalnovan.commons.xml.XMLException;

/**
 * Parser/Observable for incoming XML messages
 */
public interface MessageParser {

    /**
     * Parses one incoming message string and hands the result to the registered observers.
     */
    void parse( String str ) throws XMLException;

    /**
     * Notifies the registered observers
     * @param object object to pass to observer
     */
    void notifyObservers( Object object );
}
