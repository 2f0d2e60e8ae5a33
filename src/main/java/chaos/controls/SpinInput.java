/*
 * Combines an IntegerInput field on the left with up and down arrow buttons drawn on the right,
 * and keeps the value on whole steps of a fixed increment from the last accepted value. A press on
 * an arrow records the pointer, sets the track mode and starts a SpinTracker thread, which calls
 * incrementValue and sendMessage on each cycle. Drags keep the pointer coordinates current for
 * that thread. A release turns the track mode off, which ends the thread. Messages from the field
 * and spin changes all go to the listener given at construction.
 */
package chaos.controls;

import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
*
* Input control that accepts an IntegerInput control as well as
* a pair of spin controllers.
*
*/

public class SpinInput extends UPanel implements IListener, ISizeable {
 // tracking modes
 public static final int OFF =			0;
 public static final int UP =			1;
 public static final int DOWN =			2;

 /**
  * Total width in pixels of field plus arrows; the arrows take the rightmost THUMBWIDTH pixels, so
  * the field gets 70 - 13 = 57.
  */
 private static int DIALOG_INPUT_WIDTH = 70;
 private static int THUMBWIDTH = 13;

 // graphics references

 private Rectangle mSpinUp = new Rectangle();
 /**
  * Up-arrow triangle vertices, filled in by paintPanel when the buffer is first created; index 1
  * is the apex.
  */
 private int[] mXUp = new int[3];
 private int[] mYUp = new int[3];

 private Rectangle mSpinDown = new Rectangle();
 private int[] mXDown = new int[3];
 private int[] mYDown = new int[3];
 /**
  * OFF, UP or DOWN; set by mousePressed and reset to OFF on release or by the tracker, which polls
  * it to know when to stop.
  */
 private int mTrackMode = OFF;
 private boolean mHilite = false;

 // input members

 private int mCurrX;
 /**
  * Pointer position written by the mouse methods and read by the SpinTracker thread on each cycle.
  */
 private int mCurrY;
 /**
  * Non-null while a spin thread exists; the tracker clears it on exit so the next press can create
  * a new one.
  */
 private SpinTracker mSpinTracker = null;

 // control members

 private IntegerInput mIntegerInput = new IntegerInput(msg_DataEntry, this);
 private int mIncrement;
 private int mMessageCode;
 private IListener mListener;
 /**
  * Value last accepted, the base from which inputInteger measures whole increments.
  */
 private int mLastValue;

 /**
  * increment is the step for both arrows and for snapping typed values; messageCode goes to the
  * listener on a spin press and on each tracker step.
  */
 public SpinInput(int messageCode, int increment, IListener listener) {
  mIncrement = increment;
  add(mIntegerInput);
  mListener = listener;
  mMessageCode = messageCode;
 }

 // bean methods
 // ============
 public final int currX() {return mCurrX;}
 public final int currY() {return mCurrY;}
 public final int trackMode() {return mTrackMode;}
 public final void trackModeOff() {mTrackMode = OFF;}
 public final boolean hilite() {return mHilite;}
 public final void setHilite(boolean hilite) {mHilite = hilite;}
 public final void disposeTracker() {mSpinTracker = null;}
 public final int integerValue() {return mIntegerInput.integerValue();}

 /**
  * Keeps mLastValue in step with the field, so the next typed entry is measured from this value.
  */
 public final void setIntegerField(int newValue, int lowLimit, int highLimit) {
  mIntegerInput.setIntegerField(newValue, lowLimit, highLimit);
  mLastValue = mIntegerInput.integerValue();
 }

 public final void setIntegerField(int newValue) {
  mIntegerInput.setIntegerField(newValue);
  mLastValue = mIntegerInput.integerValue();
 }

 // input methods
 // =============
 public final boolean inputInteger() {
  // if the entered value is divisible by the increment
  // then set new value to be entered value
  // otherwise round up or down to nearest multiple of increment,
  // depending on direction of change

  mIntegerInput.inputInteger();
  // Integer division truncates toward zero, so the result moves from mLastValue by whole
  // increments toward the typed value. With last 10 and increment 5, typing 23 gives delta 13,
  // change 2, field set to 20, returns true; typing 7 gives change 0, field reset to 10, returns
  // false. A zero increment makes this division throw ArithmeticException.
  int delta = mIntegerInput.integerValue() - mLastValue;
  int change = delta / mIncrement;
  int newValue = change * mIncrement;
  int testValue = mLastValue + newValue;
  boolean changed = true;

  if(testValue != mIntegerInput.integerValue()) {
   // force field value to be a multiple of the increment
   mIntegerInput.setIntegerField(testValue);
  }

  // report whether the value changed
  if(change == 0) {
   changed = false;
  }
  mLastValue = mIntegerInput.integerValue();
  return changed;
 }
 // overriding methods
 // ==================

