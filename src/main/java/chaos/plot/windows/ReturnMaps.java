/*
 * Draws a return map for a chosen iterated map (type 0) or ODE (type 100): each shown point pairs
 * x(k) with x(k+d), where d is the delay entered in the return field. setNewMap(int) picks the
 * system and its default settings, and setNewMap(boolean) then loads them into the control fields
 * and tools. processMessage reads edited fields and restarts the orbit through setNewSample.
 * setDrawGraph sizes the data buffer and estimates the work. drawGraph is then called repeatedly:
 * it computes orbit values into mIterationData, plots them, and returns false to yield part way,
 * keeping its position in mNextDataPoint and mNextIteration.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.calculation.ODEs;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Range;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/**
 *
 * Return maps of Maps and ODEs.
 */
public class ReturnMaps extends AppPlot
{

	/**
	 * Upper limit of the delay field, and also the spare room kept at the end of the data buffer
	 * so that any allowed delay fits.
	 */
	private static int MAX_RETURN  = 100;

	/**
	 * Default discard and show counts for ODEs; maps use ten times these (200 and 1000).
	 */
	private static int ITERS1     = 20;
	private static int ITERS2     = 100;
	/**
	 * Upper limits accepted by the discard and show fields.
	 */
	private static int MAX_ITERS1 = 10000;
	private static int MAX_ITERS2 = 100000;
	/**
	 * Number of values computed before the default axis ranges are first derived from the orbit.
	 */
	private static int SAMPLE_SIZE = 80;

	/**
	 * Incremented by the constructor, so each new window gets the next number.
	 */
	public static int sUntitledNumber = 0;
	/**
	 *
	 * Default number for the current color and number of colors that are
	 * shown at once.
	 */
	public static int sFirstColor = 0;
	public static int sNumberOfColors = 1;


	private GroupBox mParamGroup;
	private CPInput mParam1Field, mParam2Field, mParam3Field;

	private GroupBox mSettingsGroup;
	private GroupBoxTab mSettingsGroupTab;

	private CPInput mInitial1Field, mInitial2Field, mInitial3Field;
	private CPInput mReturnField, mIters1Field, mIters2Field;

	private Tool mDefaultResizeTool, mShowLineTool, mLargePointsTool;

	protected Maps mMaps;
	protected ODEs mODEs;

	/**
	 * 0 for a map, 100 for an ODE; every switch in this class branches on these two values.
	 */
	protected int mCurrentType;
	protected double mInitial1Value, mInitial2Value, mInitial3Value;

	protected int mReturn, mIterations1, mIterations2;

	protected int mSettingsTab;

	/**
	 *
	 * If true uses default ranges, otherwise uses the current ranges.
	 */
	protected boolean mDefaultResize;
	protected boolean mLargePoints;

	// Values for plotting status

	/** Default axis name. */
	private String mNameOfAxis;
	/**
	 * Counts for the current system, compared in setNewMap(int) to decide whether the control
	 * panel must show or hide fields.
	 */
	private int mNumberOfParameters, mNumberOfVariables;
	private boolean mImmediateResize;
	private int mSampleSize;

	/**
	 * Orbit values in computation order; index k holds x(k), with the discarded iterations first.
	 */
	private double [] mIterationData;
	/**
	 * Current state of the map or ODE, advanced in place by each calculation call.
	 */
	private double [] mCurrentPosition;

	/**
	 * mNextDataPoint is the count of values already stored in mIterationData; mNextIteration is
	 * the shown point at which a paused drawGraph resumes.
	 */
	private int mNextDataPoint, mNextIteration;
	/**
	 * Progress counters in the same work units as setDrawGraph's estimate; their ratio becomes
	 * mFraction.
	 */
	private int mFractionCount, mEstimatedCount;


	/**
	 *
	 * New Return Maps plot.
	 */
	public ReturnMaps(UStream stream)
	{
		// The pre-increment makes the first window's number 1.
		super(stream, true, ++sUntitledNumber);
	}


