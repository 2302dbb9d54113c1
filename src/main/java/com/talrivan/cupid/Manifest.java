package com.talrivan.cupid;

public final class Manifest {
    /**
     * Permission names use the com.talrivan.sweetlove prefix, not this class's package, so renaming
     * the package leaves them unchanged.
     */
    public static final class permission {
        public static final String PUSH_PROVIDER = "com.talrivan.sweetlove.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.talrivan.sweetlove.permission.PUSH_WRITE_PROVIDER";
        public static final String JPUSH_MESSAGE = "com.talrivan.sweetlove.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.talrivan.sweetlove.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.talrivan.sweetlove.permission.PROCESS_PUSH_MSG";
    }
}
