/*
 * Plot window that iterates a two-dimensional map from one or two starting points and draws their
 * orbits, with optional basins of attraction, zero curves and fixed points. It also starts
 * box-count and Lyapunov-exponent threads for one orbit. processMessage turns control-panel events
 * into mode flags and calls to the kill methods, which drop cached results. setDrawGraph then
 * copies the field values into the m* values and sizes the pixel arrays. drawGraph does one
 * bounded stage of work per call and returns false until the last stage, where it returns true.
 * mNextIteration and mStartingColumn carry progress between calls, while mGoodBasinNumber and
 * mGoodZeroCurvesNumber record how many columns are already computed.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.BoxCounter;
import chaos.calculation.Exponent;
import chaos.calculation.FixedPoint;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/**
 * Fields such as mRange, mOrbitPixels, mBasinPixels, mZeroCurvePixels, mChoose and the box-count
 * and exponent tools are not declared here and come from AppPlot; finishCreate sets most of them
 * up.
 */
public class Iterate2d extends AppPlot
{
	private static int ITERS1 = 1000;		//default number of iterations to discard
	private static int ITERS2 = 100000;	//default number of iterations to show
	private static int BASIN_ITERS = 200;	//default number of iterations for basin calc.
	private static int MAX_ITERS1 = 100000000;	//maximum number to discard
	private static int MAX_ITERS2 = 100000000;	//maximum number to show
	private static int MAX_BASIN_ITERS = 10000;	//maximum number of iterations for basin calc.
	/**
	 * Upper bound for the composition field, which has a lower bound of 1.
	 */
	private static int MAX_COMPOSITION = 128;
	private static int BOX_MEMORY = 30000000;	//memory allocation for box count
	/**
	 * Shown when a box count is requested before the orbit is drawn, after its fields were edited,
	 * or after the last drawing was cancelled.
	 */
	private static String alrt_CantCount = "Can't start counting until current orbit is complete - try again";
	private static String alrt_CantFindBasin = "Can't find basin of attraction until current orbit is complete - try again";
	/**
	 * Incremented before use in the constructor, so the first window gets number 1.
	 */
	public static int sUntitledNumber=0;                // number of untitled windows

	/**
	 * Offset into the shared sColor table; orbit 1 uses this slot and orbit 2 uses sFirstColor +
	 * 2, as the initial-value tabs show.
	 */
	public static int sFirstColor = 0;                  // first color in rainbow
	public static int sNumberOfColors = 8;              // number of colors in rainbow

	//control panel fields and tools
	private GroupBox	mParamGroup;
	/**
	 * Values are written into mMaps through resetParamValue every time processMessage re-reads the
	 * fields.
	 */
	private CPInput	mParam1Field, mParam2Field;
	private GroupBox	mInitialGroup;
	/**
	 * Index 0 holds orbit 1 and index 1 holds orbit 2; orbit 2 is drawn only when both of its
	 * fields are non-blank.
	 */
	private CPInput[]	mInitial1Field, mInitial2Field;
	private GroupBox	mDisplayGroup;
	private GroupBoxTab	mDisplayGroupTab;
	private CPInput       mIters1Field, mIters2Field;	  //initial iterations to discard, total number to show
	/**
	 * Composition n used for fixed points and zero curves, limited to 1..MAX_COMPOSITION.
	 */
	private CPInput       mCompositionField;
	private CPInput       mBasinItersField;
	private CPInput	mBoxSizeField;
	/**
	 * Toggle tools whose states are copied from the m* flags at the end of processMessage, so a
	 * refused toggle is reverted.
	 */
	private Tool       mShowFixedPointsTool;
	private Tool       mShowZeroCurvesTool;
	private Tool       mShowIterationsTool;
	private Tool       mShowBasinsTool;

	/**
	 * mInitialTab also selects which orbit a box count or exponent is computed for.
	 */
	protected GroupBoxTab mInitialGroupTab;
	protected Maps mMaps;
	protected int mInitialTab, mDisplayTab;
	/**
	 * Starting x and y for each orbit, copied from the fields in setDrawGraph so later edits don't
	 * affect a drawing in progress.
	 */
	protected double[]  mInitial1Value, mInitial2Value;
	protected int	mIterations1, mIterations2, mComposition, mBasinIterations;
	/**
	 * The Latent flags keep the previous state of a mode that was switched off because it
	 * conflicts with another, so it can be restored later.
	 */
	protected boolean	mShowIterations, mSecondOrbit, mShowBasins, mShowBasinsLatent,
		mShowFixedPoints, mShowZeroCurves, mShowZeroCurvesLatent;
	/**
	 * Zoom type to restore when fixed points are turned off after the fixed point info tool
	 * replaced it.
	 */
	protected int	mZoomTypeLatent;
	protected double	mBoxSize;
	/**
	 * Running (x, y) of each orbit, kept between drawGraph calls while iterations are done in
	 * chunks.
	 */
	private double[][] mCurrValue;
	/**
	 * Set to 1 when an orbit lights fewer than 17 pixels and to 0 otherwise, then passed to
	 * drawOrbit.
	 */
	private int[] mPointSize;

	//index 0 is for first point, index 1 is for second point
	private int mNextIteration;
	/**
	 * Ints per plot column, each holding 32 pixel bits: for a height of 400, 400/32 + 1 = 13 ints,
	 * which cover 416 rows.
	 */
	private int mNumPixels;
	/**
	 * Running count from calculatePixels for each orbit; it also seeds the BoxCounter.
	 */
	private int[] mNumberFound;
	/**
	 * mOrbitSaved means the orbit's pixels are complete and reusable, mOrbitNotEmpty means at
	 * least one point was found, and mOutOfRange blocks box counting and exponents for that tab.
	 */
	private boolean[] mOrbitSaved, mOrbitNotEmpty, mOutOfRange;
	/**
	 * Reset to true in setDrawGraph, so the out-of-range alert appears at most once per drawing.
	 */
	private boolean mGiveOutOfRangeAlert;
	private boolean mOrbitsDrawn;
	private int mPlotWidth, mPlotHeight;
	private int mGoodBasinNumber, mStartingColumn;	//iterate basins up to, down from this column
	private boolean mBasinsDrawn;
	private boolean mZeroCurvesDrawn;
	/**
	 * Holds four doubles per plot row plus one; it is allocated in setDrawGraph and passed to
	 * calculateFixedPoints.
	 */
	private double[] mZeroCurveCache;
	private int mGoodZeroCurvesNumber;	//iterate zero curves up to this column
	private int[] mBoxCount;			//index 0 is for first point, index 1 for second
	private boolean[] mBoxCountSaved;
	private double[] mExponent;			//index 0 is for first point, index 1 for second
	private boolean[] mExponentSaved;
	/**
	 * Progress counters: mFractionCount grows as work is done, and mFraction is its ratio to the
	 * mEstimatedCount computed in setDrawGraph.
	 */
	private int mFractionCount, mEstimatedCount;

