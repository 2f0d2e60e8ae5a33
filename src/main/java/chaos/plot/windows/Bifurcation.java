package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/**
 * Bifurcation diagrams - one- or two-dimensional maps
 */
public class Bifurcation extends AppPlot {

	// Class variables

	private static int ITERS1 = 500;				// default first number of iterations
	private static int ITERS2 = 500;				// default second number of iterations
	private static int MAX_ITERS1 = 1000000;		// maximum first number of iterations
	private static int MAX_ITERS2 = 1000000;		// maximum second number of iterations
	private static int PERIOD = 4;					// largest period shown initially
	private static int MAX_PERIOD = 256;			// largest allowed period



	// The following is a global variable to keep track of Bifurcation Diagram windows.

	public static int sUntitledNumber = 0;			// number in default window title


	// The following variables determine the allowed colors.

	public static int sFirstColor;					// first color
	public static int sNumberOfColors = 5;			// number of colors


	// Control components

	private GroupBox mParamGroup;						// choice box and parameters fields
	private CPLabel mParam2Label;						// heading for second parameter
	private CPInput mParam2Field;						// second parameter value
	private GroupBox mInitialGroup;						// initial value fields
	private CPInput mInitial1Field;						// field for initial value
	private CPInput mInitial2Field;						// field for initial value
	private GroupBox mIterationGroup;					// iteration fields
	private CPInput mIters1Field;						// first number of iterations
	private CPInput mIters2Field;						// second number of iterations
	private Tool mShowFinalStatesTool;					// to toggle display of final values
	private GroupBox mOrbitsGroup;						//  peiodic orbit commands
	private GroupBoxTab mOrbitsGroupTab;				// tabs for period and 2-D search
	private CPInput mOrbits1Field;						// minimum period shown
	private CPInput mOrbits2Field;						// maximum period shown
	private CPInput mYMinField;							// minimum y value for 2-D search
	private CPInput mYMaxField;							// maximum y value for 2-D search
	private Tool mShowOrbitsTool;						// to toggle display of periodic orbits


	// Other protected variables

	protected Maps mMaps;								// the maps
	protected double mInitial1Value,mInitial2Value;		// the value of initial x and y
	protected int mIterations1;							// the number of iterations (first)
	protected int mIterations2;							// the number of iterations (second)
	protected boolean mShowFinalStates;					// true if final states to be shown
	protected boolean mShowOrbits;						// true if evaluation of all periods
	protected int mMinPeriod,mMaxPeriod;				// the minimum and maximum periods
	protected int mOrbitsTab;							// 0 or 1 for Periods or 2-d search
	protected boolean mDefaultYLimits;					// true for default limits in y
	protected double mYMin,mYMax;						// y Limits


	// Private variables

	private int mNumberOfParameters;					// number of parameters
	private int mNumberOfVariables;						// number of variables (1 or 2)
	private double mCurrValue[];						// current value of x,y
	private int mIterationPixels[];						// pixels for final states
	private int mColumnPixels[];						// workspace for a column
	private int mStableOrbitPixels[];					// pixels for stable periodic orbits
	private int mUnstableOrbitPixels[];					// pixels for unstable periodic orbits
	private int mNumPixels;								// number of pixels in a column
	private int mPlotWidth;								// plot window width
	private int mPlotHeight;							// plot window height
	private int mStartingColumn;						// starting column for drawing
	private int mGoodIterationNumber[];					// columns that have good iteration data
	private int mGoodOrbitNumber[];						// columns that have good periodic orbit data
	private boolean mGiveOutOfRangeAlert;				// will be true if out of range alert not given
	private double mCache[][];							// workspace for periodic orbit calculations
	private int mYHeight;								// for 2-D search

    /**
     * Creates a bifurcation diagram window.
     * @param us UStream the input stream from which data is to be read.
     */

    public Bifurcation (UStream us) {
        // Pre-increment numbers the first untitled window 1.
        super(us, true, ++sUntitledNumber);
    }


