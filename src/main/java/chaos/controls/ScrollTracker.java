/*
 * A background thread that steps a Scroller by a fixed increment every 100 ms while the pointer
 * stays inside a track rectangle, highlighting the scroller while it moves. It stops once a step
 * no longer changes the value or the scroller's track mode is OFF. It then turns track mode off
 * and asks the scroller to dispose of the tracker. Whenever sendMessage returns true, the thread
 * waits until unLock is called.
 */
package chaos.controls;

import chaos.app.Controller;

import java.awt.Rectangle;

public class ScrollTracker extends Thread
  {

  // constants

  private static int SCROLL_DELAY = 100; // ms

  // member variables

  private Scroller mScroller;
  private int mIncrement;
  private Rectangle mTrackRect;

  private boolean mLock;

  // constructor

  public ScrollTracker (Scroller pScroller, int pIncrement, Rectangle pTrackRect)
    {
    mScroller = pScroller;
    mIncrement = pIncrement;
    mTrackRect = pTrackRect;
    }

  // run method

  public final void run()
    {
    boolean cont = true;

    while (cont)
      {
      if (mTrackRect.contains (mScroller.currX(), mScroller.currY()))
        {
        int oldValue = mScroller.getValue();
        mScroller.incrementValue (mIncrement);

        // stop if at maximum or minimum

        if (oldValue == mScroller.getValue())
          cont = false;

        // turn hiliting on

        mScroller.setHilite (cont);

        // The monitor is held from sendMessage through wait, so another thread's unLock cannot
        // notify before this thread is waiting. One wake-up ends the wait.
        synchronized (this)
          {
          mScroller.selfRepaint();

          try
            {
            mLock = mScroller.sendMessage();

            while (mLock)
              {
              wait();
              mLock = false;
              }
            }
          catch (InterruptedException e)
            {
            Controller.logException ("ScrollTracker " + e);
            }  
          }
        }
      else if (mScroller.getHilite())
        {
        // The pointer has left the rectangle, so the highlight is dropped once and the scroller
        // repainted.
        mScroller.setHilite (false);
        mScroller.selfRepaint();
        }

      try
        {
        // An interrupt here is only logged, and the loop carries on.
        sleep (SCROLL_DELAY);
        }
      catch (InterruptedException e)
        {
        Controller.logException ("ScrollTracker " + e);
        }

      // look for mode switched off - must check once every iteration

      if (mScroller.trackMode() == Scroller.OFF) cont = false;
      // Every stop, whether at an end value or with the mode OFF, goes through trackModeOff before
      // the loop exits.
      if (!cont) mScroller.trackModeOff();
      }

    // exiting - tell mScroller

    mScroller.disposeTracker();
    }

  public final void unLock()
    {
    synchronized (this)
      {
      mLock = false;
      notify();
      }
    }

  }
