/*
 * Reports failed database reads or writes as a ServiceException, so code that handles service
 * errors also catches these; each constructor passes its message or cause straight through.
 */
package net.dalnovan.commons.dao;

import net.dalnovan.commons.service.ServiceException;

/**
 * Thrown when a database read or write fails or is given incomplete data.
 */
public class DaoException extends ServiceException {

    public DaoException(final String msg) {
        super(msg);
    }

    public DaoException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    public DaoException(final Throwable cause) {
        super(cause);
    }
}
