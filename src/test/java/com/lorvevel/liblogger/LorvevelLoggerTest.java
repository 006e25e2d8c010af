/*
 * Checks the shared logger singleton's level filter. With level W, a debug line is dropped while a
 * warning and a byte-array error reach an added callback printer, and nothing passes once the
 * level is LOG_OFF. Text format is switched off first so lines read as tag:message. The finally
 * block undoes every change because the instance outlives the test.
 */
package com.lorvevel.liblogger;

import static org.junit.Assert.assertEquals;

import com.lorvevel.liblogger.printer.CallbackPrinter;

import headset.SimulatedHeadset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LorvevelLoggerTest {
    @Test
    public void onlyMessagesAtOrAboveTheLevelReachThePrinters() {
        List<String> lines = new CopyOnWriteArrayList<>();
        LorvevelLogger logger = LorvevelLogger.getInstance();
        logger.switchTextLogFormat(false);
        logger.addPrinter(new CallbackPrinter(lines::add));
        try {
            logger.setLogLevel(LorvevelLogger.LOG_LEVEL_W);
            logger.d("T", "debug");
            logger.w("T", "warn");
            logger.e("T", new byte[]{0x05, 0x5B});
            logger.setLogLevel(LorvevelLogger.LOG_OFF);
            logger.e("T", "off");
            SimulatedHeadset.await(() -> lines.size() >= 2, 10000);
            // Waits 100 ms more on a condition that never holds, so a late stray line would arrive
            // before the exact list comparison.
            SimulatedHeadset.await(() -> false, 100);
            assertEquals(List.of("T:warn\n", "T:055B\n"), lines);
        } finally {
            logger.removePrinter("CallbackPrinter");
            logger.setLogLevel(LorvevelLogger.LOG_LEVEL_E);
            logger.switchTextLogFormat(true);
        }
    }
}
