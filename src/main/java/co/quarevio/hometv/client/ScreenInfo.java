/*
 * Reads display metrics once, in the constructor, and derives the values the getters return. These
 * are pixel size, dpi, density factor, diagonal in inches, a named density bucket, and size in dp.
 */
package co.quarevio.hometv.client;

import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenInfo
{
    private DisplayMetrics dm = new DisplayMetrics();
    private int width;
    private int height;
    private int dpi;
    private float densityFactor;
    private double diag;
    private Density density;
    private int widthDP;
    private int heightDP;

    public enum Density
    {
        DENSITY_LOW(120),
        DENSITY_MEDIUM(160),
        DENSITY_TV(213),
        DENSITY_HIGH(240),
        DENSITY_XHIGH(320),
        DENSITY_XXHIGH(480);

        private final int val;

        public int toInt() { return val; }
        /**
         * Takes the text after the first underscore, so DENSITY_XHIGH becomes "xhigh".
         */
        public String asString() { return name().split("_")[1].toLowerCase(); }

        /**
         * Only exact bucket values match. Any other dpi falls back to MEDIUM, so 213 maps to TV
         * but 400 maps to MEDIUM.
         */
        public static Density fromInt(int i)
        {
            if (i == DENSITY_LOW.toInt()) return DENSITY_LOW;
            if (i == DENSITY_MEDIUM.toInt()) return DENSITY_MEDIUM;
            if (i == DENSITY_TV.toInt()) return DENSITY_TV;
            if (i == DENSITY_HIGH.toInt()) return DENSITY_HIGH;
            if (i == DENSITY_XHIGH.toInt()) return DENSITY_XHIGH;
            if (i == DENSITY_XXHIGH.toInt()) return DENSITY_XXHIGH;

            return DENSITY_MEDIUM;
        }

        Density(int val)
        {
            this.val = val;
        }
    }

    public ScreenInfo(Display display)
    {
        display.getMetrics(dm);

        width = dm.widthPixels;
        height = dm.heightPixels;
        dpi = dm.densityDpi;
        densityFactor = dm.density;
        diag = calculateDiagonal();
        density = Density.fromInt(dpi);
        // dp is pixels divided by the density factor, rounded. For example, 1920 px at factor 2.0
        // gives 960.
        widthDP = Math.round(width / densityFactor);
        heightDP = Math.round(height / densityFactor);
    }

    public int getWidth()
    {
        return width;
    }
    public int getHeight()
    {
        return height;
    }
    public int getWidthDP()
    {
        return widthDP;
    }
    public int getHeightDP() { return heightDP; }
    public int getDPI()
    {
        return dpi;
    }
    public float getDensityFactor()
    {
        return densityFactor;
    }
    public Density getDensity()
    {
        return density;
    }
    public double getDiagonalLength()
    {
        return diag;
    }
    public String getResolution() { return width + "x" + height; }
    /**
     * Two apostrophes serve as the inch mark, giving text such as "6.9''".
     */
    public String getSize() { return diag + "''"; }

    @Override
    public String toString()
    {
        return getResolution() + ", " + getSize() + " [" + getDensity().asString() + "]";
    }

    private double calculateDiagonal()
    {
        // Diagonal in inches, rounded to one decimal. For 1920x1080 at 320 dpi: sqrt(4852800) ≈
        // 2202.9, divided by 320 ≈ 6.884, times 10 rounds to 69, divided by 10 gives 6.9.
        return Math.round((Math.sqrt(height * height + width * width) / dpi) * 10) / (double)10;
    }
}
