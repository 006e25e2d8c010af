package util;

/**
 * A PNG of the screen with its size, uploaded together with the string positions.
 */
public class ScreenshotData {
    public final int width;
    public final int height;
    public final byte[] imageData;

    public ScreenshotData(int width, int height, byte[] imageData) {
        this.width = width;
        this.height = height;
        this.imageData = imageData;
    }
}
