/*
 * A bud's gesture model as Mmi158xListener.notifyGestureModelInfo hands it on; the manager reports
 * none yet, so it carries nothing.
 */
package com.lorvevel.libmmi158x.model;

public class GestureModelInfo {
}
