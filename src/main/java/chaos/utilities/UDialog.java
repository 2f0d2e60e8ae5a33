package chaos.utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/*
 *	The UDialog pseudoclass defines a modal dialog style UI component.
 */

public class UDialog extends Dialog implements KeyListener, LayoutManager {
	private UFrame mUFrame;

	private UButton mAcceptButton;
	private UButton mCancelButton;

	protected UPanel mPanel;

	/*
	 *	Constructor.
	 */

	public UDialog(UFrame frame) {
		// Title is empty; the dialog is modal and fixed in size.
		super(frame, "");
		setResizable(false);
		setModal(true);
		// The dialog is its own layout manager, so the single panel fills the client area.
		setLayout(this);
		// Peer is created now so getInsets returns real values before sizeDialog is called.
		addNotify();
		mUFrame = frame;
		mPanel = new UPanel();
		add(mPanel);
		addKeyListener(this);
	}

	/*
	 *	Manage key events for the dialog.
	 */

	public void keyTyped(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}
	public void keyPressed(KeyEvent e) {
		// Key code 10 is Enter and 27 is Escape; both buttons must be set before keys arrive,
		// since a null field throws here.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			mAcceptButton.doClick();
		}
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			mCancelButton.doClick();
		}
	}

	/*
	 *	Set the default accept button for the dialog.
	 */

	public void setAcceptButton(UButton button) {
		mAcceptButton = button;
		mAcceptButton.setDefaultButton();
	}

	/*
	 *	Set the default cancel button for the dialog.
	 */

	public void setCancelButton(UButton button) {
		mCancelButton = button;
		mCancelButton.setCancelButton();
	}

	/*
	 *	Show the dialog.
	 */

	public void showDialog() {
		// Centered horizontally on the owner frame and placed 20 pixels below its top edge.
		setLocation(mUFrame.getLocation().x + (mUFrame.getSize().width - getSize().width) / 2, mUFrame.getLocation().y + 20);
		// Focus is asked for before show, which blocks until this modal dialog closes; the accept
		// button then takes it when the dialog opens, so Enter and the focus ring target it.
		mAcceptButton.requestFocus();
		show();
	}

	/*
	 *	Set dialog bounds, incorporating insets.
	 */

	public final void sizeDialog(int width, int height) {
		// Width and height are the client area; the extra inset is added on both sides plus the
		// native insets.
		setSize(

			width + 2*UFrame.getExtraInset() +
				getInsets().left + getInsets().right,

			height + 2*UFrame.getExtraInset() +
				getInsets().top + getInsets().bottom);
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

	public final void layoutContainer(Container target) {
		// The panel overlaps the insets by one pixel on each side, less the extra inset, matching
		// sizeDialog.
		getComponent(0).setBounds(
			getInsets().left - 1 + UFrame.getExtraInset(),
			getInsets().top - 1 + UFrame.getExtraInset(),
			getSize().width - getInsets().left - getInsets().right + 2 - 2*UFrame.getExtraInset(),
			getSize().height - getInsets().top - getInsets().bottom + 2 - 2*UFrame.getExtraInset());
	}
}
