/*
 * Stateless marker event; ItemService.notifyNewItemForRequest posts a fresh instance on each call.
 */
package com.zalbera.isharent.event;

public class NewItemForRequestEvent {
}
