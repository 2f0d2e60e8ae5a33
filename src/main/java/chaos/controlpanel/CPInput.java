/*
 * A numeric text field for the control panel that holds a double within a min/max range. It keeps
 * the shown text and a last-accepted string (mValueString) in step. setDoubleField stores and
 * clamps a value and formats its text. inputDouble parses what the user typed, clamps it, raises
 * alerts, and reports whether the text changed; checkForBlankField and checkFieldNotChanged
 * compare the current text with the accepted string. The listener must be a Plot, because prompts
 * and alerts go through that cast, and the enclosing GroupBox reads getTab and getCanShow to
 * decide whether the field is shown.
 */
package chaos.controlpanel;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.controls.IntegerInput;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.Plot;
import chaos.utilities.UFrame;

public class CPInput 
	extends IntegerInput
	implements ISizeable
{
	private double mDoubleValue;
	private double mMinDoubleValue;
	private double mMaxDoubleValue;
	private String mPromptString;
	
	private GroupBox mGroupBox;
	private int mTab;
	private boolean mCanShow;
	
	public CPInput (
		GroupBox	groupbox,
		int		tab,
		int		messagecode,
		String		promptstring,
		IListener	listener)
	{
		super ( messagecode, listener );
		
		mGroupBox = groupbox;
		mGroupBox.add ( this );
		mPromptString = promptstring;
		mTab = tab;
		mCanShow = true;
	 	mCanFocus = true;
	 }
	
	public final int [] prefSize ()
	{
		return new int [] 
			{ AppController.getInstance ().getControlWidth (), super.getPreferredSize ().height };
	}
	 
	public final int getTab ()
		{ return mTab; }
	
	public final void setCanShow ( boolean cs )
		{ mCanShow = cs; }
		
	public final boolean getCanShow ()
		{ return mCanShow; }
		
	public final void setPrompt ( String ps )
		{ mPromptString = ps; }
		
	public final void blankAllowed ()
		{ mBlankAllowed = true; }
		
	public final double doubleValue ()
		{ return mDoubleValue; }
		
	public final String textString ()
		{ return mTextString; }
	
	public boolean isFocusTraversable ()
		{ return true; }
	
	public void focusLost ()
		{ }
		
	/**
	 * Clears any pending alert before notifying the listener with this field's message code and
	 * argument 0.
	 */
	protected final void sendMessage ()
		{ ((Plot) mListener).clearAlert (); mListener.listenToMessage ( mMessageCode, 0 ); }
		
	protected final void mouseEntered ()
		{ ((Plot) mListener).writePrompt ( mPromptString ); }
		
	protected final void mouseExited ()
	{
		((Plot) mListener).writePrompt ( "" );
		// Only when running as an applet on Mac OS X does leaving the field hand focus to the
		// enclosing group box.
		if ( AppController.getInstance ().getIsApplet () && UFrame.isMacOSX () )
		{
			mGroupBox.requestFocus ();
		}
	}
		
	public final void setDoubleField (
		double	value,
		double	min,
		double	max
	)
	{
		// The bounds are stored before delegating, because the one-argument overload clamps
		// against them.
		mMinDoubleValue = min;
		mMaxDoubleValue = max;
		setDoubleField ( value );
	}
		 
	/**
	 * Returns false when the value had to be clamped. The shown text is built from the clamped
	 * value, so the accepted text and the stored value agree.
	 */
	public final boolean setDoubleField ( double value )
	{
		if ( value < mMinDoubleValue )
			mDoubleValue = mMinDoubleValue;
		else
		if ( value > mMaxDoubleValue )
			mDoubleValue = mMaxDoubleValue;
		else
			mDoubleValue = value;
			
		initTextStrings ( mDoubleValue );
		setText ( mTextString );
		return (value == mDoubleValue);
	}
	
	public final void setDoubleField (
		double	min,
		double	max
	)
	{
		// Empties the field: the value becomes 0.0 and both strings become empty, so a blank field
		// then counts as unchanged in checkFieldNotChanged.
		mDoubleValue = 0.0;
		mValueString = "";
		mTextString = mValueString;
		setText ( mTextString );
		
		mMinDoubleValue = min;
		mMaxDoubleValue = max;
	 }
	 
	private void initTextStrings (
		double	value
	)
	{
		double absvalue = Math.abs ( value );
			
		// Long plain renderings are reformatted with an argument that shrinks as magnitude grows;
		// e.g. 1234.56789012345 has log10 about 3.09, cast to 3, so 12 - 3 = 9 is passed. Zero
		// never reaches the log, since "0.0" is short.
		if (Double.toString (absvalue).length () > 14)
			mTextString = Controller.double2String (value, 
							 12 - (int) (Math.log(absvalue) / Math.log(10.0)));
		else
			mTextString = Double.toString (value);

		// The accepted string uses the same formatting as the shown text, so later comparisons
		// against typed text match exactly.
		mValueString = mTextString;
	}
	 
	public final void resetField ()
		{ setText ( mValueString ); }
	 
	public final boolean checkFieldNotChanged ()
	{
		mTextString = getText ();
		return (mTextString.equals ( mValueString ));
	}
	
	public final boolean checkForBlankField ()
	{
		// Returns false at once when blanks are not allowed. Blank text becomes the accepted
		// string and returns true. Unparseable text raises an alert and is replaced by the
		// accepted string, so the result is then true only if that string was itself blank.
		if ( !mBlankAllowed )
			return false;
		
		mTextString = getText ();
		if ( mTextString.equals ( "" ) )
		{
			mValueString = mTextString;
			return true;
		}
			
		try
			{ Double.valueOf ( mTextString ); }
		catch ( NumberFormatException nfe )
		{
			Controller.logException ( "TextInput " + nfe );
			((Plot) mListener).writeAlert ( alrt_BadFormat );
			mTextString = mValueString;
			setText ( mTextString );
		}
		
		return (mTextString.equals (""));
	}
	
	public final boolean inputDouble ()
	{
		mTextString = getText ();
		// Empty text without blank permission is treated as "0.0".
		if ((mTextString.equals ("")) && !mBlankAllowed)
			mTextString = "0.0";

		double value = 0.0;

		if (mTextString.equals (""))
			value = 0.0;			//allowed still
 		else
 		try
 			{ value = Double.valueOf (mTextString).doubleValue (); }
 		catch (NumberFormatException nfe)
 		{
 			Controller.logException ( "CPInput " + nfe );
 			((Plot) mListener).writeAlert ( alrt_BadFormat );
 			// On a parse failure the old value and accepted text are kept, so valueChanged below
 			// comes out false.
 			value = mDoubleValue;
 			mTextString = mValueString;
 		}
 		
 		// Change is judged by text, not by number: with accepted text "1.0", typing "1" counts as
 		// changed.
 		boolean valueChanged = (!mTextString.equals (mValueString));
	 
 		if ( valueChanged )
 		{
 			// Clamping runs only on changed text and reformats the text from the bound; e.g. with
 			// range 0 to 10, typing "12" yields value 10 and text "10.0", with a TooBig alert.
 			if ( value < mMinDoubleValue )
 			{
 				value = mMinDoubleValue;
 				initTextStrings ( value );
 				((Plot) mListener).writeAlert ( alrt_TooSmall );
 			}

 			if ( value > mMaxDoubleValue )
 			{
 				value = mMaxDoubleValue;
 				initTextStrings ( value );
 				((Plot) mListener).writeAlert ( alrt_TooBig );
 			}
 		}
	
 		mDoubleValue = value;
 		// The final text becomes the new reference string and is written back into the field.
 		mValueString = mTextString;
 		setText (mTextString);
		return valueChanged;
	}
}