	/**
	 *
	 * Sets the default color for sFirstColor.
	 */
	public static void setDefaultColors()
	{
		sColor[sFirstColor] = Plot.sGrey4;
	}

	/**
	 *
	 * Calls procedures to add the Menu items, the controls to the Control
	 * Panel & Toolbox and initializes plot parameters.
	 */
	@Override
	protected final void finishCreate()
	{
		// Add Menu items

		addMenus(this);

		//Add the controls

		mParamGroup = new GroupBox ("Map/ODE settings");
			mChoose = new Choose (mParamGroup, this);
			mChoose.addItems(0);
			mChoose.addItems(ODEs.TYPE_ODEReturn);
			new CPLabel(mParamGroup, -1, "Parameters");
			mParam1Field = new CPInput (mParamGroup, -1, msg_DataEntry, "", this);
			mParam2Field = new CPInput (mParamGroup, -1, msg_DataEntry, "", this);
			mParam3Field = new CPInput (mParamGroup, -1, msg_DataEntry, "", this);
		mControlPanel.add(mParamGroup);

		mSettingsGroup = new GroupBox ("Orbit settings");
			mSettingsGroupTab = new GroupBoxTab (mSettingsGroup, "Display", "Starting",
				getForeground(), getForeground(), msg_ChangeGroup1, "Click to reveal other data entry fields", this);
			new CPLabel(mSettingsGroup, 0, "Show return 1,2,3..");
				mReturnField = new CPInput (mSettingsGroup, 0,
				msg_DataEntry, "Enter delay d for return map", this);
			new CPLabel(mSettingsGroup, 0, "Discard first");
				mIters1Field = new CPInput (mSettingsGroup, 0,
				msg_DataEntry, "Enter iteration discard number", this);
			new CPLabel(mSettingsGroup, 0, "Show next");
				mIters2Field = new CPInput (mSettingsGroup, 0,
				msg_DataEntry, "Enter iteration sample size", this);
			new CPLabel(mSettingsGroup, 1, "Initial values");
				mInitial1Field = new CPInput (mSettingsGroup, 1,
				msg_DataEntry, "", this);
				mInitial2Field = new CPInput (mSettingsGroup, 1,
				msg_DataEntry, "", this);
				mInitial3Field = new CPInput (mSettingsGroup, 1,
				msg_DataEntry, "", this);
		mControlPanel.add(mSettingsGroup);

		// Add Tools

		mDefaultResizeTool = new Tool(Tool.DEFAULT_ADJUST, mToolPanel, this);
		mShowLineTool = new Tool(Tool.SHOW_LINE, mToolPanel, this);
		mLargePointsTool = new Tool(Tool.LARGE_POINTS, mToolPanel, this);

		// Initialize plotting values

		mMaps = new Maps();
		mODEs = new ODEs();

		mIterationData = new double[0];
		mCurrentPosition = new double[3];
		mNumberOfParameters = mNumberOfVariables = 0;
		mNextIteration = 0;

	}

	/**
	 *
	 * Sets the focus to the first field.
	 */
	@Override
	protected final void setFocus()
	{
		mParam1Field.requestFocus();
	}

