/*
 * Exposes one custom permission name as a string constant.
 */
package com.zendebex.bbjcs;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.zendebex.bbjcs.openadsdk.permission.TT_PANGOLIN";
    }
}
