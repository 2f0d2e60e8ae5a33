package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Exponent;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Range;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/** Class controlling iterated maps plots.
*/
public class Iterate extends AppPlot {

	private static int
		MAX_COMP	= 16,		//maximum iterate composition
		MAX_COLOURS	= 4,		//number of colours to depict the compositions
		DEFAULT_ITERS	= 100,		//default number of iterations to display
		DEFAULT_SCROLL_LIMIT = 5000,	//default maximum scrolling limit
		ITERS1		= 1000,		//initial default of iters1
		ITERS2		= 100000,	//initial default of iters2
		MAX_ITERS1	= 100000000,	//the maximum limit for iters1
		MAX_ITERS2	= 100000000;	//the maximum limit for iters2
		
	public static int
		sUntitledNumber	= 0,
		sFirstColor	= 0,
		sNumberOfColors	= 5;


	//default colours
	public static void setDefaultColors() {
		sColor[sFirstColor]	 = Plot.sGrey4;
		sColor[sFirstColor+1]	 = Plot.sDarkRed;
		sColor[sFirstColor+2]	 = Plot.sDarkGreen;
		sColor[sFirstColor+3]	 = Plot.sDarkBlue;
		sColor[sFirstColor+4]	 = Plot.sGrey4;
	}

	private GroupBox
		mParamGroup,		//groupbox enclosing parameter fields
		mInitialGroup,		//groupbox enclosing initial value fields
		mDisplayGroup;		//groupbox for the display settings
		
	private CPInput
		mParam1Field,		//text field for the first parameter value
		mParam2Field,		//text field for the second parameter value
		mInitial1Field,		//text field for the initial x value
		mInitial2Field,		//text field for the initial y value
		mCompField,		//text field for entering composition
		mIters1Field,		//text field to enter starting pt of density data
		mIters2Field;		//text field to enter total size of density data

	private GroupBoxTab
		mDisplayGroupTab;	//tabs in the display groupbox (itn or dens)
		
	private Scroller
		mDelayScroller;		//scroller with speed of drawing iterations
		
	private Tool
		mLargePointsTool,	//button to display large points
		mJoinPointsTool;	//button to join points
		
	protected Maps mMaps;		//an instance of the Maps class

	protected double
		mInitial1Value,		//the initial x value
		mInitial2Value;		//the initial y value

	protected int
		mComposition,		//composition number
		mScrollLimit,		//maximum scrolling limit 
		mIterations1,		//no is discards in orbital density calculations
		mIterations2,		//no iters to use in density calculations
		mDisplayTab;		//0=iterations 1=orbital density

	protected boolean
		mIterationDefaultViewSet,	//true if an iteration default view is set
		mDensityDefaultViewSet,		//true if an density default view is set
		mLargePoints,			//large points option according to latent value
		mJoinPoints,			//join points option according to latent value
		mLargePointsLatent,		//latent large points option 
		mJoinPointsLatent;		//latent join points option

	protected int
		mDelay;				//used to slow the drawing down

	protected Range []
		mIterationRange,		//range for plotting iterates
		mDensityRange;			//range for plotting orbital density

	
	private int
		mNumberOfParameters,		//no params for current type
		mNumberOfVariables,		//no vars for the current type
		mNextIteration,			//next iteration to be calculated
		mPlotWidth,			//plot width for which density is saved
		mPlotHeight;			//plot height used in density calcs

	private double
		mxVal [],	  	//x values
		myVal [],	  	//y values
		mSaveVal [],		//used to hold data in orbital density calculations
		mCurrVal [],		//used to hold previous x,y values in density calcs
		mExponent;		//Lyapunov exponent

	private boolean
		mDataIsSaved,		//true if density data is currently stored
		mExponentSaved;		//true if current exponent has been calculated
		

