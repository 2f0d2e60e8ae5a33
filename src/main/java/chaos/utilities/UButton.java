/*
 * A push button that sends its fixed message code to its listener and paints itself etched, sunken
 * while pressed, with its text centred and a dotted ring when focused.
 */
package chaos.utilities;

import chaos.interfaces.IListener;

import java.awt.Graphics;

public class UButton extends UTool {
	private String mText;
	private IListener mListener;
	private int mMessage;

	public UButton(String text, int message, IListener listener) {
		super();
		mToolType = BUTTON;
		mListener = listener;
		mMessage = message;
		mText = text;
	}
	protected final void setDefaultButton() {
	}
	protected final void setCancelButton() {
	}
	protected final void sendMessage() {
		mListener.listenToMessage(mMessage, 0);
	}
	/**
	 * Replays a press and release at (10, 10) through the mouse hooks, so code such as UDialog's
	 * Enter and Escape handling fires the button as a real click would.
	 */
	public final void doClick() {
		mousePressed(10, 10);
		mouseReleased(10, 10);
	}
	protected final void doCancel() {
		mListener.listenToMessage(IListener.msg_Cancel, 0);
	}
	protected final void sendPrompt() {
	}
	protected final void clearPrompt() {
	}
	protected final synchronized void paintPanel(Graphics g) {
		super.paintPanel(g);
		int nWidth = getSize().width;
		int nHeight = getSize().height;
		if (mIsDown || mDrawDown) {
			g.setColor(UFrame.sGrey10);
		} else {
			g.setColor(getBackground());
		}
		g.fillRect(3, 3, nWidth - 6, nHeight - 6);
		etchPanel(g, mIsDown || mDrawDown);
		int nStringWidth = g.getFontMetrics().stringWidth(mText);
		drawString(g, mText, (nWidth - nStringWidth) / 2, nHeight / 2, UPanel.MIDDLE);
		if (mHasFocus) {
			drawDottedRect(g, getForeground(), getBackground(), 4, 4, nWidth - 10, nHeight - 10);
		}
	}
}
