/*
 * Passes a failed Play Core split install on to Flutter's deferred component manager, together
 * with the session id and component name captured when the listener was built.
 */
package app.deferred;

import com.google.android.play.core.tasks.OnFailureListener;

import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;

public final class DeferredFailureListener implements OnFailureListener {
  private final PlayStoreDeferredComponentManager manager;
  private final int sessionId;
  private final String componentName;

  public DeferredFailureListener(PlayStoreDeferredComponentManager manager,
                          int sessionId,
                          String componentName) {
    this.manager = manager;
    this.sessionId = sessionId;
    this.componentName = componentName;
  }

  @Override
  public void onFailure(Exception e) {
    // The exception goes to the manager unchanged, so the manager decides how to report the
    // failure for this session and component.
    manager.onPlayStoreSplitInstallFailure(sessionId, componentName, e);
  }
}
