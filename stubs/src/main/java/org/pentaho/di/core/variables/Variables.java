/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.variables;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Variables by name; ${NAME} in a text is replaced by its value, and an unknown name stays. */
public class Variables implements VariableSpace {
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    private VariableSpace parent;

    public void setParentVariableSpace(VariableSpace parent) {
        this.parent = parent;
    }

    public String getVariable(String name, String defaultValue) {
        String value = getVariable(name);
        return value == null ? defaultValue : value;
    }

    public String getVariable(String name) {
        String value = values.get(name);
        return value == null && parent != null ? parent.getVariable(name) : value;
    }

    public void setVariable(String name, String value) {
        values.put(name, value);
    }

    public String[] listVariables() {
        return values.keySet().toArray(new String[0]);
    }

    public String environmentSubstitute(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = getVariable(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
