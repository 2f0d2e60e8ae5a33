package chaos.calculation;

import chaos.app.Controller;
import chaos.plot.Plot;

// Class BoxCounter is a worker thread that carries out a Box-Count for a Plot. The
//   orbit is iterated and the newly occupied boxes counted until finished or until
//   terminated by the parent Plot, which is then given the total.
// Some efficiency has been built in to speed up the counting process: basic operations
//   are restricted to power-of-two block sizes where possible, to allow bit-shifting
//   instead of multiplication and division. The bit pattern representing an entire
//   256 x 256 plot requires 8K of memory, which means that very large plots would
//   soon run out of memory to store all the bits, so a trap is set to avoid this.
public class BoxCounter extends Thread
{
   private Plot      mPlot;            // Our parent plot
   private Maps      mMaps;            // Source of iteration map equations
   private double    mCurrValue[];     // Current x,y orbit point
   private int    mIters1;          // #iterations for stable orbit
   private int    mItersTotal;      // Total #iterations to perform
   private double    mXMin;            // Left  boundary of x range
   private double    mXMax;            // Right boundary of x range
   private double    mYMin;            // Lower boundary of y range
   private double    mYMax;            // Upper boundary of y range

   private int    mArraysWide;      // #sub-arrays in the X-direction
   private int    mArraysHigh;      // #sub-arrays in the Y-direction
   private double    mWidthFactor;     // Multiply X by this to get pixel column
   private double    mHeightFactor;    // Multiply Y by this to get pixel row

   private BitArray  mBitArray[];      // Array of working arrays of bits
   private BitArray  mGuardArray[];    // Spare array to trap memory overflow
   private boolean   mMemoryOK = true; // Set false when low on memory

   // Constructor initializes BoxCounter state from supplied parameters, and
   //   initializes variables in the base class
   public BoxCounter(
         Plot      pPlot,        // Our parent plot
         Maps      pMaps,        // Iteration equations
         double    pStartx,      // Start x value for orbit
         double    pStarty,      // Start y value for orbit
         int    pIters1,      // #iterations before we start counting
         int    pIters2,      // #iterations over which we count
         double    pXMin,        // Left  boundary of x range
         double    pXMax,        // Right boundary of x range
         double    pYMin,        // Lower boundary of y range
         double    pYMax,        // Upper boundary of y range
         double    pBoxRatio,    // Smallest box width as fraction of (X+Y)/2
         int    pMaxCells,    // Maximum size of working array
         int    pXYRatio,     // Aspect ratio of screen
         double    pScales[]     // X and Y width max/min ratios
   )
   {
      double   pXEdge;          // Right edge covered by the sub-arrays
      double   pYEdge;          // Upper edge covered by the sub-arrays
      double   pArrays;         // Total number of sub-arrays
      double   pBoxSize;        // Smallest box size scaled by the X and Y ratios

      // Copy data from parameters to member variables
      mPlot      = pPlot;
      mMaps      = pMaps;
      mCurrValue = new double[2];
      mCurrValue[0] = pStartx;
      mCurrValue[1] = pStarty;
      mIters1    = pIters1;
      mItersTotal = pIters1 + pIters2;
      mXMin       = pXMin;
      mXMax       = pXMax;
      mYMin       = pYMin;
      mYMax       = pYMax;

      // Calculate the number of arrays needed
      mArraysWide = (int)((pXMax - pXMin) / (256. * pBoxRatio) - 1.);
      pXEdge      = pXMin + mArraysWide * (256. * pBoxRatio);
      while (pXEdge < pXMax)
      {
         pXEdge += (256. * pBoxRatio);
         mArraysWide++;
      }
      // The same covering rule as for x: grow mArraysHigh until pYEdge is at or above pYMax.
      mArraysHigh = (int)((pYMax - pYMin) / (256. * pBoxRatio) - 1.);
      pYEdge      = pYMin + mArraysHigh * (256. * pBoxRatio);
      while (pYEdge < pYMax)
      {
         pYEdge += (256. * pBoxRatio);
         mArraysHigh++;
      }

      // Set scaling factors to adjust counting range
      mWidthFactor  = mArraysWide * 256 / (pXEdge - pXMin);
      mHeightFactor = mArraysHigh * 256 / (pYEdge - pYMin);

      // Estimate the memory requirement from the number of sub-arrays and the
      //   smallest box size
      pArrays  = (double)mArraysWide * mArraysHigh;
      // Geometric mean of the two scale ratios times the box ratio gives one box size for the
      // memory estimate.
      pBoxSize = Math.sqrt(pScales[0] * pScales[1]) * pBoxRatio;

      // Try to create working arrays, setting a trap in case we run out of memory.
      if (4 * (pArrays + 64 * (1.2 * pXYRatio * Math.pow(256. * pBoxSize,-1.3)) +
                         32 * (1.2 * pXYRatio * Math.pow( 32. * pBoxSize,-1.3))) > pMaxCells)
         mMemoryOK = false;
      else
      try {
         // The guard array is allocated only to be released when memory runs out, freeing room so
         // the thread can report the failure and finish.
         mGuardArray = new BitArray[1000];
         // One slot per sub-array, indexed row * mArraysWide + column; each BitArray is created
         // lazily in countBoxes().
         mBitArray = new BitArray[mArraysWide * mArraysHigh];
      } catch(OutOfMemoryError oom) {
         Controller.logException("BoxCounter " + oom);
         mMemoryOK = false;
      }
   }