 protected final void arrange() {
  // Leaves the rightmost THUMBWIDTH pixels free for the arrows painted in paintPanel.
  int[] prefSize = mIntegerInput.prefSize();
  mIntegerInput.setBounds(0, 0, DIALOG_INPUT_WIDTH - THUMBWIDTH, prefSize[1]);
 }

 public final int[] prefSize() {
  int[] prefSize = mIntegerInput.prefSize();
  return new int[] {DIALOG_INPUT_WIDTH, prefSize[1]};
 }
 // update methods
 // ==============
 protected final boolean incrementValue(int increment)  {
  // The listener hears msg_DataIncrement only when setIntegerField reports a change; a false
  // result is what stops the tracker loop.
  boolean changed = mIntegerInput.setIntegerField(mIntegerInput.integerValue() + increment);
  if(changed) {
   mListener.listenToMessage(msg_DataIncrement, 0);
  }
  return changed;
 }
 // mouse methods
 // =============
 protected final void mousePressed(int x, int y) {
  // The arrow rectangles stay empty until the first paint, so earlier presses start nothing. The
  // rectangles share the row y = smallHeight (with height 20, up covers y 1 to 9 and down 9 to
  // 17), and the down test runs second, so a press at y 9 spins down.
  mCurrX = x;
  mCurrY = y;
  if(mSpinTracker == null) {
   if(mSpinUp.contains(mCurrX, mCurrY)) {
    mTrackMode = UP;
    mSpinTracker = new SpinTracker(this, mIncrement, mSpinUp);
   }
   if(mSpinDown.contains(mCurrX, mCurrY)) {
    mTrackMode = DOWN;
    mSpinTracker = new SpinTracker(this, 0 - mIncrement, mSpinDown);
   }
  }
  // A press outside both arrows leaves the mode as it was; with mode OFF nothing is highlighted or
  // started.
  mHilite = (mTrackMode == UP) || mTrackMode == DOWN ;
  if(mHilite) {
   // let master know of spin change.
   mListener.listenToMessage(mMessageCode, 1);
   mSpinTracker.start();
  }
 }

 /**
  * The pointer is updated only while spinning; the tracker compares it with its arrow rectangle to
  * pause stepping when the pointer leaves.
  */
 protected final void mouseDragged(int x, int y) {
  if((mTrackMode == UP) || mTrackMode == DOWN) {
   mCurrX = x;
   mCurrY = y;
  }
 }

 /**
  * Turning the mode off is what makes the tracker leave its loop after its current sleep.
  */
 protected final void mouseReleased(int x, int y) {
  trackModeOff();
  if(mHilite) {
   selfRepaint();
  }
 }

 // input methods

 public final boolean listenToMessage(int message, int value) {

  // capture msg from IntegerInput and pass to master.

  mListener.listenToMessage(message, 0);
  return false;
 }

 protected final void sendMessage() {

  // notify master of changes, usually from SpinTracker

  mListener.listenToMessage(mMessageCode, 0);
 }

