/*
 * A text label placed in a GroupBox, carrying a tab index and a show flag that GroupBox reads to
 * decide whether the label is laid out or hidden.
 */
package chaos.controlpanel;

import chaos.interfaces.ISizeable;
import chaos.utilities.ULabel;

public class CPLabel 
	extends ULabel
	implements ISizeable
{
	private int mTab;
	private boolean mCanShow;
	
	public CPLabel ( GroupBox groupbox, int tab, String label )
	{
		super ();
		mTab = -1;
		mCanShow = true;
		
		setText ( label );
		groupbox.add ( this );
		mTab = tab;
	}
	
	public final void setTab ( int tab )
		{ mTab = tab; }
	
	public final int getTab ()
		{ return mTab; }
		
	public final void setCanShow ( boolean cs )
		{ mCanShow = cs; }
		
	public final boolean getCanShow ()
		{ return mCanShow; }
}
