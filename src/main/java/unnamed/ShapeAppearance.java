/*
 * Holds four immutable corner sizes. The no-argument constructor gives all-square corners. Builder
 * copies an existing appearance, lets its fields be reassigned, then builds a new instance, so an
 * existing appearance is never changed.
 */
package unnamed;

/**
 * The corner sizes of a rectangular shape; build a changed copy with Builder.
 */
public final class ShapeAppearance {

    public final RelativeCornerSize topLeftCornerSize;
    public final RelativeCornerSize topRightCornerSize;
    public final RelativeCornerSize bottomRightCornerSize;
    public final RelativeCornerSize bottomLeftCornerSize;

    /**
     * Square corners.
     */
    public ShapeAppearance() {
        // One zero instance is shared by all four corners; this is harmless because
        // RelativeCornerSize's percent is final.
        RelativeCornerSize square = new RelativeCornerSize(0f);
        topLeftCornerSize = square;
        topRightCornerSize = square;
        bottomRightCornerSize = square;
        bottomLeftCornerSize = square;
    }

    public ShapeAppearance(Builder builder) {
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
    }

    /**
     * Starts from an existing appearance; set the corners to change, then build.
     */
    public static final class Builder {
        /**
         * These are public and mutable so callers can assign the corners they want to change
         * before build; any corner not assigned keeps the copied value.
         */
        public RelativeCornerSize topLeftCornerSize;
        public RelativeCornerSize topRightCornerSize;
        public RelativeCornerSize bottomRightCornerSize;
        public RelativeCornerSize bottomLeftCornerSize;

        public Builder(ShapeAppearance other) {
            topLeftCornerSize = other.topLeftCornerSize;
            topRightCornerSize = other.topRightCornerSize;
            bottomRightCornerSize = other.bottomRightCornerSize;
            bottomLeftCornerSize = other.bottomLeftCornerSize;
        }

        public ShapeAppearance build() {
            // Reads the builder's fields at this moment, so later changes to the builder do not
            // reach the built appearance.
            return new ShapeAppearance(this);
        }
    }
}