	public Iterate(UStream ustream)
	{
		// Each new window takes the next untitled number, shared across all instances.
		super(ustream, true, ++sUntitledNumber);
	}

	
	//define the controls and do the initialisation here
	protected final void finishCreate()
	{
		addMenus(this);
		
		mParamGroup = new GroupBox("Map settings");
		mChoose = new Choose(mParamGroup, this);
		mChoose.addItems(0);
		new CPLabel(mParamGroup, -1, "Parameters");
		mParam1Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
		mParam2Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
		mControlPanel.add(mParamGroup);
		
		mInitialGroup = new GroupBox("Initial values");
		mInitial1Field = new CPInput(mInitialGroup, -1, msg_DataEntry, "Enter initial x value", this);
		mInitial2Field = new CPInput(mInitialGroup, -1, msg_DataEntry, "Enter initial y value", this);
		mControlPanel.add(mInitialGroup);
		
		mDisplayGroup = new GroupBox("Display settings");
		mDisplayGroupTab = new GroupBoxTab(mDisplayGroup, "Iterations", "Density", getForeground(), getForeground(), msg_ChangeGroup1, 
			"Click to switch display between iterations and orbital density", this);
		new CPLabel(mDisplayGroup, 0, "Fast <--> Slow");
		mDelayScroller = new Scroller(mDisplayGroup, 0, Scroller.HORIZONTAL, false, msg_Scroller, this);
		new CPLabel(mDisplayGroup, 0, "Join composition");
		mCompField = new CPInput(mDisplayGroup, 0, msg_DataEntry,
			"Enter composition number for joining points", this);
		new CPLabel(mDisplayGroup, 1, "Discard first");
		mIters1Field = new CPInput(mDisplayGroup, 1, msg_DataEntry,
			"Enter discard number for orbital density", this);
		new CPLabel(mDisplayGroup, 1, "Use next");
		mIters2Field = new CPInput(mDisplayGroup, 1, msg_DataEntry,
			"Enter sample size for orbital density", this);
		mControlPanel.add(mDisplayGroup);
		
		mLargePointsTool = new Tool(Tool.LARGE_POINTS, mToolPanel, this);
		mJoinPointsTool = new Tool(Tool.JOIN_POINTS, mToolPanel, this);
		mExponentTool = new Tool(Tool.EXPONENT, mToolPanel, this);

		sCurrentType = 0;
		mMaps = new Maps();

		//create space for the ranges
		mIterationRange = new Range [2];
		mDensityRange = new Range [2];
		mIterationRange[0] = new Range();
		mIterationRange[1] = new Range();
		mDensityRange[0] = new Range();
		mDensityRange[1] = new Range();
		
		//space for i.c.s 
		mxVal = new double [MAX_COMP+1];
		myVal = new double [MAX_COMP+1];
		mCurrVal = new double [2];

		mPlotWidth = mPlotHeight = mNextIteration = 0;
		mDelay = 1;
	}
	
	//gives the first parameter field the focus
	protected final void setFocus()
	{
		mParam1Field.requestFocus();
	}


	//called when the map is changed
	protected final void setNewMap(int newMap)
	{
		//set correct map
		if (newMap < 0) mMaps.setMap();
		else mMaps.setMap(newMap);
		
		//check if we need to reset the control panel too
		if (mNumberOfParameters != mMaps.numberOfParams() || mNumberOfVariables != mMaps.numberOfVariables())
			mRefreshControlPanel = true;
		mNumberOfParameters = mMaps.numberOfParams();
		mNumberOfVariables = mMaps.numberOfVariables();
		
		//reset initial settings
		mIterationDefaultViewSet = mDensityDefaultViewSet = false;
		// One-variable maps take their initial value from variable index 1, while two-variable
		// maps use indices 0 and 1.
		if (mMaps.numberOfVariables() == 1) mInitial1Value = mMaps.variableDefault(1);
		else {
			mInitial1Value = mMaps.variableDefault(0);
			mInitial2Value = mMaps.variableDefault(1);
		}
		
		mScrollLimit = DEFAULT_SCROLL_LIMIT;
		mComposition = 1;
		mIterations1 = ITERS1;
		mIterations2 = ITERS2;
		mLargePoints = true;
		mJoinPoints = true;
	}


