package display;

/**
 * The push display's shared instance, made once by ZalvitraFirebaseReceiver when it first shows a
 * notification.
 */
public class PushDisplay {
    /**
     * Volatile, so a thread that reads this field sees the instance as soon as another thread has
     * set it.
     */
    public static volatile PushDisplay instance;
}
