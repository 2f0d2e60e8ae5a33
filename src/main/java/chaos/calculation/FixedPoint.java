package chaos.calculation;

import chaos.app.Controller;
import chaos.interfaces.ICalculation;

// Class FixedPoint manages the processes of finding and characterizing a plot's fixed points.
// The main processes in the FixedPoint class are based on methods fPAP() and findFixedPoint().
//
// Positions are stored as integer indicators, so that a newly found fixed point can be
//   matched against one already found; the entry is then only replaced if the new point
//   has a smaller norm.
public class FixedPoint
{
   private              int  mkxPos;                 // x position indicator
   private              int  mkyPos;                 // y position indicator
   private              int  mPeriod;                   // Fixed point period
   /**
    * Starts very large so that the first real norm stored always replaces it.
    */
   private              double mNorm = 1.e100;        // Norm of the stored fixed point
   private              boolean mStable;                // Fixed point stability
   private              String  mInfo;                  // Formatted information string

   public final int kxPos()
   {
      return mkxPos;
   }

   public final int kyPos()
   {
      return mkyPos;
   }

   public final int period()
   {
      return mPeriod;
   }

   public final boolean stable()
   {
      return mStable;
   }

   public final String getInfo()
   {
      return mInfo;
   }

   // (1) MAIN PROCESS 1.
   // Method findFixedPoint() returns the period of a fixed point found near pxInit,pyInit,
   //   or 0 if none is found; on request, four neighbouring start points are also tried.
   public static final int findFixedPoint(
         double[] pFixedPoint,      // Results array
         int    pPtCount,         // Point count for the fixed point in question
         double        pxInit,           // Start x position
         double        pyInit,           // Start y position
         double        pdXRange,         // Range over which we scan
         double        pdYRange,         // Range over which we scan
         boolean       pFullScan,        // True if neighbouring start points are to be tried
         ICalculation pMap              // Map that refines fixed points
   )
   {
      // Work array layout, as used below: [0],[1] position, [2] trace, [3] discriminant, [4] norm,
      // [5] position accuracy.
      double pWork[] = new double[6];
      int    pNewPoint;

      // Look for a fixed point starting from the given position..
      pNewPoint = fPAP(pFixedPoint, pWork, pPtCount, pxInit, pyInit, pdXRange, pdYRange, pMap);

      // If requested and none found, try the neighbouring start points..
      if (pNewPoint == 0 && pFullScan)
      {
         for (int i = -1; i <= 1; i += 2)    // pxInit -/+ delta
         {
            // The four diagonal neighbours are offset by two thirds of the range; the first that
            // gives a fixed point ends the scan.
            double xH = pxInit + i * pdXRange / 1.5;
            for (int j = -1; j <= 1; j += 2)    // pyInit -/+ delta
            {
               double yH = pyInit + j * pdYRange / 1.5;
               pNewPoint = fPAP(pFixedPoint, pWork, pPtCount, xH, yH, pdXRange, pdYRange, pMap);
               if (pNewPoint > 0)
                  break;
            }

            // Return the requested search outcome
            if (pNewPoint > 0)
               return pNewPoint;    // Return a pPtCount point found from fPAP()
         }
      }

      return pNewPoint;
   }

   // (2) MAIN PROCESS 2, called by method findFixedPoint() above ('PAP ...
   //   Point and Period').
   // Method fPAP() tries each period dividing pPtCount in turn, and returns the first
   //   for which a fixed point is found, or 0 if there is none.
   private static int fPAP(
         double[] pFixedPoint,      // Results array
         double[] pWork,            // Work space for this and called procedures
         int    pPtCount,         // Point count for the fixed point in question
         double        pxInit,           // Start x position
         double        pyInit,           // Start y position
         double        pdXRange,         // Range over which we scan
         double        pdYRange,         // Range over which we scan
         ICalculation pMap              // Map that refines fixed points
   )
   {
      int pRetValue = 0;            // Returned value of multipart test

      // Periods are tried in increasing order, so the smallest dividing period wins; e.g. pPtCount
      // 6 tries 1, 2, 3, 6.
      for (int i = 1; i <= pPtCount; i++)
      {
         // ..for each period dividing pPtCount
         if (pPtCount % i == 0)
         {
            if ((findFixedPoint(pFixedPoint, pWork, i, pxInit, pyInit, pdXRange, pdYRange, pMap)))
            {
               pRetValue = i;
               break;
            }
         }
      }

      return pRetValue;
   }

