/*
 * Visitor that, when visited with an InstallInfo, passes its install data and the held handler to
 * InstallDataHandler.resolveCached.
 */
package app.core;

import app.apk.visitor.InstallInfo;
import app.apk.visitor.Visitor;

public class CoreExecutorAdapter implements Visitor {
    public final InstallDataHandler executor;

    public CoreExecutorAdapter(InstallDataHandler executor) {
        this.executor = executor;
    }

    @Override
    public void visit(InstallInfo installInfo) {
        InstallDataHandler.resolveCached(executor, installInfo.getInstallData());
    }
}
