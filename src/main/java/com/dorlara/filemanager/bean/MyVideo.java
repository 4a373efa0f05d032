/*
 * Video variant of MediaFile whose only addition is a "MyVideo->" prefix on toString.
 */
package com.dorlara.filemanager.bean;

/**
 * 视频文件元数据模型（继承 MediaFile）
 */
public class MyVideo extends MediaFile {

    @Override
    public String toString() {
        return "MyVideo->" + super.toString();
    }
}
