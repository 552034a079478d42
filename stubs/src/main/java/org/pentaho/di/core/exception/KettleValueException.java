/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.exception;

public class KettleValueException extends KettleException {
    private static final long serialVersionUID = 1L;
}
