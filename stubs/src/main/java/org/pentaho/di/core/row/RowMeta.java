/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.row;

import java.util.ArrayList;
import java.util.List;

public class RowMeta implements RowMetaInterface {
    private List<ValueMetaInterface> valueMetaList = new ArrayList<ValueMetaInterface>();

    public int size() {
        return valueMetaList.size();
    }

    public int indexOfValue(String name) {
        for (int i = 0; i < valueMetaList.size(); i++) {
            if (valueMetaList.get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public String[] getFieldNames() {
        String[] names = new String[valueMetaList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = valueMetaList.get(i).getName();
        }
        return names;
    }

    /**
     * An index out of range throws IndexOutOfBoundsException in this stub, while Kettle's
     * RowMeta.getValueMeta returns null for it.
     */
    public ValueMetaInterface getValueMeta(int index) {
        return valueMetaList.get(index);
    }

    public void setValueMeta(int index, ValueMetaInterface valueMeta) {
        valueMetaList.set(index, valueMeta);
    }

    public void addValueMeta(ValueMetaInterface valueMeta) {
        valueMetaList.add(valueMeta);
    }

    public List<ValueMetaInterface> getValueMetaList() {
        return valueMetaList;
    }

    @Override
    public RowMetaInterface clone() {
        RowMeta copy = new RowMeta();
        for (ValueMetaInterface v : valueMetaList) {
            copy.addValueMeta(v.clone());
        }
        return copy;
    }
}
