package com.hpplay.sdk.sink.api;

/**
 * Set by the host to follow rights changes; the SDK only keeps it.
 */
public interface IRightsListener {
}
