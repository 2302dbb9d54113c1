/*
 * Front end for event reporting: the report methods wrap input into EventRecord objects or raw
 * data and pass them to an EventSender that runs on its own handler thread. Construction starts a
 * CollectorLoop thread that periodically flushes the sender. It also registers a ForegroundTimer
 * so that time spent in the foreground is reported as a duration event.
 */
package app.events;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.core.EventSender;
import app.device.util.Tag;
import app.install.data.Recorder;
import app.install.data.ResultWaiter;
import app.apk.visitor.InstallInfo;

import com.fm.openinstall.Configuration;

import java.util.concurrent.LinkedBlockingQueue;

// 事件统计器
public class EventsCollector {
    public Application application;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    public volatile boolean running;
    public EventSender sender;
    /**
     * Capacity-one queue whose poll the CollectorLoop uses as its ten-second wait between flushes.
     */
    public LinkedBlockingQueue queue = new LinkedBlockingQueue(1);
    public Thread thread;

    public EventsCollector(Context context, ResultWaiter resultWaiter, Recorder recorder,
                           InstallInfo info, Configuration configuration) {
        Tag.create("EventsCollector");
        this.application = (Application) context.getApplicationContext();
        this.thread = new Thread(new CollectorLoop(this));
        HandlerThread handlerThread = new HandlerThread("EventsHandler-Thread");
        handlerThread.start();
        this.sender = new EventSender(context, handlerThread.getLooper(), resultWaiter, recorder,
                info, configuration);
        this.running = true;
        this.startCollector();
    }

    public static boolean getRunning(EventsCollector collector) {
        return collector.running;
    }

    public static EventSender getSender(EventsCollector collector) {
        return collector.sender;
    }

    public static LinkedBlockingQueue getQueue(EventsCollector collector) {
        return collector.queue;
    }

    public void reportRegister() {
        EventRecord eventRecord = new EventRecord("$register", 1L);
        eventRecord.setRegister(true);
        this.sender.send(eventRecord);
    }
    
    public void reportDuration(long duration) {
        // Durations arrive as whole seconds from ForegroundTimer; 0 and 1 are dropped, so 2 is the
        // shortest value sent, always with a null name.
        if (duration > 1) {
            EventRecord eventRecord = new EventRecord(null, duration);
            this.sender.send(eventRecord);
        }
    }

    public void reportData(String data) {
        this.sender.sendData(data);
    }

    public void reportEvent(String data, long value) {
        // Events with a null or empty name are silently ignored.
        if (!TextUtils.isEmpty(data)) {
            EventRecord eventRecord = new EventRecord(data, value);
            this.sender.send(eventRecord);
        }
    }

    public final void registerLifecycleCallbacks() {
        this.lifecycleCallbacks = new ForegroundTimer(this);
        this.application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    }

    /**
     * Already called by the constructor; a second call would throw because a Thread can be started
     * only once.
     */
    public final void startCollector() {
        this.running = true;
        this.thread.start();
        this.registerLifecycleCallbacks();
    }
}
