/*
 * Which side of the stereo image an earbud plays.
 */
package com.lorvevel.sdk.api.utils;

public enum AudioChannel {
    STEREO_LEFT,
    STEREO_RIGHT
}