	//---------------------------------------------------------------------------
	public Iterate2d(UStream inStream)  {
		super(inStream, true, ++sUntitledNumber);
	}

	//--------------------------------------------------------
	public static void setDefaultColors()
	{
		// Fills eight consecutive sColor entries starting at sFirstColor, matching
		// sNumberOfColors; sColor must have at least sFirstColor + 8 entries.
		sColor[sFirstColor] = sDarkBlue;          // dark blue
		sColor[sFirstColor + 1] = sLightBlue;     // light blue, etc.
		sColor[sFirstColor + 2] = sDarkGreen;
		sColor[sFirstColor + 3] = sLightGreen;
		sColor[sFirstColor + 4] = sGrey4;
		sColor[sFirstColor + 5] = sLightRed;
		sColor[sFirstColor + 6] = sBlue;
		sColor[sFirstColor + 7] = sRed;
	}

	//==================================================================
	// these methods are required by Plot

	//--------------------------------------------------------
	@Override
	protected final void finishCreate()
	{
		// Builds the three control-panel groups and the tools, then allocates the two-slot
		// per-orbit arrays; the pixel rows get their size only in setDrawGraph, once the plot size
		// is known.
		addMenus(this);

		mParamGroup = new GroupBox("Map settings");
		mChoose = new Choose(mParamGroup, this);
		mChoose.addItems(2);
		new CPLabel(mParamGroup, -1, "Parameters");
		mParam1Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
		mParam2Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
		mControlPanel.add(mParamGroup);

		//Initial value group with two tabs for two orbits, one blue and one green
		mInitialGroup = new GroupBox("Initial values");
		// Tab colors match the colors later used for orbit 1 and orbit 2.
		mInitialGroupTab = new GroupBoxTab(mInitialGroup, "Orbit 1","Orbit 2", sColor[sFirstColor], sColor[sFirstColor + 2], msg_ChangeGroup1,
			"Click to set initial point (a blank coordinate will suppress second orbit)", this);
		mInitial1Field = new CPInput[2];
		mInitial1Field[0] = new CPInput(mInitialGroup, 0, msg_ItersData, "Enter initial x value for Orbit 1", this);
		mInitial1Field[1] = new CPInput(mInitialGroup, 1, msg_ItersData, "Enter initial x value for Orbit 2", this);
		// Lets orbit 2 stay blank; processMessage reads a blank coordinate as "no second orbit".
		mInitial1Field[1].blankAllowed();
		mInitial2Field = new CPInput[2];
		mInitial2Field[0] = new CPInput(mInitialGroup, 0, msg_ItersData, "Enter initial y value for Orbit 1", this);
		mInitial2Field[1] = new CPInput(mInitialGroup, 1, msg_ItersData, "Enter initial y value for Orbit 2", this);
		mInitial2Field[1].blankAllowed();
		mControlPanel.add(mInitialGroup);

		//display group with Iterations tab and Options tab
		mDisplayGroup = new GroupBox("Display settings");
		mDisplayGroupTab = new GroupBoxTab(mDisplayGroup, "Iterations", "Options", getForeground(), getForeground(), msg_ChangeGroup2,
			"Click to reveal other data entry fields", this);

		new CPLabel(mDisplayGroup, 0, "Discard first");
		mIters1Field = new CPInput(mDisplayGroup, 0, msg_ItersData, "Enter iteration discard number for orbit", this);
		new CPLabel(mDisplayGroup, 0, "Show next");
		mIters2Field = new CPInput(mDisplayGroup, 0, msg_ItersData, "Enter iteration sample size for orbit", this);

		new CPLabel(mDisplayGroup, 1, "Composition");
		mCompositionField = new CPInput(mDisplayGroup, 1, msg_FixedPointsData, "Enter composition for fixed points", this);
		new CPLabel(mDisplayGroup, 1, "Basin interations");
		mBasinItersField = new CPInput(mDisplayGroup, 1, msg_BasinData, "Enter maximum iterations for finding basin", this);
		new CPLabel(mDisplayGroup, 1, "Box dimension");
		mBoxSizeField = new CPInput(mDisplayGroup, 1, msg_BoxCount, "Enter size of square for box counting", this);
		mControlPanel.add(mDisplayGroup);

		mFixedPointsInfoTool = new Tool(Tool.FIXED_POINTS_INFO, mToolPanel, this);  //shows stability of fixed points
		mShowZeroCurvesTool = new Tool(Tool.SHOW_ZERO_CURVES, mToolPanel, this);
		mShowFixedPointsTool = new Tool(Tool.SHOW_FIXED_POINTS, mToolPanel, this);
		mShowIterationsTool = new Tool(Tool.SHOW_ITERATIONS2D, mToolPanel, this);
		mShowBasinsTool = new Tool(Tool.SHOW_BASIN, mToolPanel, this);
		mBoxCountTool = new Tool(Tool.BOX_COUNT, mToolPanel, this);
		mExponentTool = new Tool(Tool.EXPONENTS, mToolPanel, this);

		sCurrentType = 0;

		mMaps = new Maps();		//saves settings for each map
		mInitial1Value = new double[2];
		mInitial2Value = new double[2];
		mCurrValue = new double[2][2];
		mNumberFound = new int[2];
		mOrbitSaved = new boolean[2];
		mOrbitNotEmpty = new boolean[2];
		mOutOfRange = new boolean[2];
		mPointSize = new int[2];

		mOrbitPixels = new int[2][];	//arrays to hold display bits for discrete points of orbits
		mBasinPixels = new int[4][];  //arrays to hold bits for basins of attraction
		mGoodBasinNumber = -1;  //calculated up to this column and does not need to be calculated again

		mZeroCurvePixels = new int[2][];

		mFixedPointList = new FixedPoint[0];
		mGoodZeroCurvesNumber = -1; //calculated up to this column and does not need to be calculated again

		mBoxCount = new int[2];
		mBoxCountSaved = new boolean[2];
		mExponent = new double[2];
		mExponentSaved = new boolean[2];

		// Zero width and height make the first setDrawGraph see a size change and allocate the
		// pixel arrays.
		mPlotWidth = 0;
		mPlotHeight = 0;
		mStartingColumn = 0;

		mNextIteration = 0;		//current number of iterations
	}

	//--------------------------------------------------------
	@Override
	protected final void setFocus()
	{
		mParam1Field.requestFocus();
	}

