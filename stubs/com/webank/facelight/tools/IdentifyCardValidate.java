// Stand-in for the face-verify SDK's ID-number check: the public rules of the 18-character
// resident ID (17 digits, a real birth date, the ISO 7064 MOD 11-2 check character).
package com.webank.facelight.tools;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class IdentifyCardValidate {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /** The ID itself when valid, otherwise the reason it is not. */
    public static String validate_effective(String id) {
        if (id == null || !id.matches("\\d{17}[\\dX]")) {
            return "ID number must be 17 digits and a digit or X";
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
                return "birth date out of range";
            }
        } catch (RuntimeException e) {
            return "birth date invalid";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return id.charAt(17) == CHECK_CHARS.charAt(sum % 11) ? id : "check character wrong";
    }
}
