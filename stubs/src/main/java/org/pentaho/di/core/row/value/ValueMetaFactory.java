/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.row.value;

import org.pentaho.di.core.exception.KettlePluginException;
import org.pentaho.di.core.row.ValueMetaInterface;

public class ValueMetaFactory {
    public static ValueMetaInterface createValueMeta(String name, int type) throws KettlePluginException {
        return new ValueMetaBase(name, type);
    }

    /** A copy of source with another type; the storage type carries over. */
    public static ValueMetaInterface cloneValueMeta(ValueMetaInterface source, int targetType) throws KettlePluginException {
        ValueMetaInterface target = createValueMeta(source.getName(), targetType);
        target.setStorageType(source.getStorageType());
        return target;
    }
}
