/*
 * Builds tracking records for objects annotated with @Track. It fills a pooled TrackData from the
 * annotation, session state, the clock and four injected suppliers, and returns records to the
 * pool when they are recycled. A per-user sequence number, kept in static fields shared by every
 * instance, orders a user's records.
 */
package com.quavatro.inke.base.track;

import com.google.common.base.Supplier;

import rx.functions.Func1;

public class DefaultTrackDataFactory implements TrackDataFactory {
    public final Func1<TrackData, String> chkSupplier;
    public final Supplier<String> logIdSupplier;
    public final Supplier<String> pathSupplier;
    public static int lastUid;
    public static int seqGenerator;
    public final Supplier<Integer> userIdSupplier;

    public DefaultTrackDataFactory(final Supplier<String> pathSupplier, final Supplier<Integer> userIdSupplier, Supplier<String> logIdSupplier, final Func1<TrackData, String> chkSupplier) {
        this.pathSupplier = pathSupplier;
        this.userIdSupplier = userIdSupplier;
        this.logIdSupplier = logIdSupplier;
        this.chkSupplier = chkSupplier;
    }

    /**
     * Synchronized because the static lastUid and seqGenerator are read and updated together.
     * Example: uid 5 three times gives 1, 2, 3; uid 7 then gives 1; uid 5 again gives 1.
     */
    public static synchronized int getSeq(int uid) {
        // The sequence restarts at 1 when the user changes or the counter overflows
        int seq = 1;
        if (uid == lastUid) {
            int next = seqGenerator + 1;
            if (next > 0) {
                seq = next;
            }
        }
        lastUid = uid;
        seqGenerator = seq;
        return seq;
    }

    @Override // com.quavatro.inke.base.track.TrackDataFactory
    public void recycleTrackData(TrackData trackData) {
        trackData.recycle();
        TrackDataPool.release(trackData);
    }

    @Override // com.quavatro.inke.base.track.TrackDataFactory
    public TrackData createTrackData(Object obj) {
        // Objects without the annotation are rejected before a pooled instance is taken.
        if (obj.getClass().isAnnotationPresent(Track.class)) {
            TrackData trackData = TrackDataPool.obtainTrackData();
            trackData.info = obj;
            trackData.session = SessionManager.getSessionId();
            trackData.when = String.valueOf(System.currentTimeMillis());
            trackData.mod = SessionManager.isUIShowing() ? "1" : "0";
            Track track = Util.getAnnotation(obj, Track.class);
            trackData.eventId = track.md_eid();
            trackData.type = LogType.getName(track.md_etype());
            trackData.logId = this.logIdSupplier.get();
            trackData.path = track.isCarryPathInfo() ? this.pathSupplier.get() : "";
            Integer userId = this.userIdSupplier.get();
            trackData.userId = String.valueOf(userId).intern();
            trackData.seq = String.valueOf(getSeq(userId.intValue()));
            // Computed last because the checksum function receives the fully populated record.
            trackData.chk = this.chkSupplier.call(trackData);
            return trackData;
        }
        throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
    }

    public Func1<TrackData, String> getChkSupplier() {
        return this.chkSupplier;
    }

    public Supplier<String> getLogIdSupplier() {
        return this.logIdSupplier;
    }

    public Supplier<String> getPathSupplier() {
        return this.pathSupplier;
    }

    public Supplier<Integer> getUserIdSupplier() {
        return this.userIdSupplier;
    }
}
