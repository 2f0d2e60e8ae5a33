/*
 * A titled frame that lays out its controls in one column and hides those that do not belong to
 * the current tab. showComponent decides visibility from each component's tab and show flag.
 * prefSize and arrange apply the same spacing rules, so the computed height matches the layout.
 * Children must implement ISizeable, since their prefSize is read during layout.
 */
package chaos.controlpanel;

import chaos.app.AppController;
import chaos.controls.Scroller;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class GroupBox 
	extends UPanel
	implements ISizeable
{
	/**
	 * Vertical gap added after every shown component.
	 */
	private int GVSEP = 2;
	public static final int NO_TAB = -1;
	public static final int TAB1 = 0;
	public static final int TAB2 = 1;

	private static int PUSEP = 1;		//vertical separation between Popup menu and adjacent components.

	private String mTitle = "";
	private int mCurrentTab;
	private GroupBoxTab mGroupBoxTab = null;
	
	public GroupBox (String title)
	{
		super ();
		
		mTitle = title;
		mCurrentTab = NO_TAB;
	}

	public final void setGroupBoxTab ( GroupBoxTab gbt )
		{ mGroupBoxTab = gbt; }
		
	public final void setTab (int tab)
	{
		// The strip is repainted only when the box already had a tab, so setGroupBoxTab must be
		// called before any second setTab.
		boolean hasTabs = (mCurrentTab != NO_TAB);
		mCurrentTab = tab;
		if ( hasTabs )
			mGroupBoxTab.selfRepaint ();
	}
	
	public final int getTab ()
		{ return mCurrentTab; }
	
	public final int [] prefSize ()
	{
		AppController apc = AppController.getInstance ();
		int 
			componentWidth = apc.getControlWidth (),
			componentHeight = 0;

		int [] boxSize = new int [] {componentWidth, componentHeight};

		int numberOfObjects = getComponentCount ();
		
		for ( int i = 0; i < numberOfObjects; i++ )
		{
			Component component = getComponent ( i );
			if (showComponent (component))
			{
				// For example, a Choose of height 20 adds 2*PUSEP + GVSEP + 20 = 24 pixels; a
				// Scroller of height h adds h + 1 + GVSEP.
				componentHeight = ((ISizeable) component).prefSize () [1];
				if ( component instanceof Choose )
					boxSize[1] += 2 * PUSEP;					//for Popup menu

				if ( component instanceof Scroller )
					componentHeight++;			//correction for Scroller

				boxSize [1] += GVSEP + componentHeight;
			}
		}

		// Width gets an inset on each side; height adds the title's font height plus one inset at
		// the bottom.
		boxSize [0] += 2 * apc.getGroupBoxInset ();
		boxSize [1] += getFontHeight () + apc.getGroupBoxInset ();

		return boxSize;
	}

	protected final void arrange ()
	{
		AppController apc = AppController.getInstance ();
		int 
				hpos = apc.getGroupBoxInset (),
				vpos = getFontHeight () + apc.getGroupBoxInset () / 2,
				numberOfComponents = getComponentCount ();

		for ( int i = 0; i < numberOfComponents; i++ )
		{
			Component component = getComponent ( i );
			int componentHeight = 0;

			if ( showComponent ( component ) )
			{
				component.setVisible ( true );
				componentHeight = ((ISizeable) component).prefSize () [1];
				
				// A PUSEP above and below each Choose matches the 2 * PUSEP counted in prefSize.
				if ( component instanceof Choose )
					vpos += PUSEP;
					
				component.setBounds (
					hpos,
					vpos,
					apc.getControlWidth (),
					componentHeight
				);
				
				if ( component instanceof Choose )
					vpos += PUSEP;
				
				if ( component instanceof Scroller )
					vpos++;						//correction for Scroller
				
				vpos += GVSEP + componentHeight;
			}
			else
				component.setVisible ( false );
		}
	}

	private boolean showComponent (Component component)
	{
		boolean canShow = true;
		int tab = NO_TAB;
		
		if ( component instanceof CPLabel )
		{
			tab = ((CPLabel) component).getTab ();
			canShow = ((CPLabel) component).getCanShow ();
		}
		else
		if ( component instanceof CPInput )
		{
			tab = ((CPInput) component).getTab ();
			canShow = ((CPInput) component).getCanShow ();
		}
		else
		if ( component instanceof Scroller )
			tab = ((Scroller) component).getTab ();

		// A component with NO_TAB shows on every tab. Components other than CPLabel, CPInput and
		// Scroller keep NO_TAB and canShow true, so they are always shown.
		if ((tab != mCurrentTab) && (tab != NO_TAB))
			return false;
		
		return canShow;
	}
	
	protected final synchronized void paintPanel (Graphics g)
	{
		if ( isVisible () )
		{
			Dimension d = getSize ();
			int width = d.width;
			// The bottom border sits half an inset above the panel's bottom edge.
			int height = d.height - AppController.getInstance ().getGroupBoxInset () / 2;
			int titleWidth = g.getFontMetrics ().stringWidth (mTitle);
			int hgt = getFontHeight () / 2;

			g.setColor ( getBackground () );
			g.fillRect ( 0, 0, width, height );

			g.setColor ( UFrame.sGrey6 );
			// The top line is broken between x = 1 and 5 + titleWidth, leaving room for the title
			// drawn at x = 4.
			g.drawLine (0, hgt, 1, hgt);
			g.drawLine (5 + titleWidth, hgt, width - 1, hgt);
			g.drawLine (0, height, width - 1, height);
			g.drawLine (0, hgt, 0, height);
			g.drawLine (width - 1, hgt, width - 1, height);

			g.setColor (getForeground ());
	
			drawString ( g, mTitle, 4, hgt, MIDDLE );
		}
	}
}
