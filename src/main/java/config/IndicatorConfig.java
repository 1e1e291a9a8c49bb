package config;

/**
 * The chart's indicator settings and the layout of the per-bar values record that the renderers
 * read. A period of -1 (or 0 for the labels) turns that line off.
 */
public final class IndicatorConfig {

    public static int maPeriod1 = 5;
    public static int maPeriod2 = 10;
    public static int maPeriod3 = 30;
    public static String maLabelFormat = "MA%d:";

    public static int volumeMaPeriod1 = 5;
    public static int volumeMaPeriod2 = 10;

    /** The one average line drawn over the time-sharing line. */
    public static int singlePeriod = 30;
    public static String singleLabelFormat = "MA%d:";

    public static int bollPeriod = 20;
    public static int bollWidth = 2;
    public static int macdShort = 12;
    public static int macdLong = 26;
    public static int macdSignal = 9;
    public static int kdjPeriod = 9;
    public static int rsiPeriod = 14;
    public static int wrPeriod = 14;

    // Positions in one bar's values record; Float.MIN_VALUE marks a value not yet defined.
    public static final int openIndex = 0;
    public static final int highIndex = 1;
    public static final int lowIndex = 2;
    public static final int closeIndex = 3;
    public static final int volumeIndex = 4;
    public static final int ma1Index = 5;
    public static final int ma2Index = 6;
    public static final int ma3Index = 7;
    public static final int volumeMa1Index = 8;
    public static final int volumeMa2Index = 9;
    public static final int singleIndex = 10;
    public static final int bollUpIndex = 11;
    public static final int bollMidIndex = 12;
    public static final int bollDownIndex = 13;
    public static final int difIndex = 14;
    public static final int deaIndex = 15;
    public static final int macdIndex = 16;
    public static final int kIndex = 17;
    public static final int dIndex = 18;
    public static final int jIndex = 19;
    public static final int rsiIndex = 20;
    public static final int wrIndex = 21;
    private static final int RECORD_SIZE = 22;

    private IndicatorConfig() {
    }

    public static int getMaPeriod1() {
        return maPeriod1;
    }

    /**
     * Renderers get two records back to back, the previous bar's and this bar's; a value of this
     * bar sits this far after the same value of the previous one.
     */
    public static int getValueStride() {
        return RECORD_SIZE;
    }
}
