/*
 * Unchecked exception for service registry errors, optionally carrying a cause.
 */
package framework.support.service;

public class ServiceException extends RuntimeException {

    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(String msg, Throwable thr) {
        super(msg, thr);
    }
}
