/*
 * Produces MD5 digests as hex strings through Commons Codec, returning an empty string for text
 * that StringUtils.isEmpty accepts and null if hashing throws.
 */
package spine.image.util;

import org.apache.commons.codec.digest.DigestUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

/**
 * 摘要处理.
 */
public class Md5Utils {

    /**
     * 计算MD5摘要.
     *
     * @param text 需要计算摘要的字符串
     * @return java.lang.String
     */
    public static String md5(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        // getBytes uses the platform default charset, so for non-ASCII text the digest depends on
        // it.
        return md5Bytes(text.getBytes());
    }

    /**
     * 计算MD5摘要.
     *
     * @param bytes 需要计算摘要的bytes数组
     * @return java.lang.String
     */
    public static String md5Bytes(byte[] bytes) {
        try {
            return DigestUtils.md5Hex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
