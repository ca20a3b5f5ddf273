package it.bratanix.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission string for GCM messages under the library package name.
         */
        public static final String C2D_MESSAGE="it.bratanix.library.permission.C2D_MESSAGE";
    }
}
