/*
 * Serializes a message to XML with Simple's Persister and places the body between the subclass's
 * suffix and postfix strings. It then prefixes an MLAPI/1.0 header carrying the byte length.
 * Converters are registered so that the file request classes and BinaryControl are written by the
 * custom converters.
 */
package net.dalnovan.commons.xml.marshall;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import net.dalnovan.commons.data.BinaryControl;
import net.dalnovan.commons.xml.message.client.FileCancelDownloadRequest;
import net.dalnovan.commons.xml.message.client.FileDownloadRequest;
import net.dalnovan.commons.xml.message.client.FileShareRequest;
import net.dalnovan.commons.xml.message.client.FileUnshareRequest;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.Registry;
import org.simpleframework.xml.convert.RegistryStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

public abstract class BaseMarshaller implements EpswMarshaller {

    /**
     * suffix() is placed before the serialized body and postfix() after it.
     */
    abstract String suffix();
    abstract String postfix();

    @Override
    public String marshall(EpswMarshable message) throws MarshallException {
        String buffer = null;
        try {
            // A fresh registry and serializer are built on every call. The bindings are added
            // after the strategy is made, which works because the strategy holds this same
            // registry.
            Registry registry = new Registry();
            Strategy strategy = new RegistryStrategy(registry);
            Serializer serializer = new Persister(strategy);

            registry.bind(FileDownloadRequest.class, BaseFileConverter.class);
            registry.bind(FileCancelDownloadRequest.class, BaseFileConverter.class);
            registry.bind(FileShareRequest.class, BaseFileConverter.class);
            registry.bind(FileUnshareRequest.class, BaseFileConverter.class);
            registry.bind(BinaryControl.class, DeviceControlRequestConverter.class);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            serializer.write(message, os);

            buffer = new String(os.toByteArray(), "UTF-8");
        }catch (Exception er){
            // Any failure in binding, writing or decoding surfaces as a MarshallException.
            throw new MarshallException(er);
        }

        return addContentLength(suffix() + buffer + postfix());
    }

    /**
     * Content-Length counts UTF-8 bytes, not characters: "<Message></Message>" gives 19, and each
     * é adds two. A blank line separates the header from the body. If UTF-8 were unavailable, the
     * character count is used instead.
     */
    protected String addContentLength(String message) throws MarshallException {
        try{
            return "MLAPI/1.0\r\n" + "Content-Length: " + message.getBytes("UTF-8").length +"\r\n\r\n" + message;
        }catch (UnsupportedEncodingException er){
            return "MLAPI/1.0\r\n" + "Content-Length: " + message.length() +"\r\n\r\n" + message;
        }
    }
}
