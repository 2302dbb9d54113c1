/*
 * Records nested timing spans. startEvent pushes an open event onto a stack; endEvent pops the
 * latest one, stamps its end time and durations, and moves it to the completed list. traceCounter
 * pairs each end with its start, while idCounter gives every event a growing id that is later used
 * to sort completed events back into start order. All state is static and shared by every caller,
 * so starts and ends must come in strictly nested pairs. dumpEvents hands out the sorted results
 * and clears them.
 */
package app.startup;

import android.util.ArrayMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class TraceEvents {
    /**
     * Holds events started and not yet ended; the last element is the innermost.
     */
    public final static Deque<Map<String, Object>> openEvents = new ArrayDeque<>();
    public final static List<Map<String, Object>> completedEvents = new ArrayList<>();
    /**
     * Tracks the current nesting level. It is raised before each push and lowered after each pop,
     * so it equals the method_id of the innermost open event.
     */
    public static int traceCounter = 0;
    /**
     * Not reset by reset(), so ids keep growing across dumps.
     */
    public static int idCounter = 0;

    public static class TraceSwitch {
        /**
         * When this is false, push and pop do nothing, but startEventWith and endEvent still
         * change traceCounter.
         */
        public static boolean enabled = true;
        public static boolean isEnabled() {
            return enabled;
        }
    }

    public static class TraceState {
        public static int depth = 0;
        public static long totalDuration = 0L;
        /**
         * takePendingDuration returns this value and clears it to 0.
         */
        public static long pendingDuration = 0L;
        public static void incrementDepth() {
            depth++;
        }
        public static int getDepth() {
            return depth;
        }
        public static void setPendingDuration(long pendingDuration) {
            TraceState.pendingDuration = pendingDuration;
        }
        public static void setTotalDuration(long totalDuration) {
            TraceState.totalDuration = totalDuration;
        }
        public static long getTotalDuration() {
            return totalDuration;
        }
        public static long takePendingDuration() {
            long val = pendingDuration;
            pendingDuration = 0L;
            return val;
        }
        public static boolean isNested() {
            return getDepth() > 1;
        }
    }

    public static void initEvent(Map<String, Object> event, int id, String label) {
        event.put("id", id);
        event.put("label", label);
        event.put("begin", System.currentTimeMillis());
    }

    public static void pushEvent(int traceId, String label, Map<String, Object> params) {
        if (!TraceSwitch.isEnabled()) return;
        Map<String, Object> traceEvent = new ArrayMap<>(8);
        traceEvent.put("method_id", traceId);
        initEvent(traceEvent, ++idCounter, label);
        if (params != null && !params.isEmpty()) {
            traceEvent.putAll(params);
        }
        openEvents.addLast(traceEvent);
    }

    public static void sortEvents() {
        // Example: A starts (id 1), B starts inside it (id 2), and B ends first, so completed
        // holds [B, A]; sorting by id gives [A, B].
        Collections.sort(completedEvents, (first, second) -> (Integer) first.get("id") - (Integer) second.get("id"));
    }

    public static void popEvent(int traceId) {
        if (!TraceSwitch.isEnabled()) return;
        if (openEvents.size() > 0) {
            Map<String, Object> traceEvent = openEvents.removeLast();
            // The method_id key is removed here, so completed events never carry it. A popped
            // event whose method_id does not match is dropped: it is neither finished nor added to
            // completedEvents.
            if ((int) traceEvent.remove("method_id") == traceId) {
                finishEvent(traceEvent);
                completedEvents.add(traceEvent);
            } else {
                String warnInfo = "TraceEvent :%s fail, there's no matching methodOut()";
                String logStr = String.format(warnInfo, traceEvent);
            }
        }
    }

    public static void finishEvent(Map<String, Object> traceEvent) {
        long endTime = System.currentTimeMillis();
        long beginTime = (long) traceEvent.get("begin");
        long selfDuration = endTime - beginTime;
        // Example: with totalDuration at 0, begin 1000 and end 1250 give self_duration 250 and
        // total_duration 250.
        long totalDuration = TraceState.getTotalDuration() + selfDuration;
        traceEvent.put("end", endTime);
        traceEvent.put("self_duration", selfDuration);
        traceEvent.put("total_duration", totalDuration);

        reportEvent(traceEvent);
    }

    public static void reportEvent(Map<String, Object> traceEvent) {
        TraceState.setPendingDuration((long) traceEvent.get("total_duration"));
        String label = (String) traceEvent.get("label");
        // Only this label sets totalDuration, to that event's own duration; every event sets
        // pendingDuration to its total.
        if (label.equals("CupidLauncher:onAppCreate")) {
            TraceState.setTotalDuration((long) traceEvent.get("self_duration"));
        }
    }

    public static List<Map<String, Object>> snapshotEvents() {
        if (!completedEvents.isEmpty()) {
            sortEvents();
        }
        return new ArrayList<>(completedEvents);
    }

    public static void startEvent(String label) {
        startEventWith(label, null);
    }

    public static void startEventWith(String label, Map<String, Object> params) {
        pushEvent(++traceCounter, label, params);
    }

    public static void endEvent() {
        // The post-decrement passes the current level, which matches the method_id produced by the
        // pre-increment in startEventWith.
        popEvent(traceCounter--);
    }


    /**
     * Open events and both counters are kept; only finished events and totalDuration are cleared.
     */
    public static void reset() {
        if (!completedEvents.isEmpty()) {
            completedEvents.clear();
        }
        TraceState.setTotalDuration(0L);
    }

    public static List<Map<String, Object>> dumpEvents() {
        List<Map<String, Object>> traceEvents = snapshotEvents();
        reset();
        return traceEvents;
    }
}
