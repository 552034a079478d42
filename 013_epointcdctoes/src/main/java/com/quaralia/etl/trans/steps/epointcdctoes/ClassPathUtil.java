/*
 * Works out folders of the running installation (lib, classes, logs, jobruntemp) and reads single
 * values from properties files. Each folder getter first asks for the class path root "/". If
 * there is no root, it falls back to getPath, which cuts this class's own URL at "/lib/".
 * Otherwise it builds the folder from the root, with an optional warpath base applied through
 * dealWithJboss. A root under a Maven build output is returned as it stands. Percent escapes are
 * URL-decoded before the path is returned.
 */
package com.quaralia.etl.trans.steps.epointcdctoes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

import org.pentaho.libformula.editor.util.StringAsUtil;

public class ClassPathUtil
{

    /**
     * When this is non-blank, dealWithJboss drops the computed path and appends WEB-INF plus lib
     * or classes to this base directly, so the base must already end with a separator.
     */
    private static String warpath = null;
    /**
     * mvn tag
     */
    private static final String MVN_TAG = "target/classes/";
    /**
     * With a root, lib sits beside it: root /app/bin/ has parent /app, which gives /app/lib/.
     * Without a root, lib/ is appended to the folder found by getPath.
     */
    public static String getLibPath() {
        String libPath = null;
        URL classPathUrl = ClassPathUtil.class.getResource("/");
        if (classPathUrl == null) {
            libPath = getPath() + "lib/";
        }else {
            String path = new File(classPathUrl.getFile()).getParent() + File.separator + "lib" + File.separator;
            libPath = dealWithJboss(path,true);
            libPath = decodePath(libPath);
        }
        // decodePath has already run on the root branch, so this second decode only acts on a %
        // that is still left, for example %2520, which became %20 and now becomes a space.
        if(StringAsUtil.isNotBlank(libPath)) {
            if(libPath.indexOf("%") != -1) {
                try {
                    libPath = URLDecoder.decode(libPath, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return libPath;
    }

    /**
     * Outside a Maven build, the root itself (for example /app/bin/) is the classes folder unless
     * warpath is set. Without a root, bin/ is appended to the folder found by getPath.
     */
    public static String getClassesPath() {
        String classesPath = null;
        URL classPathUrl = ClassPathUtil.class.getResource("/");
        if (classPathUrl == null) {
            classesPath = getPath() + "bin/";
        }else {
            String path = classPathUrl.getFile();
            if(path.indexOf(MVN_TAG) < 0) {
                classesPath = dealWithJboss(path,false);
                classesPath = decodePath(classesPath);
            }else {
                classesPath = path;
            }
        }
        if(StringAsUtil.isNotBlank(classesPath)) {
            if(classesPath.indexOf("%") != -1) {
                try {
                    classesPath = URLDecoder.decode(classesPath, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return classesPath;
    }

    /**
     * Builds logs beside the bin folder. Unlike the other getters, the fallback result here has no
     * trailing separator.
     */
    public static String getKettleLogPath() {
        String classesPath = null;
        URL classPathUrl = ClassPathUtil.class.getResource("/");
        if (classPathUrl == null) {
            classesPath = getPath() + "logs";
        }else {
            String path = classPathUrl.getFile();
            if(path.indexOf(MVN_TAG) < 0) {
                // Everything from the last "bin" onward is replaced with "logs", so /app/bin/
                // becomes /app/logs/. A path without "bin" gets logs beside it, as lib is found.
                int index = path.lastIndexOf("bin");
                path = (index < 0 ? new File(path).getParent() + File.separator : path.substring(0, index)) + "logs" + File.separator;
                classesPath = path;
                classesPath = decodePath(classesPath);
            }else {
                classesPath = path;
            }
        }
        if(StringAsUtil.isNotBlank(classesPath)) {
            if(classesPath.indexOf("%") != -1) {
                try {
                    classesPath = URLDecoder.decode(classesPath, "UTF-8");
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return classesPath;
    }
    
    /**
     * The jobruntemp folder of the home, found as getKettleLogPath finds logs: /app/bin/ gives
     * /app/jobruntemp/.
     */
    public static String getJobrunTempPath() {
        String tempPath = null;
        URL classPathUrl = ClassPathUtil.class.getResource("/");
        if (classPathUrl == null) {
            tempPath = getPath() + "jobruntemp" + File.separator;
        }else {
            String path = classPathUrl.getFile();
            if(path.indexOf(MVN_TAG) < 0) {
                int index = path.lastIndexOf("bin");
                tempPath = decodePath((index < 0 ? new File(path).getParent() + File.separator : path.substring(0, index)) + "jobruntemp" + File.separator);
            }else {
                tempPath = path;
            }
        }
        // decodePath runs once more on the whole result, so the Maven and fallback branches are
        // decoded as well.
        return decodePath(tempPath);
    }

    /**
     * WEB-SERVER源含有链接时替换
     *
     * @param path
     * @param lib
     * @return
     */
    private static String dealWithJboss(String path ,boolean lib) {
        // In both modes, warpath takes precedence over the path passed in.
        if(StringAsUtil.isNotBlank(warpath)) {
            path = warpath;
            if(lib) {
                path += "WEB-INF"  + File.separator + "lib" + File.separator;
            }else {
                path += "WEB-INF" + File.separator + "classes" + File.separator;
            }
        }else {
            if(lib) {
                // Only a path that ends in bin with no trailing separator is redirected, for
                // example /app/bin becomes /app/lib/.
                if(path.endsWith("bin")) {
                    int index = path.lastIndexOf("bin");
                    path = path.substring(0, index) + "lib" + File.separator;
                }
            }
        }
        return path;
    }
    
    /**
     * 路径含有%时进行URL解码
     */
    private static String decodePath(String path) {
        // Only a path that holds a % is decoded. URLDecoder also turns each '+' into a space.
        if(path.indexOf("%") != -1) {
            try {
                path = URLDecoder.decode(path, "utf-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 根据本类所在位置获取/lib/之前的根目录，找不到时返回null
     */
    private static String getPath() {
        String result = null;
        // Takes the text between "file:" and the first "/lib/" in this class's URL. For example,
        // jar:file:/app/lib/x.jar!/... gives /app/. If there is no "/lib/", it returns null.
        URL url = ClassPathUtil.class.getResource(ClassPathUtil.class.getSimpleName() + ".class");
        String classPath = url.toString();
        int startIndex = classPath.indexOf("file:");
        int index = classPath.indexOf("/lib/");
        if (index >= 0)
        {
            result = classPath.substring(startIndex + "file:".length(), index) + "/";
        }
        return result;
    }
    
    /**
     * 从properties配置文件中获取指定key值配置的value
     * 
     * @param propPath
     *            properties文件的路径（例：/xxx.properties）
     * @param propName
     *            properties属性的key值
     * @return 返回指定key值配置的value
     * @throws Exception
     */
    public static String getPropContent(String propPath, String propName) throws Exception {
        // propPath is read as a file system path, not as a class path resource. The whole file is
        // loaded on each call, and a missing key gives null.
        String content = "";
        Properties prop = new Properties();
        InputStream in = new BufferedInputStream(new FileInputStream(new File(propPath)));
        prop.load(in);
        content = prop.getProperty(propName);
        in.close();
        return content;
    }
}
