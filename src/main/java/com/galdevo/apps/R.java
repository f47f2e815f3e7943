package com.galdevo.apps;

public final class R {
    public static final class attr {
        public static final int halfStars = 0x7f010052;
        public static final int maxStars = 0x7f01004b;
        public static final int onlyForDisplay = 0x7f010051;
        public static final int starHalf = 0x7f01004f;
        public static final int starOff = 0x7f01004d;
        public static final int starOn = 0x7f01004e;
        public static final int starPadding = 0x7f010050;
        public static final int stars = 0x7f01004c;
    }
    public static final class drawable {
        public static final int star_half = 0x7f020222;
        public static final int star_off = 0x7f020224;
        public static final int star_on = 0x7f020225;
    }
    public static final class styleable {
        public static final int[] CustomRatingBar = { 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050,
                                                     0x7f010051, 0x7f010052 };
        public static final int CustomRatingBar_halfStars = 7;
        public static final int CustomRatingBar_maxStars = 0;
        public static final int CustomRatingBar_onlyForDisplay = 6;
        public static final int CustomRatingBar_starHalf = 4;
        public static final int CustomRatingBar_starOff = 2;
        public static final int CustomRatingBar_starOn = 3;
        public static final int CustomRatingBar_starPadding = 5;
        public static final int CustomRatingBar_stars = 1;
    }
}
