package chaos.utilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 *	The abstract UTool class provides basic classes for handling interaction and display
 *	of user interface tools
 */
public abstract class UTool extends UPanel
	implements KeyListener, FocusListener

{
//	flags for tool display and interaction
	public static final int 						BUTTON = 1,
													CHECKBOX = 2;

//	fields
	protected int									mToolType;
	/**
	 * The bounds are 0 by 0 until the first paint sizes them, so earlier presses never register.
	 */
	protected Rectangle 							mToolBounds;
	/**
	 * mIsClicked is set only by a press inside the bounds; drags and releases are ignored without
	 * it.
	 */
	protected boolean								mIsClicked = false,		//	flag controls click inside/outside action
													mIsDown = false,		//	flag marks checkbox chosen
													mDrawDown = false,		//	flag controls which button image to display
													mHasFocus = false;		//	flag indicates button has focus


// -------------------------------------------------------------------------------------------
//  Constructor
// -------------------------------------------------------------------------------------------

//  constructor
	public UTool()
	{
		mToolBounds = new Rectangle(0, 0, 0, 0);
		addFocusListener(this);
		addKeyListener(this);
	}

//  template methods
	protected abstract void sendMessage();
	protected abstract void doClick();				//  activate tool
	protected abstract void doCancel();				//  cancel window
	protected abstract void sendPrompt();			//  display help information
	protected abstract void clearPrompt();			//  clear help information

// -------------------------------------------------------------------------------------------
//  Utility methods
// -------------------------------------------------------------------------------------------

	public boolean isFocusTraversable()
	{
		// The tool must take focus for the Enter, Space and Escape handling to work.
		return true;
	}

	public void focusGained(FocusEvent e)
	{
		mHasFocus = true;
		sendPrompt();
		selfRepaint();
	}

	public void focusLost(FocusEvent e)
	{
		mHasFocus = false;
		clearPrompt();
		selfRepaint();
	}

	public void keyTyped(KeyEvent event)
	{ }

	public void keyReleased(KeyEvent event)
	{ }

	public void keyPressed(KeyEvent event)
	 {

		 // check for the enter key to send dialog messages
		  if (event.getKeyCode() == KeyEvent.VK_ENTER)
			 doClick();
		 if (event.getKeyCode() == KeyEvent.VK_SPACE)
			doClick();
		 if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
			doCancel();
	 }


// -------------------------------------------------------------------------------------------
//  Drawing methods
// -------------------------------------------------------------------------------------------

	/**
	 *	Invoked when a mouse button has been pressed on the view
	 *	@param	x			x coordinate of mouse position
	 *	@param	y			y coordinate of mouse position
	 */
	protected void mousePressed(int x, int y)
	{
		if (mToolBounds.contains(x, y))
		{
			requestFocus();
			mIsClicked = true;				//	set flag to indicate tool clicked
			switch (mToolType)
			{
				case BUTTON:
					mDrawDown = true;
					selfRepaint();
					break;
				case CHECKBOX:
					// A checkbox that is already down keeps its image on press; the release
					// toggles it.
					if (mIsDown == false)
					{
						mDrawDown = true;
						selfRepaint();
					}
					break;
			}
		}
	}

	/**
	 *	Invoked when a mouse button is being dragged on the view.
	 *	@param	x			x coordinate of mouse position
	 *	@param	y			y coordinate of mouse position
	 */
	protected void mouseDragged(int x, int y)
	{
		if (mIsClicked)
		{
			switch (mToolType)
			{
				case BUTTON:
					// The down image follows the pointer in and out of the bounds during a drag,
					// and the release sends only if it is still shown.
					if (mToolBounds.contains(x, y) == false && mDrawDown == true)
					{
						mDrawDown = false;
						selfRepaint();
					}
					if (mToolBounds.contains(x, y) == true && mDrawDown == false)
					{
							mDrawDown = true;
							selfRepaint();
					}
					break;
				case CHECKBOX:
					if (mIsDown == false && mToolBounds.contains(x, y) == false && mDrawDown == true)
					{
						mDrawDown = false;
						selfRepaint();
					}
					if (mIsDown == false && mToolBounds.contains(x, y) == true && mDrawDown == false)
					{
						mDrawDown = true;
						selfRepaint();
					}
					break;
			}
		}
	}

	/**
	 *	Invoked when when a mouse button has been released on the view
	 *	@param	x			x coordinate of mouse position
	 *	@param	y			y coordinate of mouse position
	 */
    protected void mouseReleased(int x, int y)
	{
		// This is captured before the release changes mIsDown, so the checkbox flips exactly once.
		boolean wasDown = mIsDown;
		// was a mouse down event registered?
		if(mIsClicked == true)
		{
			if(mToolBounds.contains(x, y))
			{
				switch (mToolType)
				{
					case BUTTON:
						mIsDown = false;
						if (mDrawDown == true)
							sendMessage();
						break;
					case CHECKBOX:
						// A checkbox toggles and sends on any release inside the bounds, whatever
						// mDrawDown shows.
						mIsDown = !wasDown;
						sendMessage();
						break;
				}
			}
			// These resets run whether the release lands inside or outside the bounds.
			mDrawDown = false;			//	reset draw flag
			selfRepaint();
			mIsClicked = false;			//	clear clicked flag
		}
	}

	/**
	 *	Draws the panel to the specified graphics context
	 *	@param	gContext	graphics context in which to draw the view
	 */
	protected synchronized void paintPanel(Graphics gContext)
	{
		// The bounds are rebuilt only when the size changes and always start at 0,0, so mouse
		// coordinates are panel-relative.
		if (mToolBounds.width != getSize().width || mToolBounds.height != getSize().height)
		{
			mToolBounds = new Rectangle(0,
										0,
										getSize().width,
										getSize().height);
		}
	}
}
