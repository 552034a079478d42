/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job.entry.validator;

import java.util.List;
import java.util.Map;

import org.pentaho.di.core.CheckResultInterface;

public interface JobEntryValidator {
    /** Adds an error remark and returns false when the property's value fails this rule. */
    boolean validate(Object source, String propertyName, List<CheckResultInterface> remarks, Map<String, Object> context);
}
