/*
 * Creates an object from a fully qualified class name through reflection and its no-arg
 * constructor, turning each checked reflection failure into an unchecked ServiceRuntimeException
 * whose message names the class.
 */
package net.dalnovan.commons;

import net.dalnovan.commons.session.ServiceRuntimeException;

public abstract class BaseFactory {

	protected static Object createClass(String className) {
		Object object = null;
		try {
			Class theClass = Class.forName(className);
			// An abstract class or interface raises InstantiationException, and a constructor that
			// cannot be accessed raises IllegalAccessException.
			object = theClass.newInstance();
			return object;
		} catch (ClassNotFoundException ex) {
			throw new ServiceRuntimeException(className + " class must be in class path. \n" + ex);
		} catch (InstantiationException ex) {
			throw new ServiceRuntimeException(className + " class must be concrete. \n" + ex);
		} catch (IllegalAccessException ex) {
			throw new ServiceRuntimeException(className + " class must have a no-arg constructor. \n" + ex);
		}	
	}
}