   // Method run() performs the Box-Count within the thread created by start(),
   //   and the thread terminates when run() completes
   @Override
   public final void run()
   {
      int   pIterCount = 0;         // Current orbit iteration count
      int   pTotalCount = 0;        // Current # of boxes set

      // Discard orbit transients
      while (mPlot.boxCountMode() && pIterCount < mIters1 && mMemoryOK)
      {
         // Iterate map a further burst of orbit points
         if (pIterCount + 10000 < mIters1)
         {
            // Transients are iterated in bursts of 10000 so that progress shows and boxCountMode()
            // is rechecked between bursts, letting the Plot stop the count.
            mMaps.calculateFunction(mCurrValue, 10000);
            pIterCount += 10000;
         }
         else
         {
            mMaps.calculateFunction(mCurrValue, mIters1 - pIterCount);
            pIterCount = mIters1;
         }

         // Update the display and prepare for next burst of iterations
         mPlot.plotCanvas().showProgress(pIterCount / (double)mItersTotal);
         // The short sleep yields time to the display thread between bursts; an interrupt is only
         // logged and the loop carries on.
         try { sleep(20); }
         catch (InterruptedException ie)
         {
            Controller.logException("BoxCounter " + ie);
         }
      }

      // Calculate Box-Count contribution for each further orbit point till out of time
      while (mPlot.boxCountMode() && pIterCount < mItersTotal && mMemoryOK)
      {
         // Count a further burst of orbit points into Box-Count bit arrays
         if (pIterCount + 10000 < mItersTotal)
         {
            // Only up to the burst limit; continue with bursts ...
            pTotalCount += countBoxes(10000);
            pIterCount  += 10000;
         }
         else
         {
            // Remaining less than a full burst; finish it off
            pTotalCount += countBoxes(mItersTotal - pIterCount);
            pIterCount = mItersTotal;
         }

         // Update the boxcount display and prepare for next burst of iterations.
         if (mPlot.fraction() == 0.)
            mPlot.plotCanvas().showProgress(0.00001);
         mPlot.plotCanvas().showProgress(pIterCount / (double)mItersTotal);
         try { sleep(20); }
         catch (InterruptedException ie)
         {
            Controller.logException("BoxCounter " + ie);
         }
      }

      // Show failure message if this was the problem
      if (!mMemoryOK)
      {
         // The no-memory message and cancel come before the total, so a failed count never reports
         // a partial box total.
         mPlot.writeNoMemory();
         mPlot.cancelBoxCount();
      }

      // Clear progress strip, show the box total and terminate our Box-Count
      mPlot.plotCanvas().showProgress(0.);
      // A count that was cancelled, by the Plot or by the memory check, does not show a total.
      if (mPlot.boxCountMode())
         mPlot.showBoxCount(pTotalCount);
      // This must run on every exit path so that the Plot knows the thread has finished.
      mPlot.endBoxCountThread();
   }

   // Method countBoxes() manages the work of counting boxes where pixels have been set.
   public final int countBoxes(  // Returns total # of newly set bits
      int    pCount            // Orbit points to add into box-counts
   )
   {
      int      pScreenx;        // X pixel position for current point
      int      pScreeny;        // Y pixel position for current point
      int      pCol;            // X pixel column for subarray
      int      pRow;            // Y pixel row for subarray
      int      pPixx;           // X pixel position within array
      int      pPixy;           // Y pixel position within array
      int      pTotalCount = 0; // Current # of newly set bits

      // Count each orbit point into a box-count array
      for (int i = 0; i < pCount; i++)
      {
         // Calculate pixel position if inside the display range
         if (mCurrValue[0] >= mXMin && mCurrValue[0] < mXMax &&
             mCurrValue[1] >= mYMin && mCurrValue[1] < mYMax)
         {
            // Set pixel array and column value of current point; truncating, not rounding,
            //   keeps a point just below the upper edge inside the last sub-array
            pScreenx = (int)(mWidthFactor  * (mCurrValue[0] - mXMin));
            pScreeny = (int)(mHeightFactor * (mCurrValue[1] - mYMin));
            pCol  = pScreenx >> 8;
            pPixx = pScreenx & 0xFF;

            // Set pixel row and y-value of current point
            pRow  = pScreeny >> 8;
            pPixy = pScreeny & 0xFF;

            // Create bit-array if need be and set the pixel's bit
            try {
               // Points are counted only when they land inside the half-open [min, max) range.
               if (mBitArray[pRow * mArraysWide + pCol] == null)
                  mBitArray[pRow * mArraysWide + pCol] = new BitArray();

               if (mBitArray[pRow * mArraysWide + pCol].store(pPixx, pPixy))
                  pTotalCount++;          // New bit set
            } catch (OutOfMemoryError oom) {
               Controller.logException("BoxCounter " + oom);
               // Dropping the guard arrays frees memory so the logging and the later failure
               // message can still allocate.
               mGuardArray = null;        // Release guard arrays
               System.gc();               // Force garbage collection
               mMemoryOK = false;         // Signal low memory to run()
               // On running out of memory the whole burst returns 0, and run() then stops because
               // mMemoryOK is false.
               return 0;                  // Quit since we're out of memory
            }
         }

         // Extract the next orbit point
         mMaps.calculateFunction(mCurrValue, 1);
      }

      return pTotalCount;
   }
}
