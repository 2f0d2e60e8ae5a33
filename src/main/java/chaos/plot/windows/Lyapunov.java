/*
 * Plots, as a curve over parameter values, the Lyapunov exponent of a chosen map. Each pixel
 * column sets the map's first parameter, starts from the user's initial values, discards a number
 * of iterations, then averages over a further number to get the exponent. Results are cached per
 * column in mSaveVal, with mGoodNumber marking which columns hold valid values. Drawing runs in
 * slices: setDrawGraph must run first to read the fields and size the cache, then drawGraph is
 * called repeatedly, resuming at mStartingColumn until it returns true. Changing the map, the
 * inputs or the plot width clears the cache so every column is recomputed.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

public class Lyapunov extends AppPlot
    {
    /**
     * Default iteration counts for discarding and sampling. MAX_ITERS is the upper limit both
     * input fields accept.
     */
    private static int ITERS1 = 1000, ITERS2 = 1000, MAX_ITERS = 1000000;
    
    /**
     * sUntitledNumber is incremented by each new window and passed to the base constructor.
     * sFirstColor indexes this plot's two slots in sColor.
     */
    public static int sUntitledNumber = 0, sFirstColor = 0, sNumberOfColors = 2;
    
    private GroupBox mParamGroup, mInitialGroup, mIterationGroup;
    private CPInput mInitial1Field, mInitial2Field, mParam2Field, mIters1Field, mIters2Field;
    private CPLabel mParam2Label;
    
    protected Maps mMaps;
    protected double mInitial1Value, mInitial2Value;
    // User settings for mIterations
    protected int mIterations1, mIterations2;
    private int mNumberOfParameters, mNumberOfVariables;
    /**
     * Cached exponent per pixel column, sized mPlotWidth + 1 so that columns 0 to mPlotWidth
     * inclusive fit.
     */
    private double[] mSaveVal;
    private int mPlotWidth, mPlotHeight;
    /**
     * Inclusive range [0]..[1] of columns in mSaveVal that hold valid values. An empty cache is
     * 0..-1.
     */
    private int[] mGoodNumber;
    /**
     * Column at which the next drawGraph call resumes. It is 0 when a fresh pass starts.
     */
    private int mStartingColumn;
    private double[] mCurrVal;
    
    /**
     * Work done so far and total work estimated for this pass. Their ratio gives the progress
     * fraction.
     */
    private long mFractionCount, mEstimatedCount;
    
    /**
     * Ensures the out-of-range warning is shown at most once per drawing pass.
     */
    private boolean mGiveOutOfRangeAlert;
 
    public Lyapunov (UStream stream)
        {
        super (stream, true, ++sUntitledNumber);
        }
    
    /**
     * Both curves use the same grey.
     */
    public static void setDefaultColors ()
        {
        sColor[sFirstColor] = Plot.sGrey4;
        sColor[sFirstColor + 1] = Plot.sGrey4;
        }    
    
    protected final void finishCreate ()
        {
        addMenus(this);
        
        mParamGroup = new GroupBox("Map settings");
        mChoose = new Choose(mParamGroup, this);
        mChoose.addItems(0);
        mParam2Label = new CPLabel(mParamGroup, -1, "2nd parameter");
        mParam2Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
        mControlPanel.add(mParamGroup);
        
        mInitialGroup = new GroupBox("Initial values");
        mInitial1Field = new CPInput(mInitialGroup, -1, msg_DataEntry, "Enter initial x value", this);
        mInitial2Field = new CPInput(mInitialGroup, -1, msg_DataEntry, "Enter initial y value", this);
        mControlPanel.add(mInitialGroup);        
        
        mIterationGroup = new GroupBox("Iterations");
        new CPLabel(mIterationGroup, -1, "Discard first");
        mIters1Field = new CPInput(mIterationGroup, -1, msg_DataEntry, "Enter iteration discard number", this);
        new CPLabel(mIterationGroup, -1, "Use next");
        mIters2Field = new CPInput(mIterationGroup, -1, msg_DataEntry, "Enter iteration sample size", this);
        mControlPanel.add(mIterationGroup);    
        
        // Each data array has one slot per map variable, up to two.
        sCurrentType = 0;
        mMaps = new Maps();
        mGoodNumber = new int[2];
        mCurrVal = new double[2];
        mNumberOfParameters = 0; mNumberOfVariables = 0;
        mPlotWidth = 0;
        mPlotHeight = 0;
        mStartingColumn = 0;
        }
    
    protected final void setFocus ()
        {
        // One-variable maps focus the initial x field; other maps focus the second parameter
        // field.
        if (mMaps.numberOfVariables() == 1)
            mInitial1Field.requestFocus();
        else
            mParam2Field.requestFocus();
        }

    protected final void setNewMap (int map)
        {
        // A negative map number selects the map chosen by the no-argument setMap.
        if (map < 0) mMaps.setMap();
        else         mMaps.setMap(map);
        // The control panel only needs rebuilding when the number of parameters or variables
        // changes, since those counts decide which fields are visible.
        if (mNumberOfParameters != mMaps.numberOfParams() || mNumberOfVariables != mMaps.numberOfVariables())
            mRefreshControlPanel = true;    
        mNumberOfParameters = mMaps.numberOfParams();
        mNumberOfVariables = mMaps.numberOfVariables();
        mInitial1Value = mMaps.variableDefault(0);
        if (mNumberOfVariables == 2) mInitial2Value = mMaps.variableDefault(1);
        mIterations1 = ITERS1; mIterations2 = ITERS2;
        }

    protected final void setNewMap (boolean resetRange)
        {
        // Loads the fields with their limits from the map. The discard count may be 0, but at
        // least one iteration must be sampled.
        mInitial1Field.setDoubleField(mInitial1Value, mMaps.variableMin(0), mMaps.variableMax(0));
        if (mNumberOfVariables == 2)
            mInitial2Field.setDoubleField(mInitial2Value, mMaps.variableMin(1), mMaps.variableMax(1));
        if (mNumberOfParameters == 2)
            {
            mParam2Field.setDoubleField(mMaps.paramValue(1), mMaps.paramValueMin(1), mMaps.paramValueMax(1));
            mParam2Field.setPrompt("Enter second parameter value " + mMaps.paramName(1));
            }
        mIters1Field.setIntegerField(mIterations1, 0, MAX_ITERS);
        mIters2Field.setIntegerField(mIterations2, 1, MAX_ITERS);
        mAxisName[0] = mMaps.paramName(0); mAxisName[1] = "L(x)";
        mDefaultMinValue[0] = mMaps.paramDefaultMin(0); mDefaultMaxValue[0] = mMaps.paramDefaultMax(0);
        mDefaultMinValue[1] = -1.; mDefaultMaxValue[1] = 1.;
        // The vertical axis accepts exponents from -10 to 2 and starts at -1 to 1.
        mRange[0].setLimits(mMaps.paramValueMin(0), mMaps.paramValueMax(0), .00001);
        mRange[1].setLimits(-10., 2., .00001);
        if (resetRange)
            resetRanges(true, 0., 0., 0., 0.);
        else resetScrollBars();
        mChoose.setItem(mMaps.currentMap());
        }

    protected final void refreshControlPanel ()
        {
        if (mNumberOfVariables == 1)
            {
            mInitial2Field.setCanShow(false);
            }
        else
            {
            mInitial2Field.setCanShow(true);
            }
        if (mNumberOfParameters == 1)
            {
            mParam2Label.setCanShow(false);
            mParam2Field.setCanShow(false);
            }
        else
            {
            mParam2Label.setCanShow(true);
            mParam2Field.setCanShow(true);
            }
        super.refreshControlPanel();
        }    
    
    protected final void processMessage (int code, int value)
        {
        boolean changed = false;
        
        // Input is ignored until the current drawing has finished.
        if (!mPlotPanel.drawingComplete()) return;
        if (code == msg_ChooseMap && value != mMaps.currentMap())
            {
            // The integer overload loads the map and its defaults; the boolean overload then
            // pushes them into the fields and resets the ranges.
            setNewMap(value);
            setNewMap(true);
            killSavedData();
            mWasChanged = true;
            }
        if (code == msg_Start || code == msg_DataEntry)
            {
            // A true result from any field's input call marks the data as changed. The second
            // parameter is written to the map even when it is unchanged.
            if (mInitial1Field.inputDouble()) changed = true;
            if (mNumberOfParameters == 2)
                {
                if (mParam2Field.inputDouble()) changed = true;
                mMaps.resetParamValue(1, mParam2Field.doubleValue());
                }
            if (mNumberOfVariables == 2 && mInitial2Field.inputDouble()) changed = true;
            if (mIters1Field.inputInteger()) changed = true;
            if (mIters2Field.inputInteger()) changed = true;
            mWasChanged = changed;
            // A cancelled drawing counts as a change so that Start redraws it.
            if (mWasCancelled) mWasChanged = true;
            if (code == msg_DataEntry && !mWasChanged) writeCantStart();
            }
        if (changed)    killSavedData();
        }
    
    protected final boolean setDrawGraph ()
        {
        setPlotRect();
        // Values are read back from the fields so that the drawing uses what the fields currently
        // hold.
        mInitial1Field.resetField(); mInitial2Field.resetField(); mParam2Field.resetField();
        mIters1Field.resetField(); mIters2Field.resetField();
        mIterations1 = mIters1Field.integerValue(); mIterations2 = mIters2Field.integerValue();
        mInitial1Value = mInitial1Field.doubleValue();
        mInitial2Value = mInitial2Field.doubleValue();
        // Cached values are tied to pixel columns, so a new width invalidates them and resizes the
        // cache.
        if (mPlotWidth != mPlotRectW)
            {
            mPlotWidth = mPlotRectW;
            killSavedData();
            try
                {
                mSaveVal = new double[mPlotWidth + 1];
                }
            catch (OutOfMemoryError e)
                {
                Controller.logException("Lyapunov " + e);
                writeNoMemory();
                return false;
                }
            }
        mPlotHeight = mPlotRectH;
        mGiveOutOfRangeAlert = true;
        return true;
        }

    protected final boolean drawGraph (Graphics graphics)
        {
        int work = 0, secondPointY = 0, lyapunovPointY = 0, costPerIter, y, lyapunovY;
        double lyapunovVal, lyapunovMinY = mRange[1].minValue(), 
               x1 = mRange[0].minValue(), x2 = mRange[0].maxValue(), dx = (x2 - x1)/mPlotWidth;
        int plotBaseX = mPlotRectX, plotBaseY = mPlotRectY + mPlotHeight;
        // log1 is log|second parameter| and is only used for two-variable maps. When that
        // parameter is 0 it falls back to -1000, which puts the second curve at the bottom edge.
        double log1 = (mNumberOfVariables == 2 && Math.abs(mMaps.paramValue(1)) > 0.) ? 
            Math.log(Math.abs(mMaps.paramValue(1))) : -1000.;
        
        if (!mCoordinateGridDrawn)
            {
            drawCoordinateGrid(graphics, true);
            drawCaptions(graphics);
            }
        // A two-variable iteration is weighted as four units of work, against one unit for a
        // one-variable iteration.
        costPerIter = mNumberOfVariables == 1 ? 1 : 4;
        graphics.setColor(sColor[sFirstColor]);
        if (mStartingColumn == 0)
        	{
            // Estimates the work as 5 per column plus the iteration cost of every uncached column.
            // Example: width 400, empty cache (0..-1), one variable, 1000+1000 iterations gives
            // 5*400 + 401*1*2000 = 804000.
            mEstimatedCount = 5*mPlotWidth + (mPlotWidth - mGoodNumber[1] + mGoodNumber[0])*costPerIter*(long)(mIterations1 + mIterations2);
            mFractionCount = 0;
        	}
        for (int column = mStartingColumn; column <= mPlotWidth; column++) // draw the graph
            {
            if (column >= mGoodNumber[0] && column <= mGoodNumber[1])
                lyapunovVal = mSaveVal[column];
            else
                {
                // Each column restarts from the same initial values, so its exponent depends only
                // on the parameter x1 + column*dx.
                mMaps.resetParamValue(0, x1 + column*dx);
                mCurrVal[0] = mInitial1Value; mCurrVal[1] = mInitial2Value;
                if (mIterations1 > 0)
                    mMaps.calculateFunction(mCurrVal, mIterations1);
                lyapunovVal = mMaps.calculateExponent(mCurrVal, mIterations2, true);
                work += (costPerIter*(mIterations1 + mIterations2));
                mSaveVal[column] = lyapunovVal;
                if (mMaps.outOfRange() && mGiveOutOfRangeAlert)
                    {
                    writeSomeOutOfRange();
                    mGiveOutOfRangeAlert = false;
                    }
                }
            // A column at or past the lower bound means every column from 0 to here is now valid,
            // so the lower bound drops to 0 and the upper bound grows to the current column.
            if (column >= mGoodNumber[0]) mGoodNumber[0] = 0;
            if (column > mGoodNumber[1]) mGoodNumber[1] = column;
            // When resuming a later slice, the previous point's height is rebuilt from the cache
            // because the local variables started again at 0.
            if (column == mStartingColumn && column > 0)
                {
                lyapunovPointY = (int)(mPlotScale[1]*(mSaveVal[column - 1] - lyapunovMinY) + .5);
                if (lyapunovPointY < 0) lyapunovPointY = 0;
                if (lyapunovPointY > mPlotHeight) lyapunovPointY = mPlotHeight;
                }
            // Heights are clamped to the plot and measured upward from plotBaseY.
            lyapunovY = (int)(mPlotScale[1]*(lyapunovVal - lyapunovMinY) + .5);
            if (lyapunovY < 0) lyapunovY = 0;
            if (lyapunovY > mPlotHeight) lyapunovY = mPlotHeight;
            if (column > 0)
                {
                graphics.drawLine(plotBaseX + (column - 1), plotBaseY - lyapunovPointY, plotBaseX + column, plotBaseY - lyapunovY);
                }
            lyapunovPointY = lyapunovY;
            if (mNumberOfVariables == 2)
                {
                if (column == mStartingColumn && column > 0)
                    {
                    // The second curve plots log1 minus the exponent on the same vertical scale.
                    secondPointY = (int)(mPlotScale[1]*(log1 - mSaveVal[column - 1] - lyapunovMinY) + .5);
                    if (secondPointY < 0) secondPointY = 0;
                    if (secondPointY > mPlotHeight) secondPointY = mPlotHeight;
                    }
                y = (int)(mPlotScale[1]*(log1 - lyapunovVal - lyapunovMinY) + .5); // no markers drawn
                if (y < 0) y = 0;
                if (y > mPlotHeight) y = mPlotHeight;
                if (column > 0)
                    {
                    graphics.drawLine(plotBaseX + (column - 1), plotBaseY - secondPointY, plotBaseX + column, plotBaseY - y);
                    }
                secondPointY = y;
                }
            work += 5;
            // Yields once more than 10000 units of work are done, but only after at least five
            // columns in this slice and never within the last two columns. This lets a slice
            // finish the final columns itself.
            if (work > 10000 && column > mStartingColumn + 4 && column < mPlotWidth - 2)
                {
                mStartingColumn = column + 1;
                mFractionCount += work;
                mFraction = ((double)mFractionCount)/mEstimatedCount;
                return false;
                }
            }
        mFraction = 1.;
        mStartingColumn = 0;
        return true;
        }

    /**
     * Forces the grid to be redrawn and the next pass to start at column 0. The cache is kept.
     */
    protected final void resetDrawGraph ()
        {
        mCoordinateGridDrawn = false;
        mStartingColumn = 0;
        }

    protected final String makeTopCaption (Graphics graphics)
        {
        String message;
        message = "Lyapunov Exponents: " + Maps.nameOfMap(mMaps.currentMap());
        if (mNumberOfParameters == 2)
            message += ", " + mMaps.paramName(1) + " = " + mParam2Field.getText();
        return message;
        }

    protected final String makeBottomCaption (Graphics graphics)
        {
        String message;
        message = "Initial value: " + mInitial1Field.getText();
        if (mNumberOfVariables == 2)
            message += (", " + mInitial2Field.getText());
        message += ("; discard first " + mIters1Field.getText() + " use next " + mIters2Field.getText() + " iterations");
        // Falls back to a shorter wording when the full caption would not fit within the window
        // width less 10 pixels.
        if (graphics.getFontMetrics().stringWidth(message) < mCurrentWidth - 10)
            return message;
        message = "Initial value: " + mInitial1Field.getText();
        if (mNumberOfVariables == 2)
            message += (", " + mInitial2Field.getText());
        message += ("; discard " + mIters1Field.getText() + " use " + mIters2Field.getText());
        return message;
        }

    protected final void horizontalScroll (int offset)
        {
        // Converts the scroll offset from range units to pixels. Example: offset 50 with 1000
        // range units over 400 pixels shifts by 20 pixels.
        int i, nPixels = mRange[0].upperNum() - mRange[0].lowerNum();
        int pixelDisplacement = offset*mPlotWidth/nPixels;
        
        // A positive shift moves cached values left, so the last columns lose their values and the
        // upper bound shrinks. A negative shift moves values right and raises the lower bound,
        // leaving the first columns to be recomputed.
        if (pixelDisplacement > 0)
            for (i = pixelDisplacement; i <= mPlotWidth; i++) mSaveVal[i - pixelDisplacement] = mSaveVal[i];
        if (pixelDisplacement < 0)
            for (i = mPlotWidth + pixelDisplacement; i >= 0; i--) mSaveVal[i - pixelDisplacement] = mSaveVal[i];
        if (pixelDisplacement > 0)
            mGoodNumber[1] -= pixelDisplacement;
        if (pixelDisplacement < 0)
            mGoodNumber[0] -= pixelDisplacement;
        }

    protected final void killSavedData ()
        {
            // Marks the cache empty, so every column is recomputed on the next pass.
            mGoodNumber[0] = 0; mGoodNumber[1] = -1;
        }
  }
