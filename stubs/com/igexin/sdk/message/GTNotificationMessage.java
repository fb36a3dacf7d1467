// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a notification
// shown by the push service (the app reads nothing from it).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
