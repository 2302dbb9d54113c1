/*
 * A mutable holder whose public String field is set by the constructor and can be changed later.
 */
package app.webview.model;

/**
 * 一个包含String类型值引用的Holder
 */
public class TextHolder {
    public String value;

    public TextHolder(String value) {
        this.value = value;
    }
}
