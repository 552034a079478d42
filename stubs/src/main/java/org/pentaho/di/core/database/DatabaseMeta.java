/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.database;

public class DatabaseMeta {
}
