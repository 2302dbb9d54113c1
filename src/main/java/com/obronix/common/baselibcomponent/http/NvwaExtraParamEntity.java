package com.obronix.common.baselibcomponent.http;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;

/**
 * Base of the SDK's request parameters; their URL comes from the builder set here or the one
 * their @URLBuilder.Path names.
 */
public class NvwaExtraParamEntity extends BaseDataEntity implements IParamEntity {

    private transient URLBuilder builder;

    @Override
    public void builder(URLBuilder builder) {
        this.builder = builder;
    }

    @Override
    public URLBuilder getBuilder() {
        return builder;
    }
}
