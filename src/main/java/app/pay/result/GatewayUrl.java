/*
 * Picks the payment gateway endpoint: the sandbox address when EnvConfig reports sandbox mode,
 * otherwise Constants.gatewayUrl.
 */
package app.pay.result;

import android.content.Context;
import android.text.TextUtils;

import app.pay.sdk.config.Constants;
import app.pay.sdk.core.EnvConfig;

public class GatewayUrl {

    public static String getGatewayUrl(Context context) {
        if (EnvConfig.isSandbox()) {
            return "https://mobilegw.alipaydev.com/mgw.htm";
        }
        // Every non-sandbox path, including a null context or an empty value, returns
        // Constants.gatewayUrl.
        if (context == null) {
            return Constants.gatewayUrl;
        }
        String gatewayUrl = Constants.gatewayUrl;
        if (TextUtils.isEmpty(gatewayUrl)) {
            return Constants.gatewayUrl;
        }
        return gatewayUrl;
    }

}
