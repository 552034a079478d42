/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.i18n;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Reads messages/messages_en_US.properties under a package; a missing key gives !key!. */
public class BaseMessages {
    public static String getString(Class<?> packageClass, String key, Object... parameters) {
        return getString(packageClass.getPackage().getName(), key, packageClass.getClassLoader(), parameters);
    }

    public static String getString(String packageName, String key, ClassLoader loader, Object... parameters) {
        String text = load(packageName, loader).getProperty(key);
        if (text == null) {
            return "!" + key + "!";
        }
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(parameters[i]));
        }
        return text;
    }

    private static Properties load(String packageName, ClassLoader loader) {
        Properties properties = new Properties();
        String path = packageName.replace('.', '/') + "/messages/messages_en_US.properties";
        try (InputStream in = (loader == null ? BaseMessages.class.getClassLoader() : loader).getResourceAsStream(path)) {
            if (in != null) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        catch (Exception e) {
            // an unreadable bundle reads as empty
        }
        return properties;
    }
}
