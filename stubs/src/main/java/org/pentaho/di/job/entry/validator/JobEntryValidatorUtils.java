/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.job.entry.validator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.pentaho.di.core.CheckResult;
import org.pentaho.di.core.CheckResultInterface;

public class JobEntryValidatorUtils {
    public static AndValidator andValidator() {
        return new AndValidator();
    }

    public static JobEntryValidator notBlankValidator() {
        return rule("is blank", value -> value != null && !value.toString().trim().isEmpty());
    }

    public static JobEntryValidator notNullValidator() {
        return rule("is null", value -> value != null);
    }

    /**
     * The raw value is checked as a local path, with no variable substitution. Kettle's
     * fileExistsValidator substitutes variables first and resolves the name through VFS.
     */
    public static JobEntryValidator fileExistsValidator() {
        return rule("is not an existing file", value -> value != null && new File(value.toString()).exists());
    }

    public static JobEntryValidator integerValidator() {
        return rule("is not an integer", value -> {
            try {
                return value == null || Integer.valueOf(value.toString()) != null;
            }
            catch (NumberFormatException e) {
                return false;
            }
        });
    }

    private interface Rule {
        boolean holds(Object value);
    }

    private static JobEntryValidator rule(String failure, Rule rule) {
        return (source, propertyName, remarks, context) -> {
            Object value = getValue(source, propertyName);
            if (rule.holds(value)) {
                return true;
            }
            remarks.add(new CheckResult(CheckResult.TYPE_RESULT_ERROR, propertyName + " " + failure, source));
            return false;
        };
    }

    /** The value of the property through its getter, whose name is matched without regard to case. */
    private static Object getValue(Object source, String propertyName) {
        for (Method method : source.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.getName().equalsIgnoreCase("get" + propertyName)) {
                try {
                    return method.invoke(source);
                }
                catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No getter for " + propertyName);
    }
}
