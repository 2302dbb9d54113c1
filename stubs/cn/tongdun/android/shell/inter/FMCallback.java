// Stand-in for the TongDun device-fingerprint SDK's callback.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackBox);
}
