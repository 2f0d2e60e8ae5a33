/*
 * Background thread that drives a PlotPanel drawing: it sleeps mSleepTime ms and calls paintSlice
 * until the panel reports drawing complete, then clears the panel's tracker reference. mLock with
 * wait and notify pairs each slice with an unLock call, made by paintSlice or by paintPanel when
 * cancelling.
 */
package chaos.plot;

import chaos.app.Controller;

public class PlotTracker extends Thread
   {
   public static final int MAX_SLICE = 10000;
   private PlotPanel mPlotPanel;
   private boolean mLock;

   public PlotTracker(PlotPanel pPanel)
      {
      mPlotPanel = pPanel;
      }

   public final synchronized void run()
      {
      while (!mPlotPanel.drawingComplete())
         {
         try
            {
            Thread.sleep(mPlotPanel.mSleepTime);
            }
         catch (InterruptedException e)
            {Controller.logException("PlotTracker " + e);}
         try
            {
            mLock = true;
            mPlotPanel.paintSlice();

            while (mLock)
               wait();
            }
         catch (InterruptedException e)
            {Controller.logException("PlotTracker " + e);}
         }
      mPlotPanel.disposeTracker();
      }

   public final synchronized void unLock()
      {
      mLock = false;
      notify();
      }
   }
