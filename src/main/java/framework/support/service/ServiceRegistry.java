package framework.support.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import framework.support.service.provider.Provider;

/**
 * Registry of services keyed by their type.
 */
final public class ServiceRegistry {

    public final static ServiceRegistry INSTANCE = new ServiceRegistry();

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public Context context;
    public volatile Map<Class<?>, Provider<?>> services;
    public Boolean debuggable;

    public ServiceRegistry() {
        // containers that are allocated but never kept
        new ArrayList<>();
        services = new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        debuggable = null;
        new Stack<>();
    }

    public boolean isDebuggable() {
        if (debuggable == null && context != null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                // Cached after the first lookup; it stays null until a context with application
                // info is available.
                debuggable = (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            }
        }
        return debuggable != null && debuggable;
    }

    /**
     * Return the service instance that was registered for given type.
     *
     * @param clazz Unique interface that identifies the requested service.
     * @return Instance of service or null if none is registered.
     */
    @SuppressWarnings("unchecked")
    public <S> S getService(Class<? extends S> clazz) {
        // Lookup is by the exact class object; a subtype or supertype of the registered key is not
        // found.
        Provider<S> service = (Provider<S>) services.get(clazz);
        if (service == null) {
            return null;
        }
        // The provider decides whether this is a fresh or shared instance.
        return service.getImpl();
    }

    /**
     * Register a provider for the given service type.
     * Throws if the type has already been registered.
     */
    @SuppressWarnings("unchecked")
    public <S> void registerService(Class<S> type, Provider<? extends S> provider) {
        // Each type may be registered once; nothing here replaces or removes a provider.
        if (services.containsKey(type)) {
            throw new ServiceException("clazz has been register with registerService");
        }
        services.put(type, (Provider<S>) provider);
    }
}
