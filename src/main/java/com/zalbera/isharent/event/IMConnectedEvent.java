package com.zalbera.isharent.event;

/**
 * IM连接成功事件
 */
public class IMConnectedEvent {
}
