package chaos.calculation;

import chaos.app.Controller;
import chaos.plot.Plot;

// Class Exponent is a worker thread that carries out a Lyapunov exponent calculation.
public class Exponent extends Thread
{
   private Plot      mPlot;            // Our parent plot
   /**
    * 0 selects the 2D point map branch of run(), 100 the ODE section map branch.
    */
   private int    mType;            // ..Point map (0) or Section map (100)
   private Maps      mMaps;            // Source of iteration map equations
   private double    mCurrVal[];       // Current pair of x,y values
   private ODEs      mODEs;            // Source of ODE equations
   private double    mSectionData[];   // Current section data

   private int    mIters1;          // #iterations for stable orbit
   private int    mIters2;          // #iterations for Lyapunov exponent
   private int    mIterCount;       // Current iteration count

   // Constructor initializes Exponent state from supplied parameters, and initializes
   // variables in the base class
   public Exponent(
         Plot   pPlot,            // Our parent plot
         Maps   pMaps,            // Iteration equations
         double[] pStart,         // Initial position data
         int pIters1,         // #iterations before we start counting
         int pIters2         // #iterations over which we count
   )
   {
      // Copy data from parameters to member variables
      mPlot      = pPlot;
      mMaps      = pMaps;
      mCurrVal   = new double[2];
      mCurrVal[0]= pStart[0];
      mCurrVal[1]= pStart[1];
      mIters1    = pIters1;
      mIters2    = pIters2;
      mIterCount = 0;
      mType      = 0;
   }

   public Exponent(
         Plot   pPlot,            // Our parent plot
         ODEs   pODEs,            // Iteration equations
         double[] pStart,         // Initial position data
         int pIters1,         // #iterations before we start counting
         int pIters2         // #iterations over which we count
   )
   {
      // Copy data from parameters to member variables
      mPlot        = pPlot;
      mODEs        = pODEs;
      // The start array is used directly, not copied, and the ODE code updates it in place.
      mSectionData = pStart;
      mIters1      = pIters1;
      mIters2      = pIters2;
      mIterCount   = 0;
      mType        = 100;
   }

   // Method run() performs the exponent calculation within the thread created by
   // start(), and reports the result to the parent Plot. The thread terminates
   // when run() completes.
   @Override
   public final void run()
   {
      boolean pFirst = true;           // True if this is our first Lyapunov exponent

      // Accumulated exponents and their weighting total
      double pTotalY = 0.;
      // Filled by mODEs.calculateExponent(): two exponent contributions and a weight in
      // pExponent[2].
      double pExponent[] = new double[3];
      double pTotalExponent[] = new double[2];

      // Line up handlers for mType-dependent actions
      switch (mType)
      {
      // 2D Point Maps
      case 0:

         // Discard orbit transients, then accumulate the exponent
         while (mPlot.exponentMode() && mIterCount < (mIters1 + mIters2))
         {
            // Iterate map a further burst of orbit points
            if (mIterCount + 10000 < mIters1)
            {
               // Delegate iteration burst to the Maps function
               mMaps.calculateFunction (mCurrVal, 10000);
               mIterCount += 10000;
            }
            else if (mIterCount < mIters1)
            {
               mMaps.calculateFunction (mCurrVal, mIters1 - mIterCount);
               mIterCount = mIters1;
            }

            // Calculate Lyapunov exponent for each further orbit point till out of time
            else if (mIterCount + 10000 < mIters1 + mIters2)
            {
               // Refine total exponent for a full burst of orbit points; continue with bursts...
               pTotalExponent[0] += (10000. / mIters2) * mMaps.calculateExponent (mCurrVal, 10000, pFirst);
               // pFirst is true only for the first exponent call, so that call can set up its own
               // starting state.
               pFirst = false;
               mIterCount += 10000;
            }
            else
            {
               // Remaining less than a burst; finish it off...
               pTotalExponent[0] += ((mIters1 + mIters2 - mIterCount) / (double)mIters2) *
                                    mMaps.calculateExponent(mCurrVal, mIters1 + mIters2 - mIterCount, pFirst);
               mIterCount = mIters1 + mIters2;
            }

            // Update the display and prepare for the next burst of iterations
            updateProgress((double)mIterCount / (mIters1 + mIters2));
         }

         // Clear value indicator strip, update the display, and terminate our Exponent
         mPlot.plotCanvas().showProgress(0.);
         // Shows the result only if the mode was not cancelled while the calculation ran.
         if (mPlot.exponentMode())
            mPlot.showExponent(pTotalExponent[0]);
         break;

      // Section map of an ODE system
      case 100:

         pTotalExponent[0] = 0.;
         pTotalExponent[1] = 0.;

         // Calculate Lyapunov exponent for each orbit point till out of time
         while (mPlot.exponentMode() && mIterCount < mIters2)
         {
            // The section index passed on includes the mIters1 offset, so it counts on from the
            // transient sections.
            mODEs.calculateExponent(mSectionData, mIterCount + mIters1, pExponent, pFirst);
            pFirst = false;

            pTotalExponent[0] += pExponent[0];
            pTotalExponent[1] += pExponent[1];
            pTotalY += pExponent[2];
            mIterCount++;
            // This holds from the 11th iteration on, so progress is not shown for the first ten
            // sections.
            if (1000 * mIterCount > 10000)
            {
               updateProgress(mIterCount / (double)mIters2);
            }
         }

         // Clear value indicator strip, and terminate our Exponent
         mPlot.plotCanvas().showProgress(0.);
         if (mPlot.exponentMode())
         {
            // Refine total exponents for all orbit values
            pTotalExponent[0] /= pTotalY;
            pTotalExponent[1] /= pTotalY;

            // Update the display
            mPlot.showExponent(pTotalExponent);
         }
         break;
      }

      // End the exponent calculation thread
      mPlot.endExponentThread();
   }

   // Method updateProgress() updates the display's progress indicator for the thread
   private void updateProgress(
         double pProgress           // Proportion of calculation completed
   )
   {
      // Make sure the progress strip is showing
      if (mPlot.fraction() == 0.)
         mPlot.plotCanvas().showProgress(0.00001);
      mPlot.plotCanvas().showProgress(pProgress);
      try { sleep(20); }
      catch (InterruptedException ie)
      {
         Controller.logException("Exponent " + ie);
      }
   }
}
