/*
 * Keeps a bounded, synchronized set of the largest message ids seen, reporting repeats and the
 * current maximum.
 */
package net.renvatec.connection.dedupe;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import app.net.util.CommonUtils;
import java.util.Optional;

public class RecentIdCache {

    public final SortedSet<Long> ids;
    public final int capacity;

    public RecentIdCache(int capacity) {
        // Descending order makes first() the maximum and last() the smallest, which is the one
        // evicted.
        this.ids = new TreeSet<>(Collections.reverseOrder());
        CommonUtils.checkState(capacity > 0);
        this.capacity = capacity;
    }

    public synchronized boolean addIfAbsent(final long id) {
        if (this.ids.contains(id)) {
            return true;
        }

        this.ids.add(id);
        // Evicts the smallest id; with capacity 2 and {9, 7}, adding 3 evicts 3 itself and returns
        // false.
        if (this.ids.size() > this.capacity) {
            Long lastId = this.ids.last();
            this.ids.remove(lastId);
        }
        return false;
    }

    public synchronized Optional<Long> maxId() {
        if (this.ids.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(this.ids.first());
        }
    }
}
