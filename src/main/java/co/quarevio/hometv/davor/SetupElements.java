/*
 * Computes element counts, row height and padding for list and home-screen layouts from the
 * default display, all in the constructor. The getters return the stored values, except that
 * getImagePadding caps its value and getHomeRows can return 1. The smaller screen side in dp picks
 * the number of elements and home rows, and the smaller side in pixels is split into that many
 * equal rows. If the window manager can't be obtained, the constructor returns early and every
 * computed value stays 0.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.utilities.Utilities;

public class SetupElements {

	// Layout metrics are derived from the smaller screen dimension
	
	private int numberOfElements;
	private int elementHeight;
	private int screenWidth;
	private int difference;
	private int listViewHeight;
	private int fromBottom;
	private int leftPadding;
	private int changeNum;
	private int imagePadding;
	private int marginText;
	private int fromTop;
	private int homeRows;
	
	final int paddingDP = 20;
	final int imagePaddingPart = 8;
	final int marginTextDP = 15;
	final int animationPercentage = 30;

	public SetupElements(Context context) {
		

		WindowManager wm = null;
		try {
		    wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		catch (Exception e) {
			return;
		}
		Display display = wm.getDefaultDisplay();
		 
		
		ScreenInfo screenInfo = new ScreenInfo(display);
	    
        int min = Math.min(screenInfo.getHeightDP(), screenInfo.getWidthDP());
        int minInPx = Math.min(screenInfo.getHeight(), screenInfo.getWidth());
        screenWidth = Math.max(screenInfo.getHeight(), screenInfo.getWidth());
        
        // For example, a 360 dp short side gives 5 elements and 2 home rows, 600 dp gives 6 and 3,
        // and 800 dp gives 8 and 4.
        if (min < 320) {
        	numberOfElements = 4;
        	homeRows = 2;
        }
        else if (min >= 320 && min <= 480) {
        	numberOfElements = 5;
        	homeRows = 2;
        }
        else if (min > 480 && min <= 720) {
        	numberOfElements = 6;
        	homeRows = 3;
        }
        else {
        	numberOfElements = 8;
        	homeRows = 4;
        }
        
        // Only a short side of exactly 320 dp gives changeNum 3.
        if (min != 320) {
        	changeNum = 2;
        }
        else {
        	changeNum = 3;
        }
		
		// Integer division drops a remainder, which is kept in difference. For example, 1080 px
		// over 6 elements gives 180 px rows and a difference of 0, and 1000 px gives 166 px rows
		// and a difference of 4.
		elementHeight = minInPx / numberOfElements;
		listViewHeight = numberOfElements * elementHeight;
        difference = minInPx - listViewHeight;
        
        switch (numberOfElements) {
		case 4:
			fromBottom = 1;
			fromTop = 1;
			break;
		case 5:
			fromBottom = 1;
			fromTop = 2;
			break;
		case 6:
			fromBottom = 2;
			fromTop = 2;
			break;
		case 8:
			fromBottom = 3;
			fromTop = 3;
		}
        
        leftPadding = Utilities.getUnitConverter(context).dp2px(paddingDP);
        // One eighth of the pixel row height goes through dp2px, e.g. 180 px gives 22, and
        // getImagePadding caps the result at 40.
        imagePadding = Utilities.getUnitConverter(context).dp2px(elementHeight/imagePaddingPart);
        marginText = Utilities.getUnitConverter(context).dp2px(marginTextDP);
        
	}
	
	public int getNumberOfElements() {
		return numberOfElements;
	}

	public int getElementHeight() {
		return elementHeight;
	}
	
	public int getDifference() {
		return difference;
	}
	
	public int getListViewHeight() {
		return listViewHeight;
	}
	
	public int getNumberFromBottom() {
		return fromBottom;
	}
	
	public int getNumberFromTop() {
		return fromTop;
	}
	
	public int getLeftPadding() {
		return leftPadding;
	}
	
	public int getChangeNum() {
		return changeNum;
	}
	
	public int getImagePadding() {
		return (imagePadding < 40) ? imagePadding : 40;
	}
	
	public int getMarginText() {
		return marginText;
	}
	
	public int getHomeRows() {
		// The LINEAR_VOD_MIX home screen always gets a single row, whatever the screen size.
		return (App.getHomeScreenType() == App.HomeScreenType.LINEAR_VOD_MIX) ? 1 : homeRows;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
	public int getAnimationPercentage() {
		return animationPercentage;
	}
}
