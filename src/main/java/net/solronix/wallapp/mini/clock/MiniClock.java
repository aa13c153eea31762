/*
 * Draws a clock widget showing the time, seconds, AM/PM, date and year. A caller pushes a Date
 * into updateTime, which formats it into five strings and calls invalidate only when one of them
 * changed. onDraw then draws the texts through the base class's drawing helpers. Seconds and AM/PM
 * are placed from the time's bounds, and the year is placed from the date's bounds.
 */
package net.solronix.wallapp.mini.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.solronix.wallapp.R;

import util.DateUtils;
import views.BaseWidgetView;

public class MiniClock extends BaseWidgetView {
    public MiniClock(Context context, AttributeSet attrs) {
        // Field initializers run after super() and before this body, so strokePaint already exists
        // here and getResources works inside createPaint.
        super(context, attrs);
        strokePaint.setColor(0xFF00FF00);
        strokePaint.setStrokeWidth(3);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Each text part takes its color from a color resource.
        timePaint = createPaint(R.color.colorTime);
        timePaint.setFakeBoldText(true);
        timeExtraPaint = createPaint(R.color.colorTimeExtra);
        datePaint = createPaint(R.color.colorDate);
        dateExtraPaint = createPaint(R.color.colorDateExtra);
    }

    private String timeText = "";
    private String secondText = "";
    private String ampmText = "";
    private String dateText = "";
    private String yearText = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d");
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    /**
     * 12-hour hours with a leading zero; AM/PM is drawn separately.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
    private SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    private SimpleDateFormat ampmFormat = new SimpleDateFormat("a");

    /**
     * Each formatted part is compared with the stored one, and the view redraws only on a change.
     * Called once a second, the seconds part changes every call, while the date and year rarely
     * do.
     */
    public void updateTime(Date date) {
        boolean needRedraw = false;
        String formattedTime = timeFormat.format(date);
        if(!DateUtils.isEqual(formattedTime, timeText)) {
            needRedraw = true;
            timeText = formattedTime;
        }
        // The leading space separates the seconds from the time they are drawn beside.
        formattedTime = " " + secondFormat.format(date);
        if(!DateUtils.isEqual(formattedTime, secondText)) {
            needRedraw = true;
            secondText = formattedTime;
        }
        formattedTime = " " + ampmFormat.format(date);
        if(!DateUtils.isEqual(formattedTime, ampmText)) {
            needRedraw = true;
            ampmText = formattedTime;
        }
        formattedTime = dateFormat.format(date);
        if(!DateUtils.isEqual(formattedTime, dateText)) {
            needRedraw = true;
            dateText = formattedTime;
        }
        formattedTime = yearFormat.format(date);
        if(!DateUtils.isEqual(formattedTime, yearText)) {
            needRedraw = true;
            yearText = formattedTime;
        }
        if(needRedraw) {
            invalidate();
        }
    }

    private Rect timeBounds = new Rect();
    private Rect secondBounds = new Rect();
    private Rect ampmBounds = new Rect();
    private Rect dateBounds = new Rect();
    private Rect yearBounds = new Rect();

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint createPaint(int id) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(id));
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }

    private Paint timePaint;
    private Paint timeExtraPaint;
    private Paint datePaint;
    private Paint dateExtraPaint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The main time is drawn first because the seconds and AM/PM calls below read timeBounds
        // passed to it.
        drawText(timeBounds, canvas, timePaint, timeText, "10:00",
                46, 35, 85, 66);
        // Placed from the top-right of the time's bounds.
        drawTextBeside(secondBounds, canvas, timeExtraPaint, secondText, null,
                7, 10, timeBounds.right, timeBounds.top, 1.5f, 0);
        // Placed from the bottom-right of the time's bounds.
        drawTextBeside(ampmBounds, canvas, timeExtraPaint, ampmText, null,
                7, -10, timeBounds.right, timeBounds.bottom, 1.5f, 0);
        drawText(dateBounds, canvas, datePaint, dateText, null,
                46, 85, 60, 26);
        // Placed from the top-right of the date's bounds, which the call above was given.
        drawTextBeside(yearBounds, canvas, dateExtraPaint, yearText, null,
                15, 9, dateBounds.right, dateBounds.top, 2, 0);
    }
}