	/**
	 *
	 * Sets a new Map or ODE. Parameters are in default ranges.
	 *
	 * @param newMap negative to keep the current type and set its default,
	 * below 100 for a Map, otherwise an ODE.
	 */
	@Override
	protected final void setNewMap(int newMap)
	{
		// A negative request keeps the type stored in sCurrentType when one exists; otherwise
		// values below 100 choose a map and the rest an ODE. For example, 105 selects ODE 105,
		// while -1 with no stored type falls through to a map and then to setMap().
		if (newMap < 0 && sCurrentType >= 0)
		{
			mCurrentType = sCurrentType;
		}
		else if (newMap < 100)
		{
			mCurrentType = 0;
		}
		else
		{
			mCurrentType = 100;
		}

		switch (mCurrentType)
		{
			case 0:
				if (newMap < 0)
				{
					mMaps.setMap();
				}
				else
				{
					mMaps.setMap(newMap);
				}
				// Field visibility depends on these counts, so the panel is refreshed only when
				// they differ from the previous system.
				if (mNumberOfParameters != mMaps.numberOfParams()
					|| mNumberOfVariables != mMaps.numberOfVariables())
				{
					mRefreshControlPanel = true;
				}

				mNumberOfParameters = mMaps.numberOfParams();
				mNumberOfVariables = mMaps.numberOfVariables();
				mInitial1Value = mMaps.variableDefault(0);
				mInitial2Value = mMaps.variableDefault(1);
				mReturn = 1;
				// Maps are cheap to iterate, so they discard 200 values and show 1000.
				mIterations1 = 10*ITERS1;
				mIterations2 = 10*ITERS2;
				break;

			case 100:
				if (newMap < 0)
				{
					mODEs.setODE1();
				}
				else
				{
					mODEs.setODE(newMap);
				}
				// ODE return maps always use three variables.
				if (mNumberOfParameters != mODEs.numberOfParams()
					|| mNumberOfVariables != 3)
				{
					mRefreshControlPanel = true;
				}

				mNumberOfParameters = mODEs.numberOfParams();
				mNumberOfVariables = 3;
				mInitial1Value = mODEs.initialDefault(0);
				mInitial2Value = mODEs.initialDefault(1);
				mInitial3Value = mODEs.initialDefault(2);
				mReturn = 1;
				// An ODE value costs a full return of the flow, so only 20 are discarded and 100
				// shown.
				mIterations1 = ITERS1;
				mIterations2 = ITERS2;
				break;

		}

		sCurrentType = mCurrentType;

		mDefaultResize = true;
		mImmediateResize = true;
		mShowLine = true;
		mLargePoints = false;

	}

	/**
	 *
	 * Sets up the fields, ranges and tools for the current Map or ODE.
	 *
	 * @param resize false to reset the scroll bars.
	 */
	@Override
	protected final void setNewMap(boolean resize)
	{
		switch (mCurrentType)
		{

			case 0:
				// Both axes plot the same variable at different delays, so they get identical
				// limits.
				mRange[0].setLimits(mMaps.variableMin(0), mMaps.variableMax(0),1e-5);
				mRange[1].setLimits(mMaps.variableMin(0), mMaps.variableMax(0),1e-5);
				mParam1Field.setDoubleField(mMaps.paramValue(0), mMaps.paramValueMin(0),
					mMaps.paramValueMax(0));
				mParam1Field.setPrompt("Enter first parameter value "
					+ mMaps.paramName(0));
				mParam2Field.setDoubleField(mMaps.paramValue(1), mMaps.paramValueMin(1),
					mMaps.paramValueMax(1));
				mParam2Field.setPrompt("Enter second parameter value "
					+ mMaps.paramName(1));
				mInitial1Field.setDoubleField(mInitial1Value, mMaps.variableMin(0),
					mMaps.variableMax(0));
				mInitial1Field.setPrompt("Enter initial x value");
				mInitial2Field.setDoubleField(mInitial2Value, mMaps.variableMin(1),
					mMaps.variableMax(1));
				mInitial2Field.setPrompt("Enter initial y value");
				mNameOfAxis = "x";
				mChoose.setItem(mMaps.currentMap());
				break;

			case 100:
				mRange[0].setLimits(mODEs.absoluteMin(mODEs.component()),
					mODEs.absoluteMax(mODEs.component()),1e-5);
				mRange[1].setLimits(mODEs.absoluteMin(mODEs.component()),
					mODEs.absoluteMax(mODEs.component()),1e-5);
				mParam1Field.setDoubleField(mODEs.paramValue(0), mODEs.paramMin(0),
					mODEs.paramMax(0));
				mParam1Field.setPrompt("Enter first parameter value "
					+ mODEs.paramName(0));
				mParam2Field.setDoubleField(mODEs.paramValue(1), mODEs.paramMin(1),
					mODEs.paramMax(1));
				mParam2Field.setPrompt("Enter second parameter value "
					+ mODEs.paramName(1));
				mParam3Field.setDoubleField(mODEs.paramValue(2), mODEs.paramMin(2),
					mODEs.paramMax(2));
				mParam3Field.setPrompt("Enter third parameter value "
					+ mODEs.paramName(2));
				mInitial1Field.setDoubleField(mInitial1Value, mODEs.initialMin(0),
					mODEs.initialMax(0));
				mInitial1Field.setPrompt("Enter initial "
					+ mODEs.variableName(0) + " value");
				mInitial2Field.setDoubleField(mInitial2Value, mODEs.initialMin(1),
					mODEs.initialMax(1));
				mInitial2Field.setPrompt("Enter initial "
					+ mODEs.variableName(1) + " value");
				mInitial3Field.setDoubleField(mInitial3Value, mODEs.initialMin(2),
					mODEs.initialMax(2));
				mInitial3Field.setPrompt("Enter initial "
					+ mODEs.variableName(2) + " value");
				mNameOfAxis = mODEs.variableName(mODEs.component());
				mChoose.setItem(mODEs.currentODE());
				break;

		}

		// The delay field runs from 1 to MAX_RETURN, which matches the spare room reserved in the
		// data buffer.
		mReturnField.setIntegerField(mReturn, 1, MAX_RETURN );
		mIters1Field.setIntegerField(mIterations1, 0, MAX_ITERS1);
		mIters2Field.setIntegerField(mIterations2, 1, MAX_ITERS2);

		mAxisName[0] = mNameOfAxis + "(k)";
		// With delay 1 and a map, the axes read x(k) and x(k+1).
		mAxisName[1] = mNameOfAxis + "(k+" + mReturnField.integerValue() + ")";

		mDefaultResizeTool.setState(mDefaultResize);
		mShowLineTool.setState(mShowLine);
		mLargePointsTool.setState(mLargePoints);

		// Room for the 80-value sample plus the largest delay; setDrawGraph grows the buffer
		// further to the full orbit length.
		mIterationData = Controller.resizeDouble(mIterationData,
			SAMPLE_SIZE + MAX_RETURN + 1);
		setNewSample(true);

		// Calling with false turns off the resize on the first sample and puts the scroll bars
		// back.
		if (resize == false)
		{
			mImmediateResize = false;
			resetScrollBars();
		}

	}

