package androidx.activity.result;

/** Receives a launcher's result. */
public interface ActivityResultCallback {
    void onActivityResult(Object obj);
}
