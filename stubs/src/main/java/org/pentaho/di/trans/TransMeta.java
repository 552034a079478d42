/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.trans;

import org.pentaho.di.core.variables.Variables;

public class TransMeta extends Variables {
}
