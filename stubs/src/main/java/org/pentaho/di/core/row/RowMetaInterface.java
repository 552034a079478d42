/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.row;

import java.util.List;

public interface RowMetaInterface extends Cloneable {
    int size();

    int indexOfValue(String name);

    String[] getFieldNames();

    ValueMetaInterface getValueMeta(int index);

    void setValueMeta(int index, ValueMetaInterface valueMeta);

    void addValueMeta(ValueMetaInterface valueMeta);

    List<ValueMetaInterface> getValueMetaList();

    RowMetaInterface clone();
}
