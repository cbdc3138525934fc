/*
 * Declares one permission name constant, "com.dalbetra.activity".
 */
package com.galronia.weishibao;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String activity="com.dalbetra.activity";
    }
}
