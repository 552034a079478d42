/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.resource;

public class ResourceEntry {
    public enum ResourceType {
        SERVER
    }

    public ResourceEntry(String resource, ResourceType resourcetype) {
    }
}