	//--------------------------------------------------------
	@Override
	protected final void setNewMap(int inNewMap) {
		// A negative index selects the generic 2D map and asks for a control-panel refresh; any
		// other index selects that map. The values below reset the window to defaults, and
		// setNewMap(boolean) must follow to push them into the fields.
		if (inNewMap < 0)
		{
		   mMaps.setMap2D();
		   mRefreshControlPanel = true;
		}
		else
		   mMaps.setMap(inNewMap);

		mInitial1Value[0] = mMaps.variableDefault(0);
		mInitial2Value[0] = mMaps.variableDefault(1);
		mIterations1 = ITERS1;
		mIterations2 = ITERS2;
		mBasinIterations = BASIN_ITERS;
		mComposition = 1;
		mBoxSize = 0.001;
		mSecondOrbit = false;

		mShowZeroCurves = mShowZeroCurvesLatent = false;
		// If fixed points were shown, the fixed point info zoom may be active, so the stored zoom
		// type is restored before the flag is cleared.
		if (mShowFixedPoints) setZoomType(mZoomTypeLatent);
		mShowFixedPoints = false;
		mShowIterations = true;
		mShowBasins = mShowBasinsLatent = false;

		// Records the zoom that is now active as the one to restore later.
		mZoomTypeLatent = getZoomType();
	}

	//--------------------------------------------------------
	@Override
	protected final void setNewMap(boolean inZoomsOut)
	{
		// Pushes the current model values into the fields, with limits taken from the map, then
		// clears cached results and resets the view.
		mParam1Field.setDoubleField(mMaps.paramValue(0), mMaps.paramValueMin(0), mMaps.paramValueMax(0));
		mParam1Field.setPrompt("Enter first parameter value " + mMaps.paramName(0));
		mParam2Field.setDoubleField(mMaps.paramValue(1), mMaps.paramValueMin(1), mMaps.paramValueMax(1));
		mParam2Field.setPrompt("Enter second parameter value " + mMaps.paramName(1));

		mInitial1Field[0].setDoubleField(mInitial1Value[0], mMaps.variableMin(0), mMaps.variableMax(0));
		mInitial2Field[0].setDoubleField(mInitial2Value[0], mMaps.variableMin(1), mMaps.variableMax(1));
		if (mSecondOrbit)
		{
			mInitial1Field[1].setDoubleField(mInitial1Value[1], mMaps.variableMin(0), mMaps.variableMax(0));
			mInitial2Field[1].setDoubleField(mInitial2Value[1], mMaps.variableMin(1), mMaps.variableMax(1));
		}
		else
		{
			// Without a second orbit only the limits are passed, so orbit 2 starts with no stored
			// point.
			mInitial1Field[1].setDoubleField(mMaps.variableMin(0), mMaps.variableMax(0));
			mInitial2Field[1].setDoubleField(mMaps.variableMin(1), mMaps.variableMax(1));
		}
		mIters1Field.setIntegerField(mIterations1, 0, MAX_ITERS1);
		mIters2Field.setIntegerField(mIterations2, 1, MAX_ITERS2);
		mBasinItersField.setIntegerField(mBasinIterations, 0, MAX_BASIN_ITERS);
		mBoxSizeField.setDoubleField(mBoxSize, 1e-8, 1);
		mCompositionField.setIntegerField(mComposition, 1, MAX_COMPOSITION);

		// Exponents from the previous parameters no longer apply.
		mExponentSaved[0] = mExponentSaved[1] = false;

		mAxisName[0] = "x";
		mAxisName[1] = "y";
		mDefaultMinValue[0] = mMaps.variableDefaultMin(0);
		mDefaultMaxValue[0] = mMaps.variableDefaultMax(0);
		mDefaultMinValue[1] = mMaps.variableDefaultMin(1);
		mDefaultMaxValue[1] = mMaps.variableDefaultMax(1);

		//for entering by hand in the range dialog
		mRange[0].setLimits(mMaps.variableMin(0), mMaps.variableMax(0), 1e-6);
		mRange[1].setLimits(mMaps.variableMin(1), mMaps.variableMax(1), 1e-6);

		mShowIterationsTool.setState(mShowIterations);
		mShowBasinsTool.setState(mShowBasins);
		mShowZeroCurvesTool.setState(mShowZeroCurves);
		mShowFixedPointsTool.setState(mShowFixedPoints);
		resetZoomTools();

		killSavedData();	//there is no point saving data on another map
		// true resets the ranges to the map's defaults; false keeps the ranges and only updates
		// the scroll bars.
		if (inZoomsOut)
			resetRanges(true, 0, 0, 0, 0);
		else
			resetScrollBars();

		mChoose.setItem(mMaps.currentMap());
	}

	//-------------------------------------------------------------
	@Override
	protected final void refreshControlPanel()
	{
		// Brings the tab groups back to the remembered tab indices before the base class refreshes
		// the panel.
		if (mInitialTab != mInitialGroup.getTab())
			mInitialGroup.setTab(mInitialTab);
		if (mDisplayTab != mDisplayGroup.getTab())
			mDisplayGroup.setTab(mDisplayTab);
		super.refreshControlPanel();
	}

