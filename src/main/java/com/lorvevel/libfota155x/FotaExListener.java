/*
 * Callback contract through which a client receives role, start, commit, error, progress, value
 * and transfer-completion events, all as primitives.
 */
package com.lorvevel.libfota155x;

public interface FotaExListener {
    public void onRoleReceived(boolean right);
    public void onStarted();
    public void onCommitStarted();
    public void onError(int stage, int error);
    public void onProgress(int partner, int progress);
    public void onValueReceived(int val);
    public void onTransferCompleted();
}
