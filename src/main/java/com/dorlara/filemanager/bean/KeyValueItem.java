/*
 * Simple pair of a property name and its value, both strings, set and read independently with no
 * validation.
 */
package com.dorlara.filemanager.bean;

/**
 * 属性项数据模型（键值对）
 */
public class KeyValueItem {
    private String key;           // 属性名称
    private String value;         // 属性值

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
