package app.storage;

/**
 * 测试开关
 */
public class TestFlag {

    /**
     * 是否是测试模式
     * @return 判断结果
     */
    public static boolean isTestMode() {
        // Fixed at false, so StoragePaths always uses the "Cyvozo" folder names.
        return false;
    }
}
