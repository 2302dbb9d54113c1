/*
 * Bridges a Flutter method channel and event channel to the log-upload manager singleton.
 * onMethodCall dispatches by method name. init checks four required string arguments, prepares the
 * atom singleton, gives the manager a config built from those arguments and schedules a fetch-task
 * query for later on the main thread. The other methods add a log path, register or unregister
 * shake-triggered upload, confirm a fetch result or start a manual upload. Upload callbacks become
 * maps or errors that are posted through the main-thread handler created by init. They reach Dart
 * through the event sink, which is present only while Dart listens.
 */
package app.location.logupload;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.log.upload.manager.IKLogUploadManager;
import com.quavatro.cyvozo.log.upload.manager.LogUploadConfig;
import com.quavatro.cyvozo.log.upload.manager.LogUploadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.HashMap;

public class LogUploadPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

	public MethodChannel methodChannel;
	public EventChannel eventChannel;
	/**
	 * Set by onListen and cleared by onCancel; anything posted while it is null is dropped at
	 * delivery time.
	 */
	public EventChannel.EventSink eventSink;
	/**
	 * Created by the init call; before that, postEvent and postError discard everything.
	 */
	public Handler handler;

	public static Application getApplication(LogUploadPlugin plugin) {
		return plugin.currentApplication();
	}

	public static EventChannel.EventSink getEventSink(LogUploadPlugin plugin) {
		return plugin.eventSink;
	}

	@Override
	public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
		methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader");
		methodChannel.setMethodCallHandler(this);
		eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader_url");
		eventChannel.setStreamHandler(this);
	}

	@Override
	public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
		if (call.method.equals("getPlatformVersion")) {
			result.success("Android " + android.os.Build.VERSION.RELEASE);
		} else if (call.method.equals("init")) {
			// The handler is created before the argument checks, so event posting is enabled even
			// when init then fails validation.
			handler = new Handler(Looper.getMainLooper());

			if (call.arguments == null) {
				result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
				return;
			}

			// getStringArgument turns a missing key into "", so a missing value and an empty value
			// both fail this isEmpty check.
			String bizName = getStringArgument(call, "bizName");
			if (TextUtils.isEmpty(bizName)) {
				replyMissingParam(result, "bizName");
				return;
			}
			String tokenUrl = getStringArgument(call, "tokenUrl");
			if (TextUtils.isEmpty(tokenUrl)) {
				replyMissingParam(result, "tokenUrl");
				return;
			}
			String queryStatusUrl = getStringArgument(call, "queryStatusUrl");
			if (TextUtils.isEmpty(queryStatusUrl)) {
				replyMissingParam(result, "queryStatusUrl");
				return;
			}
			String updateResultUrl = getStringArgument(call, "updateResultUrl");
			if (TextUtils.isEmpty(updateResultUrl)) {
				replyMissingParam(result, "updateResultUrl");
				return;
			}
			// uid alone is not validated; a missing uid becomes "" and is still passed to the atom
			// builder and to the config.
			String uid = getStringArgument(call, "uid");

			// The atom singleton is initialized only when it has no uid yet; either way the uid is
			// then set, with an empty sid.
			if (TextUtils.isEmpty(AtomManager.getInstance().getAtomModel().getUid())) {
				AtomManager.getInstance().initAtom(currentApplication());
			}
			AtomManager.getInstance().getAtomBuilder().setUidSid(uid, "").build();

			// The anonymous config captures the validated strings; its getContext looks the
			// Application up again through reflection on every call.
			IKLogUploadManager.getInstance().init(new LogUploadConfig() {
				@Override
				public String getBizName() {
					return bizName;
				}

				@Override
				public Context getContext() {
					return getApplication(LogUploadPlugin.this);
				}

				@Override
				public String getTokenUrl() {
					return tokenUrl;
				}

				@Override
				public String getUid() {
					return uid;
				}

				@Override
				public String getStatusQueryUrl() {
					return queryStatusUrl;
				}

				@Override
				public String getResultUpdateUrl() {
					return updateResultUrl;
				}
			});
			// On API 23 and later the query runs once the main looper's queue goes idle, and
			// returning false removes the idle handler after that single run. Older versions post
			// the query 10000 ms later instead.
			if (Build.VERSION.SDK_INT >= 23) {
				Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
					public boolean queueIdle() {
						IKLogUploadManager.getInstance().queryFetchTask();
						return false;
					}
				});
			} else {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						IKLogUploadManager.getInstance().queryFetchTask();
					}
				}, 10000);
			}
			result.success(true);
		} else if (call.method.equals("addPath")) {
			/**
			 * 添加日志路径
			 */
			if (call.arguments == null) {
				result.success(false);
				return;
			}
			// Any non-null argument is accepted and converted with toString, so a non-string
			// argument is passed on as its string form.
			Object objPath = call.arguments;
			String path = objPath.toString();
			IKLogUploadManager.getInstance().addPath(path);
			result.success(true);
		} else if (call.method.equals("registerShake")) {
			/**
			 * 注册摇一摇
			 */
			IKLogUploadManager.getInstance().registerShake(new LogUploadListener() {
				@Override
				public void onStart() {
					notifyEvent(LogUploadPlugin.this, "start", 0, "");
				}

				@Override
				public void onFailure(int code, String msg) {
					notifyFailure(LogUploadPlugin.this, code, msg);
				}

				@Override
				public void onSuccess(String url) {
					notifyEvent(LogUploadPlugin.this, "result", 0, url);
				}

				@Override
				public void onProgress(long max, long progress) {
					// The percentage is computed in long arithmetic before the cast: max 2000 and
					// progress 500 give 500 * 100 / 2000 = 25.
					notifyEvent(LogUploadPlugin.this, "progress", (int)(progress * 100 / max), "");
				}
			});
			result.success(true);
		} else if (call.method.equals("unRegisterShake")) {
			/**
			 *  取消注册摇一摇
			 */
			IKLogUploadManager.getInstance().unRegisterShake();
			result.success(true);
		} else if (call.method.equals("confirmFetchResult")) {
			// The only required argument here; like init's arguments, a missing key counts as
			// empty and is rejected.
			String effectUrl = getStringArgument(call, "effectUrl");
			if (TextUtils.isEmpty(effectUrl)) {
				replyMissingParam(result, "effectUrl");
				return;
			}
			IKLogUploadManager.getInstance().confirmFetchResult(effectUrl);
			result.success(true);
		} else if (call.method.equals("upload")) {
			/**
			 * 手动上传
			 */
			IKLogUploadManager.getInstance().upload(new LogUploadListener() {
				@Override
				public void onStart() {
					notifyEvent(LogUploadPlugin.this, "start", 0, "");
				}

				@Override
				public void onFailure(int code, String msg) {
					notifyFailure(LogUploadPlugin.this, code, msg);
				}

				@Override
				public void onSuccess(String url) {
					notifyEvent(LogUploadPlugin.this, "result", 0, url);
				}

				@Override
				public void onProgress(long max, long progress) {
					notifyEvent(LogUploadPlugin.this, "progress", (int)(progress * 100 / max), "");
				}
			});
			result.success(true);
		} else {
			result.notImplemented();
		}
	}

	public static void notifyEvent(LogUploadPlugin plugin, String event, int progress, String url) {
		plugin.postEvent(event, progress, url);
	}

	public static void notifyFailure(LogUploadPlugin plugin, int code, String msg) {
		plugin.postError(code, msg);
	}

	/**
	 * Builds and sends the map on the handler's thread, and checks for a sink only when the
	 * runnable runs. Start events carry progress 0 and an empty url, progress events carry an
	 * empty url, and result events carry progress 0.
	 */
	public final void postEvent(final String event, final int progress, final String url) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					HashMap map = new HashMap();
					map.put("event", event);
					map.put("progress", progress);
					map.put("url", url);
					if (getEventSink(LogUploadPlugin.this) != null) {
						getEventSink(LogUploadPlugin.this).success(map);
					}
				}
			});
		}
	}

	/**
	 * Failures reach Dart as a stream error, with the numeric code as a string and the message as
	 * both message and details.
	 */
	public final void postError(final int code, final String msg) {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (getEventSink(LogUploadPlugin.this) != null) {
						getEventSink(LogUploadPlugin.this).error(String.valueOf(code), msg, msg);
					}
				}
			});
		}
	}

	/**
	 * A non-null value is returned unchanged; a null or absent argument becomes "", which the
	 * callers treat as missing.
	 */
	public final String getStringArgument(MethodCall call, String key) {
		if (call.argument(key) != null) {
			return call.argument(key);
		}
		return "";
	}

	/**
	 * Always answers with error code "-1" and puts the missing parameter's name in the details.
	 */
	public final void replyMissingParam(MethodChannel.Result result, String param) {
		result.error(String.valueOf(-1), "parameter can not be null!", param);
	}

	/**
	 * 获取当前Application对象
	 */
	public final Application currentApplication() {
		// Looks up ActivityThread.currentApplication by reflection; any exception is printed and
		// the method returns null.
		try {
			Class clazz = Class.forName("android.app.ActivityThread");
			Method method = clazz.getMethod("currentApplication");
			Application application = (Application) method
					.invoke(null, new Object[] {});
			return application;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
		methodChannel.setMethodCallHandler(null);
	}

	@Override
	public void onListen(Object arguments, EventChannel.EventSink events) {
		// The sink given here is what postEvent and postError deliver to.
		this.eventSink = events;
	}

	@Override
	public void onCancel(Object arguments) {
		this.eventSink = null;
	}

}
