package views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A widget that places its texts in per cent of its own size.
 */
public class BaseWidgetView extends View {
    public BaseWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the paint's size so that sizeText (the text itself when null) fits the box of
     * width x height pixels, by its advance and its drawn height. False for an empty text, which
     * draws nothing.
     */
    private static boolean fit(Paint paint, String text, String sizeText, float width, float height) {
        if(text.isEmpty()) {
            return false;
        }
        String sample = sizeText == null ? text : sizeText;
        Rect sampleBounds = new Rect();
        paint.setTextSize(100);
        paint.getTextBounds(sample, 0, sample.length(), sampleBounds);
        paint.setTextSize(100 * Math.min(width / paint.measureText(sample), height / sampleBounds.height()));
        return true;
    }

    /**
     * Draws text centred on (x, y) and scaled to fit a box of width x height, all in per cent of
     * the view; bounds is set to where the text was drawn.
     */
    protected void drawText(Rect bounds, Canvas canvas, Paint paint, String text, String sizeText,
                            int x, int y, int width, int height) {
        int centerX = getWidth() * x / 100;
        int centerY = getHeight() * y / 100;
        if(!fit(paint, text, sizeText, getWidth() * width / 100f, getHeight() * height / 100f)) {
            bounds.set(centerX, centerY, centerX, centerY);
            return;
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        draw(bounds, canvas, paint, text, centerX - bounds.centerX(), centerY - bounds.centerY());
    }

    /**
     * Draws text in a box of width x height per cent of the view that starts gap per cent of the
     * view's width right of anchorX and offset per cent of its height away from anchorY: below
     * the anchor, or above it when height is negative. The text's top (its bottom when height is
     * negative) lines up with that edge, and a leading space keeps its width; bounds is set to
     * where the text was drawn.
     */
    protected void drawTextBeside(Rect bounds, Canvas canvas, Paint paint, String text, String sizeText,
                                  int width, int height, int anchorX, int anchorY, float gap, int offset) {
        int left = anchorX + (int) (getWidth() * gap / 100);
        int edge = anchorY + Integer.signum(height) * getHeight() * offset / 100;
        if(!fit(paint, text, sizeText, getWidth() * width / 100f, getHeight() * Math.abs(height) / 100f)) {
            bounds.set(left, edge, left, edge);
            return;
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        draw(bounds, canvas, paint, text, left, height < 0 ? edge - bounds.bottom : edge - bounds.top);
    }

    /**
     * Draws text with its baseline origin at (dx, dy) and moves its measured bounds there too.
     */
    private static void draw(Rect bounds, Canvas canvas, Paint paint, String text, int dx, int dy) {
        canvas.drawText(text, dx, dy, paint);
        bounds.offset(dx, dy);
    }
}
