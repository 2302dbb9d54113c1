package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;

/**
 * Makes the URLBuilder of a param entity: the one set on it with builder(...), else the class its
 * @URLBuilder.Path names. A ParamEntityInternal carries builder class, priority and URL in its
 * path string.
 */
public class URLBuilderFactory {

    private static final String SEPARATOR = "|";

    public static String buildParamEntityPath(String url, Priority priority, URLBuilder builder) {
        return builder.getClass().getName() + SEPARATOR + priority.name() + SEPARATOR + url;
    }

    /** A builder whose parse failed when the entity names no builder or URL. */
    public static URLBuilder build(IParamEntity entity) {
        URLBuilder builder = entity.getBuilder();
        Class<? extends URLBuilder> builderClass = DefaultURLBuilder.class;
        Priority priority = Priority.NORMAL;
        String urlKey = null;
        if (entity instanceof ParamEntityInternal) {
            String[] parts = ((ParamEntityInternal) entity).path.split("\\" + SEPARATOR, 3);
            builderClass = loadBuilderClass(parts[0]);
            priority = Priority.valueOf(parts[1]);
            urlKey = parts[2];
        } else {
            URLBuilder.Path path = entity.getClass().getAnnotation(URLBuilder.Path.class);
            if (path != null) {
                builderClass = path.builder();
                urlKey = path.urlKey();
            }
        }
        try {
            if (builder == null) {
                builder = builderClass.newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        builder.parse(entity, urlKey, priority);
        return builder;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends URLBuilder> loadBuilderClass(String name) {
        try {
            return (Class<? extends URLBuilder>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
