/*
 * A single line of text drawn at a chosen horizontal and vertical alignment over a cleared
 * background.
 */
package chaos.utilities;

import chaos.app.AppController;

import java.awt.Graphics;

/*
 * Component class which displays a label.
 */
 
public class ULabel extends UPanel {
 	public static int LEFT = 0;
	public static int CENTER = 1;
	public static int RIGHT = 2;
	
	private String mText;	
	
	private int mHorizontalAlignment = LEFT;
	private int mVerticalAlignment = BOTTOM;

	public final void setText(String text) {
		mText = text;
	}
	
	public final void setHorizontalAlignment(int alignment) {
		mHorizontalAlignment = alignment;
	}	
	
	public final void setVerticalAlignment(int alignment) {
		mVerticalAlignment = alignment;
	}
	
	public final int[] prefSize() {
		return new int[] {AppController.getInstance().getControlWidth(), getFontHeight()};
	}

	protected final synchronized void paintPanel(Graphics g) {
		int x = 0;
		int y = 0;
		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(getForeground());
		// x is the leftover width, halved for CENTER: a 100-wide label with 40-pixel text gives 60
		// for RIGHT and 30 for CENTER. y is the bottom edge or, for MIDDLE, half the height, and
		// drawString then offsets it for the vertical alignment.
		if (mHorizontalAlignment != LEFT) x = getSize().width - g.getFontMetrics().stringWidth(mText);
		if (mHorizontalAlignment == CENTER) x = x / 2;
		if (mVerticalAlignment != TOP) y = getSize().height;
		if (mVerticalAlignment == MIDDLE) y = y / 2;
		drawString(g, mText, x, y, mVerticalAlignment);
	}
}
