/*
 * A small button panel that flips the control panel's scroll direction and paints a bevelled
 * double chevron showing it. The prompt array is indexed by mDirection + 1, so the direction is
 * expected to be -1, 0 or 1. Hovering writes the matching prompt through the listener cast to
 * Plot, and a press sends a scroll message.
 */
package chaos.controlpanel;

import chaos.interfaces.IListener;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class CPScroller 
	extends UPanel
{
	private IListener mListener;
	private int mDirection;
	private String [] mPrompt;
		
	public CPScroller ( IListener listener )
	{
		super ();
		mListener = listener;
			
		// Index 0 is direction -1 (up), index 1 is direction 0 (disabled), index 2 is direction 1
		// (down).
		mPrompt = new String [3];
		mPrompt [0] = "Scroll to top of control panel";
		mPrompt [1] = "Scroll to bottom of control panel (disabled)";
		mPrompt [2] = "Scroll to bottom of control panel";
	}
	
	public final void setDirection ( int direction )
		{ mDirection = direction; }
	
	public final int getDirection ()
		{ return mDirection; }
	
	public void mouseEntered ( MouseEvent evt )
		{ sendPrompt (); }
				
	public void mouseExited ( MouseEvent evt )
		{ ((Plot) mListener).writePrompt ( "" ); }
							
	public void mousePressed (
		int x,
		int y
	)
	{
		// Direction 0 means disabled, so presses are ignored. Otherwise the direction is negated
		// before the message, repaint and prompt, so all three reflect the new direction.
		if ( mDirection != 0 )
		{
			mDirection = - mDirection; 
			mListener.listenToMessage ( IListener.msg_ScrollControlPanel, 0 );
			selfRepaint ();
			sendPrompt ();
		}
	}
	
	private void sendPrompt ()
		{ ((Plot) mListener).writePrompt ( mPrompt [mDirection + 1] ); }
			
	protected final synchronized void paintPanel ( Graphics g )
	{
		Dimension d = getSize ();
		int width = d.width;
		int height = d.height;

		// Light top and left edges over darker and black bottom and right edges give a raised
		// bevel.
		g.setColor ( UFrame.sGrey14 );
		g.fillRect ( 0, 0, width, height );
		
		g.setColor ( UFrame.sGrey15 );
		g.drawLine ( 0, 0, width - 1, 0 );
		g.drawLine ( 0, 0, 0, height - 1 );
	
		g.setColor ( UFrame.sGrey10 );
		g.drawLine ( width - 2, 1, width - 2, height - 2 );
		g.drawLine ( 1, height - 2, width - 2, height - 2 );
	
		g.setColor ( Color.black );
		g.drawLine ( width - 1, 0, width - 1, height - 1 );
		g.drawLine ( 0, height - 1, width - 1, height - 1 );
	
		// Direction -1 draws upward chevrons; 0 and 1 draw downward ones, greyed out when 0.
		if ( mDirection == -1 )
		{
			g.setColor ( getForeground () );
	
			g.drawLine (  2,  9,  7,  6 );
			g.drawLine (  7,  6, 12,  9 );
			g.drawLine (  2,  9,  7,  7 );
			g.drawLine (  7,  7, 12,  9 );
			g.drawLine (  2,  6,  7,  3 );
			g.drawLine (  7,  3, 12,  6 );
			g.drawLine (  2,  6,  7,  4 );
			g.drawLine (  7,  4, 12,  6 );
		}
		else
		{
			if ( mDirection == 0 )
				g.setColor ( UFrame.sGrey8 );
			else
				g.setColor ( getForeground () );
	
			g.drawLine (  2,  4,  7,  6 );
			g.drawLine (  7,  6, 12,  4 );
			g.drawLine (  2,  4,  7,  7 );
			g.drawLine (  7,  7, 12,  4 );
			g.drawLine (  2,  7,  7,  9 );
			g.drawLine (  7,  9, 12,  7 );
			g.drawLine (  2,  7,  7, 10 );
			g.drawLine (  7, 10, 12,  7 );
		}
	}
}
