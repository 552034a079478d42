/* Stand-in of the Kettle API: only what the plug-ins call, doing plain real work. */
package org.pentaho.di.core.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Keeps a password as "Encrypted " and a reversible encoding; values holding ${...} stay as they are. */
public class Encr {
    private static final String PREFIX = "Encrypted ";

    public static String encryptPasswordIfNotUsingVariables(String password) {
        if (password == null || password.isEmpty() || password.contains("${")) {
            return password;
        }
        byte[] bytes = password.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 0x5A;
        }
        return PREFIX + Base64.getEncoder().encodeToString(bytes);
    }

    public static String decryptPasswordOptionallyEncrypted(String password) {
        if (password == null || !password.startsWith(PREFIX)) {
            return password;
        }
        byte[] bytes = Base64.getDecoder().decode(password.substring(PREFIX.length()));
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= 0x5A;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
