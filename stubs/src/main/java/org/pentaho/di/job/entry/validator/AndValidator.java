/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job.entry.validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pentaho.di.core.CheckResultInterface;

/** Runs the validators in the context in order and stops at the first that fails. */
public class AndValidator implements JobEntryValidator {
    private static final String KEY = "validators";

    public static Map<String, Object> putValidators(JobEntryValidator... validators) {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put(KEY, validators);
        return context;
    }

    public boolean validate(Object source, String propertyName, List<CheckResultInterface> remarks, Map<String, Object> context) {
        for (JobEntryValidator validator : (JobEntryValidator[]) context.get(KEY)) {
            if (!validator.validate(source, propertyName, remarks, context)) {
                return false;
            }
        }
        return true;
    }
}
