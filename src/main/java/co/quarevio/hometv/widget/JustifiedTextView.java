/*
 * A TextView that draws its own lines, stretching every line except the last, and except lines
 * ending in a newline, to the full view width by adding equal spacing after each character. The
 * two attribute constructors load a typeface named in the app theme, cached across instances, and
 * set a line-spacing multiplier of 1.5. onMeasure sizes the height from the line height and line
 * count, and onDraw walks the layout's line breaks to place each baseline.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.TextView;

import co.quarevio.hometv.R;

public class JustifiedTextView extends TextView {

    private static String TAG = JustifiedTextView.class.getSimpleName();

    // Cache, where the keys are font names, and values are Typeface instances
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

    // pattern a typeface value must match: "<font family>|<otf or ttf>"
    private static String PATTERN = getNamePattern();

    /**
     * Baseline of the line being drawn, shared between onDraw and drawScaledText.
     */
    private int mLineY;
    /**
     * Measured width captured in onDraw and used by drawScaledText to find the spare space.
     */
    private int mViewWidth;

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context, attrs);
        setLineSpacing(0f, 1.5f);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
        setLineSpacing(0f, 1.5f);
    }

    /**
     * This constructor loads no typeface and keeps the default line spacing.
     */
    public JustifiedTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // The cast applies to the sum before the multiplication: a line height of 30 and a
	    // multiplier of 1.5 give (int) 31.5 = 31, and 4 lines give 124.
	    final int height = (int) (getLineHeight() + getLineSpacingMultiplier()) * getLineCount();
	    setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = this.getDrawableState();

        mViewWidth = this.getMeasuredWidth();
        String text;
        if (this.getText() instanceof SpannableString) {
            text = ((SpannableString) this.getText()).toString();
        } else {
            // Any other CharSequence is converted to a plain String.
            text = this.getText().toString();
        }
        mLineY = 0;
        // The first baseline sits 1.5 text sizes down, so a text size of 20 puts it at 30 pixels.
        // Each following line adds getLineHeight.
        mLineY += this.getTextSize() * 1.5;

        Layout layout = this.getLayout();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            // Width of the line at natural spacing, from which drawScaledText derives the spare
            // space.
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            // last line is left aligned
            if (i == layout.getLineCount() - 1 || !needScale(line)) {
                canvas.drawText(line, 0, mLineY, paint);
            } else {
                drawScaledText(canvas, lineStart, line, width);
            }
            mLineY += this.getLineHeight();
        }
    }

    private void drawScaledText(Canvas canvas, int lineStart, String line, float lineWidth) {
        float x = 0;
        //CJK LANGUAGES
        // if the first line of the paragraph,draw one more space char.
        if(isFirstLineOfParagraph(lineStart, line)){
            // Two blanks are drawn, and the same two characters are removed from the line.
            String blanks = "  "; 
            canvas.drawText(blanks, x, mLineY, getPaint());
            x += StaticLayout.getDesiredWidth(blanks, getPaint());
            line = line.substring(2);
        }
        // The spare width is divided over the characters left after the blanks, minus one pixel. A
        // view width of 400, a line width of 340 and 20 characters give 60 / 20 - 1 = 2 extra
        // pixels after each character.
        float d = (mViewWidth - lineWidth) / line.length() -1;
        for (int i = 0; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, x, mLineY, getPaint());
            x += cw + d;
        }
    }

    // CJK LANGUAGE
    private boolean isFirstLineOfParagraph(int lineStart, String line) {
        // 0x20 is the space character, so a match needs more than three characters that start with
        // two spaces.
        if( line.length() > 3 && line.charAt(0) == 0x20 && line.charAt(1) == 0x20){
            return true;
        }
        return false;
    }

    private boolean needScale(String line) {
        // Empty lines and lines ending in a newline are drawn at natural spacing.
        if (line.length() == 0) {
            return false;
        } else {
            return line.charAt(line.length() - 1) != '\n';
        }
    }

    private void setFont(Context context, AttributeSet attrs) {
        if(attrs == null){
            return;
        }
        // The typeface is read from the AppTheme style's TextField attributes, not from attrs.
        // attrs only decides whether the lookup happens at all.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                R.style.AppTheme, R.styleable.TextField);
        String typeface = a.getString(0);
        a.recycle();

        Typeface typefaceReal;
        if (typeface == null) {
            return;
        } else if (typeface.matches(PATTERN)) {
            String family;
            String variant;
            String filePathPattern = "fonts/%s.%s";
            String filePath;

            // A value such as " MyFont | ttf " splits into the family MyFont and the variant ttf,
            // giving the asset path fonts/MyFont.ttf.
            String[] tokens = typeface.split("\\|");
            family = tokens[0].trim();
            variant = tokens[1].trim();
            filePath = String.format(filePathPattern, family, variant);

            // The cache key is the family name alone, and a cache hit skips reading the asset.
            typefaceReal = sTypefaceCache.get(family);

            if (typefaceReal == null) {
                typefaceReal = Typeface.createFromAsset(context.getAssets(), filePath);
                sTypefaceCache.put(family, typefaceReal);
            }

        } else {
            Log.e(TAG, "Invalid value for typeface parameter! Must be in form: \"<font family>|<variant>|<container>\"");
            return;
        }

        this.setTypeface(typefaceReal);
        // Subpixel positioning is added to the existing paint flags.
        this.setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    private static String getNamePattern() {
        return "\\s*[A-Za-z0-9_-]*\\s*\\|\\s*(?:otf|ttf)\\s*";
    }
}
