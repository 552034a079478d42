/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.exception;

public class KettleException extends Exception {
    private static final long serialVersionUID = 1L;

    public KettleException() {
        super();
    }

    public KettleException(String message) {
        super(message);
    }

    public KettleException(Throwable cause) {
        super(cause);
    }

    public KettleException(String message, Throwable cause) {
        super(message, cause);
    }
}
