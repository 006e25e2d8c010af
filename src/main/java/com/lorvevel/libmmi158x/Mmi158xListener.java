/*
 * What the AB158x MMI manager reports: the libmmi listener callbacks (it shares libmmi's listener
 * manager) and a bud's gesture model.
 */
package com.lorvevel.libmmi158x;

import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi158x.model.GestureModelInfo;

public interface Mmi158xListener extends LorvevelMmiListener {
    void notifyGestureModelInfo(byte role, GestureModelInfo model);
}