 // painting methods
 // ===============
 protected synchronized final void paintPanel(Graphics g) {
  // Geometry is computed only when the off-screen buffer is first created, and is reused on later
  // paints.
  int width = getSize().width;
  int height = getSize().height;
  // Each arrow box is just under half the height; the down box starts at smallHeight, one row
  // inside the up box.
  int smallHeight = (height / 2) - 1;
  int xCenter;

  if(!mBufferAssigned) {
   createNewBuffer(width, height);

   mSpinUp.x = DIALOG_INPUT_WIDTH - THUMBWIDTH;
   mSpinUp.y = 1;
   mSpinUp.width = THUMBWIDTH;
   mSpinUp.height = smallHeight;
   mSpinDown.x = DIALOG_INPUT_WIDTH - THUMBWIDTH;
   mSpinDown.y = smallHeight;
   mSpinDown.width = THUMBWIDTH;
   mSpinDown.height = smallHeight;

   xCenter = mSpinUp.x + (mSpinUp.width / 2);
   mXUp[0] = mSpinUp.x + 2;
   mXUp[1] = xCenter;
   // 2 * (width / 2) rounds an odd width down, so with x 57 and width 13 the vertices sit at 59,
   // 63 and 67, symmetric about the apex.
   mXUp[2] = mSpinUp.x + 2 * (mSpinUp.width / 2) - 2;
   mYUp[0] = mSpinUp.y + mSpinUp.height - 3;
   mYUp[1] = mSpinUp.y + 2;
   mYUp[2] = mSpinUp.y + mSpinUp.height - 3;
   mXDown[0] = mSpinDown.x + 2;
   mXDown[1] = mSpinDown.x + (mSpinDown.width / 2);
   mXDown[2] = mSpinDown.x + 2 * (mSpinDown.width / 2) - 2;
   mYDown[0] = mSpinDown.y + 2;
   mYDown[1] = mSpinDown.y + mSpinDown.height - 3;
   mYDown[2] = mSpinDown.y + 2;
  }

  // clear background
  mBufferGraphics.setColor(getBackground());
  mBufferGraphics.fillRect(0, 0, width, height);
  mBufferGraphics.setColor(getForeground());

  // paint up spin
  if(mTrackMode == UP && mHilite) {
   // The triangle is filled only while its button is held with the pointer on it; the outline is
   // always drawn.
   mBufferGraphics.fillPolygon(mXUp, mYUp, 3);
  }
  mBufferGraphics.drawRect(mSpinUp.x, mSpinUp.y, mSpinUp.width - 1, mSpinUp.height - 1);
  mBufferGraphics.drawLine(mXUp[0], mYUp[0], mXUp[1], mYUp[1]);
  mBufferGraphics.drawLine(mXUp[1], mYUp[1], mXUp[2], mYUp[2]);
  mBufferGraphics.drawLine(mXUp[2], mYUp[2], mXUp[0], mYUp[0]);

  // paint down spin
  if(mTrackMode == DOWN && mHilite) {
   mBufferGraphics.fillPolygon(mXDown, mYDown, 3);
  }
  mBufferGraphics.drawRect(mSpinDown.x, mSpinDown.y, mSpinDown.width - 1, mSpinDown.height - 1);
  mBufferGraphics.drawLine(mXDown[0], mYDown[0], mXDown[1], mYDown[1]);
  mBufferGraphics.drawLine(mXDown[1], mYDown[1], mXDown[2], mYDown[2]);
  mBufferGraphics.drawLine(mXDown[2], mYDown[2], mXDown[0], mYDown[0]);

  // add 3D bevels

  mBufferGraphics.setColor(UFrame.sGrey15);
  // Bevel lines sit one pixel inside each box: top and left edges in sGrey15, bottom and right in
  // sGrey8.
  mBufferGraphics.drawLine(mSpinUp.x + 1, mSpinUp.y + 1, mSpinUp.x + mSpinUp.width - 2, mSpinUp.y + 1);
  mBufferGraphics.drawLine(mSpinUp.x + 1, mSpinUp.y + 1, mSpinUp.x + 1, mSpinUp.y + mSpinUp.height - 2);
  mBufferGraphics.drawLine(mSpinDown.x + 1, mSpinDown.y + 1, mSpinDown.x + mSpinDown.width - 2, mSpinDown.y + 1);
  mBufferGraphics.drawLine(mSpinDown.x + 1, mSpinDown.y + 1, mSpinDown.x + 1, mSpinDown.y + mSpinDown.height - 2);
  mBufferGraphics.setColor(UFrame.sGrey8);

  mBufferGraphics.drawLine(mSpinUp.x + 1,
   mSpinUp.y + mSpinUp.height - 2, mSpinUp.x + mSpinUp.width - 2, mSpinUp.y + mSpinUp.height - 2);

  mBufferGraphics.drawLine(mSpinUp.x + mSpinUp.width - 2,
   mSpinUp.y + 1, mSpinUp.x + mSpinUp.width - 2, mSpinUp.y + mSpinUp.height - 2);
  mBufferGraphics.drawLine(mSpinDown.x + 1,
   mSpinDown.y + mSpinDown.height - 2, mSpinDown.x + mSpinDown.width - 2, mSpinDown.y + mSpinDown.height - 2);

  mBufferGraphics.drawLine(mSpinDown.x + mSpinDown.width - 2,
  mSpinDown.y + 1, mSpinDown.x + mSpinDown.width - 2, mSpinDown.y + mSpinDown.height - 2);

  drawBuffer(g);
 }

 // end of class
}