	//overloaded version with a boolean variable
	protected final void setNewMap(boolean newMap)
	{
		//for time-stepped equations we limit the number of iterations
		mIterationRange[0].setLimits(0, DEFAULT_SCROLL_LIMIT, 10.0);
		mIterationRange[1].setLimits(mMaps.variableMin(0), mMaps.variableMax(0), 0.0000001);
		mDensityRange[0].setLimits(mMaps.variableMin(0), mMaps.variableMax(0), 0.0000001);
		mDensityRange[1].setLimits(0, 1000000.0, 0.0001);
		
		mParam1Field.setDoubleField(mMaps.paramValue(0), mMaps.paramValueMin(0), mMaps.paramValueMax(0));
		mParam1Field.setPrompt("Enter first parameter value " + mMaps.paramName(0));
		mInitial1Field.setDoubleField(mInitial1Value, mMaps.variableMin(0), mMaps.variableMax(0));
		mInitial1Field.setPrompt("Enter initial x value");
		
		if (mMaps.numberOfVariables() == 2) {
			mParam2Field.setDoubleField(mMaps.paramValue(1), mMaps.paramValueMin(1), mMaps.paramValueMax(1));
			mParam2Field.setPrompt("Enter second parameter value " + mMaps.paramName(1));
			mInitial2Field.setDoubleField(mInitial2Value, mMaps.variableMin(1), mMaps.variableMax(1));
			mInitial2Field.setPrompt("Enter initial y value");
		}
		
		mCompField.setIntegerField(mComposition, 1, MAX_COMP);
		mIters1Field.setIntegerField(mIterations1, 0, MAX_ITERS1);
		mIters2Field.setIntegerField(mIterations2, 1, MAX_ITERS2);
		
		mExponentSaved = false;
		mLargePointsTool.setState(mLargePoints);
		mJoinPointsTool.setState(mJoinPoints);
		setCurrentView(false);
		mChoose.setItem(mMaps.currentMap());
	}
	
	
	//called when we need to add tabbed stuff to the control panel
	protected final void refreshControlPanel()
	{
		//set the correct tab of the groupbox
		if (mDisplayTab != mDisplayGroup.getTab()) mDisplayGroup.setTab(mDisplayTab);

		//depending on the number of parameters we will hide or show the param2 field
		if (mNumberOfParameters == 1) mParam2Field.setCanShow(false);
		else mParam2Field.setCanShow(true);
		if (mNumberOfVariables == 1) mInitial2Field.setCanShow(false);
		else mInitial2Field.setCanShow(true);
		
		mDelayScroller.reset(mDelay, 4, 0, 30);
		super.refreshControlPanel();
	}


	//called when a control is activated
	protected final void processMessage(int message, int data)
	{
		boolean
			validData = false,		//did any edit field return valid data - if so must re-draw the plot?
			setView = false;
		
		// While an exponent is being calculated, most messages only restore tool states so the
		// buttons do not show a change that was ignored.
		if (exponentMode()) {
			//ignore most events - can only set density mode or stop calculations
			if (message == msg_Start) writeAlert("Calculation already in progress");
			if (message == msg_Stop) cancelExponent();
			if (message == msg_Exponent) mExponentTool.setState(true);
			if (message == msg_JoinPoints) mJoinPointsTool.setState(mJoinPoints);
			if (message == msg_LargePoints) mLargePointsTool.setState(mLargePoints);
			return;
		}
		
		//can only calculate exponents in density mode
		if (message == msg_Exponent && !mPlotPanel.drawingComplete()) {
			mExponentTool.setState(false);
			writeCantCalculate();
			return;
		}
		if (message == msg_Exponent) {
			if (mDisplayTab == 1) {
				if (!mPlotPanel.drawingComplete()) {
					mExponentTool.setState(false);
					writeCantCalculate();
					return;
				}
				//if data may be corrupted do not proceed with calculation
				if (!checkFieldsNotChanged() || mWasCancelled) {
					writeCantCalculate();
					mExponentTool.setState(false);
					setView = true;
				}
				else {
					mExponentTool.setState(true);
					if (!mExponentSaved) {
						double [] initVal = new double [2];
						initVal[0] = mInitial1Value;
						initVal[1] = mInitial2Value;
						startExponent();
						mExponentThread = new Exponent(this, mMaps, initVal,
							mIters1Field.integerValue(), mIters2Field.integerValue());
						mExponentThread.start();
					}
					else showExponent(mExponent);
					return;
				}
			}
			else {
				writeAlert("This calculation can only be performed in density mode");
				mExponentTool.setState(false);
			}
		}
		
		//the following events are not allowed if the plot is still drawing
		if (mPlotPanel.drawingComplete()) {

			//selection of map has been changed	
			if (message == msg_ChooseMap && data != mMaps.currentMap()) {
				setNewMap(data);
				setNewMap(true);
				killDensityData();
				mWasChanged = true;
			}

			if (message == msg_ChangeGroup1 && mDisplayTab != data) {
				mDisplayTab = data;
				mRefreshControlPanel = true;
				mWasChanged = true;
				setCurrentView(true);
			}

			//a field value changed?
			if (setView || message == msg_Start || message == msg_DataEntry || message == msg_ChangeGroup1) {
				if (mParam1Field.inputDouble()) {
					validData = true;
					mMaps.resetParamValue(0, mParam1Field.doubleValue());
				}

				if (mParam2Field.inputDouble()) {
					validData = true;
					mMaps.resetParamValue(1, mParam2Field.doubleValue());
				}

				if (mInitial1Field.inputDouble()) validData = true;
				if (mInitial2Field.inputDouble()) validData = true;
				
				//respond to field values if this tab is in front
				switch (mDisplayTab) {
					case 0:
						if (mCompField.inputInteger()) mWasChanged = true;
						if (message == msg_Start && mDelay > 0) mWasChanged = true;
						break;
					case 1:
						if (mIters1Field.inputInteger()) validData = true;
						if (mIters2Field.inputInteger()) validData = true;
						break;
				}
				
				//something has changed?
				if (validData) {
					killDensityData();
					mWasChanged = true;
				}
				
				//if the last calculation was cancelled then we must reset the variables
				if (mWasCancelled) mWasChanged = true;
				
				if (message == msg_DataEntry && !mWasChanged) writeCantStart();
			}
				
			//code relating to iterations
			if (mDisplayTab == 0) {
				if (message == msg_LargePoints && mLargePoints != mLargePointsTool.getState()) {
					mLargePoints = mLargePointsTool.getState();
					mWasChanged = true;
				}
				if (message == msg_JoinPoints && mJoinPoints != mJoinPointsTool.getState()) {
					mJoinPoints = mJoinPointsTool.getState();
					mWasChanged = true;
				}
			}
		}
		
		//respond to scrollers here
   		if (message == msg_Scroller && mDelay != mDelayScroller.getValue()) {
   			mUStream.setFileIsSaved(false);
   			mDelay = mDelayScroller.getValue();
   		}
   		
		//make sure we have sensible combinations on buttons
		mLargePointsTool.setState(mLargePoints);
		mJoinPointsTool.setState(mJoinPoints);
	}


