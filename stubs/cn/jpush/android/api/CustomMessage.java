// Stand-in for the JPush SDK's CustomMessage: a data message's body and extra field.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
}
