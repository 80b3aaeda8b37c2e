// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): turns a drawn value into its text.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
	String getFormattedValue(float value);
}
