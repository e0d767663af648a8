package evvaza.lebanon.com.makhsoomuser;

/**
 * Listener notified of progress updates.
 */
public interface WebProgressListener {
    void onUpdateProgress(int progressValue);
}
