package com.solvoza.volumeinnotification;

/**
 * Styleable arrays read by custom views, kept apart from the generated R.
 */
public final class StyleAttrs {

    public static final class SquareIndicatorStyle {
        /**
         * Indexes: 0 page count, 1 square colour, 2 selected square colour, 3 square size,
         * 4 spacing, in the order res/values/attrs.xml declares them.
         */
        public static final int[] SquareViewPagerIndicator = R.styleable.SquareViewPagerIndicator;
    }
}
