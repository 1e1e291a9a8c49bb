package chart;

/** One K-line bar as the chart reads it; subclasses say where each value comes from. */
public abstract class KChartBase {

    public abstract float getOpenPrice();

    public abstract float getHighPrice();

    public abstract float getLowPrice();

    public abstract float getClosePrice();

    public abstract float getVolume();

    /** The bar's time in milliseconds. */
    public abstract long getDate();
}
