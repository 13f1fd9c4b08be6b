// Stand-in for WaveLoadingView (me.itangqi.waveloadingview): a plain view that keeps the progress
// (0-100) and centre title set on it, and draws the progress as a level filled from the bottom
// with the title in the middle.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    private int progressValue;
    private String centerTitle;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed colours: the library's XML attributes, such as wave colour, progress and centre
        // title, are not read here.
        emptyPaint.setColor(Color.rgb(0xE3, 0xF2, 0xFD));
        fillPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, emptyPaint);
        int level = Math.max(0, Math.min(100, progressValue));
        // A flat level, where the library draws a moving wave.
        canvas.drawRect(0, height - height * level / 100f, width, height, fillPaint);
        if (centerTitle != null) {
            float baseline = height / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2f;
            canvas.drawText(centerTitle, width / 2f, baseline, titlePaint);
        }
    }
}