	//initial settings before the graph is drawn
	protected final boolean setDrawGraph()
	{
		//do we have sufficient data? Set minimum desired plot size
		mPlotPanel.setSleepTime(PAINT_DELAY);
		setPlotRect();
		
		//read the edit fields - if necessary fix any wrong data
		mParam1Field.resetField();
		mParam2Field.resetField();
		mInitial1Field.resetField();
		mInitial2Field.resetField();
		mCompField.resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();
		
		mInitial1Value = mInitial1Field.doubleValue();
		mInitial2Value = mInitial2Field.doubleValue();
		
		mComposition = mCompField.integerValue();
		mIterations1 = mIters1Field.integerValue();
		mIterations2 = mIters2Field.integerValue();
		
		//selected range for this display
		switch(mDisplayTab) {
			case 0:
				mRange[0].saveRange(mIterationRange[0]);
				mRange[1].saveRange(mIterationRange[1]);
				break;
			case 1:
				mRange[0].saveRange(mDensityRange[0]);
				mRange[1].saveRange(mDensityRange[1]);
				//space to hold the data fo this plot size
				if (mPlotWidth != mPlotRectW) {
					mPlotWidth = mPlotRectW;
					killDensityData();
					try {
						mSaveVal = new double [mPlotWidth+1];
					}
					catch (OutOfMemoryError e) {
						Controller.logException("Iterate " + e);
						writeNoMemory();
						return false;
					}
				}
				mPlotHeight = mPlotRectH;
		}
		return true;
	}


	//the plot is drawn here - return true when drawing is completed.
   	protected final boolean drawGraph(Graphics g)
   	{
   		//display captions if called for
		if (!mCoordinateGridDrawn) {
			drawCoordinateGrid(g, true);
			drawCaptions(g);
		}

		//depending on the mode we call different drawing methods 
		if (mDisplayTab == 0) return drawIterations(g);
		else return drawDensity(g);
		
	}


