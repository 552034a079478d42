/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.resource;

import java.util.ArrayList;
import java.util.List;

public class ResourceReference {
    private final List<ResourceEntry> entries = new ArrayList<ResourceEntry>();

    public ResourceReference(Object referenceHolder) {
    }

    public List<ResourceEntry> getEntries() {
        return entries;
    }
}
