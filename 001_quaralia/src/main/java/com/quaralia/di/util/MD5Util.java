/*
 * Hashes a file's bytes with MD5, reading them in 8192-byte blocks, and renders the digest as
 * lowercase hex. Any failure is printed and gives null.
 */
package com.quaralia.di.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件 MD5 工具类
 */
public class MD5Util {

    /**
     * The hex MD5 of the file's content; null when it cannot be read.
     */
    public static String getMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x gives two digits per byte, so 0x0a becomes "0a" and the whole text is 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
