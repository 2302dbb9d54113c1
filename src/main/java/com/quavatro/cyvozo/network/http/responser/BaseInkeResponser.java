package com.quavatro.cyvozo.network.http.responser;

import org.json.JSONObject;

/**
 * Checks the reply's header fields first, then parses the body of a successful reply.
 */
public abstract class BaseInkeResponser extends AbstractResponser {

    @Override
    public void parser(String response) {
        JSONObject root = parseHeader(response);
        if (isSuccess) {
            isSuccess = parserBody(response, root);
        }
    }
}
