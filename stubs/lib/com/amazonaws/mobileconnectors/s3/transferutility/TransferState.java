/* Stand-in for the firmware-storage client (aws-android-sdk-s3, not served): path-style GETs of bucket/key from the endpoint, see TransferUtility. */
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState { WAITING, IN_PROGRESS, COMPLETED, FAILED }
