package se.welriro.util;

public class GlobalConstants {
    /** One-based list positions of the banner ad rows, ascending. */
    public static final Integer[] BANNER_AD_POSITIONS = {4, 12, 24};
}