	//resets the graphs
	protected final void resetDrawGraph()
	{
		mCoordinateGridDrawn = false;
		mNextIteration = 0;
	}

	
	//make the string for the top caption
	protected final String makeTopCaption(Graphics g)
	{
		String result;
		if (mDisplayTab == 0) result = "Iterations: ";
		else result = "Orbital Density: ";
		result += Maps.nameOfMap(mMaps.currentMap()) + ", " +
			mMaps.paramName(0) + " = " + mParam1Field.getText();
		if (mMaps.numberOfVariables() == 2) 
			result += ", " + mMaps.paramName(1) + " = " + mParam2Field.getText();
		return result;
	}


	//make the string for the bottom caption
	protected final String makeBottomCaption(Graphics g)
	{
		String initialStatement = "Initial value: " + mInitial1Field.getText();
		if (mNumberOfVariables == 2) initialStatement += ", " + mInitial2Field.getText();
		
		if (mDisplayTab == 0) {
			if (mJoinPoints) {
				switch (mComposition) {
					case 1: initialStatement += "; join successive points ";
						break;
					case 2: initialStatement += "; join every second point";
						break;
					case 3: initialStatement += "; join every third point";
						break;
					default: initialStatement += "; join every " + mComposition + "'th point";
						break;
				}
			}
			return initialStatement;
		}
		
		//if there is space fit in the number of discards used
		String result = initialStatement +  "; discard first " + mIters1Field.getText() +
			" use next " +  mIters2Field.getText() + " iterations";
		if (g.getFontMetrics().stringWidth(result) >= mCurrentWidth - 10) {
			result = "Initial value: " + mInitial1Field.getText();
			result += "; discard " + mIters1Field.getText() +
				" use " +  mIters2Field.getText();
		}
		return result;

	}


	//kill any density data if the scroll bar is moved horizontally in density mode
	protected final void horizontalScroll(int changeType)
	{
		if (mDisplayTab == 1) killDensityData();
	}


	//kill any data if zoom is changed vertically
	protected final void verticalChange()
	{
		if (mDisplayTab == 0) killDensityData();
	}


	//stored points are no longer valid so calculate again
	protected final void killSavedData()
	{
		if (mDisplayTab == 1) killDensityData();
	}


	//we need to check for an increase in limit in iterations mode
	protected final void doZoomOut()
	{
   		double newLimit;
   	
   		if (mDisplayTab == 0) {
			newLimit = mZoomPoint1[0] + sZoomFactor * (mRange[0].maxValue() - mRange[0].minValue());
			// Zooming out past the current limit scales the scroll limit in proportion to how far
			// the new right edge exceeds the current maximum value.
			if (newLimit > mRange[0].maxLimit()) resetScrollLimit((int)(newLimit * mScrollLimit / mRange[0].maxValue()));
   		}
		super.doZoomOut();
	}


	//we need to check for an increase in limit in iterations mode
	protected final void doZoomOutHoriz()
	{
   		double newLimit;
   	
   		if (mDisplayTab == 0) {
			newLimit = mZoomPoint1[0] + sZoomFactor * (mRange[0].maxValue() - mRange[0].minValue());
			if (newLimit > mRange[0].maxLimit()) resetScrollLimit((int)(newLimit * mScrollLimit / mRange[0].maxValue()));
   		}
		super.doZoomOutHoriz();
	}


	//this is a modified message listener. must check here if scroll limit has been reached in iterates mode
	public final boolean listenToMessage(int id, int data)
	{
		mWasChanged = super.listenToMessage(id, data);
		if (id == msg_Horizontal && mDisplayTab == 0) {
			int value = mScroller[0].getValue();
			// If the scroller comes within three visible widths of its maximum, the scroll limit
			// is extended by three visible widths times the step size, so iterations can keep
			// being scrolled into.
			int comparison = 3 * (mRange[0].upperNum() - mRange[0].lowerNum());
			if (value > mRange[0].maxNum() - comparison) 
				resetScrollLimit(mScrollLimit + comparison * (int)(mRange[0].stepSize()));
		}
		return mWasChanged;
	}
		
		
	//resets the display when Lyanpunov exponent(s) have been calculated
	public final void showExponent(double exponent)
	{
		// Digits shown equal the number of decimal digits in the sample size. Example: 100000
		// iterations give 6 digits.
		int digits = (int)(Math.log((double)mIters2Field.integerValue()) / Math.log(10.0)) + 1;
		String resultStr = "Lyapunov exponent";

		mExponent = exponent;
		mExponentSaved = true;
		if (mNumberOfVariables == 1)
			resultStr += ":  " + Controller.double2String(exponent, digits);
		if (mNumberOfVariables == 2) {
			resultStr += "s:  " + Controller.double2String(exponent, digits) + ", ";
			// For two-variable maps the second exponent is log|second parameter| minus the first,
			// which is -infinity when that parameter is zero.
			if (Math.abs(mMaps.paramValue(1)) > 0)
				resultStr += Controller.double2String(Math.log(Math.abs(mMaps.paramValue(1))) - exponent, digits);
			else resultStr += "-infinity";
		}
		cancelExponent();
		writePrompt(resultStr);
		alertStage(1);
	}
	
//private methods

