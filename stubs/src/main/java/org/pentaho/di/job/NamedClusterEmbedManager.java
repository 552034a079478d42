/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job;

/** Clusters are not part of this host: URLs and metastore keys handed here are not used. */
public class NamedClusterEmbedManager {
    public void registerUrl(String url) {
    }

    public void passEmbeddedMetastoreKey(Object target, String key) {
    }
}
