/*
 * A drop-down list of maps or ODEs that sends the chosen item's code to the listener with
 * msg_ChooseMap. addItems fills the visible list and mItemList in parallel, so a list index maps
 * to a code. mLastChoice records the last selection the listener accepted; setItem selects an
 * entry by code, and reset restores the last accepted selection.
 */
package chaos.controlpanel;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.calculation.ODEs;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Choice;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class Choose 
	extends Choice 
	implements 
		ISizeable,
		ItemListener
{
	private IListener mListener;
	private int [] mItemList;
	private int mNumberOfItems;
	private int mMessageCode;
	private int mLastChoice;
	
	public Choose (
		GroupBox	groupbox,
		IListener	listener)
	{
		super ();
		
		setForeground ( Color.black );
		setBackground ( UFrame.sGrey13 );
		setFont ( UPanel.getCurrentWindowFont () );
		setEnabled ( true );
		
		groupbox.add ( this );
		
		mItemList = new int [0];
		mNumberOfItems = 0;
	
		mListener = listener;
		mMessageCode = IListener.msg_ChooseMap;
		
		addItemListener ( this );
	}
	
	public final int [] prefSize ()
	{
		return new int []
			{ AppController.getInstance ().getControlWidth (), super.getPreferredSize ().height };
	}
	
	public final void addItems (int flag)
	{
		// The hundreds part picks the family: below 100 means maps, 100 to 199 means ODEs. The
		// remainder filters maps by variable count (flag 2 keeps two-variable maps, flag 0 keeps
		// all twelve). For ODEs, flag 100 keeps all; any other flag keeps those of type 100 or
		// equal to the flag.
		switch ( flag - flag % 100 )
		{
			case 0:
			
				// The array is grown to the worst case before filling, then trimmed to the number
				// actually added.
				mItemList = Controller.resizeInteger ( mItemList, mNumberOfItems + 12 );
				
				for ( int i = 0; i < 12; i++ )
				{
					if ( (flag % 100 != 0) 
						&& Maps.numberOfVariables (i) != flag % 100 )
						continue;
					
					mItemList [mNumberOfItems++] = i;
					addItem ( Maps.nameOfMap ( i ) );
				}
					
				mItemList = Controller.resizeInteger ( mItemList, mNumberOfItems );
				
			break;
			
			case 100:
			
				mItemList = Controller.resizeInteger ( mItemList, mNumberOfItems + ODEs.NUMBER_OF_ODEs );
				
				for ( int i = 0; i < ODEs.NUMBER_OF_ODEs; i++ )
				{
					if ( flag != 100 && ODEs.typeOfODE ( i + 100 ) != 100 
									&& ODEs.typeOfODE ( i + 100 ) != flag )		
						continue;
					
					// ODE codes are offset by 100, so they stay distinct from map codes 0 to 11.
					mItemList [mNumberOfItems++] = i + 100;
					addItem ( ODEs.nameOfODE (100 + i) );
				}
				
				mItemList = Controller.resizeInteger ( mItemList, mNumberOfItems );
		}
		
		mItemList = Controller.resizeInteger ( mItemList, mNumberOfItems );
	}
	
	public void itemStateChanged ( ItemEvent e )
	{
		int selectedItem = getSelectedIndex ();
			
		// If the listener rejects the choice, mLastChoice is not updated, so reset() can restore
		// the earlier selection.
		if ( mListener.listenToMessage ( mMessageCode, mItemList [selectedItem] ) )
			mLastChoice = selectedItem;
	}
		
	/**
	 * If no entry has the given code, mLastChoice is unchanged and the previous selection is
	 * reselected.
	 */
	public final void setItem (int flag)
	{
		for ( int i = 0; i < mNumberOfItems; i++ )
		{
			if ( mItemList [i] == flag )
				mLastChoice = i;
		}
		select (mLastChoice);
	}
		
	public final void reset ()
		{ select (mLastChoice); }
}
