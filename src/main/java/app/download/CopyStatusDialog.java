/*
 * Immutable value object: code, message and path are set once in the constructor and then only
 * read.
 */
package app.download;

/**
 * 下载结果：状态码、提示信息和保存的文件路径
 */
public class CopyStatusDialog {
    private int code;
    private String message;
    private String filePath;

    public CopyStatusDialog(int code, String message, String filePath) {
        this.code = code;
        this.message = message;
        this.filePath = filePath;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getFilePath() {
        return filePath;
    }
}
