/*
 * Supplies one shared XmlParserFactory backed by JavaPullParser, created by class name through
 * createClass.
 */
package net.dalnovan.commons.xml;

import net.dalnovan.commons.BaseFactory;

public class JavaParserFactory extends BaseFactory {
    private static final String JAVA_IMPL = "net.dalnovan.commons.xml.JavaPullParser";

    public static XmlParserFactory getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * Initialised on the first getInstance call, giving a single instance built on demand.
     */
    private static class SingletonHolder {
        private static final XmlParserFactory INSTANCE = (XmlParserFactory)createClass(JAVA_IMPL);
    }


}