	//--------------------------------------------------------
	@Override
	protected final void processMessage(int inMessage, int inChosenMap)
	{
		// Any nonzero value forces the field re-read block further down, even for a message that
		// block does not list.
		int newInitialPoint = 0;
		// Set whenever basins must be recomputed; it is applied after the fields are read, so one
		// message can trigger it from several causes.
		boolean calcBasins = false;

		// While a box-count or exponent thread runs, only Stop is acted on; tool clicks are
		// reverted to the stored flags and Start is refused, so no setting can change under the
		// running calculation.
		if (boxCountMode() || exponentMode())
		{
			if (inMessage == msg_Stop)
			{
				if (boxCountMode()) cancelBoxCount();
					if (exponentMode()) cancelExponent();
			}
			if (inMessage == msg_ShowFixedPoints)
				mShowFixedPointsTool.setState(mShowFixedPoints);

			if (inMessage == msg_ShowIterations2d)
				mShowIterationsTool.setState(mShowIterations);

			if (inMessage == msg_ShowBasins)
				mShowBasinsTool.setState(mShowBasins);

			if (inMessage == msg_BoxCount)
				mBoxCountTool.setState(boxCountMode());
			if (inMessage == msg_Exponent)
				mExponentTool.setState(exponentMode());
			if (inMessage == msg_Start) writeAlert("Calculation already in progress");
			return;
		}

	 // can't start counting until orbit is calculated and shown, or if parameters are changed
	 if ((inMessage == msg_BoxCount) && (!mPlotPanel.drawingComplete() || mOutOfRange[mInitialTab]))
	 {
		 mBoxCountTool.setState(false);
		 writeAlert(alrt_CantCount);
		 return;
	 }

	 if (inMessage == msg_BoxCount)
	 {
		 // True when the chosen tab has no orbit: tab 0 always has one, but tab 1 with
		 // mSecondOrbit false has none.
		 if ((mInitialTab != 0) && (mInitialTab != 1 || !mSecondOrbit))
		 {
			 writeAlert("Can't calculate before an orbit is calculated");
			 mBoxCountTool.setState(false);
		 }
		 else if (!checkFieldsNotChanged() || mWasCancelled)
		 {
				writeAlert(alrt_CantCount);
			 mBoxCountTool.setState(false);
			 newInitialPoint = 1;
		 }
		 else
		 {
			// create box count thread
				mBoxSizeField.inputDouble();
			 // A new box size invalidates the cached counts of both orbits, not just the current
			 // one.
			 if (mBoxSize != mBoxSizeField.doubleValue())
			 {
				 mBoxSize = mBoxSizeField.doubleValue();
				 mBoxCountSaved[0] = mBoxCountSaved[1] = false;
			 }
			 mBoxCountTool.setState(true);
			 // A cached count for this orbit is shown at once without starting a thread.
			 if (!mBoxCountSaved[mInitialTab])
			 {
				 startBoxCount();
			   // The counter receives the orbit's starting point, both iteration counts, the
			   // visible ranges, the box size, the memory budget and the number of points found.
			   // showBoxCount records a result for the current tab and ends box-count mode.
			   mBoxCountThread = new BoxCounter(this, mMaps,
				 mInitial1Field[mInitialTab].doubleValue(), mInitial2Field[mInitialTab].doubleValue(),
				 mIters1Field.integerValue(), mIters2Field.integerValue(),
				 mRange[0].minValue(), mRange[0].maxValue(),
				 mRange[1].minValue(), mRange[1].maxValue(),
				 mBoxSize, BOX_MEMORY, mNumberFound[mInitialTab], mPlotScale);
				 mBoxCountThread.start();
			 }
			 else
				showBoxCount(mBoxCount[mInitialTab]);
			 return;
		 }
	 }

	 // can't start finding exponent until orbit is calculated and shown, or if parameters are changed
	 if ((inMessage == msg_Exponent) && (!mPlotPanel.drawingComplete() || mOutOfRange[mInitialTab]))
	 {
		 mExponentTool.setState(false);
		 writeCantCalculate();
		 return;
	 }

	 if (inMessage == msg_Exponent)
	 {
		 if ((mInitialTab != 0) && (mInitialTab != 1 || !mSecondOrbit))
		 {
			 writeAlert("Can't calculate before an orbit is calculated");
			 mExponentTool.setState(false);
		 }
		 else if (!checkFieldsNotChanged() || mWasCancelled)
		 {
				writeCantCalculate();
			 mExponentTool.setState(false);
			 newInitialPoint = 1;
		 }
		 else      // create Lyapunov exponents thread
		 {
			 mExponentTool.setState(true);
			 // A cached exponent is shown directly; otherwise a thread is started from the orbit's
			 // starting point and iteration counts, and the visible ranges are not passed.
			 if (!mExponentSaved[mInitialTab])
			 {
				 double initialValue[] = new double[2];
				   initialValue[0] = mInitial1Field[mInitialTab].doubleValue();
					initialValue[1] = mInitial2Field[mInitialTab].doubleValue();
				 startExponent();
				 mExponentThread = new Exponent(this, mMaps, initialValue, mIters1Field.integerValue(),
						 mIters2Field.integerValue());
			 mExponentThread.start();
			 }
			 else
				showExponent(mExponent[mInitialTab]);
			 return;
		 }
	 }

	 // Everything below runs only once the previous drawing is complete; otherwise processing goes
	 // straight to the tool sync at the end, which reverts any toggle.
	 if (mPlotPanel.drawingComplete())
	 {
		 // Choosing a different map drops orbit 2, returns to tab 0, loads the map defaults, then
		 // writes them into the fields; both setNewMap calls are needed, in this order.
		 if (inMessage == msg_ChooseMap && inChosenMap != mMaps.currentMap())
		 {
			 mInitialTab = 0;
			 mSecondOrbit = false;
			 mRefreshControlPanel = true;
			 setNewMap(inChosenMap);
			 setNewMap(true);
			 mWasChanged = true;
			 killSavedData(true);
		 }
		 if (inMessage == msg_ChangeGroup1)
			{
			 // For group-change messages inChosenMap carries the chosen tab index.
			 mInitialTab = inChosenMap;
				mRefreshControlPanel = true;
			} 
		 if (inMessage == msg_ChangeGroup2)
			{
			 mDisplayTab = inChosenMap;
				mRefreshControlPanel = true;
			} 

		 //draw or suppress iterations of an orbit
		 if (inMessage == msg_ShowIterations2d && !mShowBasins)
		 {
			 if (mShowIterations != mShowIterationsTool.getState())
			 {
				mShowIterations = mShowIterationsTool.getState();
				mWasChanged = true;
			 }
		 }

		 //draw or suppress basins
		 if (inMessage == msg_ShowBasins)
		 {
			if (mShowBasins != mShowBasinsTool.getState())
			{
			 mWasChanged = true;
			 // Cleared first, so basins stay off if the fields turn out to have changed.
			 mShowBasins = mShowBasinsLatent = false;   //in case of no fields changed
				if (mShowBasinsTool.getState()) // user requested basins
				{
				 mShowIterations = true; //because iterations are suppressed with basins
					if (checkFieldsNotChanged())
				  {
					// A changed basin iteration count forces the basins to be recomputed; an
					// unchanged one reuses the computed columns.
					if (mBasinItersField.inputInteger())
						calcBasins = true;
					mShowBasins = mShowBasinsLatent = true;
				  }
				  else
				  {
					writeAlert(alrt_CantFindBasin);
					newInitialPoint = 1;
				  }
				}
			  else
				  mShowZeroCurves = mShowZeroCurvesLatent;
			}
		 }

		 //find basin of attraction
		 if (inMessage == msg_BasinData)
		 {
			mShowIterations = true;
			if (checkFieldsNotChanged())
			{
			 if (mBasinItersField.inputInteger())
				calcBasins = true;
			 mShowBasins = mShowBasinsLatent = true;
			 mWasChanged = true;
			}
			else
			{
			 writeAlert(alrt_CantFindBasin);
			 newInitialPoint = 1;
			}
		 }

			if (mShowBasins && mShowZeroCurves)   // can't show basins and zero curves both
			{
		   mShowZeroCurvesLatent = mShowZeroCurves;
		   mShowZeroCurves = false;
			}

		 // Reads every editable field; the order matters because parameter changes must clear
		 // fixed points before iteration changes clear only orbits and basins.
		 if (newInitialPoint != 0 || inMessage == msg_Start ||
			 inMessage == msg_DataEntry || inMessage == msg_ItersData || inMessage == msg_FixedPointsData || inMessage == msg_ShowFixedPoints || inMessage == msg_ShowZeroCurves ||
			 inMessage == msg_FixedPointsInfo)
		 {
		   // Parameters are written into mMaps even when unchanged.
		   if (mParam1Field.inputDouble()) mWasChanged = true;
			mMaps.resetParamValue(0, mParam1Field.doubleValue());
		   if (mParam2Field.inputDouble()) mWasChanged = true;
			mMaps.resetParamValue(1, mParam2Field.doubleValue());

		   // New parameters invalidate everything, fixed points included.
		   if (mWasChanged) killSavedData(true);

			// The non-short-circuit | reads both fields even when the first reports a change.
			// Iteration counts don't affect fixed points, so killSavedData(false) keeps them.
			if (mIters1Field.inputInteger() | mIters2Field.inputInteger()) mWasChanged = true;
			if (mWasChanged) killSavedData(false);

			//draw orbit in response to an entry in the initial value or iteration fields
		   if (inMessage == msg_ItersData && !mShowIterations)
		   {
			mWasChanged = true;
			mShowIterations = true;
		   }

		   // A new starting point for orbit 1 drops its orbit and also the basins, which are
		   // computed from the orbit pixels.
		   if (mInitial1Field[0].inputDouble()) newInitialPoint = 1;
		   if (mInitial2Field[0].inputDouble()) newInitialPoint = 1;

			if (newInitialPoint != 0)
			{
			 killOrbitData(0);
				calcBasins = true;
			}

			// A second orbit needs both coordinates: x filled with y blank gives no second orbit.
			boolean testSecondOrbit = !mInitial1Field[1].checkForBlankField()
			&& !mInitial2Field[1].checkForBlankField();
			// Adding or removing orbit 2 invalidates its data and the basins.
			if (testSecondOrbit != mSecondOrbit)
			{
			 killOrbitData(1);
				calcBasins = true;
			}
			mSecondOrbit = testSecondOrbit;
			if (mSecondOrbit)
			{
			 if (mInitial1Field[1].inputDouble()) newInitialPoint = 1;
			 if (mInitial2Field[1].inputDouble()) newInitialPoint = 1;

				if (newInitialPoint != 0)
				{
				 killOrbitData(1);
					calcBasins = true;
				}
			}

		 if (mWasCancelled) mWasChanged = true;  //to show that nothing is now as it was
		}

			// Basins restart from column 0 and force a redraw.
			if (calcBasins)
			{
			 killBasinData();
			 mWasChanged = true;     //need to show new basins
			}
			// A data message that changed nothing produces the "can't start" alert.
			if ((inMessage == msg_DataEntry || inMessage == msg_ItersData || inMessage == msg_BasinData) && !mWasChanged)
				writeCantStart();     //no settings were changed

			if (inMessage == msg_DataEntry || inMessage == msg_ItersData || inMessage == msg_FixedPointsData ||
			 inMessage == msg_ShowFixedPoints || inMessage == msg_ShowZeroCurves || inMessage == msg_FixedPointsInfo)
			{
			 //change composition
				if (mCompositionField.inputInteger())
				{
				 killFixedPointData();
				 mWasChanged = true;
				}
			 if (inMessage == msg_FixedPointsData && !mShowFixedPoints)  //show fixed points, but not zero curves
				{
				 mWasChanged = true;
				 mShowFixedPoints = true;
			}
		 }

		   //select the fixed point info tool
		   if (inMessage == msg_FixedPointsInfo && getZoomType() != 32)
		   {
			// A redraw is needed if fixed points were not already shown; otherwise only the zoom
			// tool changes, unless a field read above has changed.
			mWasChanged |= !mShowFixedPoints;  //don't need to change, if Fixed Points now shown
			mShowFixedPoints = true;        //just change zoom setting
			// Stores the current zoom so that turning fixed points off can restore it.
			mZoomTypeLatent = getZoomType();
			setZoomType(Tool.FIXED_POINTS_INFO);
		   }

		   //draw or suppress zero curves
		   if (inMessage == msg_ShowZeroCurves && mShowZeroCurves != mShowZeroCurvesTool.getState())
		   {
			mWasChanged = true;
					mShowZeroCurves = !mShowZeroCurves;
			mShowZeroCurvesLatent = mShowZeroCurves;
			// Turning zero curves on hides the basins and remembers their state.
			if (mShowZeroCurves) 
		    {
				mShowFixedPoints = true;     // ZC implies FP
				mShowBasinsLatent = mShowBasins;
		    mShowBasins = false; //not in same drawing as basins
		    }
			else
			  mShowBasins = mShowBasinsLatent;
		   }

		   //draw or suppress fixed points
		   if (inMessage == msg_ShowFixedPoints && mShowFixedPoints != mShowFixedPointsTool.getState())
		   {
			mWasChanged = true;
					mShowFixedPoints = !mShowFixedPoints;
			// Turning fixed points off also hides the zero curves and restores the basins and the
			// stored zoom.
			if (!mShowFixedPoints)
		    {
			  setZoomType(mZoomTypeLatent);
			  mShowZeroCurvesLatent = mShowZeroCurves;
			  mShowZeroCurves = false;
		    mShowBasins = mShowBasinsLatent;
		    }
		   }
	 }

	 // Tool states always mirror the flags, which undoes toggles refused above.
	 mShowIterationsTool.setState(mShowIterations);
	 mShowBasinsTool.setState(mShowBasins);
	 mShowZeroCurvesTool.setState(mShowZeroCurves);
	 mShowFixedPointsTool.setState(mShowFixedPoints);
	}

