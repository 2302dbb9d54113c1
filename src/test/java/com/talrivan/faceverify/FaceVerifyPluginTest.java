/*
 * A Robolectric test calls the face verification plugin's channel with an activity attached.
 * verifyId answers true or false for each ID number, and an empty string is rejected.
 * openCloudFaceService with compareType none ends with error -2 not verified. Any other
 * compareType gets error -1, inputData is missing.
 */
package com.talrivan.faceverify;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyPluginTest {

    @Test
    public void verifyIdChecksTheNumberAndFaceServiceEndsNotVerified() {
        Dart.start();
        Dart.activity();
        // Three inputs of the same call: one accepted number, one rejected number and an empty
        // string, which is rejected rather than failing.
        assertEquals("success true", verifyId("11010519491231002x"));
        assertEquals("success false", verifyId("440304199001011234"));
        assertEquals("success false", verifyId(""));
        Map<String, Object> face = new HashMap<>();
        face.put("userName", "Li Lei");
        face.put("idNo", "440304199001011233");
        face.put("orderNo", "order-1");
        face.put("mode", 0);
        face.put("compareType", "none");
        assertEquals("error -2 not verified", Dart.call("talrivan_faceverify", "openCloudFaceService", face).toString());
        face.put("compareType", "other");
        assertEquals("error -1 inputData is missing", Dart.call("talrivan_faceverify", "openCloudFaceService", face).toString());
    }

    private static String verifyId(String id) {
        return Dart.call("talrivan_faceverify", "verifyId", Map.of("id", id)).toString();
    }
}
