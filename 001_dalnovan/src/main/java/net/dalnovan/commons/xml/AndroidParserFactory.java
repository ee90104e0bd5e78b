/*
 * Supplies one shared XmlParserFactory, created by class name through createClass.
 */
package net.dalnovan.commons.xml;

import net.dalnovan.commons.BaseFactory;

public class AndroidParserFactory extends BaseFactory {
    private static final String ANDROID_IMPL = "net.dalnovan.android.edge.backend.xml.AndroidXmlParserFactory";

    public static XmlParserFactory getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * The holder is initialised on the first getInstance call, so the instance is built once, on
     * demand.
     */
    private static class SingletonHolder {
        private static final XmlParserFactory INSTANCE = (XmlParserFactory)createClass(ANDROID_IMPL);
    }

}
