/*
 * Turns a requested numeric interval into a grid of equal steps counted from a fixed lower limit.
 * The step is 1, 2 or 5 times a power of ten, with a matching number of decimal places. Callers
 * set the limits first. resetRange then fits a new interval and remembers the one before it,
 * incrementRange slides the interval by whole steps, and restoreRange() returns to the remembered
 * grid. The whole current and previous state can be copied into another Range, or written to and
 * read from a UStream in one fixed order.
 */
package chaos.controls;

import chaos.app.Controller;
import chaos.utilities.UStream;

public class Range
  {

  // internal limits

  private double mMinLimit;
  private double mMaxLimit;
  /**
   * mMinRange is the smallest interval width that resetRange will accept.
   */
  private double mMinRange;

  // current range

  private int mLowerNum   = 0;
  /**
   * mLowerNum and mUpperNum count steps from mMinLimit to the two ends of the interval, and
   * mMaxNum counts steps from mMinLimit to mMaxLimit. incrementRange keeps lower at least 0 and
   * upper at most mMaxNum.
   */
  private int mUpperNum   = 0;
  private int mMaxNum;

  private double mStepSize;
  private int mDecPlaces;

  private double mMinValue;
  private double mMaxValue;

  // previous range

  private int mPrevLowerNum;
  /**
   * A snapshot of the grid before the last resetRange that changed it. restoreRange() copies it
   * back; the limits are not part of it.
   */
  private int mPrevUpperNum;
  private int mPrevMaxNum;

  private double mPrevStepSize;
  private int mPrevDecPlaces;

  private double mPrevMinValue;
  private double mPrevMaxValue;

  // getter methods

  public final int lowerNum()
    {
    return  mLowerNum;
    }

  public final int upperNum()
    {
    return  mUpperNum;
    }

  public final int maxNum()
    {
    return  mMaxNum;
    }

  public final double stepSize()
    {
    return  mStepSize;
    }

  public final int decPlaces()
    {
    return  mDecPlaces;
    }

  public final double minValue()
    {
    return  mMinValue;
    }

  public final double maxValue()
    {
    return  mMaxValue;
    }

  public final double minLimit()
    {
    return  mMinLimit;
    }

  public final double maxLimit()
    {
    return  mMaxLimit;
    }

  public final double minRange()
    {
    return  mMinRange;
    }

  // setter methods

  public final void setLimits (double pMinLimit, double pMaxLimit, double pMinRange)
    {
    mMinLimit = pMinLimit;
    mMaxLimit = pMaxLimit;
    mMinRange = pMinRange;
    }

  /**
   * Returns true when the grid changed. If the old grid was empty (lower equals upper, as in the
   * all-zero start), the new grid also becomes the remembered one. If the grid is identical, false
   * is returned and the snapshot is kept. Otherwise the old grid becomes the snapshot.
   */
  public final boolean resetRange (double pMinValue, double pMaxValue)
    {
    // save old range endpoints, smallest step, and decimal places

    int aLowerNum        = mLowerNum;
    int aUpperNum        = mUpperNum;
    int aMaxNum          = mMaxNum;
    double aStepSize     = mStepSize;
    int aDecPlaces       = mDecPlaces;
    double aMinValue     = mMinValue;
    double aMaxValue     = mMaxValue;

    // endpoints of new range

    double hMinValue, hMaxValue;
    // A request narrower than mMinRange is widened around its midpoint.
    double aDeltaValue = pMaxValue - pMinValue;
    double aAvgValue   = (pMaxValue + pMinValue) / 2.0;

    // enforce minimum range

    if (aDeltaValue < mMinRange)
      {
      aDeltaValue = mMinRange;

      hMinValue = aAvgValue - aDeltaValue / 2.0;
      hMaxValue = aAvgValue + aDeltaValue / 2.0;

      // shift if out of range

      if (hMinValue < mMinValue)
        {
        // The widened interval is pushed back inside the current values, not the limits. For
        // example, with current values 0..10, minimum range 4 and a request of 0..1, the midpoint
        // 0.5 gives -1.5..2.5, which moves to 0..4.
        hMinValue = mMinValue;
        hMaxValue = mMinValue + mMinRange;
        }

      if (hMaxValue > mMaxValue)
        {
        hMinValue = mMaxValue - mMinRange;
        hMaxValue = mMaxValue;
        }
      }
    else
      {
      hMinValue = pMinValue;
      hMaxValue = pMaxValue;
      }

    // shift back to limits, if necessary
    // then pick LHS if delta range too large

    if (hMinValue < mMinLimit)
      {
      // The interval is then shifted inside the limits with its width kept. If it is wider than
      // the limits, the third test clips the low end to mMinLimit.
      hMinValue = mMinLimit;
      hMaxValue = mMinLimit + aDeltaValue;
      }

    if (hMaxValue > mMaxLimit)
      {
      hMinValue = mMaxLimit - aDeltaValue;
      hMaxValue = mMaxLimit;
      }

    if (hMinValue < mMinLimit)
      hMinValue = mMinLimit;

    // choose step size as power of 10

    aDeltaValue = hMaxValue - hMinValue;

    int wFactor           = 1;
    double wDeltaValue    = aDeltaValue;
    double multFactor     = 1.0;

    mDecPlaces = 0;

    // Scales the width into the band (0.75, 7.5] and records the power of ten. Each division by
    // ten below 1 adds one decimal place.
    while (wDeltaValue > 7.5)
      {
      wDeltaValue /= 10.0;
      multFactor *= 10.0;
      }

    while (wDeltaValue <= 0.75)
      {
      wDeltaValue *= 10.0;
      multFactor /= 10.0;
      mDecPlaces++;
      }

    // now choose 1, 2, or 5 from wDeltaValue

    if (wDeltaValue > 3.75)
      {
      // The step is 1, 0.5 or 0.2 times that power, so the width spans about 3 to 7.5 steps.
      // wFactor records the leading digit: 1, 5 or 2.
      mStepSize = 1.0 * multFactor;
      wFactor = 1;
      }
    else if (wDeltaValue > 1.5)
      {
      mStepSize = 0.5 * multFactor;
      wFactor = 5;
      }
    else
      {
      mStepSize = 0.2 * multFactor;
      wFactor = 2;
      }

    // The 0.1 tolerance stops an end that lies on a grid point, give or take float error, from
    // being pushed a whole step outward.
    mLowerNum = (int) Math.floor ( (hMinValue - mMinLimit) / mStepSize + 0.1);
    mUpperNum = (int) Math.ceil ( (hMaxValue - mMinLimit) / mStepSize - 0.1);

    // Each branch moves the step at most once along the 1, 2, 5 ladder. With more than 7 steps, 1
    // becomes 2 or 0.5 becomes 1; with fewer than 4 steps, 1 becomes 0.5 or 2 becomes 1. Both
    // tests use the counts from the first step. For example, 0..7.4 first gets step 1 and 8 steps,
    // so the step becomes 2 and the grid becomes 0..4.
    if (mUpperNum - mLowerNum > 7)
      {
      // step size too small, range too large

      if (wFactor == 1)
        {
        mStepSize *= 2.0;
        wFactor = 2;
        }
      if (wFactor == 5)
        {
        mStepSize *= 2.0;
        wFactor = 1;
        }
      }

    if (mUpperNum - mLowerNum < 4)
      {
      // step size too large, range too small

      if (wFactor == 1)
        {
        mStepSize /= 2.0;
        wFactor = 5;
        }
      if (wFactor == 2)
        {
        mStepSize /= 2.0;
        wFactor = 1;
        } 
      }

    // A step of 0.5 or 0.2 times a power below one needs one more decimal place. For example, a
    // request of 0..2 gives step 0.5, grid 0..4 and one decimal place.
    if (wFactor != 1 && mStepSize < 1.0)
      mDecPlaces++;

    // now reset limits (on grid)
    
    mLowerNum = (int) Math.floor ( (hMinValue - mMinLimit) / mStepSize + 0.1);
    mUpperNum = (int) Math.ceil ( (hMaxValue - mMinLimit) / mStepSize - 0.1);

    // The number of whole steps between the two limits, using the same tolerance.
    mMaxNum = (int) Math.floor ( (mMaxLimit - mMinLimit) / mStepSize + 0.1);

    resetValues();

    // true if numbers of slices differ or range changed

    if (aLowerNum == aUpperNum)
      {
      // force repaint if old range was empty

      mPrevLowerNum          = mLowerNum;
      mPrevUpperNum          = mUpperNum;
      mPrevMaxNum            = mMaxNum;
      mPrevStepSize          = mStepSize;
      mPrevDecPlaces         = mDecPlaces;
      mPrevMinValue          = mMinValue;
      mPrevMaxValue          = mMaxValue;

      return true;
      }
    else if (aLowerNum == mLowerNum && aUpperNum == mUpperNum && aMaxNum == mMaxNum && aStepSize == mStepSize && aDecPlaces == mDecPlaces)
      {
      // same range, no repaint

      return false;
      }
    else
      {
      // repaint, but keep old range information

      mPrevLowerNum          = aLowerNum;
      mPrevUpperNum          = aUpperNum;
      mPrevMaxNum            = aMaxNum;
      mPrevStepSize          = aStepSize;
      mPrevDecPlaces         = aDecPlaces;
      mPrevMinValue          = aMinValue;
      mPrevMaxValue          = aMaxValue;

      return true;
      }
    }

  /**
   * Copies every field, limits included, into pRange; this works because private access in Java is
   * per class.
   */
  public final void saveRange (Range pRange)
    {
    pRange.mMinLimit         = mMinLimit;
    pRange.mMaxLimit         = mMaxLimit;
    pRange.mMinRange         = mMinRange;

    pRange.mLowerNum         = mLowerNum;
    pRange.mUpperNum         = mUpperNum;
    pRange.mMaxNum           = mMaxNum;

    pRange.mStepSize         = mStepSize;
    pRange.mDecPlaces        = mDecPlaces;

    pRange.mMinValue         = mMinValue;
    pRange.mMaxValue         = mMaxValue;

    pRange.mPrevLowerNum     = mPrevLowerNum;
    pRange.mPrevUpperNum     = mPrevUpperNum;
    pRange.mPrevMaxNum       = mPrevMaxNum;

    pRange.mPrevStepSize     = mPrevStepSize;
    pRange.mPrevDecPlaces    = mPrevDecPlaces;

    pRange.mPrevMinValue     = mPrevMinValue;
    pRange.mPrevMaxValue     = mPrevMaxValue;
    }

  public final void restoreRange()
    {
    // return old range (not from disk)

    mLowerNum          = mPrevLowerNum;
    mUpperNum          = mPrevUpperNum;
    mMaxNum            = mPrevMaxNum;
    mStepSize          = mPrevStepSize;
    mDecPlaces         = mPrevDecPlaces;
    mMinValue          = mPrevMinValue;
    mMaxValue          = mPrevMaxValue;
    }

  /**
   * Example with grid 2..9 and mMaxNum 10: an increment of 3 gives 5..12, then the second loop
   * slides it back to 3..10 with the width kept, and the method returns true. The previous
   * snapshot is not updated.
   */
  public final boolean incrementRange (int pIncrement)
    {
    // shift the old range (1 is right, -1 is left)

    int aMinNum        = mLowerNum;
    mLowerNum += pIncrement;
    mUpperNum += pIncrement;

    while (mLowerNum < 0)
      {
      mLowerNum++;
      mUpperNum++;
      }

    while (mUpperNum > mMaxNum)
      {
      mLowerNum--;
      mUpperNum--;
      }

    // If the width exceeds mMaxNum, the slide leaves lower negative, and this loop trims it to 0,
    // which shrinks the interval.
    while (mLowerNum < 0)
      mLowerNum++;

    // Returns false when the clamped interval did not move, leaving the values unchanged.
    if (aMinNum == mLowerNum)
      return false;

    resetValues();
    return true;
    }

  private void resetValues()
    {
    // work value out from number

    mMinValue = mMinLimit + ( (double) mLowerNum) * mStepSize;

    // Ends within a tenth of a step of a limit snap to that exact limit, so float drift in lower *
    // step does not leave an end just off the limit.
    if (Math.abs (mMinValue - mMinLimit) < 0.1 * mStepSize)
      mMinValue = mMinLimit;

    mMaxValue = mMinLimit + ( (double) mUpperNum) * mStepSize;

    if (Math.abs (mMaxValue - mMaxLimit) < 0.1 * mStepSize)
      mMaxValue = mMaxLimit;
    }

  public final void saveRange (UStream outs)
    {
    // The write order must match restoreRange(UStream) exactly, because the stream carries no
    // names. Errors are logged, not thrown.
    try
      {
      // save limits

      outs.writeDouble (mMinLimit);
      outs.writeDouble (mMaxLimit);
      outs.writeDouble (mMinRange);

      // now save range and step size

      outs.writeInt (mLowerNum);
      outs.writeInt (mUpperNum);
      outs.writeInt (mMaxNum);

      outs.writeDouble (mStepSize);
      outs.writeInt (mDecPlaces);

      // save actual values

      outs.writeDouble (mMinValue);
      outs.writeDouble (mMaxValue);

      // now save previous range

      outs.writeInt (mPrevLowerNum);
      outs.writeInt (mPrevUpperNum);
      outs.writeInt (mPrevMaxNum);

      outs.writeDouble (mPrevStepSize);
      outs.writeInt (mPrevDecPlaces);

      // save actual values

      outs.writeDouble (mPrevMinValue);
      outs.writeDouble (mPrevMaxValue);
      }
    catch (Exception e) 
      {
      Controller.logException ("Range " + e);
      }
    }

  public final void restoreRange (UStream ins)
    {
    // Reads in the order saveRange writes. On a failure, the fields already read keep their new
    // values and the rest keep their old ones.
    try
      {
      mMinLimit = ins.readDouble();
      mMaxLimit = ins.readDouble();
      mMinRange = ins.readDouble();

      mLowerNum          = ins.readInt();
      mUpperNum          = ins.readInt();
      mMaxNum            = ins.readInt();

      mStepSize          = ins.readDouble();
      mDecPlaces         = ins.readInt();

      mMinValue          = ins.readDouble();
      mMaxValue          = ins.readDouble();

      mPrevLowerNum      = ins.readInt();
      mPrevUpperNum      = ins.readInt();
      mPrevMaxNum        = ins.readInt();

      mPrevStepSize      = ins.readDouble();
      mPrevDecPlaces     = ins.readInt();

      mPrevMinValue      = ins.readDouble();
      mPrevMaxValue      = ins.readDouble();
      }

    catch (Exception e) 
      {
      Controller.logException ("Range " + e);
      }
    }
  }
