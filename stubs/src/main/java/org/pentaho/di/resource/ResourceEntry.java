/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.resource;

public class ResourceEntry {
    public enum ResourceType {
        FILE, SERVER, OTHER
    }

    private final String resource;

    private final ResourceType resourcetype;

    public ResourceEntry(String resource, ResourceType resourcetype) {
        this.resource = resource;
        this.resourcetype = resourcetype;
    }

    public String getResource() {
        return resource;
    }

    public ResourceType getResourcetype() {
        return resourcetype;
    }
}
