/*
 * Eager singleton holding one instance of each implementation. Every getter returns that same
 * object, so all callers share one connection, service-info and atom instance.
 */
package com.obronix.common.core.third;

/**
 * The implementations behind the common service's connection, service-info and atom interfaces.
 */
public final class ThirdLibFactory {

    /**
     * Created at class load, so the three fields exist before getInstance first returns.
     */
    private static final ThirdLibFactory INSTANCE = new ThirdLibFactory();

    private final ConnectionInterface connectionInterface = new DefaultConnectionImpl();
    private final ServiceInfoInterface serviceInfoInterface = new ServiceInfoImpl();
    private final AtomInterface atomInterface = new AtomInterface();

    public static ThirdLibFactory getInstance() {
        return INSTANCE;
    }

    public ConnectionInterface getConnectionInterface() {
        return connectionInterface;
    }

    public ServiceInfoInterface getServiceInfoInterface() {
        return serviceInfoInterface;
    }

    public AtomInterface getAtomInterface() {
        return atomInterface;
    }
}
