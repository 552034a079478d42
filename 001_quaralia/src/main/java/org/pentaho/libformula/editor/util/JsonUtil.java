package org.pentaho.libformula.editor.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具类
 */
public class JsonUtil {

    /**
     * The members of a JSON object text as a map.
     */
    public static Map<String, Object> jsonToMap(String json) {
        return JSON.parseObject(json);
    }
}
