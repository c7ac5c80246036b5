/*
 * Draws a five-bar chart of how often each mood value 1 to 5 appears, with that mood's icon under
 * each bar and its count above. setData counts the values, keeps the largest count in maxCount and
 * requests a redraw. onSizeChanged derives the column and bar geometry from the view size, and
 * onDraw combines both so the largest count reaches about barMaxHeight.
 */
package cn.sollelor.bigdays.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.sollelor.bigdays.R;

import app.display.DensityUtil;

import java.util.List;

import util.DateUtil;

public class MoodBarChartView extends View {
    /**
     * One fill colour per bar, in mood order 1 to 5.
     */
    public Paint iconPaint, bar1Paint, bar2Paint, bar3Paint, bar4Paint, bar5Paint;
    public Paint textPaint;
    public int viewWidth, viewHeight;
    public int barWidth, barMaxHeight, barStartX, barStep, baselineY;
    /**
     * Counts for moods 1 to 5, filled by setData; maxCount is the largest of them, or 30 once
     * drawn with no data.
     */
    public int count1, count2, count3, count4, count5;
    public int maxCount;
    public final float cornerRadius;
    public final Context context;

    public MoodBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.cornerRadius = DensityUtil.dpToPx(context, 4);
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        bar1Paint = new Paint();
        bar1Paint.setAntiAlias(true);
        bar1Paint.setColor(0xFFE2DBFF);
        bar2Paint = new Paint();
        bar2Paint.setAntiAlias(true);
        bar2Paint.setColor(0xFFF9DAFF);
        bar3Paint = new Paint();
        bar3Paint.setAntiAlias(true);
        bar3Paint.setColor(0xFFC4F2FF);
        bar4Paint = new Paint();
        bar4Paint.setAntiAlias(true);
        bar4Paint.setColor(0xFFFFEAA5);
        bar5Paint = new Paint();
        bar5Paint.setAntiAlias(true);
        bar5Paint.setColor(0xFFFFDDBB);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 13));
        textPaint.setColor(context.getColor(R.color.default_black));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With every count zero this keeps the division below from dividing by zero; the bars then
        // stay flat and every label reads 0.
        if (maxCount == 0) {
            maxCount = 30;
        }
        Bitmap moodIcon;
        Rect iconRect = new Rect();
        iconRect.left = barStartX;
        // Each icon is a square barWidth wide on the bottom edge, under its bar in the same
        // column; only left and right change between the five icons.
        iconRect.top = viewHeight - barWidth;
        iconRect.right = iconRect.left + barWidth;
        iconRect.bottom = iconRect.top + barWidth;
        moodIcon = BitmapFactory.decodeResource(getResources(), DateUtil.getMoodIconRes(1));
        canvas.drawBitmap(moodIcon, null, iconRect, iconPaint);

        iconRect.left = barStartX + barStep;
        iconRect.right = iconRect.left + barWidth;
        moodIcon = BitmapFactory.decodeResource(getResources(), DateUtil.getMoodIconRes(2));
        canvas.drawBitmap(moodIcon, null, iconRect, iconPaint);

        iconRect.left = barStartX + barStep * 2;
        iconRect.right = iconRect.left + barWidth;
        moodIcon = BitmapFactory.decodeResource(getResources(), DateUtil.getMoodIconRes(3));
        canvas.drawBitmap(moodIcon, null, iconRect, iconPaint);

        iconRect.left = barStartX + barStep * 3;
        iconRect.right = iconRect.left + barWidth;
        moodIcon = BitmapFactory.decodeResource(getResources(), DateUtil.getMoodIconRes(4));
        canvas.drawBitmap(moodIcon, null, iconRect, iconPaint);

        iconRect.left = barStartX + barStep * 4;
        iconRect.right = iconRect.left + barWidth;
        moodIcon = BitmapFactory.decodeResource(getResources(), DateUtil.getMoodIconRes(5));
        canvas.drawBitmap(moodIcon, null, iconRect, iconPaint);

        RectF rectF = new RectF();
        float textX, textY;
        Paint.FontMetrics fontMetrics;

        rectF.bottom = baselineY;
        rectF.left = barStartX;
        // Integer division runs first: with barMaxHeight 220 and maxCount 30 each unit is 7 px, so
        // a count of 30 gives 210; with maxCount 4 each unit is 55 px and the tallest bar is
        // exactly 220.
        rectF.top = rectF.bottom - barMaxHeight / maxCount * count1;
        rectF.right = rectF.left + barWidth;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, bar1Paint);
        // Read once and reused for all five labels, since textPaint does not change between them.
        fontMetrics = textPaint.getFontMetrics();
        // Centres the label by taking half its measured width off the bar's centre x.
        textX = rectF.left + barWidth / 2 - textPaint.measureText(count1 + "") / 2;
        // The bottom metric is the descent below the baseline, so subtracting it lifts the glyphs
        // clear of the bar top; the 3dp below adds a gap.
        textY = rectF.top - Math.abs(fontMetrics.bottom);
        textY -= DensityUtil.dpToPx(context, 3);
        canvas.drawText(count1 + "", textX, textY, textPaint);

        rectF.left = barStartX + barStep;
        rectF.top = rectF.bottom - barMaxHeight / maxCount * count2;
        rectF.right = rectF.left + barWidth;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, bar2Paint);
        textX = rectF.left + barWidth / 2 - textPaint.measureText(count2 + "") / 2;
        textY = rectF.top - Math.abs(fontMetrics.bottom);
        textY -= DensityUtil.dpToPx(context, 3);
        canvas.drawText(count2 + "", textX, textY, textPaint);

        rectF.left = barStartX + barStep * 2;
        rectF.top = rectF.bottom - barMaxHeight / maxCount * count3;
        rectF.right = rectF.left + barWidth;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, bar3Paint);
        textX = rectF.left + barWidth / 2 - textPaint.measureText(count3 + "") / 2;
        textY = rectF.top - Math.abs(fontMetrics.bottom);
        textY -= DensityUtil.dpToPx(context, 3);
        canvas.drawText(count3 + "", textX, textY, textPaint);

        rectF.left = barStartX + barStep * 3;
        rectF.top = rectF.bottom - barMaxHeight / maxCount * count4;
        rectF.right = rectF.left + barWidth;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, bar4Paint);
        textX = rectF.left + barWidth / 2 - textPaint.measureText(count4 + "") / 2;
        textY = rectF.top - Math.abs(fontMetrics.bottom);
        textY -= DensityUtil.dpToPx(context, 3);
        canvas.drawText(count4 + "", textX, textY, textPaint);

        rectF.left = barStartX + barStep * 4;
        rectF.top = rectF.bottom - barMaxHeight / maxCount * count5;
        rectF.right = rectF.left + barWidth;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, bar5Paint);
        textX = rectF.left + barWidth / 2 - textPaint.measureText(count5 + "") / 2;
        textY = rectF.top - Math.abs(fontMetrics.bottom);
        textY -= DensityUtil.dpToPx(context, 3);
        canvas.drawText(count5 + "", textX, textY, textPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        barWidth = DensityUtil.dpToPx(context, 30);
        // Example with a 1000×400 px view at 3 px per dp, so barWidth is 90: barStep 200 gives
        // five columns, barStartX 100−45=55 centres the first bar in its column, baselineY
        // 400−90−30=280 leaves room for the icons plus a 10dp gap, and barMaxHeight 280−60=220
        // leaves 20dp above the tallest bar for its label.
        barStep = viewWidth / 5;
        barStartX = barStep / 2 - barWidth / 2;
        baselineY = viewHeight - barWidth - DensityUtil.dpToPx(context, 10);
        barMaxHeight = baselineY - DensityUtil.dpToPx(context, 20);
    }

    public void setData(List<Integer> moods) {
        // Must be reset before counting, since countOccurrences only raises it; a maximum kept
        // from earlier data would shrink the new bars.
        maxCount = 0;
        count1 = countOccurrences(1, moods);
        count2 = countOccurrences(2, moods);
        count3 = countOccurrences(3, moods);
        count4 = countOccurrences(4, moods);
        count5 = countOccurrences(5, moods);
        invalidate();
    }

    // Counts entries equal to key and keeps maxCount at the largest count seen
    public final int countOccurrences(int key, List<Integer> moods) {
        int count = 0;
        for (int i = 0, length = moods.size(); i < length; i ++) {
            // The comparison unboxes each Integer, so a null entry throws NullPointerException;
            // values outside 1 to 5 match no call and are not drawn.
            if (moods.get(i) == key) {
                count ++;
            }
        }
        if (count > maxCount) {
            maxCount = count;
        }
        return count;
    }
}
