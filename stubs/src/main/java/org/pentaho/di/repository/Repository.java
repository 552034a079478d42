/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.repository;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.di.core.exception.KettleException;

/** An in-memory repository: step and job-entry attributes kept by owner id, name and index. */
public class Repository {
    /**
     * Kettle's Repository is an interface backed by a database or a server. This stub keeps
     * attributes in a map that lasts only as long as the object.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();

    private static String key(ObjectId owner, int nr, String code) {
        return (owner == null ? "null" : owner.getId()) + "/" + code + "/" + nr;
    }

    private String put(ObjectId owner, int nr, String code, String value) {
        return attributes.put(key(owner, nr, code), value);
    }

    /**
     * The transformation id is ignored, so attributes are keyed only by step id, code and index.
     */
    public void saveStepAttribute(ObjectId idTransformation, ObjectId idStep, String code, String value) throws KettleException {
        put(idStep, 0, code, value);
    }

    public void saveStepAttribute(ObjectId idTransformation, ObjectId idStep, int nr, String code, String value) throws KettleException {
        put(idStep, nr, code, value);
    }

    public String getStepAttributeString(ObjectId idStep, String code) throws KettleException {
        return attributes.get(key(idStep, 0, code));
    }

    public String getStepAttributeString(ObjectId idStep, int nr, String code) throws KettleException {
        return attributes.get(key(idStep, nr, code));
    }

    public int countNrStepAttributes(ObjectId idStep, String code) throws KettleException {
        int count = 0;
        while (attributes.containsKey(key(idStep, count, code))) {
            count++;
        }
        return count;
    }

    public void saveJobEntryAttribute(ObjectId idJob, ObjectId idJobEntry, String code, String value) throws KettleException {
        put(idJobEntry, 0, code, value);
    }

    public void saveJobEntryAttribute(ObjectId idJob, ObjectId idJobEntry, String code, boolean value) throws KettleException {
        put(idJobEntry, 0, code, value ? "Y" : "N");
    }

    public String getJobEntryAttributeString(ObjectId idJobEntry, String code) throws KettleException {
        return attributes.get(key(idJobEntry, 0, code));
    }

    public boolean getJobEntryAttributeBoolean(ObjectId idJobEntry, String code) throws KettleException {
        return "Y".equals(getJobEntryAttributeString(idJobEntry, code));
    }
}