	/**
	 *
	 * Refreshes the controlPanel ie enables/disables fields based on the
	 * parameters of the current Map.
	 */
	@Override
	protected final void refreshControlPanel()
	{
		// Each field is shown only when the current system has enough parameters or variables to
		// use it.
		if (mNumberOfParameters < 2)
		{
			mParam2Field.setCanShow(false);
		}
		else
		{
			mParam2Field.setCanShow(true);
		}

		if (mNumberOfParameters < 3)
		{
			mParam3Field.setCanShow(false);
		}
		else
		{
			mParam3Field.setCanShow(true);
		}

		if (mNumberOfVariables < 3)
		{
			mInitial3Field.setCanShow(false);
		}
		else
		{
			mInitial3Field.setCanShow(true);
		}

		if (mNumberOfVariables < 2)
		{
			mInitial2Field.setCanShow(false);
		}
		else
		{
			mInitial2Field.setCanShow(true);
		}

		// Keeps the tab the user picked in the settings group when the panel is rebuilt.
		if (mSettingsTab != mSettingsGroup.getTab())
		{
			mSettingsGroup.setTab(mSettingsTab);
		}

		super.refreshControlPanel();

	}

	/**
	 *
	 * Processes a message from a menu item or a message that a Control or Tool
	 * has been changed.
	 *
	 *@param  source Source of the message.
	 *@param  item New value given by the source.
	 */
	@Override
	protected final void processMessage(int source, int item)
	{
		boolean canChange = false;

		// Messages that arrive while a graph is still drawing are ignored, apart from the tools
		// being set back to the stored state below.
		if (mPlotPanel.drawingComplete())
		{
			// Choosing the entry that is already current does nothing; a different one loads its
			// defaults and forces the fields to be read again.
			if (source == msg_ChooseMap
				&& ((mCurrentType == 0 && item != mMaps.currentMap())
					|| (mCurrentType == 100 && item != mODEs.currentODE())))
			{
				setNewMap(item);
				setNewMap(true);
				canChange = true;
			}

			if (source == msg_ChangeGroup1)
			{
				mSettingsTab = item;
				mRefreshControlPanel = true;
			}

			if (source == msg_Start || source == msg_DataEntry
				|| canChange)
			{
				if (mParam1Field.inputDouble())
				{
					// The first two parameters are written to both the map and the ODE objects,
					// whichever is active; the third only reaches the ODE.
					mODEs.resetParamValue(0, mParam1Field.doubleValue());
					mMaps.resetParamValue(0, mParam1Field.doubleValue());
					canChange = true;
				}

				if (mNumberOfParameters >= 2 &&  mParam2Field.inputDouble())
				{
					mODEs.resetParamValue(1, mParam2Field.doubleValue());
					mMaps.resetParamValue(1, mParam2Field.doubleValue());
					canChange = true;
				}

				if (mNumberOfParameters == 3 && mParam3Field.inputDouble())
				{
					mODEs.resetParamValue(2, mParam3Field.doubleValue());
					canChange = true;
				}

				if (mInitial1Field.inputDouble())
				{
					canChange = true;
				}

				if (mNumberOfVariables >= 2 && mInitial2Field.inputDouble())
				{
					canChange = true;
				}

				if (mNumberOfVariables == 3 && mInitial3Field.inputDouble())
				{
					canChange = true;
				}

				// Parameter and initial-value edits set canChange, which starts a new orbit. Edits
				// to the delay or to the counts only set mWasChanged, so the orbit already stored
				// is kept and extended.
				mWasChanged = canChange;

				if (mIters1Field.inputInteger())
				{
					mWasChanged = true;
				}

				if (mIters2Field.inputInteger())
				{
					mWasChanged = true;
				}

				if (mReturnField.inputInteger())
				{
					mWasChanged = true;
					mAxisName[1] = mNameOfAxis + "(k+"
						+ mReturnField.integerValue() + ")";
				}

				if (mWasCancelled)
				{
					mWasChanged = true;
				}

				// An edit that changed nothing is reported to the user rather than starting a
				// redraw.
				if (source == msg_DataEntry  && mWasChanged == false)
				{
					writeCantStart();
				}

			}

			// A new parameter or initial value makes the stored orbit out of date, so computation
			// starts again from the initial values.
			if (canChange)
			{
				setNewSample(false);
			}

			if (source == msg_DefaultAdjust)
			{
				mDefaultResize = mDefaultResizeTool.getState();
			}

			if (source == msg_ShowLine)
			{
				mShowLine = mShowLineTool.getState();
				mWasChanged = true;
			}

			if (source == msg_LargePoints && mLargePoints != mLargePointsTool.getState() )
			{
				mLargePoints = mLargePointsTool.getState();
				mWasChanged = true;
			}

		}

		// The tools are always set back to the stored flags, which also undoes tool clicks that
		// were ignored during drawing.
		mDefaultResizeTool.setState(mDefaultResize);
		mShowLineTool.setState(mShowLine);
		mLargePointsTool.setState(mLargePoints);

	}

