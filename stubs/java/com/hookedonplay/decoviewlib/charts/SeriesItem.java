// Stand-in for DecoView's SeriesItem (com.hookedonplay.decoviewlib.charts.SeriesItem): one arc of a DecoView.
package com.hookedonplay.decoviewlib.charts;

/**
 * Unlike the library's getters, the fields are public here, and DecoView overwrites position and
 * visible. Defaults: range 0 to 100 starting at 0, line width 30, visible, clockwise.
 */
public class SeriesItem {
    public final int color;
    public final float minValue;
    public final float maxValue;
    public final float lineWidth;
    public final boolean spinClockwise;
    public float position;
    public boolean visible;

    private SeriesItem(Builder builder) {
        color = builder.color;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        position = builder.initialValue;
        lineWidth = builder.lineWidth;
        visible = builder.initialVisibility;
        spinClockwise = builder.spinClockwise;
    }

    public static class Builder {
        private final int color;
        private float minValue;
        private float maxValue = 100f;
        private float initialValue;
        private float lineWidth = 30f;
        private boolean initialVisibility = true;
        private boolean spinClockwise = true;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            initialVisibility = visible;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder setSpinClockwise(boolean spinClockwise) {
            this.spinClockwise = spinClockwise;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
