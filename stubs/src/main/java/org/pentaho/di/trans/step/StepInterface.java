/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.trans.step;

import org.pentaho.di.core.exception.KettleException;

public interface StepInterface {
    boolean processRow(StepMetaInterface smi, StepDataInterface sdi) throws KettleException;

    boolean init(StepMetaInterface smi, StepDataInterface sdi);

    void dispose(StepMetaInterface smi, StepDataInterface sdi);

    long getErrors();
}
