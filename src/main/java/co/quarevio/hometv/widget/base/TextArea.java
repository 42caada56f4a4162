/*
 * WebView that renders text as a styled HTML page. init reads the font file, contents, alignment,
 * colours and text size from the layout attributes and turns them into a CSS block once.
 * setContents then wraps any text in that CSS and loads it. The view stays hidden until the page
 * finishes loading; then a script reports the page's scroll width and height to mContentSize
 * through the "porthole" interface.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;

import java.text.MessageFormat;

public class TextArea extends WebView {
	
	public enum TextAlignment {
		LEFT (0), CENTER (1), RIGHT (2), JUSTIFY (3);
		
		private int value;
		
		public int value() {
			return value;
		}
		
		/**
		 * Lower-cased name, used directly as the CSS text-align value; for example, JUSTIFY gives
		 * "justify".
		 */
		public String str() {
			return name().toLowerCase();
		}
		
		public static TextAlignment fromValue(int value) {
			switch (value) {
				case 0 : return LEFT;
				case 1 : return CENTER;
				case 2 : return RIGHT;
				case 3 : return JUSTIFY;
			}
			// Values outside 0 to 3 give null.
			return null;
		}
		
		private TextAlignment(int value) {
			this.value = value;
		}
	}
	
	private static final String js_getContentSize = "javascript:(function()" + 
			"{" + "var htmlNode = document.querySelector('html');" + 
			"window.porthole.setContentSize(htmlNode.scrollWidth, htmlNode.scrollHeight); }())";

	private static String sHtmlText = "<html><head><style>%s</style></head><body>%s</body></html>";
	/**
	 * MessageFormat pattern in which quoted '{' and '}' are literal braces. {0} is the font file
	 * under the assets folder, {1} the family, {2} the alignment, {3} the text colour and {4} the
	 * background colour.
	 */
	private static String sCssText = "@font-face '{' font-family: {1}; src: url(\"file:///android_asset/{0}\"); '}' body '{' margin: 0; padding: 0; background: {4}; color: {3}; text-align: {2}; font-family: {1};  -webkit-hyphens: auto; hyphens: auto; '}'";
	
	private WebContentSize mContentSize;
	
	
	private String mText;
	private String mCssText;

	public TextArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}

	public TextArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context, attrs);
		}
	}

	public void init(Context context, AttributeSet attrs) {
		mContentSize = new WebContentSize(this);
		
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setVisibility(View.GONE);
		
		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.TextArea);
		String font_path = styled.getString(2);
		// The family is the part before the first dot; for example, "body.ttf" gives "body".
		String font_family = font_path.substring(0, font_path.indexOf("."));
		String contents = styled.getString(1);
		TextAlignment text_align = TextAlignment.fromValue(styled.getInteger(3, TextAlignment.LEFT.value()));
		int bg_color = styled.getColor(0, Color.BLACK);
		int text_color = styled.getColor(4, Color.TRANSPARENT);
		String text_size = styled.getString(5);
		
		int size_sp;
		// Only one or two digits followed by "sp" are accepted, so "18sp" gives 18; anything else
		// uses Utilities.getDefaultTextSize.
		if (text_size.matches("\\d{1,2}sp")) {
			size_sp =  Integer.valueOf(text_size.substring(0, text_size.indexOf("sp")));
		} else {
			size_sp = Utilities.getDefaultTextSize(context);
		}
		
		WebSettings settings = getSettings();
		settings.setDefaultFontSize(size_sp);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(false);
		
		setBackgroundColor(bg_color);
		
		mCssText = MessageFormat.format(sCssText, font_path, font_family,
				text_align.str(), Utilities.color2hex(text_color), Utilities.color2hex(bg_color));
		
		setContents(contents);
	}
	
	public void setContents(String contents) {
		if (contents == null) contents = "";
		// Contents go into the body unescaped, so any markup in them is rendered as HTML.
		mText = contents;
		
		final TextArea textArea = this;
		
		String html = String.format(sHtmlText, mCssText, mText);
		
		// The client is replaced on every call. The JS interface is added before load, then the
		// script reports the size.
		setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				view.setVisibility(View.VISIBLE);
				view.loadUrl(js_getContentSize);
            }
        });
		// Hidden again before each load, so the previous text is not shown while the new page
		// loads.
		setVisibility(View.GONE);
		addJavascriptInterface(textArea.mContentSize, "porthole");
		loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}
	
	public String getContents() {
		return mText;
	}
}
