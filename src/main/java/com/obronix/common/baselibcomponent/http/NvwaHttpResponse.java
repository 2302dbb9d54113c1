package com.obronix.common.baselibcomponent.http;

import com.obronix.common.network.api.RspNvwaDefault;

/**
 * The outcome of an SDK request: success and the parsed entity.
 */
public class NvwaHttpResponse<T> {

    private final boolean success;
    private final T resultEntity;

    public NvwaHttpResponse(RspNvwaDefault<T> response) {
        this.success = response.isSuccess();
        this.resultEntity = response.getResultEntity();
    }

    public boolean isSuccess() {
        return success;
    }

    public T getResultEntity() {
        return resultEntity;
    }
}
