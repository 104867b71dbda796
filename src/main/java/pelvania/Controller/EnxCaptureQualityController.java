/*
 * Holds a fixed table of capture formats and one lookup over it; the lookup returns a
 * three-element list, not a format object.
 */
package pelvania.Controller;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the capture format for a published stream from the wanted width and the bandwidth that
 * is available for it.
 */
public class EnxCaptureQualityController {

    /**
     * Width, height, frame rate and the lowest bandwidth in kbps that carries them, largest first.
     */
    private static final int[][] FORMATS = {
            {1920, 1080, 30, 2500},
            {1280, 720, 30, 1200},
            {960, 540, 30, 800},
            {640, 480, 30, 500},
            {352, 288, 30, 300},
            {320, 240, 15, 150},
            {160, 120, 15, 0}
    };

    /**
     * Returns [width, height, frameRate] of the largest format no wider than width whose
     * bandwidth fits kbps. Example: 1280 at 900 kbps gives 960x540 at 30; 640 at 1500 kbps gives
     * 640x480 at 30. When none fits, for example a width of 0, the smallest format is returned.
     */
    protected List<Object> adaptOutputFormat(int width, int kbps) {
        // The last row needs 0 kbps, yet a width under 160 or a negative kbps still leaves only
        // this default.
        int[] format = FORMATS[FORMATS.length - 1];
        for (int[] candidate : FORMATS) {
            // Rows are sorted largest first, so the first match is the largest format that fits
            // both limits. For example, 1920 at 1100 kbps skips 1080p and 720p and takes 960x540.
            if (candidate[0] <= width && candidate[3] <= kbps) {
                format = candidate;
                break;
            }
        }
        return Arrays.<Object>asList(format[0], format[1], format[2]);
    }
}
