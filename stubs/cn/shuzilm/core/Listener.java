// Stand-in for the Shuzilm device-id SDK's result callback.
package cn.shuzilm.core;

public interface Listener {
    void handler(String value);
}