	/**
	 * Five consecutive slots from sFirstColor, matching sNumberOfColors: final states, stable
	 * orbits, unstable orbits, then stable and unstable orbits that overlap final states.
	 */
	public static void setDefaultColors () {

	// Sets the default colors in the input stream settings

		sColor[sFirstColor] = Plot.sGrey4;
		sColor[sFirstColor+1] = Plot.sLightBlue;
		sColor[sFirstColor+2] = Plot.sLightRed;
		sColor[sFirstColor+3] = Plot.sDarkBlue;
		sColor[sFirstColor+4] = Plot.sDarkRed;
	}


	protected final void finishCreate () {

	// Create and arrange the components, then initialize

		addMenus(this);					// standard menus

		mParamGroup = new GroupBox("Map settings");
		mChoose = new Choose(mParamGroup,this);		// choice box for the map
		mChoose.addItems(0);
		mParam2Label = new CPLabel(mParamGroup,-1,"2nd parameter");
		mParam2Field = new CPInput(mParamGroup,-1,msg_DataEntry,"Enter second parameter b",this);
		mControlPanel.add(mParamGroup);

		mInitialGroup = new GroupBox("Initial values");
		mInitial1Field = new CPInput(mInitialGroup,-1,msg_DataEntry,"Enter initial x value",this);
		mInitial2Field = new CPInput(mInitialGroup,-1,msg_DataEntry,"Enter initial y value",this);
		mControlPanel.add(mInitialGroup);

		mIterationGroup = new GroupBox("Iterations");
		new CPLabel(mIterationGroup, -1, "Discard first");
		mIters1Field = new CPInput(mIterationGroup,-1,msg_DataEntry,"Enter iteration discard number",this);
		new CPLabel(mIterationGroup, -1, "Show next");
		mIters2Field = new CPInput(mIterationGroup,-1,msg_DataEntry,"Enter iteration sample size",this);
		mControlPanel.add(mIterationGroup);

		mOrbitsGroup = new GroupBox("Periodic orbits");
		mOrbitsGroupTab = new GroupBoxTab(mOrbitsGroup,"Periods","2d search",getForeground(),getForeground(),msg_ChangeGroup1,
							"Click to set initial point (a blank coordinate will suppress second orbit)",this);
		new CPLabel(mOrbitsGroup,0,"All periods from");
		mOrbits1Field = new CPInput(mOrbitsGroup,0,msg_ShowOrbitsData,
										"Enter minimum period orbit to be displayed",this);
		new CPLabel(mOrbitsGroup,0,"Up to period");
		mOrbits2Field = new CPInput(mOrbitsGroup,0,msg_ShowOrbitsData,
										"Enter maximum period orbit to be displayed",this);
		new CPLabel(mOrbitsGroup,1,"Minimum y value");
		mYMinField = new CPInput(mOrbitsGroup,1,msg_ShowOrbitsData,"",this);
		mYMinField.blankAllowed();
		new CPLabel(mOrbitsGroup,1,"Maximum y value");
		mYMaxField = new CPInput(mOrbitsGroup,1,msg_ShowOrbitsData,"",this);
		mYMaxField.blankAllowed();
		mControlPanel.add(mOrbitsGroup);


		mShowFinalStatesTool = new Tool(Tool.SHOW_FINAL_STATES,mToolPanel,this);
		mShowOrbitsTool = new Tool(Tool.SHOW_ORBITS,mToolPanel,this);
		sCurrentType = 0;

		mMaps = new Maps();
		mGoodIterationNumber = new int[2];
		mGoodOrbitNumber = new int[2];
		mCurrValue = new double[2];
		mNumberOfParameters = mNumberOfVariables = 0;
		mPlotWidth = mPlotHeight = 0;
		mStartingColumn = 0;

	}