	//sets flag that can be used to determine whether orbital density data is currently stored
	private void killDensityData()
	{
		mDataIsSaved = false;
		mExponentSaved = false;
	}


	//check if the status of all edit fields has changed
	private boolean checkFieldsNotChanged()
   	{
   		//first check a field value has not changed
   		if (mParam1Field.checkFieldNotChanged() && mParam2Field.checkFieldNotChanged() &&
   				mInitial1Field.checkFieldNotChanged() && mInitial2Field.checkFieldNotChanged() &&
   				mIters1Field.checkFieldNotChanged() && mIters2Field.checkFieldNotChanged()) return true;
   		else return false;
   	}


   	//depending on the mode we change the names of the variables etc.; we must do this here because of range calculations
   	private void setCurrentView(boolean saveLatent)
   	{
   		switch (mDisplayTab) {
   			case 0:
   				mAxisName[0] = "k";
   				mAxisName[1] = "x(k)";

				//for time-stepped equations we limit the number of iterations
				mDefaultMinValue[0] = 0;
				mDefaultMaxValue[0] = DEFAULT_ITERS;
				mDefaultMinValue[1] = mMaps.variableDefaultMin(0);
				mDefaultMaxValue[1] = mMaps.variableDefaultMax(0);

				mIterationRange[0].saveRange(mRange[0]);
				mIterationRange[1].saveRange(mRange[1]);
				if (!mIterationDefaultViewSet) {
	   				mIterationDefaultViewSet = true;
	   				resetRanges(true, 0.0, 0.0, 0.0, 0.0);
				}
				//save latent versions and replace graph to default view
				if (saveLatent) {
					mDensityRange[0].saveRange(mRange[1]);
					mJoinPoints = mJoinPointsLatent;
					mLargePoints = mLargePointsLatent;
				}
	   			break;
   			case 1:
   				mAxisName[0] = "x";
   				mAxisName[1] = "D(x)";

				//default view of the density plot
				mDefaultMinValue[0] = mMaps.variableDefaultMin(0);
				mDefaultMaxValue[0] = mMaps.variableDefaultMax(0);
				mDefaultMinValue[1] = 0;
				mDefaultMaxValue[1] = 5.0;
				
				mDensityRange[0].saveRange(mRange[0]);
				mDensityRange[1].saveRange(mRange[1]);
				if (!mDensityDefaultViewSet) {
	   				mDensityDefaultViewSet = true;
	   				resetRanges(true, 0.0, 0.0, 0.0, 0.0);
				}
				//save latent versions and replace graph to default view
				if (saveLatent) {
					//must save interations to latent range[1] before separation of ranges at startup
					mIterationRange[1].saveRange(mRange[0]);
					
					
					mJoinPointsLatent = mJoinPoints;
					mLargePointsLatent = mLargePoints;
					mJoinPoints = false;
					mLargePoints = false;
				}
	   			break;
   		}
   		resetScrollBars();
   	}


