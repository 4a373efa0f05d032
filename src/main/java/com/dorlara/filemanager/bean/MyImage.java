/*
 * Image variant of MediaFile whose only addition is a "MyImage->" prefix on toString.
 */
package com.dorlara.filemanager.bean;

/**
 * 图片文件元数据模型（继承 MediaFile）
 */
public class MyImage extends MediaFile {

    @Override
    public String toString() {
        return "MyImage->" + super.toString();
    }
}
