/*
 * A base panel that paints a filled background with an inset double border and turns AWT mouse
 * events into overridable hooks taking x and y. It calls arrange whenever it has children to lay
 * out. Font metrics are cached per panel, and a static window font set through
 * setCurrentWindowFont is copied into every panel built afterwards. It also offers helpers for
 * aligned text, dotted focus rectangles and etched bevels, plus an off-screen image buffer that
 * subclasses can create and blit. All painting goes through paintPanel, reached from paint, update
 * and selfRepaint.
 */
package chaos.utilities;

import chaos.app.AppController;
import chaos.app.Controller;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/*
 *	The UPanel pseudoclass defines a container for UI components
 *	with default L&F.
 */

public class UPanel extends Panel implements MouseListener, MouseMotionListener, LayoutManager {
	public static final Cursor sDefaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor sCrossHairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor sTextCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);

	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;
	public static final int BASELINE = 3;

	/**
	 * These are shared by all panels. setCurrentWindowFont writes all four together and the
	 * constructor reads them, so panels created earlier keep their old font.
	 */
	public static Font sCurrentWindowFont = null;
	public static int sCurrentWindowFontHeight = 0;
	public static int sCurrentWindowFontAscent = 0;
	public static int sCurrentWindowFontDescent = 0;

	/**
	 * When this is set, paint and update also let the Panel superclass paint the child components.
	 */
	private boolean mPaintSuper;

	private int mFontHeight;
	private int mFontAscent;
	private int mFontDescent;

	protected Image mBufferImage;
	protected boolean mBufferAssigned;
	protected Graphics mBufferGraphics;

	/*
	 *	Constructor.  Add all listeners for subclasses.
	 */

	public UPanel() {
		mPaintSuper = false;
		mBufferGraphics = null;
		setForeground(Color.black);
		setBackground(UFrame.sGrey13);
		setLayout(this);
		// The metrics are copied even when no window font is set yet, in which case they stay 0.
		if (sCurrentWindowFont != null) setFont(sCurrentWindowFont);
		mFontHeight = sCurrentWindowFontHeight;
		mFontAscent = sCurrentWindowFontAscent;
		mFontDescent = sCurrentWindowFontDescent;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/*
	 *	Make paint and update also call the superclass paint.
	 */

	public void setPaintSuper() {
		mPaintSuper = true;
	}

	/*
	 *	Return the current window font.
	 */

	public static Font getCurrentWindowFont() {
		return sCurrentWindowFont;
	}

	/*
	 *	Metrics of the component's current font.
	 */

	public final int getFontHeight() {
		return mFontHeight;
	}

	public final int getFontAscent() {
		return mFontAscent;
	}

	public final int getFontDescent() {
		return mFontDescent;
	}

	/*
	 *	Required LayoutManager Methods
	 */

	public final void addLayoutComponent(String name, Component comp) {}

	public final void removeLayoutComponent(Component comp) {}

	public final Dimension preferredLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public final Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	protected void arrange() {
	}

	public final void layoutContainer(Container target) {
		if (getComponentCount() > 0) {
			arrange();
		}
	}

	/*
	 *	Names of the fonts installed on the system.
	 */

	public String[] getInstalledFonts() {
		return getToolkit().getFontList();
	}

	/*
	 *	Set component font.
	 */

	public void setFont(Font font) {
		super.setFont(font);
		// The buffer's Graphics keeps its own font, so it is updated here as well. The cached
		// metrics then follow the new font.
		if (mBufferGraphics != null) mBufferGraphics.setFont(font);
		FontMetrics nFontMetrics = getFontMetrics(font);
		mFontHeight = nFontMetrics.getHeight();
		mFontAscent = nFontMetrics.getAscent();
		mFontDescent = nFontMetrics.getDescent();
	}

	/**
	 * Existing panels are not changed. Only panels made after this call pick up the new font and
	 * metrics.
	 */
	public final void setCurrentWindowFont(Font font) {
		setFont(font);
		sCurrentWindowFont = font;
		sCurrentWindowFontHeight = mFontHeight;
		sCurrentWindowFontAscent = mFontAscent;
		sCurrentWindowFontDescent = mFontDescent;
	}

	public void setPlotFont(Graphics g, Font font) {
		// This sets the font on both the panel, so its cached metrics match, and the given
		// Graphics, so text drawn with it uses the font.
		setFont(font);
		g.setFont(font);
	}

	/*
	 *	Mouse event handlers.
	 */

	protected void mouseEntered() {
	}

	public void mouseEntered(MouseEvent e) {
		mouseEntered();
	}

	protected void mouseExited() {
	}

	public void mouseExited(MouseEvent e) {
		mouseExited();
	}

	protected void mousePressed(int x, int y) {
	}

	public void mousePressed(MouseEvent e) {
		// Each AWT mouse callback forwards the event point to a protected hook with int arguments
		// that subclasses override. mouseClicked is ignored, so a click arrives only as a press
		// and a release.
		mousePressed(e.getPoint().x, e.getPoint().y);
	}

	protected void mouseDragged(int x, int y) {
	}

	public void mouseDragged(MouseEvent e) {
		mouseDragged(e.getPoint().x, e.getPoint().y);
	}

	protected void mouseReleased(int x, int y) {
	}

	public void mouseReleased(MouseEvent e) {
		mouseReleased(e.getPoint().x, e.getPoint().y);
	}

	protected void mouseMoved(int x, int y) {
	}

	public void mouseMoved(MouseEvent e) {
		mouseMoved(e.getPoint().x, e.getPoint().y);
	}

	public void mouseClicked(MouseEvent e) {
	}

	/*
	 *	Get the width in pixels of the string.
	 */

	public final int stringWidth(String nStringToMeasure) {
		Graphics nGraphics = getGraphics();
		int nWidth = nGraphics.getFontMetrics().stringWidth(nStringToMeasure);
		nGraphics.dispose();
		return nWidth;
	}

	/*
	 *	Draw string with y taken as its top, middle, bottom or baseline.
	 */

	public final void drawString(Graphics g, String s, int x, int y, int alignment) {
		// y is turned into a baseline using the cached metrics. With ascent 12, descent 3 and y
		// 20, TOP draws at 31, MIDDLE at 24 (9/2 rounds down to 4), BOTTOM at 17 and BASELINE at
		// 20. Any other alignment value draws nothing.
		switch (alignment) {
			case TOP:
				g.drawString(s, x, y + mFontAscent - 1);
				break;
			case MIDDLE:
				g.drawString(s, x, y + (mFontAscent - mFontDescent)/2);
				break;
			case BOTTOM:
				g.drawString(s, x, y - mFontDescent);
				break;
			case BASELINE:
				g.drawString(s, x, y);
				break;
			default:
				break;
		}
	}

	/*
	 *	Draw dotted rectangle with alternating colors to give an increased appearance of contrast.
	 */

	public final void drawDottedRect(Graphics g, Color fgColor, Color bgColor, int x, int y, int width, int height) {
		int right = x + width;
		int bottom = y + height;

		// Foreground dots sit on even offsets from x and y and background dots on odd ones, so the
		// outline alternates colour pixel by pixel and shows on either colour.
		g.setColor(fgColor);
		for (int i = x; i < right; i += 2) {
			g.drawLine(i, y, i, y);
			g.drawLine(i, bottom, i, bottom);
		}
		for (int i = y; i < bottom; i += 2) {
			g.drawLine(x, i, x, i);
			g.drawLine(right, i, right, i);
		}

		g.setColor(bgColor);
		for (int i = x + 1; i < right; i += 2) {
			g.drawLine(i, y, i, y);
			g.drawLine(i, bottom, i, bottom);
		}
		for (int i = y + 1; i < bottom; i += 2) {
			g.drawLine(x, i, x, i);
			g.drawLine(right, i, right, i);
		}
	}

	/*
	 *	Etch panel sunken or raised.
	 */

	public final void etchPanel(Graphics g, boolean nSunken) {
		int nWidth = getSize().width;
		int nHeight = getSize().height;

		if (nSunken) {
			g.setColor(UFrame.sGrey8);
		} else {
			g.setColor(UFrame.sGrey15);
		}
		// Two bevel lines are drawn at offsets 1 and 2. Top and left are dark when sunken and
		// light when raised, and bottom and right get the other colour.
		for (int i = 1; i < 3; i++) {
			g.drawLine(i, i, nWidth - i - 1, i);
			g.drawLine(i, i, i, nHeight - i - 1);
		}

		if (nSunken) {
			g.setColor(UFrame.sGrey15);
		} else {
			g.setColor(UFrame.sGrey8);
		}
		for (int i = 1; i < 3; i++) {
			g.drawLine(i, nHeight - i - 1, nWidth - i - 1, nHeight - i - 1);
			g.drawLine(nWidth - i - 1, i, nWidth - i - 1, nHeight - i - 1);
		}

		g.setColor(getForeground());
		g.drawRect(0, 0, nWidth - 1, nHeight - 1);
	}

	protected void createNewBuffer(int width, int height) {
		mBufferAssigned = true;
		try {
			if (mBufferGraphics != null) {
				mBufferGraphics.dispose();
			}
			mBufferImage = createImage(width, height);
			mBufferGraphics = mBufferImage.getGraphics();
			mBufferGraphics.setFont(getFont());
		} catch (OutOfMemoryError nOutOfMemoryError) {
			Controller.logException("UPanel " + nOutOfMemoryError);
			mBufferAssigned = false;
		}
	}
	protected final void drawBuffer(Graphics g) {
		g.drawImage(mBufferImage, 0, 0, this);
	}

	/*
	 *	Repaint panel.
	 */

	public final synchronized void selfRepaint() {
		Graphics nGraphics = getGraphics();
		// getGraphics returns null while the panel is not displayable, so the repaint is skipped.
		if (nGraphics != null) {
			paintPanel(nGraphics);
			nGraphics.dispose();
		}
	}

	/*
	 *	Paint the panel background and inset border.
	 */

	protected synchronized void paintPanel(Graphics g) {
		int nWidth = getSize().width;
		int nHeight = getSize().height;
		// With inset 6 on a 100x50 panel, the light rectangle spans 4 to 98 across and the grey
		// one 3 to 96, forming a bevel just inside the edge.
		int nInset = AppController.getInstance().getControlPanelInset();
		int nHalfInset = nInset / 2;

		g.setColor(getBackground());
		g.fillRect(0, 0, nWidth, nHeight);
		g.setColor(getForeground());
		g.drawRect(0, 0, nWidth - 1, nHeight - 1);
		g.setColor(UFrame.sGrey15);
		g.drawRect(nHalfInset + 1, nHalfInset + 1, nWidth - nInset, nHeight - nInset);
		g.setColor(UFrame.sGrey10);
		g.drawRect(nHalfInset, nHalfInset, nWidth - nInset - 1, nHeight - nInset - 1);
		// This black outline overwrites the foreground one, so the edge is black whatever the
		// foreground colour is.
		g.setColor(Color.black);
		g.drawRect(0, 0, nWidth - 1, nHeight - 1);
	}

	public void paint(Graphics g) {
		paintPanel(g);
		if (mPaintSuper) {
			super.paint(g);
		}
	}
	/**
	 * update repaints without clearing first, since paintPanel already fills the whole area.
	 */
	public void update(Graphics g) {
		paintPanel(g);
		if (mPaintSuper) {
			super.paint(g);
		}
	}
}
