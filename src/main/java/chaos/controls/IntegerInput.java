/*
 * A text field that holds one integer, clamped to a minimum and maximum that the caller sets. The
 * setters write a clamped value and its text. inputInteger reads back what the user typed,
 * replaces bad or out-of-range text, and reports whether the text changed. Pressing Enter fires
 * actionPerformed, which sends the stored message code to the listener. The field can take
 * keyboard focus only while the mouse pointer is over it, and alerts about bad input are shown
 * only when the listener is a Plot.
 */
package chaos.controls;

import chaos.app.Controller;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.Plot;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class IntegerInput extends TextField
  implements ISizeable, MouseListener, FocusListener, ActionListener
  {

  // technical variables

  public static String alrt_BadFormat = "Illegal input characters ignored - old value restored";
  public static String alrt_TooSmall  = "Input out of range - value replaced by minimum allowable";
  public static String alrt_TooBig    = "Input out of range - value replaced by maximum allowable";

  // member variables

  protected IListener mListener;
  protected int       mMessageCode;

  /**
   * mValueString is the text of the last accepted value, and mTextString is the working text
   * during a read. inputInteger detects a change by comparing the two.
   */
  protected String  mTextString;
  protected String  mValueString;
  protected boolean mBlankAllowed = false;
  protected boolean mCanFocus;

  private int mIntegerValue;
  /**
   * Both limits start at 0, so until limits are set every value clamps to 0.
   */
  private int mMinIntegerValue = 0;
  private int mMaxIntegerValue = 0;

  // constructor

  public IntegerInput (int pMessageCode, IListener pListener)
    {
    // create the text area and initialize

    super();

    setForeground (Color.black);
    setBackground (Color.white);
    setFont (UPanel.getCurrentWindowFont());

    setEnabled (true);
    setEditable (true);

    // set up listeners and focus

    mListener = pListener;
    mMessageCode = pMessageCode;
    mCanFocus = false;

    addMouseListener (this);
    addFocusListener (this);
    addActionListener (this);
    }

  // initialization methods

  public final int integerValue()
    {
    return mIntegerValue;
    }

  public final int minimumValue()
    {
    return mMinIntegerValue;
    }

  public final int maximumValue()
    {
    return mMaxIntegerValue;
    }

  public int[] prefSize()
    {
    // A width of 0 leaves the width to the parent's layout; only the height is preferred.
    return new int[] {0, super.getPreferredSize().height};
    }

  // focus methods

  public boolean isFocusTraversable()
    {
    // Control when focus is allowed with variable.
    // Focus only allowed when cursor in window.

    return mCanFocus;
    }

  /**
   * These no-argument overloads are what the event methods call, so a subclass can hook focus and
   * pointer changes without handling AWT events.
   */
  public void focusLost()
    {
    mCanFocus = false;
    }

  protected void mouseEntered()
    {
    mCanFocus = true;
    }

  protected void mouseExited()
    {
    mCanFocus = false;
    }

  protected void sendMessage()
    {
    // can be overridden to provide custom listener interface

    mListener.listenToMessage( mMessageCode, 0 );
    }

  // input methods

  // public setter

  public void setIntegerField (int pValue, int pMinValue, int pMaxValue)
    {
    // set limits, then call setIntegerField (value)

    mMinIntegerValue = pMinValue;
    mMaxIntegerValue = pMaxValue;

    setIntegerField (pValue);
    }

  /**
   * Returns false when clamping altered the value. For example, 300 with limits 0..255 stores and
   * shows 255 and returns false.
   */
  public boolean setIntegerField (int pValue)
    {
    // use limits defined by previous call

    if (pValue < mMinIntegerValue) 
      mIntegerValue = mMinIntegerValue;
    else if (pValue > mMaxIntegerValue)
      mIntegerValue = mMaxIntegerValue;
    else
      mIntegerValue = pValue;

    mValueString = Integer.toString( mIntegerValue );
    mTextString  = mValueString;
    setText( mTextString );

    return (pValue == mIntegerValue);
    }

  // public clear

  public void setIntegerField (int pMinValue, int pMaxValue)
    {
    // The text is cleared but the value is set to 0, which may lie outside the new limits.
    mIntegerValue = 0;
    mValueString  = "";
    mTextString   = mValueString;
    setText( mTextString );

    mMinIntegerValue = pMinValue;
    mMaxIntegerValue = pMaxValue;
    }

  // getter, used for user input

  public final boolean inputInteger()
    {
    int tempValue = 0;
    mTextString = getText();

    // Empty text counts as zero unless blanks are allowed.
    if (mTextString.equals ("") && !mBlankAllowed)
      mTextString = "0";

    if (mTextString.equals (""))
      {
      tempValue = 0;
      }

    // use String to convert to integer

    try
      {
      tempValue = Integer.parseInt (mTextString);
      }
    catch (NumberFormatException e)
      {
      Controller.logException ("IntegerInput " + e);
      if (mListener instanceof Plot)
        ((Plot) mListener).writeAlert (alrt_BadFormat);

      // On bad text the previous value and its text are restored, so the change test below sees no
      // change and nothing is clamped.
      tempValue = mIntegerValue;
      mTextString = mValueString;
      }

    // A change is judged on the text, not the number, so "0100" against a stored "100" counts as
    // changed even though the value is the same.
    boolean inputChanged = ! mTextString.equals (mValueString);

    // check for input out of range

    if (inputChanged)
      {
      // Example with limits 0..255 and a stored value of 100: typing 300 parses, differs from
      // "100" and is clamped to 255, then "255" is written back and the method returns true.
      if (tempValue < mMinIntegerValue)
        {
        tempValue   = mMinIntegerValue;
        mTextString = Integer.toString (tempValue);

        // Message written only if controlled by Plot

        if (mListener instanceof Plot)
          ((Plot) mListener).writeAlert (alrt_TooSmall);
        }

      if (tempValue > mMaxIntegerValue)
        {
        tempValue   = mMaxIntegerValue;
        mTextString = Integer.toString (tempValue);

        // Message written only if controlled by Plot

        if (mListener instanceof Plot)
          ((Plot) mListener).writeAlert (alrt_TooBig);
        }
      } 
      
    // store value and string, then return indicator

    mIntegerValue = tempValue;
    mValueString  = mTextString;
    // The final text is written back, so the field always shows the accepted value.
    setText( mTextString );

    return inputChanged;
    }

  // event listeners

  public void mouseClicked (MouseEvent e) {}

  public void mousePressed (MouseEvent e) {}

  public void mouseReleased (MouseEvent e) {}

  public void mouseEntered (MouseEvent e)
    {
    // The cursor is switched first, then the overridable hook is called so the field may take
    // focus.
    setCursor (UPanel.sTextCursor);
    mouseEntered();
    }

  public void mouseExited (MouseEvent e)
    {
    setCursor (UPanel.sDefaultCursor);
    mouseExited();
    }

  public void focusGained (FocusEvent e) {}

  public void focusLost (FocusEvent e)
    {
    focusLost();
    }

  public void actionPerformed (ActionEvent e)
    {
    sendMessage();
    }
  }
