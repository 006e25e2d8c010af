/* Stand-in for the firmware-storage client (aws-android-sdk-s3, not served): path-style GETs of bucket/key from the endpoint, see TransferUtility. */
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
