/*
 * A mutable holder with one public String field, null until it is set.
 */
package app.webview.model;

/**
 * 一个包含String类型值引用的Box（盒子）
 */
public class TextBox {
    public String value;
}
