package chaos.app;

import chaos.calculation.FixedPoint;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.util.Vector;

/**
 * Class Controller allows Plot objects to communicate with each other. Each 
 * Plot object calls methods in class Controller to make global changes to the 
 * program or obtain global variables. 
 */ 

public class Controller extends UPanel {
										
	private Vector mWindowList;	
	private boolean mProportional = false;	
	private int mWindowLeft = 50;					/* window position		*/
	private int mWindowTop = 50;					/* window position		*/
	/**
	 * Both sizes exclude the control panel; getWindowWidth adds its width back.
	 */
	private int mWindowWidth = 507-48;				/* non-control width	*/
	private int mWindowHeight = 432-60;				/* non-control height	*/
	private int mControlPanelWidth;					/* panel of buttons		*/	
	private int mControlPanelInset = 8;				/* space around panel	*/
	private int mGroupBoxInset = 4;					/* space within box   	*/
	private int mGroupBoxSeparation = 2; 			/* space between boxes	*/
	private int mControlWidth = 107;				/* width of each control*/			
	private String mWindowFontName;
	private int mWindowFontStyle;
	private int mWindowFontSize;				
	/**
	 * Construct class Controller with default settings.
	 */	
	public Controller() {

		mWindowList = new Vector();			
		// With the defaults this is 107+2*8+2*4 = 131; setControlWidth must repeat the same
		// formula.
		mControlPanelWidth = mControlWidth+2*mControlPanelInset+2*mGroupBoxInset;
		// Proportional layout is the default everywhere except classic Mac.
		if (UFrame.isClassicMac()) {
			mProportional = false;
		} else {
			mProportional = true;
		}
	}
	public int getWindowCount() {
	
		return mWindowList.size();
	}
	public Object getWindowAt(int i) {
		
		return mWindowList.elementAt(i);
	}
	public int getWindowLeft() {
	
		return mWindowLeft;
	}
	
	public int getWindowTop() {
	
		return mWindowTop;
	}
	
	public int getWindowWidth() {
	
		return mWindowWidth+mControlPanelWidth;
	}
	
	public int getWindowHeight() {
	
		return mWindowHeight;
	}
	
	public int getControlPanelWidth() {
		
		return mControlPanelWidth;
	}
	
	public int getControlPanelInset() {
		
		return mControlPanelInset;
	}
	
	public int getGroupBoxInset() {
		
		return mGroupBoxInset;
	}
	
	public int getGroupBoxSeparation() {
		
		return mGroupBoxSeparation;
	}
	
	public int getControlWidth() {
		
		return mControlWidth;
	}
	
	public void setControlWidth(int width) {
		
		mControlWidth = width;
		// Recomputed here so getWindowWidth and getControlPanelWidth follow the new width.
		mControlPanelWidth = mControlWidth+2*mControlPanelInset+2*mGroupBoxInset;
	}
	
	public boolean getProportional() {
		
		return mProportional;
	}
	
	public void setProportional(boolean proportional) {
		
		mProportional = proportional;
	}
	
	public String getWindowFontName() {
		
		return mWindowFontName;
	}
	
	public void setWindowFontName(String name) {
		
		mWindowFontName = name;
	}	
	
	public int getWindowFontStyle() {
		
		return mWindowFontStyle;
	}
	
	public void setWindowFontStyle(int style) {
		
		mWindowFontStyle = style;
	}
	
	public int getWindowFontSize() {
		
		return mWindowFontSize;
	}
	
	public void setWindowFontSize(int size) {
		
		mWindowFontSize = size;
	}
	/**
	 * Synchronized so adding a window and advancing the cascade position happen together.
	 */
	public synchronized void addToWindowList(Plot inst) {
											/* add this window to list	*/
		mWindowList.addElement(inst);
		// Each new window shifts the next position 10 pixels right and down. Left cycles 50 to 140
		// (ten steps) and top cycles 50 to 90 (five steps).
		mWindowLeft += 10;
		mWindowTop += 10;
		if (mWindowLeft >= 150) mWindowLeft = 50;
		if (mWindowTop >= 100) mWindowTop = 50;
	}
	
	/**
	 * Remove the given instantiation from the list of instance windows. 
	 * This method also performs garbage collection.
	 */	
	public synchronized void removeFromWindowList(Plot inst) {
														 
		mWindowList.removeElement(inst);
		System.gc();
	}