	//draws the plot for iterations mode
	private boolean drawIterations(Graphics g)
	{
		int
			xPixel = 0,		//displayed pixel location
			yPixel,			//displayed pixel location
			pointSize,		//size of points to plot
			count = 0,		//new calls to calculate made - want to jump out if too many in one plot_sleep period
			iterationLimit,		//plot limit
			maxIteration,		//number of preliminary iterations
			j, k;

		double
			xMin = mRange[0].minValue(),
			xMax = mRange[0].maxValue(),
			yMin = mRange[1].minValue(),
			yMax = mRange[1].maxValue();
		
		// The visible window starts at the rounded minimum of the horizontal range; the loop runs
		// up to the rounded maximum plus the composition so the last joins on screen still have a
		// partner. Example: range 40..140 with composition 3 gives maxIteration 40 and loop end
		// 143.
		maxIteration = (int)(mRange[0].minValue() + 0.5);
		iterationLimit = (int)(mRange[0].maxValue() + 0.5) + mComposition;
		mPosDecPlaces[0] = 0;
		
		//if we have scrolled to a point above MAX_COMP then preliminary iterations required
		if (maxIteration > MAX_COMP) maxIteration -= MAX_COMP;
		else maxIteration = 0;
		
		//first time through calculate count and disregard.
		if (mNextIteration == 0) {
			for (j = 0; j <= MAX_COMP; j++) {
				mxVal[j] = 0.0; 
				myVal[j] = 0.0;
			}
			//initial values
			mCurrVal[0] = mInitial1Value;
			mCurrVal[1] = mInitial2Value;
			myVal[mComposition] = mCurrVal[0];
			mxVal[mComposition] = maxIteration;
		}
	
		//work out if we must bring currval up to maxIteration 
		if (maxIteration > mNextIteration) {
			// Catch-up iterations are done in blocks of at most 2000 per call so the drawing
			// thread returns often and the progress fraction updates; each block returns false to
			// be called again.
			if (maxIteration > mNextIteration + 2000) {
				if (mMaps.calculateFunction(mCurrVal, 2000)) {
					notifyOutOfRange();
					return true;			//reached end of drawable plot
				}
				mNextIteration += 2000;
				mFraction = (double)mNextIteration / iterationLimit;
				return false;			//still drawing
			}
			else {
				if (mMaps.calculateFunction(mCurrVal, maxIteration - mNextIteration)) {
					notifyOutOfRange();
					return true;			//reached end of drawable plot
				}
				myVal[mComposition] = mCurrVal[0];
				count = maxIteration - mNextIteration;
				mNextIteration = maxIteration;
			}
		}
		
		//we use 1 pixel increment steps and we will use the actual values in the calculations
		if (mLargePoints) pointSize = 1;
		else pointSize = 0;
		g.setColor(sColor[sFirstColor]);

		// mxVal and myVal act as a sliding window of mComposition+1 iterates: index 0 is the
		// oldest and index mComposition the newest, so each step shifts everything down one place
		// before appending the new value.
		for (j = mNextIteration; j < iterationLimit; j++) {
			for (k = 0; k < mComposition; k++) {
				myVal[k] = myVal[k+1];
				mxVal[k] = mxVal[k+1];
			} 
			mxVal[mComposition] += 1.0;
			if (mMaps.calculateFunction(mCurrVal, 1)) {
				notifyOutOfRange();
				return true;
			}
			myVal[mComposition] = mCurrVal[0];
				
			//sets colours only is sensible to do so
			if (mComposition > 1) g.setColor(sColor[sFirstColor + (j % mComposition) % MAX_COLOURS]);
			
			//must join points to last one lying on the plot area only
			if (mJoinPoints && j > mComposition - 2) joinPoints(mxVal[0], myVal[0], mxVal[mComposition], myVal[mComposition],
				xMin, xMax, yMin, yMax, g);

			//do we want to draw that point?
			if (j > mComposition - 2) {
				
				xPixel = (int)((mxVal[0] - xMin) * mPlotScale[0] + 0.5);
				yPixel = (mPlotRectH - (int)((myVal[0] - yMin) * mPlotScale[1] + 0.5));
				if (xPixel >= 0 && xPixel <= mPlotRectW && yPixel >= 0 && yPixel <= mPlotRectH) {
					xPixel += mPlotRectX;
					g.fillRect(xPixel - pointSize, yPixel + mPlotRectY - pointSize, 2 * pointSize + 1, 2 * pointSize + 1);
				}						
			}
					
			//see if we have done enough yet if not increase counter and wait
			count += 200;
			// The sleep time grows with the square of the delay scroller, so delay 0 draws without
			// pausing and delay 30 pauses 900 per step.
			mPlotPanel.setSleepTime(mDelay * mDelay);
			// With a non-zero delay the method yields after every point that has been drawn to a
			// non-negative pixel, which is what makes slow drawing visible one iterate at a time.
			// && binds tighter than ||, so this reads (delay and visible) or (budget spent and not
			// near the end).
			if (mDelay > 0 && xPixel >= 0 || count > 10000 && j < iterationLimit - 20) {
				mNextIteration = j+1;
				mFraction = (double)mNextIteration / iterationLimit;
				return false;			//still drawing
			}
		}
		mNextIteration = 0;
		mFraction = 1.0;
		return true;	//drawing complete
	}
		


