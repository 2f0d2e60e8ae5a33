/*
 * Stacks the visible GroupBox children vertically below a top inset, each at its preferred size
 * and separated by a fixed gap. prefSize sums the same quantities arrange uses: two insets plus
 * each visible box's height and separation. This keeps the reported height in line with the
 * layout. Every child is cast to GroupBox and ISizeable, so only group boxes may be added.
 */
package chaos.controlpanel;

import chaos.app.AppController;
import chaos.interfaces.ISizeable;
import chaos.utilities.UPanel;

import java.awt.Component;

public class ControlPanel 
	extends UPanel
	implements ISizeable
{
	public final void doArrange ()
		{ arrange (); }
	
	public final int [] prefSize ()
	{
		AppController apc = AppController.getInstance ();
		int vpos = apc.getControlPanelInset ();
		vpos += apc.getControlPanelInset ();

		int numberOfBoxes = getComponentCount ();

		for ( int i = 0; i < numberOfBoxes; i++ )
		{
			Component box = getComponent (i);
			if (box.isVisible ())
				vpos += ((ISizeable) box).prefSize () [1] + apc.getGroupBoxSeparation ();
		}

		return new int [] { getSize ().width, vpos };
	}

	protected final void arrange ()
	{
		AppController apc = AppController.getInstance ();
		int hpos = apc.getControlPanelInset ();
		int vpos = apc.getControlPanelInset ();

		int numberOfBoxes = getComponentCount ();
		
		for ( int i = 0; i < numberOfBoxes; i++ )
		{
			Component box = getComponent ( i );
			if ( !box.isVisible () )
				continue;
			
			((GroupBox) box).arrange ();
			
			int [] boxsize = ((ISizeable) box).prefSize ();
			
			box.setBounds ( hpos, vpos, boxsize [0], boxsize [1] );
			vpos += boxsize [1] + apc.getGroupBoxSeparation ();
		}
	}
}
