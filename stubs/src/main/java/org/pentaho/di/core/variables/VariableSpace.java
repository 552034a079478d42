/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.variables;

public interface VariableSpace {
    String getVariable(String name, String defaultValue);

    String getVariable(String name);

    void setVariable(String name, String value);

    String[] listVariables();

    String environmentSubstitute(String text);
}
