/*
 * Error detail handed to OTA callbacks: the device's error code, or the app-side cause as a
 * TANormalErrorCommentType ordinal.
 */
package com.tellefen.tymappplatform.utils;

public class TAErrorDescription {

    public enum TANormalErrorCommentType {
        VERSION_NUMBER_NULL,
        VERSION_NUMBER_FORMAT_ERROR
    }

    private int errorCode;
    private int normalErrorComment;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setNormalErrorComment(int normalErrorComment) {
        this.normalErrorComment = normalErrorComment;
    }
}
