/*
 * Stand-in for RongCloud's IM library, which no registry serves: push messages are not delivered by
 * the stand-in. Not the library's code.
 */
package io.rong.notification;

public class PushNotificationMessage {
}
