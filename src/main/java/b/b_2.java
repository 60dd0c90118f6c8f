package b;

/** Receives a launcher's result. */
public interface b_2 {
    void a(Object obj);
}
