/*
 * A mutable holder with one public String field set through its constructor.
 */
package app.webview.model;

/**
 * 包含String类型值引用的Wrapper
 */
public class TextWrapper {
    public String value;

    public TextWrapper(String value) {
        this.value = value;
    }
}