	protected final void setFocus () {

	// Selects an input field

		if (mMaps.numberOfVariables() == 1) mInitial1Field.requestFocus();
		else mParam2Field.requestFocus();
	}



	protected final void setNewMap (int m) {

	// Resets default parameters and variables when a new map is selected

		if (m < 0) mMaps.setMap();			// default map
		else mMaps.setMap(m);

		// The control panel is rebuilt only when the number of parameters or variables changes.
		if (mNumberOfParameters != mMaps.numberOfParams() ||
			mNumberOfVariables != mMaps.numberOfVariables()) mRefreshControlPanel = true;

		mNumberOfParameters = mMaps.numberOfParams();
		mNumberOfVariables = mMaps.numberOfVariables();

		mInitial1Value = mMaps.variableDefault(0);
		// For one-variable maps the second initial value keeps its previous value.
		if (mNumberOfVariables == 2) mInitial2Value = mMaps.variableDefault(1);
		mIterations1 = ITERS1;
		mIterations2 = ITERS2;
		mMinPeriod = 1;
		mMaxPeriod = PERIOD;
		mOrbitsTab = 0;
		mDefaultYLimits = true;
		mShowFinalStates = true;
		mShowOrbits = false;
	}


	protected final void setNewMap (boolean resetDefault) {

	// Sets new map and data in GUI after map changed

		mInitial1Field.setDoubleField(mInitial1Value, mMaps.variableMin(0), mMaps.variableMax(0));
		if (mNumberOfVariables == 2) {
			mInitial2Field.setDoubleField(mInitial2Value, mMaps.variableMin(1), mMaps.variableMax(1));
			if (mDefaultYLimits) {
				mYMinField.setDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
				mYMaxField.setDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
			} else {
				mYMinField.setDoubleField(mYMin, mMaps.variableMin(1), mMaps.variableMax(1));
				mYMaxField.setDoubleField(mYMax, mMaps.variableMin(1), mMaps.variableMax(1));
			}
		}
		if (mNumberOfParameters == 2) {
			mParam2Field.setDoubleField(mMaps.paramValue(1), mMaps.paramValueMin(1), mMaps.paramValueMax(1));
			mParam2Field.setPrompt("Enter second parameter value " + mMaps.paramName(1));
		}
		mIters1Field.setIntegerField(mIterations1,0,MAX_ITERS1);
		mIters2Field.setIntegerField(mIterations2,0,MAX_ITERS2);

		mAxisName[0] = mMaps.paramName(0);
		mAxisName[1] = "x";
		mDefaultMinValue[0] = mMaps.paramDefaultMin(0);
		mDefaultMaxValue[0] = mMaps.paramDefaultMax(0);
		mDefaultMinValue[1] = mMaps.variableDefaultMin(0);
		mDefaultMaxValue[1] = mMaps.variableDefaultMax(0);
		mRefreshControlPanel = true;

		mRange[0].setLimits(mMaps.paramValueMin(0),mMaps.paramValueMax(0),1e-05);
		// The vertical range may extend one unit beyond the variable limits.
		mRange[1].setLimits(mMaps.variableMin(0) - 1,mMaps.variableMax(0) + 1,1e-05);

		mShowFinalStatesTool.setState(mShowFinalStates);
		mShowOrbitsTool.setState(mShowOrbits);

		killSavedData();
		// Ranges go back to the defaults only when asked; otherwise only the scroll bars are
		// updated.
		if (resetDefault) resetRanges(true,0,0,0,0);
		else resetScrollBars();
		mChoose.setItem(mMaps.currentMap());
	}