	/**
	 *
	 * Sets up everything that needs to be done before setting up an animation
	 * or setting up a graph for drawing.
	 */
	@Override
	protected final boolean setDrawGraph()
	{

		// Fields are reset before their values are read, so the values used for drawing come from
		// the fields rather than from the defaults set earlier.
		mParam1Field.resetField();
		mParam2Field.resetField();
		mParam3Field.resetField();
		mInitial1Field.resetField();
		mInitial2Field.resetField();
		mInitial3Field.resetField();
		mReturnField.resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();

		//Values for plotting status

		mInitial1Value = mInitial1Field.doubleValue();
		mInitial2Value = mInitial2Field.doubleValue();
		mInitial3Value = mInitial3Field.doubleValue();

		mReturn = mReturnField.integerValue();
		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();

		// The buffer only grows. With map defaults it needs 200 + 1000 + 100 + 1 = 1301 values.
		int arrayLength = Math.max(mIterationData.length,
			mIterations1 + mIterations2 + MAX_RETURN + 1);
		mIterationData = Controller.resizeDouble(mIterationData, arrayLength);
		// A length other than the one requested means the buffer could not be grown, so drawing
		// stops and the stored orbit is marked empty.
		if (mIterationData.length != arrayLength)
		{
			writeNoMemory();
			mNextDataPoint = 0;
			return false;
		}

		// Five units per value still to compute and 25 per plotted point. For a fresh map with
		// defaults and delay 1 this is 5*(200+1000+1) + 25*1000 = 31005. ODE values cost 200 times
		// as much, plus 1000 for finding the step size when starting from zero.
		mEstimatedCount = 5*(mIterations1 + mIterations2 + mReturn - mNextDataPoint);
		if (mCurrentType == 100)
		{
			mEstimatedCount *=  200;
			if (mNextDataPoint == 0)
			{
				mEstimatedCount += 1000;
			}
		}
		mEstimatedCount += 25*mIterations2;
		mFractionCount =  0;

		mImmediateErase = true;
		mDrawCaptions = true;

		return true;

	}

