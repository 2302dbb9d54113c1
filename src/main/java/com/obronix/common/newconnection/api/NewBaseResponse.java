/*
 * Response type that passes the entity class up to BaseResponse.
 */
package com.obronix.common.newconnection.api;

import com.wellara.core.network.model.BaseResponse;

public class NewBaseResponse<T> extends BaseResponse<T> {

    public NewBaseResponse(Class<T> entityClass) {
        super(entityClass);
    }
}
