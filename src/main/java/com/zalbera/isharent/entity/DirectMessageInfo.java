package com.zalbera.isharent.entity;

/**
 * One direct (in-site) message from /message/*. No caller reads its fields yet, so none are
 * mapped.
 */
public class DirectMessageInfo {
}