	/**
	 *
	 * Calculates and draws the graph with the current parameter values.
	 *
	 * @param	graphics The graphics context for drawing the graph.
	 *
	 * @return True if the graph is completed or has been cancelled.
	 */
	@Override
	protected final boolean drawGraph(Graphics graphics)
	{
		// Work done in this pass; the pass ends once it exceeds 10000
		int point = 0;

		// check graph is filled in

		if (mNextDataPoint < mSampleSize ||  mNextDataPoint < mIterations1 + mReturn)
		{
			// At the start of an ODE orbit the step size is found from the initial state. A result
			// of 1 triggers one more attempt, and 2 means the orbit is out of range.
			if (mNextDataPoint == 0 && mCurrentType == 100)
			{
				int step = mODEs.calculateStepSize(mCurrentPosition);
				if (step == 1)
				{
					step = mODEs.calculateStepSize(mCurrentPosition);
				}
				if (step == 2)
				{
					notifyOutOfRange();
					return true;
				}
				point += 1000;
				mFractionCount += 1000;
			}

			// The first phase fills both the range sample and every value up to the first y
			// coordinate (index discard + delay) before any point is drawn.
			while (mNextDataPoint < mIterations1 + mReturn || mNextDataPoint < mSampleSize)
			{
				switch (mCurrentType)
				{
					case 0:

						// The value is stored before the map is applied, so index 0 holds the
						// initial x.
						mIterationData[mNextDataPoint++] = mCurrentPosition[0];
						if (mMaps.calculateFunction(mCurrentPosition, 1))
						{
							notifyOutOfRange();
							return true;
						}
						point += 5;
						mFractionCount += 5;
						break;

					case 100:
						double temp = mODEs.calculateOneReturn(mCurrentPosition);
						// An ODE return at or above the component's absolute maximum counts as
						// divergence and ends the drawing.
						if (temp < mODEs.absoluteMax(mODEs.component()))
						{
							mIterationData[mNextDataPoint++] = temp;
						} else
						{
							notifyOutOfRange();
							mNextIteration = 0;
							return true;
						}
						mFractionCount += 1000;
						point += 1000;
						break;
				}

				// Once the sample is complete, default ranges come from it, and the axes switch to
				// them straight away only if an immediate resize was requested.
				if (mSampleSize == mNextDataPoint)
				{
					resetDefaultValues();

					if (mImmediateResize)
					{
						resetRanges(true, 0, 0, 0, 0);
					}
				}

				// A pass yields after about 10000 work units, which is ten ODE returns or 2001 map
				// iterations. The next call continues the loop, because mNextDataPoint keeps its
				// value.
				if (point > 10000)
				{
					mFraction = (double)mFractionCount/(double)mEstimatedCount;
					return false;
				}

			}

		}

		// Start drawing

		if (mCoordinateGridDrawn == false)
		{
			setPlotRect();
			drawCoordinateGrid(graphics, true);
			drawCaptions(graphics);
			mImmediateErase = false;
		}

		double min1 = mRange[0].minValue();
		double min2 = mRange[1].minValue();

		graphics.setColor(sColor[sFirstColor]);

		int size = 0;
		if (mLargePoints)
		{
			// A size of 1 draws 3x3 pixel squares; otherwise each point is a single pixel.
			size = 1;
		}

		// Shown point i uses x = data[i + discard] and y = data[i + discard + delay]. Values are
		// computed only when the y index has not been reached yet, so changing the delay or counts
		// reuses the values already stored.
		for (int i = mNextIteration; i < mIterations2; ++i)
		{
			// calculate the next data point if it is still needed

			if ((i + mIterations1 + mReturn + 1) > mNextDataPoint)
			{
				switch (mCurrentType)
				{
					case 0:
						mIterationData[mNextDataPoint++] = mCurrentPosition[0];
						if (mMaps.calculateFunction(mCurrentPosition, 1))
						{
							notifyOutOfRange();
							return true;
						}
						point += 5;
						mFractionCount += 5;
					break;

					case 100:
						double temp = mODEs.calculateOneReturn(mCurrentPosition);
						if (temp < mODEs.absoluteMax(mODEs.component()))
						{
							mIterationData[mNextDataPoint++] = temp;
						} else
						{
							notifyOutOfRange();
							return true;
						}
						point += 1000;
						mFractionCount += 1000;
						break;

				}

			}

			// Values are scaled from the range minimum and rounded to the nearest pixel. The y
			// pixel is flipped so that larger values plot higher.
			int xPixel = (int)(mPlotScale[0]*(mIterationData[i + mIterations1] - min1) + 0.5);
			int yPixel = mPlotRectH - (int)(mPlotScale[1]*(mIterationData[i + mIterations1 + mReturn] - min2) + 0.5);

			// Points that fall outside the plot rectangle are skipped, not clipped.
			if (xPixel >= 0 && xPixel <= mPlotRectW && yPixel >= 0 && yPixel <= mPlotRectH)
			{
				graphics.fillRect(xPixel + mPlotRectX - size, yPixel + mPlotRectY - size, 2*size +1, 2*size+1);
			}

			mFractionCount += 25;

			// A pass never pauses within the last four points, so those are finished in the same
			// call.
			if ((point > 10000) && (i < (mIterations2 - 4)))
			{
				mNextIteration = i + 1;

				mFraction = (double)mFractionCount/(double)mEstimatedCount;
				return false;
			}

		}

		mFraction = 1;

		if (mShowLine)
		{
			drawIdentityLine(graphics);
		}

		// After a complete drawing, the default ranges are computed again from the whole stored
		// orbit and not just from the sample.
		mNextIteration = 0;
		resetDefaultValues();

		return true;

	}

