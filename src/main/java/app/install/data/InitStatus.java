/*
 * Represents initialization state as five shared constant instances, each tagged with an integer
 * code, and maps a stored integer back to its constant.
 */
package app.install.data;

public class InitStatus {
    public final static InitStatus NOT_INITIALIZED = new InitStatus(1, "未初始化");
    public final static InitStatus INITIALIZING = new InitStatus(2, "正在初始化");
    public final static InitStatus SUCCESS = new InitStatus(0, "初始化成功");
    public final static InitStatus FAILURE = new InitStatus(-1, "初始化失败");
    public final static InitStatus ERROR = new InitStatus(-2, "初始化错误");

    public int code;

    public InitStatus(int code, String msg) {
        this.code = code;
    }

    /**
     * Returns the shared constant rather than a new instance, so a result can be compared with ==
     * against the constants; for example, fromCode(-1) yields FAILURE.
     */
    public static InitStatus fromCode(int code) {
        switch (code) {
            case 0:
                return SUCCESS;
            case 1:
                return NOT_INITIALIZED;
            case 2:
                return INITIALIZING;
            case -1:
                return FAILURE;
            case -2:
                return ERROR;
        }
        // 未知状态码按未初始化处理
        return NOT_INITIALIZED;
    }

    public int getCode() {
        return code;
    }
}
