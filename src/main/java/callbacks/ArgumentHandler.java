package callbacks;

/** Receives the argument of a DispatchRunnable whose tag is not 0 to 3. */
public interface ArgumentHandler {
    void handle(Object argument);
}