	/**
	 *
	 * Resets calculations for new graph.
	 */
	@Override
	protected final void resetDrawGraph()
	{
		// The next drawGraph redraws the grid and plots from the first shown point, keeping the
		// stored orbit values.
		mCoordinateGridDrawn = false;
		mNextIteration = 0;
	}

	/**
	 *
	 * Creates the top caption, which is then drawn by the drawGraph
	 * routine.
	 *
	 * @param	graphics The graphics context for draw the graph.
	 *
	 * @return The caption.
	 *
	 * @see #drawCaptions
	 * @see #drawCoordinateGrid
	 */
	@Override
	protected final String makeTopCaption(Graphics graphics)
	{
		String topCaption = "Return Map: ";

		switch (mCurrentType)
		{

			case 0:
				topCaption += Maps.nameOfMap(mMaps.currentMap()) + ", "
					+ mMaps.paramName(0) + " = " + mParam1Field.getText();
				// The second parameter is appended for a map only when the map reports two
				// variables; for ODEs it depends on the parameter count.
				if (mMaps.numberOfVariables() == 2)
				{
					topCaption += ", " + mMaps.paramName(1)
						+ " = " + mParam2Field.getText();
				}
				break;

			case 100:
				topCaption += ODEs.nameOfODE(mODEs.currentODE()) + ", "
					+ mODEs.paramName(0) + " = " + mParam1Field.getText();
				if (mODEs.numberOfParams() >= 2)
				{
					topCaption += ", " + mODEs.paramName(1)
						+ " = " + mParam2Field.getText();
				}
				if (mODEs.numberOfParams() == 3)
				{
					topCaption += ", " + mODEs.paramName(2) + " = "
						+ mParam3Field.getText();
				}
				break;

		}

		return topCaption;

	}