	//draws the orbital density plot
	private boolean drawDensity(Graphics g)
	{
		int
			i, j,
			yPixel,
			y0 = mPlotRectY + mPlotHeight;

		double
			xMin = mRange[0].minValue(),
			xMax = mRange[0].maxValue(),
			yMin = mRange[1].minValue(),
			yMax = mRange[1].maxValue(),
			yScale = mPlotHeight / (yMax - yMin),
			xScale = mPlotScale[0] / mIterations2;

		// Decimal places on the x axis follow the pixel scale. Example: 250 pixels per unit gives
		// log10(2500) = 3 places.
		mPosDecPlaces[0] = (int)(Math.log(10.0 * mPlotScale[0]) / Math.log(10.0));

		//first time calculate backing store - this may take quite some time
		if (!mDataIsSaved) {
			if (mNextIteration == 0) {
				//initial values
				mCurrVal[0] = mInitial1Value;
				mCurrVal[1] = mInitial2Value;
			
				//initialise the values
				for (j = 0; j <= mPlotWidth; j++) mSaveVal[j] = 0;
			}
			
			//first do discarded iterates
			if (mIterations1 > mNextIteration) {
				// Discarded iterates are also done in blocks of 10000 per call, and each pass
				// returns false so progress can be shown before the sampled iterations start.
				if (mIterations1 > mNextIteration + 10000) {
					if (mMaps.calculateFunction(mCurrVal, 10000)) {
						notifyOutOfRange();
						return true;
					}
					mNextIteration += 10000;
					mFraction = (double)mNextIteration / (mIterations1 + mIterations2);
					return false;
				}
				if (mMaps.calculateFunction(mCurrVal, mIterations1 - mNextIteration)) {
					notifyOutOfRange();
					return true;
				}
				mNextIteration = mIterations1;
				mFraction = (double)mNextIteration / (mIterations1 + mIterations2);
				return false;
			}
			
			//now get data
			if (mIterations1 + mIterations2 > mNextIteration) {
				// Sampling into the backing store also runs in blocks of 10000. After the final
				// block mNextIteration goes back to 0 and mDataIsSaved is set, so the next call
				// skips calculation and only draws.
				if (mIterations1 + mIterations2 > mNextIteration + 10000) {
					mMaps.calculateDensity(mCurrVal, 10000, mSaveVal, xMin, xMax, mPlotWidth);
					mNextIteration += 10000;
					mFraction = (double)mNextIteration / (mIterations1 + mIterations2);
					return false;
				}
				mMaps.calculateDensity(mCurrVal, mIterations1 + mIterations2 - mNextIteration, mSaveVal, xMin, xMax, mPlotWidth);
				mNextIteration = mIterations1 + mIterations2;
				mFraction = 1.0;
				mDataIsSaved = true;
				mNextIteration = 0;
				return false;
			}
		}	//end of data calculation
		
		//simply draw the backing store points
		g.setColor(sColor[sFirstColor + 4]);
		
		// Columns 0 and mPlotWidth are skipped, so only interior bins are drawn; heights are
		// clipped to the plot height and zero-height columns are not drawn.
		for (i = 1; i < mPlotWidth; i++) {	
			yPixel = (int)(yScale * (xScale * mSaveVal[i] - yMin) + 0.5);
			if (yPixel > 0) {
				if (yPixel > mPlotHeight) yPixel = mPlotHeight;
				g.drawLine(i + mPlotRectX, y0 - yPixel, i + mPlotRectX, y0 - 1);
			}	
		}
		//redraw coordinate grid once we have finished
		drawCoordinateGrid(g, false);
		return true;
	}

	//sets the scroll limits for iterates mode
	private void resetScrollLimit(int newLimit)
	{
		//must limit the amount of discarded iterates
		mScrollLimit = Math.min(newLimit, MAX_ITERS1);
		mRange[0].setLimits(0, mScrollLimit, 10.0);
		mRange[0].resetRange(mRange[0].minValue(), mRange[0].maxValue());
		resetScrollBars();
	}


	//reports that the iterates left the valid range and stops drawing
	private void notifyOutOfRange()
	{
		writeOutOfRange();
		mCanDraw = false;
		mDrawCaptions = false;
		mFraction = 1.0;
	}
}
