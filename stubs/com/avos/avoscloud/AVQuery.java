/*
 * Stand-in for the LeanCloud SDK's AVQuery (the SDK is served by no registry): only the cache policy
 * enum, which conversation queries accept. The stand-in has no cache, so every policy asks the
 * in-process server.
 */
package com.avos.avoscloud;

/**
 * Holder of the query cache policies.
 */
public class AVQuery<T> {

    /**
     * Where a query looks for its answer.
     */
    public enum CachePolicy {
        IGNORE_CACHE,
        CACHE_ONLY,
        NETWORK_ONLY,
        CACHE_ELSE_NETWORK,
        NETWORK_ELSE_CACHE,
        CACHE_THEN_NETWORK
    }
}
