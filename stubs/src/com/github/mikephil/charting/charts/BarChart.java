// Stand-in for the chart library com.github.mikephil.charting that the app imports, written for this app from its calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;

/** One filled bar per entry; the bars share the width evenly by x index. */
public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private OnChartValueSelectedListener listener;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return mData;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setMaxVisibleValueCount(int count) {
    }

    /**
     * Ignored. The library draws a grey shadow behind each bar when this is enabled; this stub
     * draws none.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * Ignored. No grid background is drawn here, whereas the library fills one when enabled.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    private float barWidth() {
        return getWidth() / (float) mData.getXVals().size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = mData == null || mData.getXVals().isEmpty() ? 0 : mData.getYMax();
        if (max <= 0) {
            return;
        }
        float w = barWidth(), h = getHeight();
        for (BarDataSet set : mData.getDataSets()) {
            float gap = w * set.getBarSpacePercent() / 200f;
            for (int i = 0; i < set.getYVals().size(); i++) {
                BarEntry e = set.getYVals().get(i);
                float left = e.getXIndex() * w;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left + gap, h - e.getVal() / max * h, left + w - gap, h, paint);
            }
        }
    }

    /** A tap calls the listener with the entry of the bar under the finger. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (mData != null && !mData.getXVals().isEmpty()) {
            int xIndex = (int) (event.getX() / barWidth());
            ArrayList<BarDataSet> sets = mData.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (BarEntry e : sets.get(i).getYVals()) {
                    if (e.getXIndex() == xIndex) {
                        listener.onValueSelected(e, i, new Highlight(xIndex, i));
                        return true;
                    }
                }
            }
        }
        listener.onNothingSelected();
        return true;
    }
}