	protected final void refreshControlPanel () {

	// Resets the control panel items when a new map is selected

		if (mNumberOfVariables == 1) {
			mInitial2Field.setCanShow(false);
		} else {
			mInitial2Field.setCanShow(true);
		}
		if (mNumberOfParameters == 1) {
			mParam2Label.setCanShow(false);
			mParam2Field.setCanShow(false);
		} else {
			mParam2Label.setCanShow(true);
			mParam2Field.setCanShow(true);
		}
		if (mOrbitsTab != mOrbitsGroup.getTab()) mOrbitsGroup.setTab(mOrbitsTab);

		super.refreshControlPanel();
		mOrbits1Field.setIntegerField(mMinPeriod,1,MAX_PERIOD);
		mOrbits2Field.setIntegerField(mMaxPeriod,1,MAX_PERIOD);
	}



	protected final void processMessage (int msg, int data) {

	// Receives messages and processes them.  This version tests for a change in any of
	// the control fields.

		boolean newIterations = false;				// true if new number of iterations
		boolean newOrbits = false;					// true if new orbits

		// Field input is only read once the current drawing has finished.
		if (mPlotPanel.drawingComplete()) {
			if (msg == msg_ChooseMap && data != mMaps.currentMap()) {
				setNewMap(data);
				setNewMap(true);
				killSavedData();
				mWasChanged = true;
			}
			if (msg == msg_ChangeGroup1) {
				if (mNumberOfVariables == 2) {
					mOrbitsTab = data;
					mRefreshControlPanel = true;
				} else {
					writeAlert("This option only applies to two-dimensional maps");
				}
			}
			if (msg == msg_Start || msg == msg_ShowFinalStates || msg == msg_DataEntry || msg == msg_ShowOrbitsData) {
				if (mIters1Field.inputInteger()) newIterations = true;
				if (mIters2Field.inputInteger()) newIterations = true;
				if (mInitial1Field.inputDouble()) newIterations = true;
				if (mNumberOfParameters == 2 && mInitial2Field.inputDouble()) newIterations = true;
				if (newIterations) {
					mWasChanged = true;
					// Any change to iterations or initial values turns final states back on.
					if (!mShowFinalStates) mShowFinalStates = true;
				}
				if (mNumberOfParameters == 2) {
					if (mParam2Field.inputDouble()) {
						newIterations = true;
						newOrbits = true;
					}
					mMaps.resetParamValue(1,mParam2Field.doubleValue());
				}
				if (mWasCancelled) mWasChanged = true;
			}
			if (msg == msg_Start || msg == msg_DataEntry || msg == msg_ShowOrbitsData || msg == msg_ShowOrbits) {
				if (mOrbits1Field.inputInteger()) newOrbits = true;
				if (mOrbits2Field.inputInteger()) newOrbits = true;
				int o1 = mOrbits1Field.integerValue();
				int o2 = mOrbits2Field.integerValue();
				// If the minimum period exceeds the maximum, both become the smaller value; 8 and
				// 3 give 3 and 3.
				if (o1 > o2) {
					int o = Math.min(o1,o2);
					mOrbits1Field.setIntegerField(o,1,MAX_PERIOD);
					mOrbits2Field.setIntegerField(o,1,MAX_PERIOD);
				}
				// A blank in either y field makes both limits use their defaults.
				mDefaultYLimits = mYMinField.checkForBlankField() || mYMaxField.checkForBlankField();
				if (!mDefaultYLimits) {
					if (mYMinField.inputDouble()) newOrbits = true;
					if (mYMaxField.inputDouble()) newOrbits = true;
					// An empty or reversed y interval also falls back to the default limits.
					if (mYMinField.doubleValue() >= mYMaxField.doubleValue()) {
						mDefaultYLimits = true;
						mYMinField.setDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
						mYMaxField.setDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
					}
				}
				if (newOrbits) mWasChanged = true;
				// Message 62 also turns the periodic orbit display on.
				if (msg == msg_ShowOrbitsData && !mShowOrbits) {
					mWasChanged = true;
					mShowOrbits = true;
				}
			}
			if ((msg == msg_Start || msg == msg_ShowOrbitsData) && mWasCancelled) mWasChanged = true;
			// For messages 61 and 62, the user is told when no change was made.
			if ((msg == msg_DataEntry || msg == msg_ShowOrbitsData) && !mWasChanged) writeCantStart();
			if (newIterations) killIterationData();
			if (newOrbits) killOrbitData();
		}

		if (msg == msg_ShowFinalStates && mPlotPanel.drawingComplete()) {
			mShowFinalStates = mShowFinalStatesTool.getState();
			mWasChanged = true;
		}
		if (msg == msg_ShowOrbits && mPlotPanel.drawingComplete()) {
			mShowOrbits = mShowOrbitsTool.getState();
			mWasChanged = true;
		}

		// Tool states are always rewritten from the fields; a toggle clicked while drawing is
		// still running is undone, because the fields were not updated.
		mShowFinalStatesTool.setState(mShowFinalStates);
		mShowOrbitsTool.setState(mShowOrbits);
	}



