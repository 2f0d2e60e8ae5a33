/*
 * Background thread that steps a SpinInput by a fixed increment on a shrinking delay while an
 * arrow is held, pausing when the pointer leaves the arrow and stopping when release turns
 * tracking off or a step makes no change.
 */
package chaos.controls;

import chaos.app.Controller;

import java.awt.Rectangle;

public class SpinTracker extends Thread {
 private SpinInput mSpinControl;
 private int mIncrement;
 private Rectangle mTrackRect;
 private int mDelay;

 public SpinTracker(SpinInput spinControl, int increment, Rectangle trackRect) {
  mSpinControl = spinControl;
  mIncrement = increment;
  mTrackRect = trackRect;
  mDelay = 100;
 }

 public final void run() {
  boolean cont = true;

  while(cont) {
   // With the pointer off the arrow, only the highlight is cleared; stepping resumes when the
   // pointer returns.
   if(mTrackRect.contains(mSpinControl.currX(), mSpinControl.currY())) {
    cont = mSpinControl.incrementValue(mIncrement);
    mSpinControl.setHilite(cont);
    mSpinControl.selfRepaint();
    mSpinControl.sendMessage();
   } else {
    if(mSpinControl.hilite()) {
     mSpinControl.setHilite(false);
     mSpinControl.selfRepaint();
    }
   }
   try {
    sleep(mDelay);
   } catch(InterruptedException e) {
    Controller.logException("SpinTracker " + e);
   }

   cont = (mSpinControl.trackMode() == SpinInput.OFF) ? false : cont;

   if(!cont) {
    mSpinControl.trackModeOff();
   }

   // speed up repeats the longer the button is held
   mDelay = (3 * mDelay) / 4;
   mDelay += 10;
  }
  mSpinControl.disposeTracker();
 }

 // end of class
}
