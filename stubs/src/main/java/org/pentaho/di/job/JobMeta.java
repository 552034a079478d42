/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.di.core.variables.Variables;

public class JobMeta extends Variables {
    private final Map<String, String> parameters = new HashMap<String, String>();

    private final NamedClusterEmbedManager namedClusterEmbedManager = new NamedClusterEmbedManager();

    public String getParameterValue(String name) {
        return parameters.get(name);
    }

    public void setParameterValue(String name, String value) {
        parameters.put(name, value);
    }

    public NamedClusterEmbedManager getNamedClusterEmbedManager() {
        return namedClusterEmbedManager;
    }

    /**
     * This is always null in this stub, while Kettle's JobMeta returns the key of its embedded
     * metastore provider.
     */
    public String getEmbeddedMetastoreProviderKey() {
        return null;
    }
}
