package braranex.instasaver.NotificationService;

/** The service keeps one of these and a list of them, and calls nothing on either. */
public class NotificationHelper {
}
