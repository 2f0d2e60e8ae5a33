/*
 * A two-tab header that registers itself as its GroupBox's tab strip and draws both titles as
 * tabs, outlining the box's current tab in the foreground colour. Clicking the other tab sends the
 * message code with the tab index (0 or 1) to the listener. The visible switch arrives through
 * GroupBox.setTab, which repaints this strip. The tab rectangles are computed once, during the
 * first paint, from the font metrics and width at that moment.
 */
package chaos.controlpanel;

import chaos.app.AppController;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GroupBoxTab 
	extends UPanel
	implements ISizeable
{
	private String [] mTitles;
	private int [] mTitleWidth;
	private Color [] mColors;
	private int mMessageCode;
	private String mPrompt;
	private GroupBox mGroupBox;
	private IListener mListener;
	private Rectangle [] mTabRect;
	
	public GroupBoxTab (
		GroupBox	groupbox,
		String		title1,
		String		title2,
		Color		color1,
		Color		color2,
		int			messagecode,
		String		prompt,
		IListener	listener
	)
	{
		super ();

		mTitles = new String[2];
		mTitleWidth = new int[2];
		mColors = new Color[2];
		mTabRect = new Rectangle[2];
		
		groupbox.add ( this );
		groupbox.setGroupBoxTab ( this );
		setEnabled ( true );

		mGroupBox = groupbox;
		mTitles[0] = title1;
		mTitles[1] = title2;
		mColors[0] = color1;
		mColors[1] = color2;
		mMessageCode = messagecode;
		mPrompt = prompt;
		mListener = listener;
		for ( int i = 0; i < 2; i++ )
			mTabRect[i] = new Rectangle ( 0, 0, 0, 0 );
	}
	
	public final void changeColors ( Color color1, Color color2 )
	{
		mColors[0] = color1;
		mColors[1] = color2;
		selfRepaint ();
	}
	
	protected final void mousePressed ( int hpos, int vpos )
	{
		for ( int tab = 0; tab < 2; tab++ )
		{
			// Only a click on the tab that is not current sends a message; the strip repaints on
			// each pass either way.
			if ( mTabRect[tab].contains ( hpos, vpos ) && tab != mGroupBox.getTab () )
				mListener.listenToMessage ( mMessageCode, tab );
			selfRepaint ();
		}
	}
	
	protected final void mouseEntered ()
		{ ((Plot) mListener).writePrompt ( mPrompt ); }

	protected final void mouseExited ()
		{ ((Plot) mListener).writePrompt ( "" ); }
		
	public final int [] prefSize ()
		{ return new int [] 
			{ AppController.getInstance ().getControlWidth (), getFontHeight () + 8 }; }
	
	protected final synchronized void paintPanel ( Graphics g )
	{
		int width = getSize ().width;
		int height = getSize ().height;

		g.setColor ( getBackground () );
		g.fillRect ( 0, 0, width, height );

		int gap = 0;
	
		// A zero height marks rectangles not yet computed; before the first paint they contain no
		// point, so clicks send nothing. Spare width is split between the tabs: width 200 with
		// titles 40 and 60 gives gap 100, tab 0 width 90, and tab 1 from x 90 with width 110.
		if ( mTabRect[0].height <= 0 )
		{
			mTitleWidth[0] = g.getFontMetrics ().stringWidth ( mTitles[0] );
			mTitleWidth[1] = g.getFontMetrics ().stringWidth ( mTitles[1] );
			gap = width - mTitleWidth[0] - mTitleWidth[1];
			mTabRect[0].x = 0;
			mTabRect[0].y = 2;			//2 pixel gap above the tabs
			mTabRect[0].width = mTitleWidth[0] + gap / 2;
			mTabRect[0].height = height - 3;
			mTabRect[1].x = mTabRect[0].width;
			mTabRect[1].y = 2;
			mTabRect[1].width = width - mTabRect[0].width;
			mTabRect[1].height = height - 3;
		}

		for ( int tab = 0; tab < 2; tab++ )
		{
			if ( tab == mGroupBox.getTab () )
				g.setColor ( getForeground () );
			else
				g.setColor ( UFrame.sGrey6 );
			
			g.drawLine (
				mTabRect[tab].x + 1, 
				mTabRect[tab].y, 
				mTabRect[tab].x + mTabRect[tab].width - 2, 
				mTabRect[tab].y
			);
			
			g.drawLine (
				mTabRect[tab].x, 
				mTabRect[tab].y + 1, 
				mTabRect[tab].x, 
				height - 2
			);
			
			g.drawLine (
				mTabRect[tab].x + mTabRect[tab].width - 1, 
				mTabRect[tab].y + 1, 
				mTabRect[tab].x + mTabRect[tab].width - 1, 
				height - 2
			);
			
			// For the current tab, a line is drawn along the bottom of the other tab only, so the
			// current tab appears open toward the box.
			if ( tab == mGroupBox.getTab () )
				g.drawLine (
					mTabRect[1 - tab].x, 
					height - 1, 
					mTabRect[1 - tab].x + mTabRect[1 - tab].width - 1, 
					height - 1
				);
			
			g.setColor ( mColors[tab] );
			// Each title is centred horizontally in its tab and vertically at the tab's middle.
			drawString (
				g,
				mTitles[tab], 
				mTabRect[tab].x + (mTabRect[tab].width - mTitleWidth[tab]) / 2, 
				mTabRect[tab].y + mTabRect[tab].height / 2,
				MIDDLE
			);
		}
	}
}
