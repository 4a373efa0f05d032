/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package vcard;

/**
 * vCard 解析或生成失败。
 */
public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
