// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** One polyline per data set; points spread evenly by x index. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored. This stub handles no touches at all, unlike MPAndroidChart, where false turns off
     * every gesture.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = mData == null || mData.getXVals().isEmpty() ? 0 : mData.getYMax();
        if (max <= 0) {
            return;
        }
        float w = getWidth() / (float) mData.getXVals().size(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            for (Entry e : set.getYVals()) {
                float x = (e.getXIndex() + 0.5f) * w, y = h - e.getVal() / max * h;
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, paint);
        }
    }
}
