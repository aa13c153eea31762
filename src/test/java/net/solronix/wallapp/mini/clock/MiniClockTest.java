/*
 * Draws the clock from the main layout into a 600 by 250 bitmap for a fixed date and finds each
 * part by the colour of its pixels. The time must be over 100 pixels tall with the seconds and
 * AM/PM to its right, sharing its top and bottom within 3 pixels. The date must sit below the
 * time, with the year to its right on the same top. A second update with the same time must not
 * invalidate the view.
 */
package net.solronix.wallapp.mini.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.solronix.wallapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniClockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void drawsTheTimeWithSecondsAndAmPmBesideItAndTheDateWithItsYear() throws Exception {
        MiniClock clock = LayoutInflater.from(context).inflate(R.layout.activity_main, null)
                .findViewById(R.id.clock);
        // The view needs a size before drawing, since its texts are placed in per cent of it.
        clock.layout(0, 0, 600, 250);
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-16 20:48:24");
        clock.updateTime(date);
        // The flag is cleared after the first update, so the check below sees only the second,
        // unchanged update.
        shadowOf(clock).clearWasInvalidated();
        clock.updateTime(date);
        assertFalse(shadowOf(clock).wasInvalidated());

        Bitmap bitmap = Bitmap.createBitmap(600, 250, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bitmap));
        Rect time = box(bitmap, R.color.colorTime);
        Rect secondsAndAmPm = box(bitmap, R.color.colorTimeExtra);
        Rect day = box(bitmap, R.color.colorDate);
        Rect year = box(bitmap, R.color.colorDateExtra);
        assertTrue(time.height() > 100 && secondsAndAmPm.left > time.right);
        assertEquals(time.top, secondsAndAmPm.top, 3);
        assertEquals(time.bottom, secondsAndAmPm.bottom, 3);
        assertTrue(day.top > time.bottom && year.left > day.right);
        assertEquals(day.top, year.top, 3);
    }

    /**
     * Where the bitmap has pixels of that colour.
     */
    private Rect box(Bitmap bitmap, int colorId) {
        // Pixels must match exactly, so only pixels drawn fully in that colour count; anti-aliased
        // edge pixels are left out.
        int color = context.getColor(colorId);
        Rect box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != color) {
                    continue;
                }
                if (box == null) {
                    box = new Rect(x, y, x, y);
                } else {
                    box.union(x, y);
                }
            }
        }
        // Null when no pixel has the colour, so any assertion using the result fails with a
        // NullPointerException.
        return box;
    }
}
