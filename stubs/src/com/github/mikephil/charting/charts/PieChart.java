// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

/** One slice per entry of the data set, sized by its share of the sum. */
public class PieChart extends Chart<PieData> {

    private float rotationAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setHoleColorTransparent(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    /**
     * Ignored. Slices here are always full wedges, unlike MPAndroidChart, which cuts a centre
     * hole.
     */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setCenterText(String text) {
    }

    public void highlightValues(Highlight[] highlights) {
    }

    /**
     * Only redraws at the current rotationAngle, where the library animates between the two
     * angles.
     */
    public void spin(int durationMillis, float fromAngle, float toAngle) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        float size = Math.min(getWidth(), getHeight()) * 0.9f;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        RectF oval = new RectF(left, top, left + size, top + size);
        for (PieDataSet set : mData.getDataSets()) {
            float sum = 0;
            for (Entry e : set.getYVals()) {
                sum += e.getVal();
            }
            float start = rotationAngle;
            for (int i = 0; i < set.getYVals().size() && sum > 0; i++) {
                float sweep = set.getYVals().get(i).getVal() / sum * 360f;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, paint);
                start += sweep;
            }
        }
    }
}
