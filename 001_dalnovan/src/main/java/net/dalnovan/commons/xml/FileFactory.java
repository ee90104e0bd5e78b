/*
 * Creates BaseFile objects from a class name in the client message package.
 */
package net.dalnovan.commons.xml;

import net.dalnovan.commons.BaseFactory;
import net.dalnovan.commons.service.ServiceException;
import net.dalnovan.commons.session.ServiceRuntimeException;
import net.dalnovan.commons.xml.message.BaseFile;

public final class FileFactory extends BaseFactory{
    private static final String PACKAGE = "net.dalnovan.commons.xml.message.client.";

    private FileFactory(){        
    }
    
    /**
     * The key is appended to the package prefix, so "FileShareRequest" names
     * net.dalnovan.commons.xml.message.client.FileShareRequest. A ServiceRuntimeException from
     * createClass becomes a checked ServiceException naming the key.
     */
    public static BaseFile getInstance(String key) throws ServiceException{
        try{
            return (BaseFile)createClass(PACKAGE + key);
        }catch (ServiceRuntimeException er){
            throw new ServiceException("Error creating a file object for key " + key, er);
        } 
    }
}
