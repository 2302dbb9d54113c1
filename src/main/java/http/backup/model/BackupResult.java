package http.backup.model;

/**
 * http 备份结果
 */
public class BackupResult {

    /**
     * 推送结果
     */
    public boolean success;

    /**
     * 回执消息条数
     */
    public int msgCount;

    /**
     * 错误原因
     */
    public String message;

    /**
     * 推送回执耗时
     */
    public long costMillis;

    /**
     * On failure BackupTask passes msgCount 0 and the exception message; on success, the message is
     * empty.
     */
    public BackupResult(boolean success, int msgCount, String message, long costMillis) {
        this.success = success;
        this.msgCount = msgCount;
        this.message = message;
        this.costMillis = costMillis;
    }
}