	/**
	 *
	 * Creates the bottom caption, which is then drawn by the drawGraph
	 * routine.
	 *
	 * @param	graphics The graphics context for draw the graph.
	 *
	 * @return The caption.
	 *
	 * @see #drawCaptions
	 * @see #drawCoordinateGrid
	 */
	@Override
	protected final String makeBottomCaption(Graphics graphics)
	{
		return "Discard first " + mIters1Field.getText() + " display next "
			+ mIters2Field.getText() + " iterations";

	}

	/**
	 *
	 * Starts a new sample from the initial values.
	 *
	 * @param willResize true if should always change resize values for graphs.
	 */
	private void setNewSample(boolean willResize)
	{
		mNextDataPoint = 0;
		// The sample is 80 values, or fewer if the buffer is shorter. After setNewMap(boolean) the
		// buffer holds 181 values, so the sample is 80.
		mSampleSize = mIterationData.length;
		mSampleSize = Math.min(mSampleSize, SAMPLE_SIZE );
		mCurrentPosition[0] = mInitial1Field.doubleValue();
		mCurrentPosition[1] = mInitial2Field.doubleValue();
		mCurrentPosition[2] = mInitial3Field.doubleValue();
		// Starting again from the initial field values. Immediate resizing happens when the
		// default-resize tool is on, or when the caller forces it.
		mImmediateResize = mDefaultResize || willResize;

	}

	/**
	 *
	 * Set default values for the plotting ranges from the calculation
	 * data. Both axes get the same range.
	 */
	private void resetDefaultValues()
	{
		Range range = new Range();
		double resizeFactor = 0.6;
		double smallValue = -1000;
		double bigValue = 1000;
		double xmax = smallValue;
		double xmin = bigValue;
		double coord;
		int bound = 3;

		double offset = 0.1;
		double center;
		double sideLength;

		// Only the last two thirds of the stored values are used, to skip the transient. With 80
		// values these are indices 26 to 79.
		for (int i = mNextDataPoint/bound; i < mNextDataPoint; ++i)
		{
			coord = mIterationData[i];
			if (coord > xmax)
			{
				xmax = coord;
			}
			if (coord < xmin)
			{
				xmin =  coord;
			}
		}


		// Each end is padded by 0.1, and the range is then centred with half-width 0.6 times the
		// padded span. For values spanning 0 to 1: padded -0.1 to 1.1, centre 0.5, half-width
		// 0.72, giving the range -0.22 to 1.22.
		xmin = xmin - offset;
		xmax = xmax + offset;
		center = (xmax + xmin)/2.0;
		sideLength = resizeFactor*(xmax - xmin);
		// The temporary Range gets the limits -1000 to 1000 before the new range is applied.
		range.setLimits(smallValue, bigValue,1e-5);
		range.resetRange(center - sideLength, center + sideLength);

		// Both axes get the same default range because they show the same variable.
		mDefaultMinValue[0] = range.minValue();
		mDefaultMaxValue[0] = range.maxValue();
		mDefaultMinValue[1] = range.minValue();
		mDefaultMaxValue[1] = range.maxValue();

	}

	/**
	 *
	 * Notify user of out-of-range calculation.
	 */
	private void notifyOutOfRange()
	{
		writeOutOfRange();
		// Stops drawing and captions and sets progress to complete, so the window shows no partial
		// plot of a diverged orbit.
		mCanDraw = false;
		mDrawCaptions = false;
		mFraction = 1.0;

	}


}
