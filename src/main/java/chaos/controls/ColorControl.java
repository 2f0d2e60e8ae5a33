/*
 * Edits one color through three spin inputs for red, green and blue, each held to 0..255, inside a
 * titled group box that also shows two swatches: the starting color and the edited color. setColor
 * must be called first, because it sets both swatch colors and the spin limits that painting and
 * reading depend on. Typing in or stepping a spin input sends a message back here, which rebuilds
 * the new color and repaints only the swatches. The owner later polls colorChanged and getColor,
 * and Escape is passed up to the owning listener.
 */
package chaos.controls;

import chaos.app.AppController;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ColorControl extends UPanel
    implements IListener, ISizeable
  {

  // member variables

  private String mTitle;
  private IListener mListener;

  /**
   * The order is red, green, blue, and inputColor relies on that order when it builds the Color.
   */
  private SpinInput[] mSpinInput = new SpinInput[3];

  private Color mOldColor;
  private Color mNewColor;
  /**
   * inputColor sets this when any channel's text changed, and only colorChanged clears it, so a
   * change made between two polls is reported exactly once.
   */
  private boolean mWasChanged = false;

  // constructor

  public ColorControl (String pTitle, IListener pListener)
    {
    super();

    mTitle = pTitle;
    mListener = pListener;

    for (int i=0; i<3; i++)
      {
      mSpinInput[i] = new SpinInput (msg_DataEntry, 1, this);
      add (mSpinInput[i]);
      }
    }

  // sizing methods

  public final int[] prefSize()
    {
    AppController appContr = AppController.getInstance();
    int [] reqSize = new int[] {0, 0};
    int [] labSize;

    // add width for labels and spacing on either side and between two swatches

    labSize = ((ISizeable) getComponent(0)).prefSize();
    // Sizes come from the first child's preferred size, and each swatch is a square as wide as a
    // spin input is tall. The six insets are the left margin, the gap between the swatches, the
    // gap after them, two gaps between spins and the right margin. For example, inset 8 and spin
    // 40x20 give 48 + 40 + 120 = 208.
    reqSize[0] += 6 * appContr.getGroupBoxInset();
    reqSize[0] += 2 * labSize[1];
    reqSize[0] += 3 * labSize[0];

    // now add height for label and spacing

    reqSize[1] += getFontHeight() + appContr.getGroupBoxInset();
    reqSize[1] += labSize[1];

    return  reqSize;
    }

  // layout methods

  protected final void arrange()
    {
    AppController appContr = AppController.getInstance();
    int [] labSize = ((ISizeable) getComponent(0)).prefSize();
    // The spins start past the left margin, both swatches and their two gaps, which matches
    // prefSize. With inset 8 and spin 40x20 they sit at x 64, 112 and 160, and the last one ends 8
    // pixels short of 208.
    int SpinX = 3 * appContr.getGroupBoxInset() + 2 * labSize[1];
    int SpinY = getFontHeight() + appContr.getGroupBoxInset() / 2;

    for (int i=0; i<3; i++)
      {
      getComponent(i).setBounds (SpinX, SpinY, labSize[0], labSize[1]);
      SpinX += appContr.getGroupBoxInset() + labSize[0];
      }

    }

  // palette access methods

  public final void setColor (Color pColor)
    {  
    mOldColor = pColor;
    mNewColor = pColor;

    mSpinInput[0].setIntegerField (pColor.getRed(), 0, 0X0FF);
    mSpinInput[1].setIntegerField (pColor.getGreen(), 0, 0X0FF);
    mSpinInput[2].setIntegerField (pColor.getBlue(), 0, 0X0FF);
    }

  public final boolean colorChanged()
    {
    // Pending text is read first, so edits that no message has announced yet still count.
    inputColor();

    boolean aWas = mWasChanged;
    mWasChanged = false;

    return aWas;
    }

  public final Color getColor()
    {
    return mNewColor;
    }

  private boolean inputColor()
    {
    boolean aNeedRepaint = false;

    for (int i=0; i<3; i++) 
      if (mSpinInput[i].inputInteger())
        aNeedRepaint = true;

    if (aNeedRepaint)
      {
      mWasChanged = true;
      mNewColor = new Color (mSpinInput[0].integerValue(), mSpinInput[1].integerValue(), mSpinInput[2].integerValue());
      
      // The swatches are painted at once through a Graphics obtained here, rather than waiting for
      // a full repaint, so that context is disposed here too.
      Graphics g = getGraphics();
      paintPalette (g);
      g.dispose();
      }

    // Returns the flag accumulated since the last poll, not only whether this call saw a change.
    return mWasChanged;
    }

  // response methods

  public final boolean listenToMessage (int pMessage, int pValue)
    {
    boolean absorbed = false;

    // pass color reset message up to listener

    if (pMessage == msg_Escape)
      mListener.listenToMessage (pMessage, 0);
    
    else
      {
      if (pMessage == msg_DataEntry || pMessage == msg_DataIncrement)
        inputColor();
      }

    // absorbed is never set, so every message is reported as not absorbed.
    return absorbed; 
    }

  // painting methods

  protected final synchronized void paintPanel (Graphics g)
    {
    int width   = getSize().width;
    // The bottom border line sits half an inset above the panel's lower edge.
    int height  = getSize().height - AppController.getInstance().getGroupBoxInset() / 2;

    FontMetrics fm = g.getFontMetrics();
    int titleWidth = fm.stringWidth (mTitle);
    int shadowY = getFontHeight() / 2;

    g.setColor (getBackground());
    g.fillRect (0, 0, width, height);

    g.setColor (UFrame.sGrey6);
    g.drawLine (0, shadowY, 1, shadowY);
    // The top line is broken from x 2 to 4 + title width, so the title drawn at x 4 sits in the
    // gap.
    g.drawLine (5 + titleWidth, shadowY, width - 1, shadowY);
    g.drawLine (0, height, width - 1, height);

    g.drawLine (0, shadowY, 0, height);
    g.drawLine (width - 1, shadowY, width - 1, height);

    g.setColor (getForeground());
    drawString (g, mTitle, 4, shadowY, MIDDLE);

    paintPalette (g);
    }

  private void paintPalette (Graphics g)
    {
    AppController appContr = AppController.getInstance();
    int [] labSize = ((ISizeable) getComponent(0)).prefSize();

    int aTabX, aTabY;

    // The swatches share the spins' top y, and the old swatch's outline is drawn in whatever color
    // g holds on entry.
    aTabX = appContr.getGroupBoxInset();
    aTabY = getFontHeight() + appContr.getGroupBoxInset() / 2;

    // old color

    g.drawRect (aTabX + 2, aTabY + 2, labSize[1] - 4, labSize[1] - 4);
    g.setColor (mOldColor);
    // The fill starts one pixel inside the outline and is one pixel narrower, so the outline stays
    // visible on every side.
    g.fillRect (aTabX + 3, aTabY + 3, labSize[1] - 5, labSize[1] - 5);
    
    // Moves past the old swatch by one inset plus its width, as prefSize allows for.
    aTabX += appContr.getGroupBoxInset() + labSize[1];

    // new color

    g.setColor (getForeground());
    g.drawRect (aTabX + 2, aTabY + 2, labSize[1] - 4, labSize[1] - 4);
    g.setColor (mNewColor);
    g.fillRect (aTabX + 3, aTabY + 3, labSize[1] - 5, labSize[1] - 5);
    }
  }
