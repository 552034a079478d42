/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.row;

public interface ValueMetaInterface extends Cloneable {
    int TYPE_NONE = 0;

    int TYPE_NUMBER = 1;

    int TYPE_STRING = 2;

    int TYPE_DATE = 3;

    int TYPE_BOOLEAN = 4;

    int TYPE_INTEGER = 5;

    int TYPE_BIGNUMBER = 6;

    int TYPE_TIMESTAMP = 9;

    int STORAGE_TYPE_NORMAL = 0;

    String getName();

    int getType();

    String getTypeDesc();

    int getStorageType();

    void setStorageType(int storageType);

    ValueMetaInterface clone();
}
