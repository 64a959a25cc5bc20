package sdk.message.core.internal.model;

/** A touch on a screen, sent with the touch log (nothing in the app makes one yet). */
public class TouchEventInfo {
}