	protected final boolean setDrawGraph () {

	// Reads the input fields and checks for validity
	// Also creates or re-creates data based on the plot window size

		setPlotRect();

		mInitial1Field.resetField();
		mInitial2Field.resetField();
		mParam2Field.resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();
		mOrbits1Field.resetField();
		mOrbits2Field.resetField();
		mYMinField.resetField();
		mYMaxField.resetField();

		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();
		mInitial1Value = mInitial1Field.doubleValue();
		mInitial2Value = mInitial2Field.doubleValue();

		mMinPeriod = mOrbits1Field.integerValue();
		mMaxPeriod = mOrbits2Field.integerValue();

		// Pixel arrays are reallocated only when the plot size changes; the column layout changes
		// with size, so all saved data is dropped first.
		if (mPlotWidth != mPlotRectW || mPlotHeight != mPlotRectH) {
			mPlotWidth = mPlotRectW;
			mPlotHeight = mPlotRectH;
			// Each column stores its pixels as bits, 32 rows to an int, so a 400-pixel-high plot
			// needs 400/32 + 1 = 13 ints per column.
			mNumPixels = mPlotHeight/32 + 1;
			killSavedData();
			try {
				mColumnPixels = new int[mNumPixels];
				// Columns run from 0 to mPlotWidth inclusive, hence mPlotWidth + 1 column blocks
				// of mNumPixels ints each.
				mIterationPixels = new int[mNumPixels*(mPlotWidth + 1)];
				mStableOrbitPixels = new int[mNumPixels*(mPlotWidth + 1)];
				mUnstableOrbitPixels = new int[mNumPixels*(mPlotWidth + 1)];
			} catch (OutOfMemoryError e) {
				Controller.logException("Bifurcation " + e);
				writeNoMemory();
				return false;
			}
		}

		if (mNumberOfVariables == 1) {
			// The cache is re-created on every call, so its first entry is seeded here each time
			// before drawing.
			mCache = new double[mMaxPeriod][mPlotHeight + 1];
			mCache[0][0] = -10000;
		} else {
			setDefaultYLimits();
			if (mShowOrbits) {

				if (!mDefaultYLimits){
					mYMin = mYMinField.doubleValue();
					mYMax = mYMaxField.doubleValue();
				}

			// 2-d search (1 orbit or 2 orbits), maxperiod =16 --> y resolution = plot window resolution
			// increases to about 7*plotwindow resolution for maxperiod = 256

				mYHeight = (int)(mPlotHeight * Math.pow(mMaxPeriod/16.0, 0.7));
				// One cache row for each period from mMinPeriod to mMaxPeriod; periods 1 to 4 give
				// 4 rows of 4 * (mYHeight + 1) entries.
				mCache = new double[mMaxPeriod-mMinPeriod+1][4*(mYHeight + 1)];
			}
		}

		mGiveOutOfRangeAlert = true;
		return true;
	}