	//--------------------------------------------------------
	@Override
	protected final boolean setDrawGraph()
	{
		// Freezes the field values into the m* values that drawGraph reads, and resizes the pixel
		// arrays when the plot size changed.
		setPlotRect();
		mParam1Field.resetField();  //in case this field was just changed
		mParam2Field.resetField();
		for(int i=0; i<2; i++)
		{
			mInitial1Field[i].resetField();
			mInitial2Field[i].resetField();
		}
		mIters1Field.resetField();
		mIters2Field.resetField();
		mBasinItersField.resetField();
		mBoxSizeField.resetField();
		mCompositionField.resetField();
		mInitial1Value[0] = mInitial1Field[0].doubleValue();
		mInitial2Value[0] = mInitial2Field[0].doubleValue();
		mInitial1Value[1] = mInitial1Field[1].doubleValue();
		mInitial2Value[1] = mInitial2Field[1].doubleValue();
		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();
		mBasinIterations = mBasinItersField.integerValue();
		mComposition = mCompositionField.integerValue();

		mGiveOutOfRangeAlert = true;

		//check that arrays are sized for plot window - may need resizing
		if ((mPlotWidth != mPlotRectW) || (mPlotHeight != mPlotRectH))
		{
			mPlotWidth = mPlotRectW;
			mPlotHeight = mPlotRectH;
			killSavedData(true);
			// Each array holds mNumPixels ints for each of mPlotWidth + 1 columns: height 300
			// gives 10 ints, and width 500 gives 10 × 501 = 5010 ints.
			mNumPixels = (mPlotHeight / 32) + 1;
			try
			{
				mOrbitPixels[0] = new int[mNumPixels*(mPlotWidth + 1)];
				mOrbitPixels[1] = new int[mNumPixels*(mPlotWidth + 1)];
				mBasinPixels[0] = new int[mNumPixels*(mPlotWidth + 1)];
				mBasinPixels[1] = new int[mNumPixels*(mPlotWidth + 1)];
				mBasinPixels[2] = new int[mNumPixels*(mPlotWidth + 1)];
				mBasinPixels[3] = new int[mNumPixels*(mPlotWidth + 1)];
				mZeroCurvePixels[0] = new int[mNumPixels*(mPlotWidth + 1)];
				mZeroCurvePixels[1] = new int[mNumPixels*(mPlotWidth + 1)];
				mZeroCurveCache = new double[4*(mPlotHeight + 1)];	//for fixed point comput.
			}
			catch (OutOfMemoryError e)
			{
				Controller.logException("Iterate2d " + e);
				writeNoMemory();
				return false;
			}
		}

		//estimate number of numeric operations to show progress
		mFractionCount = 0;
		mEstimatedCount = 0;
		// && binds tighter than ||, so iterations count when orbit 1 is unsaved or when a second
		// orbit exists and is unsaved.
		if (mShowIterations && (!mOrbitSaved[0] || !mOrbitSaved[1] && mSecondOrbit)) mEstimatedCount += mIterations1 + mIterations2;
		if (mShowBasins) mEstimatedCount += 25*mPlotWidth + 10*mPlotHeight*(mPlotWidth - mGoodBasinNumber);
		if (mShowZeroCurves) mEstimatedCount += 25*mPlotWidth;
		if (mShowZeroCurves || mShowFixedPoints)
			mEstimatedCount += 10*mPlotHeight*(mPlotWidth - mGoodZeroCurvesNumber)*mComposition;
		return true;
	}

