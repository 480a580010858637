/*
 * Declares the custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.melvavex.yycarrental;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.melvavex.yycarrental.permission.JPUSH_MESSAGE";
    }
}
