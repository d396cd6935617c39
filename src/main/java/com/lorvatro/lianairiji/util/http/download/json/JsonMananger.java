/*
 * Converts between JSON text and Java objects using fastjson's static JSON class. It parses a
 * string into one bean of a given class or into a list of that class, and it serializes any object
 * back to a string.
 */
package com.lorvatro.lianairiji.util.http.download.json;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lorvatro.lianairiji.util.http.download.http.HttpException;

import java.util.List;

public class JsonMananger {

    private static final String tag = JsonMananger.class.getSimpleName();

    /**
     * 将json数据转为bean对象
     * @param data  json字符串
     * @return bean实例
     * @throws HttpException
     */
    public static <T> T jsonToBean(String data, Class<T> clazz) throws HttpException {
        return JSON.parseObject(data, clazz);
    }

    /**
     * 将json数据转为集合类型
     * @param data json字符串
     * @param clazz bean类型
     * @return 集合类型
     * @throws HttpException
     */
    public static <T> List<T> jsonToList(String data, Class<T> clazz) throws HttpException {
        return JSON.parseArray(data, clazz);
    }

    public static String beanToJson(Object data) throws HttpException {
        String message = JSON.toJSONString(data);
        // Each serialized string is logged at error level, tagged with the class's simple name,
        // before it is returned.
        Log.e(tag, "beanToJson:" + message);
        return message;
    }

}
