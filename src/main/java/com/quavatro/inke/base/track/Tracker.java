package com.quavatro.inke.base.track;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import bolts.Task;

/**
 * Buffers tracking events and hands them to the uploader in batches: every flush interval, and at
 * once when a real-time event arrives. Null until init has run.
 */
public class Tracker {

    /**
     * Uploads one batch. onFinish gives the events back to the pool; onError (or a failed task)
     * keeps them for the next flush.
     */
    public interface Uploader {
        Task<?> upload(List<TrackData> buffer, Runnable onFinish, Runnable onError);
    }

    private static volatile Tracker instance;

    private final Uploader uploader;
    private final ScheduledExecutorService scheduler;
    private final List<TrackData> buffer = new ArrayList<>();

    private Tracker(Uploader uploader, ScheduledExecutorService scheduler) {
        this.uploader = uploader;
        this.scheduler = scheduler;
    }

    /** A null scheduler gives the tracker its own thread; later calls are ignored. */
    public static synchronized void init(Uploader uploader, ScheduledExecutorService scheduler, long flushIntervalMs) {
        if (instance != null) {
            return;
        }
        Tracker tracker = new Tracker(uploader, scheduler != null ? scheduler : Executors.newSingleThreadScheduledExecutor());
        tracker.scheduler.scheduleWithFixedDelay(tracker::flush, flushIntervalMs, flushIntervalMs, TimeUnit.MILLISECONDS);
        instance = tracker;
    }

    public static Tracker getInstance() {
        return instance;
    }

    public void sendTrackData(TrackData trackData, boolean realTime) {
        synchronized (buffer) {
            buffer.add(trackData);
        }
        if (realTime) {
            scheduler.execute(this::flush);
        }
    }

    private void flush() {
        List<TrackData> batch;
        synchronized (buffer) {
            if (buffer.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(buffer);
            buffer.clear();
        }
        Runnable onFinish = () -> {
            for (TrackData trackData : batch) {
                trackData.recycle();
                TrackDataPool.release(trackData);
            }
        };
        Runnable onError = () -> {
            synchronized (buffer) {
                buffer.addAll(0, batch);
            }
        };
        uploader.upload(batch, onFinish, onError).continueWith(task -> {
            if (task.isFaulted()) {
                onError.run();
            }
            return null;
        });
    }
}