   // (3) MAIN PROCESS 3, called by method fPAP() above..
   //   Method findFixedPoint() refines a fixed point of period pPtCount starting at
   //   pxInit,pyInit, for as long as the norm keeps improving, up to 20 times. The best
   //   result so far is kept in pFixedPoint[]. The search is abandoned if a refinement
   //   strays more than 8 ranges from the start. Once the norm stops improving, the point
   //   is accepted if the last step was small and the norm is below 1.
   private static boolean findFixedPoint(
         double[] pFixedPoint,      // Results array
         double[] pWork,            // Work space for this and called procedures
         int    pPtCount,         // Point count for the fixed point in question
         double        pxInit,           // Current working x position
         double        pyInit,           // Current working y position
         double        pdXRange,         // Range over which we scan
         double        pdYRange,         // Range over which we scan
         ICalculation pMap              // Map that refines fixed points
   )
   {
      double   pStartx = pxInit;        // Initial x position
      double   pStarty = pyInit;        // Initial y position
      double   pBestNorm = 1.e100;      // Smallest norm found so far
      double   pLastx  = pxInit;        // x position before latest improvement
      double   pLasty  = pyInit;        // y position before latest improvement
      // A refinement more than 8 ranges from the start is treated as converging elsewhere.
      double   pWidthx = 8 * pdXRange;  // Range within which a solution may be acceptable
      double   pWidthy = 8 * pdYRange;  // ..in x and y directions..
      boolean  pAnswer = false;         // Returned true if fixed point found

      // Initialize loop counter
      int pCount = 0;

      // Try refining the point up to a preset number of times
      while (pCount < 20)
      {
         // Refine pxInit and pyInit assuming they imply a fixed point
         pMap.refineFixedPoint(pWork, pPtCount, pxInit, pyInit);

         // If it has strayed too far, abandon this fixed point
         if (Math.abs(pWork[0] - pStartx) > pWidthx ||
             Math.abs(pWork[1] - pStarty) > pWidthy)
             break;   // Withdraw from this goal

         // Only strict improvement moves the point; an equal or worse norm ends the loop.
         if (pWork[4] < pBestNorm)
         {
            // Latest values are best so far
            for (int k = 0; k < 6; k++)
               pFixedPoint[k] = pWork[k];
            pLastx    = pxInit;
            pLasty    = pyInit;
            pxInit    = pWork[0];
            pyInit    = pWork[1];
            pBestNorm = pWork[4];
            pCount++;      // Prepare to continue refinement
            continue;
         }

         // No further improvement; accept if the last step was small enough
         if (Math.abs(pFixedPoint[0] - pLastx) < 0.03 * pWidthx &&
             Math.abs(pFixedPoint[1] - pLasty) < 0.03 * pWidthy && pBestNorm < 1.)
            pAnswer = true;
         break;
      }

      return pAnswer;
   }

