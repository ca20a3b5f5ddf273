package it.bratanix.client.twister;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission string matching this app's package for GCM message delivery.
         */
        public static final String C2D_MESSAGE="it.bratanix.client.twister.permission.C2D_MESSAGE";
    }
}
