/*
 * Draws with BaseWidgetView's helpers on a 1000 by 500 bitmap, with the view laid out at that size
 * so per-cent positions become pixels: one per cent is 10 pixels across and 5 down.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseWidgetViewTest {
    private final BaseWidgetView view = new BaseWidgetView(RuntimeEnvironment.getApplication(), null);
    private final Bitmap bitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    {
        // The instance initializer runs for each test, since JUnit makes a new instance per test
        // method.
        view.layout(0, 0, 1000, 500);
    }

    @Test
    public void centresTextAndFitsTheSampleToItsBox() {
        view.drawText(bounds, canvas, paint, "Today", "Tomorrow", 75, 20, 50, 10);
        // The centre at 75% by 20% of 1000 by 500 is (750, 100).
        assertEquals(750, bounds.centerX(), 1);
        assertEquals(100, bounds.centerY(), 1);
        float size = paint.getTextSize();

        view.drawText(bounds, canvas, paint, "Tomorrow", null, 75, 20, 50, 10);
        // "Today" was sized by the sample "Tomorrow", so drawing "Tomorrow" itself gives the same
        // size.
        assertEquals(size, paint.getTextSize(), 0.01);
        // The box is 50% of 1000 = 500 pixels wide and 10% of 500 = 50 high; the fit must nearly
        // fill one of them, within 10 pixels of the width or 2 of the height.
        assertTrue(paint.measureText("Tomorrow") <= 500.5f && bounds.height() <= 50);
        assertTrue(paint.measureText("Tomorrow") > 490 || bounds.height() > 48);
    }

    @Test
    public void placesTextBesideAnAnchorDownwardOrUpward() {
        view.drawTextBeside(bounds, canvas, paint, " 05", null, 7, 10, 600, 100, 1.5f, 0);
        // Left is 600 plus 1.5% of 1000, giving 615, and the leading space pushes the digits' ink
        // right of it; the top lines up with the anchor at 100.
        assertEquals(100, bounds.top);
        assertTrue(bounds.left > 615 && bounds.right <= 686 && bounds.bottom <= 150);

        view.drawTextBeside(bounds, canvas, paint, " PM", null, 7, -10, 600, 400, 1.5f, 0);
        // A negative height puts the bottom on the anchor at 400, with the text in the 50 pixels
        // above it.
        assertEquals(400, bounds.bottom);
        assertTrue(bounds.left > 615 && bounds.right <= 686 && bounds.top >= 350);
    }

    @Test
    public void emptyTextDrawsNothingAndLeavesItsPlaceToTheNext() {
        view.drawText(bounds, canvas, paint, "", "10:00", 46, 35, 85, 66);
        // An empty text gives a zero-size box at its centre: 46% of 1000 = 460 and 35% of 500 =
        // 175.
        assertEquals(new Rect(460, 175, 460, 175), bounds);
        view.drawTextBeside(bounds, canvas, paint, "", null, 7, -10, bounds.right, bounds.bottom, 1.5f, 0);
        // Anchored on that empty box, the next place starts 1.5% of 1000 = 15 pixels right, at
        // 475, and still draws nothing, so the bitmap stays blank.
        assertEquals(new Rect(475, 175, 475, 175), bounds);
        assertTrue(bitmap.sameAs(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)));
    }
}