	/**
	 * Static method to resize an array of integers to the specified size, without 
	 * affecting any values pre-set in the array.
	 * 
	 * @param array The original array.
	 * @param newSize The desired new size of the array.
	 */		
	public static int [] resizeInteger(int array[], int newSize) {
												
		// Returns the same array when the size matches. Otherwise returns a new one holding the
		// first min(old, new) values, with the rest zero. An out-of-memory failure yields a
		// zero-length array, so callers must check the length. A null array or a negative size
		// throws.
		int original = array.length;
		int preSet = Math.min(original,newSize);
		int resized[];
		if (original == newSize) {					/* array already right size 	*/		
			return array;
		}		
		try {										/* try to create the array 		*/			
			resized = new int [newSize];
		} catch (OutOfMemoryError e) {
			Controller.logException("Utilities "+e);			
			return new int [0];
		}
		if (resized.length == newSize && preSet > 0) {	/* copy exisiting values 		*/
			System.arraycopy(array,0,resized,0,preSet);				
		}
		array = null;					/* drop reference to old array 		*/
		return resized;
	}
	
	/**
	 * Static method to resize an array of doubles to the specified size, without 
	 * affecting any values pre-set in the array.
	 * 
	 * @param array The original array.
	 * @param newSize The desired new size of the array.
	 */	
	public static double [] resizeDouble(double array[], int newSize) {
												
		// Same rules as resizeInteger; new slots hold 0.0 and out-of-memory gives a zero-length
		// array.
		int original = array.length;
		int preSet = Math.min(original,newSize);
		double resized[];
		if (original == newSize) {					/* array already right size 	*/		
			return array;
		}		
		try {										/* try to create the array 		*/			
			resized = new double [newSize];
		} catch (OutOfMemoryError e) {
			Controller.logException("Utilities "+e);
			return new double [0];
		}
		if (resized.length == newSize && preSet > 0) {	/* copy exisiting values 		*/
			System.arraycopy(array,0,resized,0,preSet);			
		}
		array = null;					/* drop reference to old array 		*/
		return resized;
	}
	
	/**
	 * Static method to resize an array of FixedPoint objects to the specified 
	 * size, without affecting any values pre-set in the array.
	 * 
	 * @param array The original array.
	 * @param newSize The desired new size of the array.
	 */	
	public static FixedPoint [] resizeFixedPoint(FixedPoint array[], int newSize) {
		
		// Same rules as resizeInteger. Only references are copied, so old and new arrays share
		// FixedPoint objects, and new slots are null.
		int original = array.length;
		int preSet = Math.min(original,newSize);
		FixedPoint resized[];
		if (original == newSize) {					/* array already right size 	*/
			return array;
		}
		try {										/* try to create the array 		*/
			resized = new FixedPoint [newSize];
		} catch (OutOfMemoryError e) {
			Controller.logException("Utilities "+e);
			return new FixedPoint [0];
		}
		if (resized.length == newSize && preSet > 0) {  	/* copy exisiting values 		*/
			System.arraycopy(array,0,resized,0,preSet);			
		}
		array = null;					/* drop reference to old array 		*/
		return resized;
	}
	
	/**
	 * Static method to convert a double to a string with a given number of decimal
	 * places.
	 * 
	 * @param d The double to convert to a string.
	 * @param decPlaces The number of decimal places required.
	 */		
	public static String double2String(double d, int decPlaces) {
	
		StringBuffer sb = new StringBuffer();		/* thread safe string builder 	*/ 
		int i, j;
		int digits;
		digits = 0;
		if (d < 0.0) {		 						/* handle negative numbers 		*/
			d = -d;
			sb.append("-");
		}
		// Scales d into [1, 10) and counts the integer digits after the first: 123.456 gives
		// digits 2 and d 1.23456.
		while (d >= 10.0) {							/* find number of digits 		*/
			digits += 1;
			d /= 10.0;
		}															
		if (decPlaces<0) decPlaces = 0;	/* just in case		 			*/
		// Keeps at most 12 digits in total, within double precision: 1e10 asked for 5 places
		// prints only 2.
		while (decPlaces+digits>12 && decPlaces>0) {	/* avoid rounding beyond double	*/															
			decPlaces -= 1;
		}		
		// Adds half a unit in the last printed place, then truncates digit by digit: 123.456 to
		// one place becomes 1.23506 and prints 123.5.
		d += 0.5 / Math.pow(10.0,decPlaces+digits); 
		if (digits > 0) {
			for (i=0; i<digits; i++) {
				j = (int) d;
				sb.append(j);				
				d -= j;
				d *= 10.0;
			}
		}			
		// The leading value is appended as a whole int, so a rounding carry still prints
		// correctly: 9.99 to one place gives 10.0.
		i = (int) d;
		sb.append(i);
		d -= (double) i;
		if (decPlaces > 0) {
			sb.append(".");
			for (i=0; i<decPlaces; i++) {
				d *= 10.0;
				j = (int) d;
				sb.append(j);				
				d -= j;
			}
		}
		return sb.toString();
	}	
	/**
	 * Exception logging hook; messages are discarded.
	 */		
	public static void logException(String message) {
	}
}
