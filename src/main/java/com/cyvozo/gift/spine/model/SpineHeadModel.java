package com.cyvozo.gift.spine.model;

import java.util.List;

/**
 * The head slots of a spine bundle, as read from its config.json.
 */
public class SpineHeadModel {
    public List<SpineTextHeadModel> param;

    public static class SpineTextHeadModel {
        public List<TexHeadBean> texHead;
    }

    public static class TexHeadBean {
        public String id;
        public String boneName;
        public String spineName;
        public Frame frame;
    }

    public static class Frame {
        public String w;
        public String h;
    }
}
