/*
 * Mutable holder for one note list entry: its title text, file path and int color, each with a
 * plain getter and setter and no checks, so unset strings stay null and color stays 0.
 */
package note;

/**
 * 笔记列表中的一项：标题（文件名）、笔记文件的绝对路径和背景色（ARGB）。
 */
public class NoteItem {
    private String text;
    private String path;
    private int color;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