	protected final boolean drawGraph (Graphics g) {

	// Draws the graph in slices

		double x0;
		int work = 0;

		// The first call only draws the grid and captions; the pixel columns come in later calls.
		if (!mCoordinateGridDrawn) {
			drawCoordinateGrid(g,true);
			drawCaptions(g);
			return false;
		}

		// With neither display on, drawing finishes at once.
		if (mShowFinalStates || mShowOrbits) {

		// Loop over the columns of pixels to be drawn
		// mGoodIterationNumber and mGoodOrbitNumber keep track of columns for which the data is still valid
		// from a previous drawing of the Bifurcation Diagram

			x0 = (mRange[0].maxValue() - mRange[0].minValue())/mPlotWidth;
			for (int i = mStartingColumn; i <= mPlotWidth; i++) {  // loop starts from saved column
				// The parameter for column i is min + i * x0; a range of 2.5 to 4 over 600 columns
				// puts column 200 at 3.0.
				mMaps.resetParamValue(0, mRange[0].minValue() + i * x0);
				int pixelBase = i * mNumPixels;
				if (mShowFinalStates) {
					// Only columns outside the saved valid range are recalculated; after
					// killIterationData the range is 0 to -1, so every column fails the test and
					// is redone.
					if (i < mGoodIterationNumber[0] || i > mGoodIterationNumber[1]) {
						for (int j = pixelBase; j < pixelBase + mNumPixels; j++) {
							mIterationPixels[j] = 0;
						}
						mCurrValue[0] = mInitial1Value;
						mCurrValue[1] = mInitial2Value;
						if (mIterations1 > 0) mMaps.calculateFunction(mCurrValue,mIterations1);
						if (mIterations2 > 0)
							mMaps.calculatePixels(mCurrValue,mIterations2,
													mRange[1].minValue(),mRange[1].maxValue(),mPlotHeight,
													mIterationPixels,pixelBase);
						// Work counts the iterations done, to decide when to end a slice.
						work += mIterations1 + mIterations2;
						// The out-of-range alert is shown at most once per setDrawGraph call.
						if (mMaps.outOfRange() && mGiveOutOfRangeAlert) {
							writeSomeOutOfRange();
							mGiveOutOfRangeAlert = false;
						}
					}
					// Once column i has been handled, every column from 0 up to
					// mGoodIterationNumber[1] holds valid data, so the lower bound drops to 0 and
					// the upper bound grows to i.
					if (i >= mGoodIterationNumber[0]) mGoodIterationNumber[0] = 0;
					if (i > mGoodIterationNumber[1]) mGoodIterationNumber[1] = i;
				}
				if (mShowOrbits) {
					if (i < mGoodOrbitNumber[0] || i > mGoodOrbitNumber[1]) {
						for (int j = pixelBase; j < pixelBase + mNumPixels; j++) {
							mStableOrbitPixels[j] = 0;
							mUnstableOrbitPixels[j] = 0;
						}
						if (mNumberOfVariables == 1)
							work += mMaps.calculatePixels(mMinPeriod,mMaxPeriod,
														  	mStableOrbitPixels,mUnstableOrbitPixels,
														  	mCache,mRange[0].minValue(),mRange[0].maxValue(),i,mPlotWidth,
														  	mRange[1].minValue(),mRange[1].maxValue(),mPlotHeight,
														  	mNumPixels);
						else work += mMaps.calculatePixels(mMinPeriod,mMaxPeriod,
														  	   mRange[1].minValue(),mRange[1].maxValue(),mYMin,mYMax,mPlotHeight,mYHeight,
														  	mCache,mStableOrbitPixels,mUnstableOrbitPixels,pixelBase);
					}
					if (i >= mGoodOrbitNumber[0]) mGoodOrbitNumber[0] = 0;
					if (i > mGoodOrbitNumber[1]) mGoodOrbitNumber[1] = i;
				}
 				// Stop after this column and draw a slice once more than 10000 units of work or
 				// more than 16 columns are done. At least 5 columns must be done first, and no
 				// early stop is made within the last two columns.
 				if ((work > 10000 ||
 					 i > mStartingColumn + 16) &&
					 i > mStartingColumn + 4 && i < mPlotWidth - 2) {
						drawSlice(mStartingColumn,i,g);
						// The next call resumes at the column after i; mFraction reports progress,
						// for example 0.5 after column 299 of a 600-wide plot.
						mFraction = (mStartingColumn = i+1)/(double)mPlotWidth;
						return false;
					}
				}
			drawSlice(mStartingColumn,mPlotWidth,g);
		}

	// Finished

		mStartingColumn = 0;
		mFraction = 1;
		return true;
	}



