/*
 * Customizes the library URL builder. New instances start with request type 0 and the atom
 * parameters from AtomService. Request URLs are resolved through ServiceInfoService, entity fields
 * become parameters by reflection, and an appkey header is added.
 */
package com.obronix.common.network.api;

import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.obronix.common.atom.api.AtomService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import framework.support.service.ServiceRegistry;

public class NvwaURLBuilder extends DefaultURLBuilder {

    public NvwaURLBuilder() {
        super();

        setRequestType((byte)0);
        // Each builder reads the map once. Under NetworkComponent's registration, each read
        // computes a fresh map from the atom model.
        setAtomParamsMap(ServiceRegistry.getInstance().getService(AtomService.class).getAtomParamsAsMap());
    }

    @Override
    public String parseUrlInterceptor(String url) {
        return ServiceRegistry.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }

    @Override
    public void parseParams(Map<String, Field> fieldsMap, IParamEntity paramEntity, Map<String, Object> entityMap) {
        try {
            if (null != fieldsMap) {
                for (Map.Entry<String, Field> entry : fieldsMap.entrySet()) {
                    // Null field values are skipped, so only set fields are sent. An
                    // IllegalAccessException ends the loop but keeps the entries already added.
                    Object value = (entry.getValue()).get(paramEntity);
                    if (value != null) {
                        entityMap.put(entry.getKey(), value);
                    }
                }
            }
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        LinkedHashMap<String, String> headMap = super.getHeaderMap();
        // The header is added on top of the parent's headers and replaces any existing key of the
        // same name.
        headMap.put("uberctx-_namespace_appkey_", NetworkCommonStorage.getAppKey());
        return headMap;
    }
}
