/*
 * Callbacks a lock flow sends to its host: finish, reset, retry and step changes.
 */
package net.alvanex.lockapp.fragments;

public interface LockFlowCallbacks {
    void onFinish();

    void onReset();

    void onRetry();

    void onStepChanged(int step);
}