	protected final void resetDrawGraph () {
		mCoordinateGridDrawn = false;
		mStartingColumn = 0;
	}



	protected final String makeTopCaption (Graphics g) {

	// Caption above the plot

		String s = "Bifurcation Diagram: " + mMaps.nameOfMap(mMaps.currentMap());
		if (mNumberOfParameters == 2)
				s += ", " + mMaps.paramName(1) + " = " + mParam2Field.getText();
		if (mShowOrbits)
				s += ", periods from " + mOrbits1Field.getText() + " to " + mOrbits2Field.getText();
		return s;
	}



	protected final String makeBottomCaption (Graphics g) {

	// Caption below the plot

		String s = "";

		if (mShowFinalStates) {
			s = "Initial value: " + mInitial1Field.getText();
			if (mNumberOfVariables == 2) s += ", " + mInitial2Field.getText();
			s += "; discard first " + mIters1Field.getText() + " display next " + mIters2Field.getText() + " iterations";
		} else {
			s = "Final states not shown";
		}

		// The short wording is used when the long one is not narrower than the window width minus
		// 10 pixels; the short one is not measured.
		if (g.getFontMetrics().stringWidth(s) < mCurrentWidth - 10) return s;

		if (mShowFinalStates) {
			s = "Initial value: " + mInitial1Field.getText();
			if (mNumberOfVariables == 2) s += ", " + mInitial2Field.getText();
			s += "; hide " + mIters1Field.getText() + " display " + mIters2Field.getText();
		} else {
			s = "Final states not shown";
		}

		return s;
	}



	private void drawSlice (int col1, int col2, Graphics g) {

	// Draws the Bifurcation data for columns col1 to col2

		int shift = 0;

		if (mShowFinalStates) {
			g.setColor(sColor[sFirstColor]);   // color for final states
			for (int col=col1; col<=col2; col++) drawColumn(mIterationPixels, col, mNumPixels, 0, g);
		}

		if (mShowOrbits) {
			// Periodic orbits are redrawn from one column before the slice start, never below
			// column 1, and never in the last column mPlotWidth.
			if (--col1 <= 0) col1 = 1;
			if (col2 == mPlotWidth) col2--;
			g.setColor(sColor[sFirstColor+1]);
			for (int col=col1; col<=col2; col++) drawColumn(mStableOrbitPixels, col, mNumPixels, shift, g);
			g.setColor(sColor[sFirstColor+2]);
			for (int col=col1; col<=col2; col++) drawColumn(mUnstableOrbitPixels, col, mNumPixels, shift, g);

		// if both initial conditions and periodic orbits are shown, draw the intersections of
		// periodic orbits and initial conditions in a special color

			if (mShowFinalStates) {
				g.setColor(sColor[sFirstColor+3]);
				for (int col=col1; col<=col2; col++) {
					int col0 = col * mNumPixels;
					for (int j=0; j<mNumPixels; j++) {
						// Bitwise AND keeps only the rows set in both the orbit and the
						// final-state data; these are drawn over in their own color.
						mColumnPixels[j] = mStableOrbitPixels[col0] & mIterationPixels[col0];
						col0++;
					}
					// mColumnPixels holds just one column, so its offset is 0.
					drawColumn(mColumnPixels, col, 0, 0, g);
				}
				g.setColor(sColor[sFirstColor+4]);
				for (int col=col1; col<=col2; col++) {
					int col0 = col * mNumPixels;
					for (int j=0; j<mNumPixels; j++) {
						mColumnPixels[j] = mUnstableOrbitPixels[col0] & mIterationPixels[col0];
						col0++;
					}
					drawColumn(mColumnPixels, col, 0, 0, g);
				}
			}
		}
	}



