/*
 * Follower notification model, with no fields beyond NotificationPush.
 */
package push;

public class NotificationFollower extends NotificationPush {
}
