// Stand-in for the Rong push SDK's PushType: the vendor push channels the launch intent names.
package io.rong.push;

public enum PushType {
    VIVO,
    MEIZU;

    public String getName() {
        return name();
    }
}
