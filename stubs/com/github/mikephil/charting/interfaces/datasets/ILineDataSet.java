// Stand-in for MPAndroidChart: a data set a line chart draws.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    LineDataSet asLineDataSet();
}
