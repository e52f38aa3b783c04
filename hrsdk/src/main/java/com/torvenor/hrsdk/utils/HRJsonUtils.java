/*
 * Two fastjson helpers: getMapStr flattens a JSON object into string values for SerializableMap,
 * and getListMap parses a JSON array of objects into maps that keep fastjson's own value types.
 */
package com.torvenor.hrsdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRJsonUtils {

    /**
     * A JSON object as a map of strings; a nested object or array stays as its JSON text.
     */
    public static Map<String, String> getMapStr(String json) {
        JSONObject jsonObject = JSON.parseObject(json);
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            // A null value stays null, and other values become their text: {"a":1,"b":{"c":2}}
            // gives a = "1" and b = "{\"c\":2}".
            map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return map;
    }

    public static List<Map<String, Object>> getListMap(String json) {
        return JSON.parseObject(json, new TypeReference<List<Map<String, Object>>>() {
        });
    }
}
