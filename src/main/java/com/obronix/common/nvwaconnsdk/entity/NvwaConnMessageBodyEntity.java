package com.obronix.common.nvwaconnsdk.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import java.util.List;
import java.util.Map;

/**
 * The body of a message: {"uids":[...],"c":{...}}; uids only for a message to users.
 */
public class NvwaConnMessageBodyEntity extends BaseDataEntity {

    public List<Long> uids;
    public Map<String, Object> c;

    public NvwaConnMessageBodyEntity(Map<String, Object> content) {
        this.c = content;
    }

    public NvwaConnMessageBodyEntity(List<Long> uids, Map<String, Object> content) {
        this.uids = uids;
        this.c = content;
    }
}
