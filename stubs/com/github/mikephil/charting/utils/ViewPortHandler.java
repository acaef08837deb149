// Stand-in for MPAndroidChart: the drawing area a value formatter is told about.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