	//--------------------------------------------------------
	@Override
	protected final boolean drawGraph(Graphics inGraphics)
	{
		// Each call does one stage and returns false: discard iterations, record orbit pixels,
		// draw orbits, basin slices, zero-curve and fixed-point slices. The final call overlays
		// fixed points, redraws the grid, resets the counters and returns true.
		double xMin = mRange[0].minValue();
		double xMax = mRange[0].maxValue();
		double yMin = mRange[1].minValue();
		double yMax = mRange[1].maxValue();
		int o, b, p, count, bit, size, orbits;
		boolean orbitNotEmpty, goodBasin, goodZeroCurves;
		int work = 0;  //count of operations in current call to drawGraph

		//draw grid
		if (!mCoordinateGridDrawn)
		{
			drawCoordinateGrid(inGraphics, true);
			drawCaptions(inGraphics);
			mOrbitsDrawn = false;
			mBasinsDrawn = false;
			mZeroCurvesDrawn = false;
		}

		//determine if orbit or orbits are drawn
		orbitNotEmpty = mShowIterations && (!mOrbitSaved[0] || !mOrbitSaved[1] && mSecondOrbit);
		if (mSecondOrbit)
			orbits = 2;
		else
			orbits = 1;

		//calculate orbit until first iterations are discarded
		if (orbitNotEmpty && mNextIteration == 0)	//starting over
			for(o=0; o<orbits; o++)
				if (!mOrbitSaved[o])
				{
				 mCurrValue[o][0] = mInitial1Value[o];
				 mCurrValue[o][1] = mInitial2Value[o];
					for(p=0; p<mNumPixels*(mPlotWidth + 1); p++) mOrbitPixels[o][p] = 0;
					mOutOfRange[o] = false;
					mNumberFound[o] = 0;
				}

		if (orbitNotEmpty && mIterations1 > mNextIteration)
		{
			// Discarding moves in steps of at most 10000: mIterations1 = 25000 takes three calls,
			// 0 → 10000 → 20000 → 25000.
			if (mIterations1 > mNextIteration + 10000)	//don't make too big a step
			{
				for(o=0; o<orbits; o++)
					if (!mOrbitSaved[o])
						mMaps.calculateFunction(mCurrValue[o], 10000);
				mNextIteration += 10000;
				mFractionCount = mNextIteration;
				mFraction = (double) mFractionCount/mEstimatedCount;
				if (mMaps.outOfRange()) notifyOutOfRange();
				return false;
			}
			for(o=0; o<orbits; o++) //calculate the rest
				if (!mOrbitSaved[o])
					mMaps.calculateFunction(mCurrValue[o], mIterations1 - mNextIteration);
			mNextIteration = mIterations1;
			mFractionCount = mNextIteration;
			mFraction = (double) mFractionCount/mEstimatedCount;
			if (mMaps.outOfRange()) notifyOutOfRange();
			return false;
		}

		//use the remaining iterations to set the orbit pixels
		if (orbitNotEmpty && (mIterations1 + mIterations2 > mNextIteration))
		{
			// The pixel stage also uses 10000-iteration steps. With 1000 discarded and 100000
			// shown, nine steps reach 91000 and the final call does the last 10000.
			if (mIterations1 + mIterations2 > mNextIteration + 10000)	//don't make too big a step
			{
				for(o=0; o<orbits; o++)
				{
					if (!mOrbitSaved[o])
					{
						mNumberFound[o] += mMaps.calculatePixels(mCurrValue[o], 10000, xMin, xMax,
						yMin, yMax, mPlotWidth, mPlotHeight, mNumPixels, mOrbitPixels[o]);
					 if (mNumberFound[o] > 0) mOrbitNotEmpty[o] = true;
					}
					if (mMaps.outOfRange())
						notifyOutOfRange();
				}
				mNextIteration += 10000;
				mFractionCount = mNextIteration;
				mFraction = (double) mFractionCount/mEstimatedCount;
				return false;
			}

			//calculate the rest and mark the orbits as saved
			for(o=0; o<orbits; o++)
			{
				if (!mOrbitSaved[o])
				{
				 mNumberFound[o] += mMaps.calculatePixels(mCurrValue[o], mIterations1 + mIterations2 - mNextIteration,
					xMin, xMax, yMin, yMax, mPlotWidth, mPlotHeight, mNumPixels, mOrbitPixels[o]);
					if (mNumberFound[o] > 0) mOrbitNotEmpty[o] = true;
				}
				// After the last chunk each drawn orbit is marked saved, so later redraws skip its
				// computation.
				mOrbitSaved[o] = true;
				if (mMaps.outOfRange())
					notifyOutOfRange();
			}
			mNextIteration = mIterations1 + mIterations2;
			mFractionCount = mNextIteration;
			mFraction = (double) mFractionCount/mEstimatedCount;

			//determine point size to draw - do only after orbit is complete
			size = mNumPixels*(mPlotWidth + 1);
			for(o=0; o<orbits; o++)
			{
				bit = 1;
				count = 0;
				for(b=0; b<32; b++)
				{
					for(p=0; p<size; p++) if ((mOrbitPixels[o][p] & bit) != 0) count++;
					bit <<= 1;
				}
				if (count < 17)
					mPointSize[o] = 1;
				else
					mPointSize[o] = 0;
			}

			return false;
		}

		//draw orbit or orbits in one step
		if (!mOrbitsDrawn && mShowIterations)
		{
			mOrbitsDrawn = true;
			drawOrbit(sFirstColor, mPointSize, mSecondOrbit, mNumPixels, inGraphics);
		}

		//calculate basins of attraction and draw one slice
		if (mShowBasins && !mBasinsDrawn)
		{
			// Columns at or below mGoodBasinNumber are reused and cost only 25 work units; new
			// columns cost about 100 plus what calculatePixels reports.
			for(b=mStartingColumn; b<=mPlotWidth; b++)
			{
				goodBasin = b > mGoodBasinNumber;
				if (goodBasin)
				{
					work += mMaps.calculatePixels(mBasinIterations, b, mNumPixels, xMin, xMax,
						yMin, yMax, mPlotWidth, mPlotHeight, mOrbitNotEmpty, mOrbitPixels, mBasinPixels);
					work += 100;	//about 100 "work" units per column
					mGoodBasinNumber = b;
					mFractionCount += 10*mPlotHeight;
				}
				work += 25;
				mFractionCount += 25;

				//find how many columns worth of work are possible in this call
				if (work > 10000 || b > mStartingColumn + 16)
				{
		      if (b > mStartingColumn + 1 && b < mPlotWidth - 1 )
					{
			drawSlice(mStartingColumn, b, sFirstColor, mPointSize, mShowBasins,
							mSecondOrbit, mShowIterations, mShowZeroCurves, mNumPixels, inGraphics);
						mStartingColumn = b + 1;
						mFraction = (double) mFractionCount/mEstimatedCount;
						return false;
					}
				}
			}

			//draw the remaining columns
		drawSlice(mStartingColumn, mPlotWidth, sFirstColor, mPointSize, mShowBasins,
			mSecondOrbit, mShowIterations, mShowZeroCurves, mNumPixels, inGraphics);
		// The column cursor returns to 0 for the next stage.
		mStartingColumn = 0;
		mBasinsDrawn = true;
			mFraction = (double) mFractionCount/mEstimatedCount;
			return false;
		}

		//calculate zero curves and fixed points - draw one slice
		if (mShowZeroCurves && !mZeroCurvesDrawn || mShowFixedPoints && mGoodZeroCurvesNumber < mPlotWidth)
		{
			for(b=mStartingColumn; b<=mPlotWidth; b++)
			{
				goodZeroCurves = b > mGoodZeroCurvesNumber;
				if (goodZeroCurves)
				{
					// The previous fixed point list is passed in and replaced by the one returned.
					mFixedPointList = mMaps.calculateFixedPoints(mComposition, b, mNumPixels, xMin, xMax,
						yMin, yMax, mPlotWidth, mPlotHeight, mZeroCurvePixels, mZeroCurveCache, mFixedPointList);
					work += 100*mComposition;	  //about 100 work units per composition per column
					mGoodZeroCurvesNumber = b; //calculated because this many columns are good
					mFractionCount += 10*mComposition*mPlotHeight;
				}
				work += 25;
				mFractionCount += 25;

				//find how many columns worth of work are possible in this call
				if (work > 10000 || b > mStartingColumn + 16
					&& b > mStartingColumn + 1 && b < mPlotWidth - 1)
				{
						//draw zero curves
			drawSlice(mStartingColumn, b, sFirstColor, mPointSize, mShowBasins,
							mSecondOrbit, mShowIterations, mShowZeroCurves, mNumPixels, inGraphics);
						mStartingColumn = b + 1;
						mFraction = (double) mFractionCount/mEstimatedCount;
						return false;
				}
			}

			//draw the remaining columns

		drawSlice(mStartingColumn, mPlotWidth, sFirstColor, mPointSize, mShowBasins,
			mSecondOrbit, mShowIterations, mShowZeroCurves, mNumPixels, inGraphics);
		mStartingColumn = 0;
			mZeroCurvesDrawn = true;
			mFraction = (double) mFractionCount/mEstimatedCount;
			return false;
		}

		//draw fixed points - superimpose on other stuff
		if (mShowFixedPoints && mFixedPointList.length > 0) drawFixedPoints(sFirstColor, inGraphics);

		drawCoordinateGrid(inGraphics, false);
		mFraction = 1;
		// Progress cursors return to 0 so the next drawing starts over.
		mNextIteration = 0;  //iteration count starts all over
		mStartingColumn = 0;
		return true;
	}

