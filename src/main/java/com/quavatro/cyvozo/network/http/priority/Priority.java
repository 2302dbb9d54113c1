/*
 * One request priority level, NORMAL; the enum defines no other.
 */
package com.quavatro.cyvozo.network.http.priority;

public enum Priority {
    NORMAL
}
