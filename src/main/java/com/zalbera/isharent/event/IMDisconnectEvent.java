package com.zalbera.isharent.event;

/**
 * IM断开连接事件
 */
public class IMDisconnectEvent {
}