	//--------------------------------------------------------
	@Override
	protected final void resetDrawGraph()
	{
		// Clearing the grid flag makes drawGraph repaint every layer. After a cancel, unsaved
		// orbits are dropped because their running values and pixels stopped mid-way.
		mCoordinateGridDrawn = false;
		mNextIteration = 0;
		mStartingColumn = 0;

		// erase saved orbit that was cancelled, so that it starts from beginning
		if (mWasCancelled)
		{
			if (!mOrbitSaved[0]) killOrbitData(0);
			if (!mOrbitSaved[1]) killOrbitData(1);
		}
	}

	//--------------------------------------------------------
	@Override
	protected final String makeTopCaption(Graphics inGraphics)
	{
		String graphCaption = "Two-dimensions: " + Maps.nameOfMap(mMaps.currentMap()) + ", "
			+ mMaps.paramName(0) + " = " + mParam1Field.getText() + ", "
			+ mMaps.paramName(1) + " = " + mParam2Field.getText();
		// The composition is added to the caption only when fixed points are shown.
		if (mShowFixedPoints) graphCaption = graphCaption + ", n = " + mCompositionField.getText();
		return graphCaption;
	}

	//--------------------------------------------------------
	@Override
	protected final String makeBottomCaption(Graphics inGraphics)
	{
	 String graphCaption;
	 if (mShowIterations)
	 {
			graphCaption = "Initial value";
			if (mSecondOrbit) graphCaption = graphCaption + "s, 1st";
			graphCaption = graphCaption + ": " + mInitial1Field[0].getText() + ", " + mInitial2Field[0].getText();
			if (mSecondOrbit) graphCaption = graphCaption + "; 2nd: " + mInitial1Field[1].getText() + ", " + mInitial2Field[1].getText();
			if (!mSecondOrbit) graphCaption = graphCaption + "; Discard first " + mIters1Field.getText() + " display next " + mIters2Field.getText() + " iterations";
			else graphCaption = graphCaption + "; Discard " + mIters1Field.getText() + " display " + mIters2Field.getText();
	 }
	  	else
			graphCaption = "Iterations not shown";
	 // The full caption is used if it fits within the window width less 10 pixels; otherwise a
	 // shorter form is built.
	 if (inGraphics.getFontMetrics().stringWidth(graphCaption) < mCurrentWidth - 10) return graphCaption;

	 if (mShowIterations)
	 {
			if (mSecondOrbit) graphCaption = "1st " + mInitial1Field[0].getText() + ", " + mInitial2Field[0].getText() + "; 2nd: " +
			mInitial1Field[1].getText() + ", " + mInitial2Field[1].getText();
			else graphCaption = "Initial value, " + mInitial1Field[0].getText() + ", " + mInitial2Field[0].getText();
			graphCaption = graphCaption + "; Hide " + mIters1Field.getText() + " display " + mIters2Field.getText();
	 }
	  	else
			graphCaption = "Iterations not shown";
	 return graphCaption;
	}

