/*
 * Turns strings into lowercase hex. encodeReversedHex reverses the string, takes its UTF-8 bytes
 * and passes them to toHex, which writes two hex digits per byte.
 */
package app.startup;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HexUtil {
    public static final byte[] HEX_CHARS = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    // Hex-encodes the UTF-8 bytes of the reversed string
    public static String encodeReversedHex(String s) {
        // Null and empty input both return an empty string.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String reverseStr = reverseString(s);
        byte[] reverseBytes = reverseStr.getBytes(StandardCharsets.UTF_8);
        return toHex(reverseBytes);
    }


    /**
     * Splits the string into single-character strings, reverses that list and joins it back, e.g.
     * "abc" becomes "cba".
     */
    public static String reverseString(String str) {
        String[] arr = str.split("");
        List<String> arrList = Arrays.asList(arr);
        Collections.reverse(arrList);
        List<String> list = new ArrayList<>(arrList);
        StringBuilder sb = new StringBuilder(list.size());
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
            }
            return sb.toString();
        }
        return "";
    }

    public static String toHex(byte[] bytes) {
        byte[] hexChars = new byte[bytes.length * 2];
        int v;
        int j = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255. The high and low four bits
            // then index HEX_CHARS, e.g. 0xAB gives 'a' then 'b', and "hi" reversed to "ih"
            // encodes as "6968".
            v = bytes[i] & 0xFF;
            hexChars[j++] = HEX_CHARS[v >> 4 & 0xf];
            hexChars[j++] = HEX_CHARS[v & 0xf];
        }
        return new String(hexChars, StandardCharsets.UTF_8);
    }
}