   // (4) MAIN PROCESS 4.
   //   Method addFixedPoint() adds details of a newly-found fixed point to pALLPTS[],
   //   enlarging the array if the point's position is not yet known.
   public static final FixedPoint[] addFixedPoint(
         double[]    pFixedPoint, // Result from refineFixedPoint()
         int      pNkxPos,     // Determined point x position indicator
         int      pNkyPos,     // Determined point y position indicator
         int      pNPtCount,   // Point count searched for
         int      pNkPoint,    // Determined fixed point periodicity
         FixedPoint[] pALLPTS,     // Overall record for all fixed points found
         double        pdTol        // Not used
   )
   {
      int           pNLength = pALLPTS.length; // Number of entries in pALLPTS
      double        pNdPosDef;     // Discriminant: +ve for real eigenvalues
      double        pNbValue;      // Calculated eigenvalues
      double        pNcValue;      // Calculated eigenvalues
      double        pNMaxEig = 1.; // Largest eigenvalue magnitude; for precision reporting
      int[]      pNPlaces = new int[2]; // Decimal places for position and eigenvalues
      int        pNcurrFPt = -1;        // Index of the entry to update in pALLPTS
      boolean       pNnewPoint = true; // Flag for provision of new pALLPTS entry
      boolean       pNStable;

      // Parse expressions for fixed point eigenvalues from pFixedPoint[], testing which branch to use
      pNdPosDef = pFixedPoint[3];
      if (pNdPosDef > 0.)
      {
         // pFixedPoint[3] is overwritten in place with the root of the discriminant, so the
         // caller's array changes.
         pFixedPoint[3] = Math.sqrt(pNdPosDef);
         // Real eigenvalues of a 2x2 matrix are (trace -/+ sqrt(discriminant)) / 2.
         pNbValue  = 0.5 * (pFixedPoint[2] - pFixedPoint[3]);
         pNcValue  = 0.5 * (pFixedPoint[2] + pFixedPoint[3]);

         // If needed, raise the real eigenvalues to the required power
         if (pNPtCount > pNkPoint)
         {
            // Integer division gives how many times the found period repeats in the searched
            // count; e.g. found period 2, count 6 gives cube.
            pNbValue = Math.pow(pNbValue, pNPtCount / pNkPoint);
            pNcValue = Math.pow(pNcValue, pNPtCount / pNkPoint);
         }

         // Stable if both eigenvalues lie inside the unit circle
         pNMaxEig = Math.max(Math.abs(pNbValue), Math.abs(pNcValue));
         pNStable = pNMaxEig < 1.;
      }
      else
      {
         pNbValue  = 0.5 * pFixedPoint[2];
         pNcValue  = 0.5 * Math.sqrt(-pNdPosDef);

         // If needed, raise the complex eigenvalue to the required power
         if (pNPtCount > pNkPoint)
         {
            double d = pNbValue, e = pNcValue;
            // Repeated complex multiplication (b + ci) times (d + ei) gives the power; pNcValue
            // stays as the positive imaginary part shown with ±.
            for (int i = 1; i < pNPtCount / pNkPoint; i++)
            {
               double h = pNbValue * d - pNcValue * e;
               pNcValue = pNbValue * e + pNcValue * d;
               pNbValue = h;
            }
         }
         pNStable = true;   // Complex eigenvalues are treated as stable
      }
      // A stable point gets max eigenvalue 1, so its log term is 0 and eigenvalues show with the
      // full 10 decimal places.
      if (pNStable)
         pNMaxEig = 1.;

      // Judge number of displayed decimal places for x,y and eigenvalue values
      if (pFixedPoint[5] == 0.)
         pNPlaces[0] = 10;
      else
         pNPlaces[0] = Math.min((int)(-Math.log(pFixedPoint[5]) / Math.log(10.)), 10);
      // Large unstable eigenvalues lose places at 1.5 per decade; a value of 1e7 or more gives 0
      // or fewer, reported as unreliable.
      pNPlaces[1] = Math.min(10 - (int)(1.5 * Math.log(pNMaxEig) / Math.log(10.)), 10);

      // Only store points with sufficiently accurate positions
      if (pNPlaces[0] > 2)
      {
         // Determine whether pixel is already known to contain a fixed point
         if (pNLength > 0)
         {
            for (int k = 0; k < pNLength; k++)
            {
               // Points are matched on their integer position indicators only, so one entry is
               // kept per indicator pair.
               if (pNkxPos == pALLPTS[k].kxPos() &&
                   pNkyPos == pALLPTS[k].kyPos())
               {
                  // The fixed point is already found; record we found existing k point
                  pNnewPoint = false;     // Signal keep k
                  pNcurrFPt  = k;
                  break;
               }
            }
         }

         // Provide entry in pALLPTS for the new fixed point if necessary
         if (pNnewPoint)
         {
            pNLength++;
            // The array is replaced, so callers must keep the returned reference rather than the
            // one they passed in.
            pALLPTS = Controller.resizeFixedPoint(pALLPTS, pNLength);
            pALLPTS[pNLength - 1] = new FixedPoint();
            pNcurrFPt = pNLength - 1;
         }

         // Transfer the new point's details if its norm is smaller
         if (pNcurrFPt >= 0)
         {
            // A new entry starts at the 1e100 norm and is always filled; an existing one is
            // replaced only by a strictly smaller norm.
            if (pALLPTS[pNcurrFPt].mNorm > pFixedPoint[4])
            {
               pALLPTS[pNcurrFPt].mkxPos   = pNkxPos;
               pALLPTS[pNcurrFPt].mkyPos   = pNkyPos;
               pALLPTS[pNcurrFPt].mPeriod   = pNkPoint;
               pALLPTS[pNcurrFPt].mStable   = pNStable;
               pALLPTS[pNcurrFPt].mNorm     = pFixedPoint[4];

               // Write fixed point information format
               if (pNPlaces[1] <= 0)
               {
                  // Eigenvalues too imprecise to display
                  pALLPTS[pNcurrFPt].mInfo = "(P" + pNkPoint + ")  " +
                        Controller.double2String(pFixedPoint[0], pNPlaces[0]) +
                        ", " +
                        Controller.double2String(pFixedPoint[1], pNPlaces[0]) +
                        "  eigenvalues unreliable";
               }
               else if (pNdPosDef > 0.)
               {
                  // For real eigenvalues
                  pALLPTS[pNcurrFPt].mInfo  = "(P" + pNkPoint + ")  " +
                        Controller.double2String(pFixedPoint[0], pNPlaces[0]) +
                        ", " +
                        Controller.double2String(pFixedPoint[1], pNPlaces[0]) +
                        "  eigs " +
                        Controller.double2String(pNbValue, pNPlaces[1]) +
                        ", " +
                        Controller.double2String(pNcValue, pNPlaces[1]);
               }
               else
               {
                  // For complex eigenvalues
                  pALLPTS[pNcurrFPt].mInfo  = "(P" + pNkPoint + ")  " +
                        Controller.double2String(pFixedPoint[0], pNPlaces[0]) +
                        ", " +
                        Controller.double2String(pFixedPoint[1], pNPlaces[0]) +
                        "  eigs " +
                        Controller.double2String(pNbValue, pNPlaces[1]) +
                        " " + (char)177 + " " +
                        Controller.double2String(pNcValue, pNPlaces[1]) +
                        "i";
               }
            }
         }
      }

      // Return the updated fixed point array reference
      return pALLPTS;
   }
}