	//--------------------------------------------------------
	@Override
	protected final void horizontalScroll(int inIncrement)
	{
		// Scrolling changes the visible range, so all pixel data and fixed points become invalid.
		killSavedData(true);
	}

	//--------------------------------------------------------
	@Override
	protected final void verticalChange()
	{
		killSavedData(true);
	}

	//--------------------------------------------------------
	@Override
	protected final void killSavedData()
	{
		// The no-argument form clears fixed points too.
		killSavedData(true);
	}
	
	//------------------------------------------------------
	@Override
	public final void showBoxCount(int inResult)
	{
		// The result goes to mInitialTab; the tab cannot change during the count because
		// processMessage returns early in box-count mode.
		mBoxCount[mInitialTab] = inResult;
		mBoxCountSaved[mInitialTab] = true;
		cancelBoxCount();
		writePrompt("Orbit " + (mInitialTab + 1) + ":  Box count " + inResult + " with box dimension " + mBoxSizeField.textString());
		alertStage(1);
	}

	//------------------------------------------------------
	@Override
	public final void showExponent(double inExponent)
	{
	 // Digits shown are floor(log10(shown iterations)) + 1: 100000 iterations give 6.
	 int significance = (int) (Math.log(mIters2Field.integerValue()) / Math.log(10)) + 1;
	 String stringValue, string = "Orbit " + (mInitialTab + 1) + ": Lyapunov exponents:  " +
			Controller.double2String(inExponent, significance) + ", ";
	 mExponent[mInitialTab] = inExponent;
	 mExponentSaved[mInitialTab] = true;
	 // The second value is ln|second parameter| minus the first exponent; a zero parameter prints
	 // "-infinity" instead.
	 if (Math.abs(mMaps.paramValue(1)) > 0) stringValue = string +
			Controller.double2String(Math.log(Math.abs(mMaps.paramValue(1))) - inExponent, significance);
	 else stringValue = string + "-infinity";
	 cancelExponent();
		writePrompt(stringValue);
		alertStage(1);
	}

	//==================================================================
	// these methods are application specific

	//--------------------------------------------------------
	private boolean checkFieldsNotChanged()
	{
		// The second orbit's fields are compared only when a second orbit exists; &= combines that
		// result with the checks above.
		boolean value = mParam1Field.checkFieldNotChanged() && mParam2Field.checkFieldNotChanged()
		 && mInitial1Field[0].checkFieldNotChanged() && mInitial2Field[0].checkFieldNotChanged()
		 && mIters1Field.checkFieldNotChanged() && mIters2Field.checkFieldNotChanged();
		if (mSecondOrbit)
			 value &= mInitial1Field[1].checkFieldNotChanged() && mInitial2Field[1].checkFieldNotChanged();
		return value;
	}

	//--------------------------------------------------------
	private void killSavedData(boolean zoom)
	{
		// zoom = false keeps fixed points, used when only iterations or starting points changed.
		killOrbitData(0);
		killOrbitData(1);
		killBasinData();
		if (zoom) killFixedPointData();
	}

	//--------------------------------------------------------
	private void killOrbitData(int inOrbit)
	{
		// Only the flags are cleared; drawGraph clears the pixel bits when it restarts the orbit
		// at iteration 0.
		mOrbitSaved[inOrbit] = false;
		mOrbitNotEmpty[inOrbit] = false;

		//if orbit is killed, counts and exponents are all wrong
		mBoxCountSaved[inOrbit] = false;
		mExponentSaved[inOrbit] = false;
	}
	
	//--------------------------------------------------------
	private void killBasinData()
	{
		// The column cursor is shared with the zero-curve stage, so it is reset here as well.
		mStartingColumn = 0;
		mGoodBasinNumber = -1;
	}

	//--------------------------------------------------------
	private void killFixedPointData()
	{
		mStartingColumn = 0;
		mGoodZeroCurvesNumber = -1;
		mFixedPointList = new FixedPoint[0];
	}

	//---------------------------------------------------------------------------
	// Notify when chaotic map is out of range: report only the first time.
	private void notifyOutOfRange()
	{
		// Marks the current tab's orbit out of range, which later blocks box counting and
		// exponents for it.
		mOutOfRange[mInitialTab] = true;
		if (mGiveOutOfRangeAlert)
		{
			writeSomeOutOfRange();
			mGiveOutOfRangeAlert = false;
		}
	}

}
