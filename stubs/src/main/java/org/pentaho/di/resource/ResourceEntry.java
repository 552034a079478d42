/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.resource;

public class ResourceEntry {
    public enum ResourceType {
        FILE, SERVER, OTHER
    }

    public ResourceEntry(String resource, ResourceType resourcetype) {
    }
}
