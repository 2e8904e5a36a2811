package unnamed;

/**
 * Schedules the notifications of a request's callbacks.
 */
public class CallbackHandler {
}
