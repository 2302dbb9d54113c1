/*
 * Builds an outgoing message whose single item's type always equals the broadcast's event.
 */
package com.obronix.common.newconnection.api.entity;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import java.util.Collections;
import java.util.List;

/**
 * A message as sent: {"b":{"ev":type},"liveid":target,"ms":[{"tp":type,"p":body}]}.
 */
public class ConnMessageEntity extends BaseDataEntity {

    public Broadcast b;
    public String liveid;
    public List<Item> ms;

    public ConnMessageEntity(Broadcast broadcast, String liveid, Object body) {
        this.b = broadcast;
        this.liveid = liveid;
        // The broadcast must not be null, since ev is read here. ms is a singleton list, so adding
        // items to it throws.
        this.ms = Collections.singletonList(new Item(broadcast.ev, body));
    }

    public static class Broadcast extends BaseDataEntity {
        public String ev;

        public Broadcast(String ev) {
            this.ev = ev;
        }
    }

    public static class Item extends BaseDataEntity {
        public String tp;
        public Object p;

        public Item(String tp, Object p) {
            this.tp = tp;
            this.p = p;
        }
    }
}
