package com.dorlara.filemanager.bean;

import com.google.gson.Gson;

/**
 * JSON 序列化/反序列化基类
 * 提供静态工厂方法 getInstance() 和实例方法 toJson()
 */
public class JsonModel {

    /**
     * 反序列化：将 JSON 字符串转为指定类型的对象
     *
     * @param jsonStr   JSON 字符串
     * @param itemClass 目标类型 Class 对象
     * @return 反序列化后的对象实例
     */
    protected static <T> T getInstance(String jsonStr, Class<T> itemClass) {
        // A new Gson instance is built on every call. The result is null when jsonStr is null or
        // empty.
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, itemClass);
    }

    /**
     * 序列化：将当前对象转为 JSON 字符串
     *
     * @return JSON 字符串
     */
    public String toJson() {
        Gson gson = new Gson();
        // Gson serializes the fields of the runtime subclass, not only those declared here.
        return gson.toJson(this);
    }
}
