/*
 * Turns a raw payment result string into a key-value map, falling back to a cancelled-status map
 * when parsing fails in any way.
 */
package app.pay.result;

import java.util.HashMap;
import java.util.Map;

import app.pay.sdk.core.ResultStatus;
import app.pay.sdk.core.log.BizLogger;

public class ResultParser {

    public static Map<String, String> parseResult(String rawResult) {
        // Built before parsing so any Throwable, such as a null input or an entry lacking "={",
        // returns it instead.
        Map<String, String> errInfo = cancelledResult();
        try {
            return parseResultMap(rawResult);
        } catch (Throwable e) {
            BizLogger.logError("biz", "FormatResultEx", e);
            return errInfo;
        }
    }

    // entries are separated by ';', each of the form key={value}
    public static Map<String, String> parseResultMap(String rawResult) {
        // Example: "resultStatus={9000};memo={};result={ok}" gives resultStatus=9000, memo empty,
        // result=ok; a repeated key keeps its last value, and a ';' inside a value splits it into
        // separate entries.
        String[] resultParams = rawResult.split(";");
        Map<String, String> resultMap = new HashMap();
        for (String resultParam : resultParams) {
            String key = resultParam.substring(0, resultParam.indexOf("={"));
            String value = extractField(resultParam, key);
            resultMap.put(key, value);
        }
        return resultMap;
    }

    public static Map<String, String> cancelledResult() {
        ResultStatus resultStatus = ResultStatus.fromCode(ResultStatus.CANCELED.getCode());
        Map<String, String> errInfo = new HashMap();
        // The status code is stored as its decimal string, next to the status memo and an empty
        // result.
        errInfo.put("resultStatus", Integer.toString(resultStatus.getCode()));
        errInfo.put("memo", resultStatus.getMemo());
        errInfo.put("result", "");
        return errInfo;
    }

    public static String extractField(String item, String field) {
        String prefix = field + "={";
        // Uses the last '}', so braces inside the value are kept: "result={a}b}" gives "a}b".
        return item.substring(item.indexOf(prefix) + prefix.length(), item.lastIndexOf("}"));
    }
}
