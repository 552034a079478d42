/*
 * Helpers for the slice upload: one collects every regular file under a folder, one puts the
 * current date in place of a {date pattern} group in a path, and one field sets the slice length
 * used to cut files.
 */
package com.quaralia.di.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pentaho.libformula.editor.util.StringAsUtil;

/**
 * 文件操作 工具类
 *
 */
public class FileUtil {

    /**
     * Slice length in bytes; SliceUploadClient.saveBlocks cuts each file into pieces of this size,
     * and the last piece is shorter.
     */
    public static int sliceSize = 2048000;

    /**
     * 遍历文件夹下所有文件
     *
     * @param result
     * @param path
     * @return
     */
    public static List<File> traverseFolder(List<File> result, String path) {
        // Recurses depth first into each subfolder and adds only regular files to result, so one
        // list grows across the recursive calls; a missing path or an empty folder leaves it
        // unchanged.
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return result;
            } else {
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        traverseFolder(result, file2.getAbsolutePath());
                    } else {
                        result.add(new File(file2.getAbsolutePath()));
                    }
                }
            }
        } else {
            System.out.println("path==========" + path);
            System.out.println("文件不存在!");
        }
        return result;
    }

    /**
     * 将路径中的{日期格式}替换为按该格式格式化的当前日期
     *
     * @param path
     * @return
     */
    public static String changePath(String path) {
        if (StringAsUtil.isNotBlank(path)) {
            Pattern p = Pattern.compile("\\{([^\\}]+)}");
            Matcher m = p.matcher(path);
            String date = "";
            // Only the last {…} group found is kept, so in {yyyy}/{MM} only {MM} is replaced and
            // {yyyy} stays; with no group, no date is formatted.
            while (m.find()) {
                date = m.group(1);
            }
            String foldername = "";
            if (StringAsUtil.isNotBlank(date)) {
                SimpleDateFormat sdf = new SimpleDateFormat(date);
                foldername = sdf.format(new Date());
            }
            return path.replace("{" + date + "}", foldername);
        } else {
            return path;
        }
    }

}
