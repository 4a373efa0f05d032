/*
 * Wraps one shared Gson instance to turn objects into JSON text and to parse JSON from a string or
 * a file. getInstance must be called first, because it creates the Gson instance that fromJson and
 * toJson use.
 */
package com.dorlara.contactslibrary;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class JsonUtil {
    private static Gson gson;

    private static JsonUtil instance = new JsonUtil();

    private JsonUtil() {
    }


    protected static JsonUtil getInstance() {
        if (gson == null) {
            gson = new Gson();
        }
        return instance;
    }

    /**
     * Returns an empty string when the path is not an existing file or when reading fails. It
     * decodes as UTF-8 and joins lines with no separator, which is harmless for JSON because raw
     * newlines only occur as whitespace between tokens.
     */
    protected static String readFileText(String importFilePath) {
        StringBuilder result = new StringBuilder();
        try{
            File file = new File(importFilePath);
            if(file.isFile() && file.exists()){
                InputStreamReader read = new InputStreamReader(new FileInputStream(file),"UTF-8");
                try {
                    BufferedReader bufferedReader = new BufferedReader(read);
                    String lineText = null;
                    while((lineText = bufferedReader.readLine()) != null){
                        result.append(lineText);
                    }
                } finally {
                    read.close();
                }
            }
        }catch(Exception e){
            System.out.println("读取文件内容操作出错");
            e.printStackTrace();
        }
        return result.toString();
    }

    protected  <T> T fromJson(String jsonStr, Class<T> cls) {
        return gson.fromJson(jsonStr, cls);
    }

    /**
     * The result of fromJson is returned unchanged, so callers such as importContacts must handle
     * null.
     */
    protected  <T> T fromJsonFile(String importFilePath,Class<T> cls) {
        String json = readFileText(importFilePath);
        return fromJson(json,cls);
    }


    /**
     * Serializes the non-static fields by name, so a Contacts object becomes an object with an
     * "items" array of contacts.
     */
    protected String toJson(Object obj) {
        return gson.toJson(obj);
    }


}
