// Stand-in for DecoView's DecoEvent (com.hookedonplay.decoviewlib.events.DecoEvent): shows the view or moves one series.
package com.hookedonplay.decoviewlib.events;

/**
 * Only two of the library's event types exist here; index defaults to -1 (no series chosen), and
 * the position-only builder always makes EVENT_MOVE.
 */
public class DecoEvent {
    public enum EventType {
        EVENT_SHOW,
        EVENT_MOVE
    }

    public final EventType eventType;
    public final boolean display;
    public final float endPosition;
    public final int index;
    public final long delay;
    public final long duration;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        display = builder.display;
        endPosition = builder.endPosition;
        index = builder.index;
        delay = builder.delay;
        duration = builder.duration;
    }

    public static class Builder {
        private final EventType eventType;
        private boolean display;
        private float endPosition;
        private int index = -1;
        private long delay;
        private long duration;

        public Builder(EventType eventType, boolean display) {
            this.eventType = eventType;
            this.display = display;
        }

        public Builder(float endPosition) {
            eventType = EventType.EVENT_MOVE;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
