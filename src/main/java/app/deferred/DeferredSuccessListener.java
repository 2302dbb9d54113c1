/*
 * Passes a successful Play Core split install on to Flutter's deferred component manager, holding
 * the manager, component name and session id given at construction.
 */
package app.deferred;

import com.google.android.play.core.tasks.OnSuccessListener;

import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;

public final class DeferredSuccessListener implements OnSuccessListener<Integer> {
  private final PlayStoreDeferredComponentManager manager;
  private final String componentName;
  private final int sessionId;

  public DeferredSuccessListener(PlayStoreDeferredComponentManager manager,
                          String componentName,
                          int sessionId) {
    this.manager = manager;
    this.componentName = componentName;
    this.sessionId = sessionId;
  }

  @Override
  public void onSuccess(Integer result) {
    // Only the Integer delivered by the install task reaches the manager, passed on as-is.
    manager.onPlayStoreSplitInstallSuccess(result);
  }
}
