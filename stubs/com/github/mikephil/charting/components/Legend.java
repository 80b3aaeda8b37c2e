// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): the legend's settings (this stand-in draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