	protected final void horizontalScroll (int dx) {

	// Adjusts the pixel, etc. arrays

		int shift = dx * mPlotWidth / (mRange[0].upperNum() - mRange[0].lowerNum());
		int n = shift * mNumPixels;

		if (shift > 0) {
			// A positive shift moves data toward lower indices, so copying forward never
			// overwrites a source entry before it is read.
			for (int j = n; j < (mPlotWidth+1)*mNumPixels; j++) {
				mIterationPixels[j-n] = mIterationPixels[j];
				mStableOrbitPixels[j-n] = mStableOrbitPixels[j];
				mUnstableOrbitPixels[j-n] = mUnstableOrbitPixels[j];
			}
		}
		if (shift < 0) {
			// A negative shift moves data toward higher indices, so the copy runs backward;
			// starting at total + n - 1 keeps the target j - n at or below the last index.
			for (int j = (mPlotWidth+1)*mNumPixels + n - 1; j >= 0; j--) {
				mIterationPixels[j-n] = mIterationPixels[j];
				mStableOrbitPixels[j-n] = mStableOrbitPixels[j];
				mUnstableOrbitPixels[j-n] = mUnstableOrbitPixels[j];
			}
		}

		if (shift > 0) {
			// After moving left, the rightmost shift columns hold stale data, so the valid upper
			// bound shrinks by shift.
			mGoodIterationNumber[1] -= shift;
			mGoodOrbitNumber[1] -= shift;
		}
		if (shift < 0) {
			// After moving right, the first -shift columns are stale, so the valid lower bound
			// rises by -shift.
			mGoodIterationNumber[0] -= shift;
			mGoodOrbitNumber[0] -= shift;
		}
	}



	protected final void verticalChange () {

	// Destroys iteration and orbit data on a vertical scale change

		killSavedData();
	}



	protected final void killSavedData () {

	// Kills all previously saved iteration and orbit data

		killIterationData();
		killOrbitData();
	}



	private void killIterationData () {
		// The valid range 0 to -1 is empty.
		mGoodIterationNumber[0] = 0;
		mGoodIterationNumber[1] = -1;
	}



	private void killOrbitData () {
		mGoodOrbitNumber[0] = 0;
		mGoodOrbitNumber[1] = -1;
	}


	private void setDefaultYLimits () {

	// Sets the y-limit for the 2-D search
	// Computes the initial value of mYMax, sets mYMin = -max

		// initial values of yMax

		mYMin = 2.0 * Math.abs(mMaps.paramValue(1)*mMaps.variableDefaultMin(0));
		// The y limits are symmetric: the larger magnitude becomes mYMax and mYMin is its
		// negative. For example, b = 0.3 with x limits of ±1.5 and y limits of ±0.5 gives max(0.9,
		// 0.75), so ±0.9.
		mYMin = Math.max(mYMin, 1.5 * Math.abs(mMaps.variableDefaultMin(1)));
		mYMax = 2.0 * Math.abs(mMaps.paramValue(1)*mMaps.variableDefaultMax(0));
		mYMax = Math.max(mYMax, 1.5 * Math.abs(mMaps.variableDefaultMax(1)));

		mYMax= Math.max(mYMin, mYMax);
        mYMin= - mYMax;

		mYMinField.setPrompt("Enter minimum y for 2-d search (default is " + Controller.double2String(mYMin,4) + ")");
        mYMaxField.setPrompt("Enter maximum y for 2-d search (default is " + Controller.double2String(mYMax,4) + ")");
	}

}
