/*
 * Integrates a driven ODE from one or two starting points and stores each section as 49 doubles,
 * holding x,y pairs for 24 phase positions. It then plots the pairs of one chosen phase as a
 * Poincaré section. The AppPlot framework calls processMessage for control input and setDrawGraph
 * once to commit fields and size buffers. It then calls drawGraph repeatedly: each call does a
 * bounded chunk of work and returns false, until the call that returns true. Work runs in layers
 * (integration, orbit bitmaps and grid, basin sweeps, zero curves and fixed points), each guarded
 * by saved or drawn flags that the kill methods clear selectively. Lyapunov exponents run on an
 * Exponent thread and are cached per orbit.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Exponent;
import chaos.calculation.FixedPoint;
import chaos.calculation.ODEs;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Range;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.utilities.UStream;

import java.awt.Graphics;

/**
 * Each window owns its ODEs instance, two section buffers and the pixel bitmaps. Fields ending in
 * Latent hold the value a setting returns to after another setting forced it off, such as basins
 * hiding the zero curves.
 */
public class Poincare extends AppPlot {
// initial defaults
	private static int ITERS1=20;
	private static int ITERS2=100;
	private static int SAMPLE_SIZE=80;
	private static int BASIN_SWEEPS=8;
	private static int MAX_ITERS1=1000;
	private static int MAX_ITERS2=10000;
	private static int MAX_BASIN_SWEEPS=1000;
	private static int MAX_COMPOSITION=8;
	private static String alrt_CantFindBasin=
		"Can\'t find basin of attraction until current orbit is complete - try again";
	private static String alrt_CantShowBasins="Can\'t show basins or fixed points for non-driven equations";
	/**
	 * Incremented in the constructor and passed to AppPlot, so each new window gets the next
	 * number.
	 */
	public static int sUntitledNumber=0;
	/**
	 * Color index of orbit 1; orbit 2 uses the entry two further on, as on the initial-values tab.
	 */
	public static int sFirstColor;
	public static int sNumberOfColors;
	private GroupBox mParamGroup;
	private CPInput mParam1Field;
	private CPInput mParam2Field;
	private CPInput mParam3Field;
	private GroupBox mInitialGroup;
	private CPInput[] mInitial1Field;
	private CPInput[] mInitial2Field;
	private CPInput[] mInitial3Field;
	private GroupBox mDisplayGroup;
	private GroupBoxTab mDisplayGroupTab;
	private CPLabel mPhaseLabel;
	private Scroller mPhaseScroller;
	private CPInput mIters1Field;
	private CPInput mIters2Field;
	private CPInput mCompositionField;
	private CPInput mBasinSweepsField;
	private Tool mShowFixedPointsTool;
	private Tool mShowZeroCurvesTool;
	private Tool mDefaultResizeTool;
	private Tool mLargePointsTool;
	private Tool mShowBasinsTool;
	protected GroupBoxTab mInitialGroupTab;
// data
	protected ODEs mODEs;
	protected int mInitialTab,mDisplayTab;
	protected boolean mSecondOrbit, // true if second orbit is to be calculated
		mDefaultResize,		// true if image is always resized
		mDefaultResizeLatent,// latent value of mDefaultResize
		mLargePoints,		// true if large orbit points are to be plotted
		mShowZeroCurves,	// true if f=0 and g=0 curves are to be plotted
		mShowZeroCurvesLatent,	// latent value of mShowZeroCurves
		mShowBasins,	// true if basins are to be plotted
		mShowBasinsLatent,	// latent value of mShowBasins
		mShowFixedPoints;	// true if fixed points are to be calculated and plotted
	protected double[] mInitial1Value,mInitial2Value,mInitial3Value;
	/**
	 * Section indexing uses mPhase%24, so any value selects one of the 24 stored phase pairs.
	 */
	protected int mIterations1,mIterations2,		// number of iterations to omit (to show)
		mComposition,				// composition of fixed points to plot
		mZoomTypeLatent,
		mBasinSweeps,			// number of sweeps in basin calculation
		mPhase;					// sections at multiples of 2 * pi * phase/24
	private int mNumberOfParameters,	// number of ODE parameters
		mNumberOfVariables;		// 2 or 3 variables
	/**
	 * Section n of an orbit occupies entries 49*n to 49*n+48. The x,y pair for phase p sits at
	 * 49*n+2p and 49*n+2p+1; for example, phase 6 of section 10 is at 502 and 503.
	 */
	private double[] mSection1Data,mSection2Data; // section data of each orbit, 49 values per section
	private double[] mCurrentPosition1,mCurrentPosition2; // values of full current position
	private int[] mPointSize;
	/**
	 * Pixel (x,y) lives in word x*mNumPixels+(y>>5), bit y&31. With height 300, mNumPixels is 10
	 * and (5,70) maps to word 52, bit 6.
	 */
	private int mNumPixels;	// number of 32-bit integers per plot column
	private boolean mImmediateResize;	// true if ranges are reset once the sections are computed
	/**
	 * Sections each orbit actually stored before leaving range; the plotting loops stop there, so
	 * unwritten slots are never plotted.
	 */
	private int[] mMaxSection;
	/**
	 * True once that orbit's bitmap matches the current sections, ranges and phase. killOrbitData
	 * clears it to force a re-plot from the stored sections.
	 */
	private boolean[] mOrbitSaved;
	private boolean mOrbitsDrawn;
	private boolean[] mOutOfRange;
	private boolean mGiveOutOfRangeAlert;
	/**
	 * Plot size at the last array allocation; a mismatch with the plot rect makes drawGraph
	 * reallocate every bitmap.
	 */
	private int mPlotWidth,mPlotHeight;// plot width, height from last assign
	private boolean mBasinDataAssigned;
	/**
	 * Entry (i-1)*(mPlotHeight-1)+(k-1) belongs to interior column i and row k, both counted from
	 * 1. The initial fill adds 16 plus the code from calculateBasinData. Each sweep series first
	 * clears the low three bits and sets the orbit marks.
	 */
	private int[] mBasinData;	// basin data for each interior pixel of the plot
		// low bits mark orbit points: 1->orbit 1, 2->orbit 2
	private int mGoodBasinDataColumn,mStartingColumn,
		mSweepNumber,mUndecided,mPreviousUndecided;
	private boolean mComputeBasins,mBasinsDrawn;
	/**
	 * Last Lyapunov pair per orbit, reused while mExponentSaved is true for that orbit.
	 */
	private double[][] mExponent;
	private boolean[] mExponentSaved;
// variables for computation of fraction complete
	private int mSampleSize,mNextSection,mFractionCount,
		mEstimatedCount,mEstimatedSweepCount,
			mSweepProgressCount;
	private boolean mZeroCurvesDrawn;
	/**
	 * Holds 4*(height+1) doubles passed to calculateFixedPoints. mGoodZeroCurvesNumber is the last
	 * column processed, or -1 for none, so an interrupted pass resumes past it.
	 */
	private double[] mZeroCurveCache;
	private int mGoodZeroCurvesNumber;
	
	public Poincare(UStream data) {
		super(data,true,++sUntitledNumber);
		}
// AppPlot routines
	@Override
	protected final void finishCreate() {
		addMenus(this);
// create control panel
		mParamGroup=new GroupBox("ODE settings");
			mChoose=new Choose(mParamGroup,this);
		mChoose.addItems(ODEs.TYPE_ODEPoincare);
		new CPLabel(mParamGroup,-1,"Parameters");
		mParam1Field=new CPInput(mParamGroup,-1,msg_DataEntry,"",this);
		mParam2Field=new CPInput(mParamGroup,-1,msg_DataEntry,"",this);
		mParam3Field=new CPInput(mParamGroup,-1,msg_DataEntry,"",this);
		mControlPanel.add(mParamGroup);
		mInitialGroup=new GroupBox("Initial Values");
			mInitialGroupTab=new GroupBoxTab(mInitialGroup,"Orbit 1","Orbit 2",
				sColor[sFirstColor],sColor[sFirstColor+2],msg_ChangeGroup1,
				"Click to set initial point (a blank coordinate will suppress second orbit)",this);
		mInitial1Field=new CPInput[2];
		mInitial1Field[0]=new CPInput(mInitialGroup,0,msg_DataEntry,"",this);
		mInitial1Field[1]=new CPInput(mInitialGroup,1,msg_DataEntry,"",this);
		mInitial2Field=new CPInput[2];
		mInitial2Field[0]=new CPInput(mInitialGroup,0,msg_DataEntry,"",this);
		mInitial2Field[1]=new CPInput(mInitialGroup,1,msg_DataEntry,"",this);
		mInitial3Field=new CPInput[2];
		mInitial3Field[0]=new CPInput(mInitialGroup,0,msg_DataEntry,"",this);
		mInitial3Field[1]=new CPInput(mInitialGroup,1,msg_DataEntry,"",this);
		mControlPanel.add(mInitialGroup);
		mDisplayGroup=new GroupBox("Display settings");
		mPhaseLabel=new CPLabel(mDisplayGroup,-1,"Section 0 degrees");
		mPhaseScroller=new Scroller(mDisplayGroup,-1,Scroller.HORIZONTAL,false,msg_Scroller,this);
		mPhaseScroller.setCyclic(true);
		mDisplayGroupTab=new GroupBoxTab(mDisplayGroup,"Iterations","Options",
			getForeground(),getForeground(),msg_ChangeGroup2,
			"Click to reveal other data entry fields",this);
		new CPLabel(mDisplayGroup,0,"Discard first");
		mIters1Field=new CPInput(mDisplayGroup,0,msg_DataEntry,
			"Enter iteration discard number",this);
		new CPLabel(mDisplayGroup,0,"Show next");
		mIters2Field=new CPInput(mDisplayGroup,0,msg_DataEntry,
			"Enter iteration sample size",this);
		new CPLabel(mDisplayGroup,1,"Composition");
		mCompositionField=new CPInput(mDisplayGroup,1,msg_FixedPointsData,
			"Enter composition for fixed points",this);
		new CPLabel(mDisplayGroup,1,"Max basin sweeps");
		mBasinSweepsField=new CPInput(mDisplayGroup,1,msg_BasinData,
			"Enter maximum number of basin sweeps",this);
		mControlPanel.add(mDisplayGroup);
// Create Tool Panel
		mFixedPointsInfoTool=new Tool(Tool.FIXED_POINTS_INFO,mToolPanel,this);
		mShowZeroCurvesTool=new Tool(Tool.SHOW_ZERO_CURVES,mToolPanel,this);
		mShowFixedPointsTool=new Tool(Tool.SHOW_FIXED_POINTS,mToolPanel,this);
		mDefaultResizeTool=new Tool(Tool.DEFAULT_ADJUST,mToolPanel,this);
		mLargePointsTool=new Tool(Tool.LARGE_POINTS,mToolPanel,this);
		mShowBasinsTool=new Tool(Tool.SHOW_BASIN,mToolPanel,this);
		mExponentTool=new Tool(Tool.EXPONENTS,mToolPanel,this);
// set default values
		sCurrentType=100;
		mODEs=new ODEs();
		mInitial1Value=new double[2];
		mInitial2Value=new double[2];
		mInitial3Value=new double[2];
		mSection1Data=new double[0];
		mSection2Data=new double[0];
		mCurrentPosition1=new double[3];
		mCurrentPosition2=new double[3];
		mOrbitSaved=new boolean[2];
		mMaxSection=new int[2];
		mOutOfRange=new boolean[2];
		mPointSize=new int[2];
		mOrbitPixels=new int[2][0];
		mBasinPixels=new int[4][];
		mZeroCurvePixels=new int[2][];
		mFixedPointList=new FixedPoint[0];
		// -1 means no zero-curve column is computed yet, so the first pass starts at column 0.
		mGoodZeroCurvesNumber=-1;
		mExponent=new double[2][2];
		mExponentSaved=new boolean[2];
		mNumberOfParameters=0;
		mNumberOfVariables=0;
		mPlotWidth=0;
		mPlotHeight=0;
		mGoodBasinDataColumn=0;
		mStartingColumn=0;
		mSweepNumber=0;
		}
	protected final void setFocus() {
		mParam1Field.requestFocus();
		}
	/**
	 * Switches the ODE (a negative n selects setODE2) and restores every display setting to its
	 * default. The panel is flagged for rebuild only when the parameter or variable count changes,
	 * because refreshControlPanel shows or hides fields by exactly those counts.
	 */
	protected final void setNewMap(int n) {
		if ( n<0 )
			mODEs.setODE2();
		else
			mODEs.setODE(n);
		if ( mNumberOfParameters!=mODEs.numberOfParams() ||
				mNumberOfVariables!=mODEs.numberOfVariables() ) {
		 	mRefreshControlPanel=true;
		}
		mNumberOfParameters=mODEs.numberOfParams();
		mNumberOfVariables=mODEs.numberOfVariables();
		mInitial1Value[0]=mODEs.initialDefault(0);
		mInitial2Value[0]=mODEs.initialDefault(1);
		mInitial3Value[0]=mODEs.initialDefault(2);
		mIterations1=ITERS1;
		mIterations2=ITERS2;
		mBasinSweeps=BASIN_SWEEPS;
		mSecondOrbit=false;
		mComposition=1;
		mPhase=0;
		mDefaultResize=true;
		mDefaultResizeLatent=true;
		mImmediateResize=true;
		mLargePoints=false;
		mShowZeroCurves=false;
		mShowZeroCurvesLatent=false;
		// Fixed points may have switched the zoom type, so the saved zoom type is restored before
		// the flag is cleared and re-saved below.
		if ( mShowFixedPoints )
			setZoomType(mZoomTypeLatent);
		mShowFixedPoints=false;
		mShowBasins=false;
		mShowBasinsLatent=false;
		mZoomTypeLatent=getZoomType();
		}
// keepScroll==false also resets the scroll bars
	protected final void setNewMap(boolean keepScroll) {
		mRange[0].setLimits(-100.,100.,1e-5);
		mRange[1].setLimits(-100.,100.,1e-5);
		mParam1Field.setDoubleField(mODEs.paramValue(0),mODEs.paramMin(0),mODEs.paramMax(0));
		mParam1Field.setPrompt("Enter first parameter value "+mODEs.paramName(0));
		mParam2Field.setDoubleField(mODEs.paramValue(1),mODEs.paramMin(1),mODEs.paramMax(1));
		mParam2Field.setPrompt("Enter second parameter value "+mODEs.paramName(1));
		mParam3Field.setDoubleField(mODEs.paramValue(2),mODEs.paramMin(2),mODEs.paramMax(2));
		mParam3Field.setPrompt("Enter third parameter value "+mODEs.paramName(2));
		mInitial1Field[0].setDoubleField(mInitial1Value[0],mODEs.initialMin(0),mODEs.initialMax(0));
		mInitial1Field[0].setPrompt("Enter initial "+mODEs.variableName(0)+" value"+
			"for Orbit 1");
		mInitial2Field[0].setDoubleField(mInitial2Value[0],mODEs.initialMin(1),mODEs.initialMax(1));
		mInitial2Field[0].setPrompt("Enter initial "+mODEs.variableName(1)+" value"+
			"for Orbit 1");
		mInitial3Field[0].setDoubleField(mInitial3Value[0],mODEs.initialMin(2),mODEs.initialMax(2));
		mInitial3Field[0].setPrompt("Enter initial "+mODEs.variableName(2)+" value"+
			"for Orbit 1");
		// Orbit 2 fields keep values only while a second orbit exists; otherwise they get limits
		// only. blankAllowed lets them stay empty, which suppresses the orbit.
		if ( mSecondOrbit )
			mInitial1Field[1].setDoubleField(mInitial1Value[1],mODEs.initialMin(0),mODEs.initialMax(0));
		else
			mInitial1Field[1].setDoubleField(mODEs.initialMin(0),mODEs.initialMax(0));
		mInitial1Field[1].setPrompt("Enter initial "+mODEs.variableName(0)+" value"+
			"for Orbit 2");
		mInitial1Field[1].blankAllowed();
		if ( mSecondOrbit )
			mInitial2Field[1].setDoubleField(mInitial2Value[1],mODEs.initialMin(1),mODEs.initialMax(1));
		else
			mInitial2Field[1].setDoubleField(mODEs.initialMin(1),mODEs.initialMax(1));
		mInitial2Field[1].setPrompt("Enter initial "+mODEs.variableName(1)+" value"+
			"for Orbit 2");
		mInitial2Field[1].blankAllowed();
		if ( mSecondOrbit )
			mInitial3Field[1].setDoubleField(mInitial3Value[1],mODEs.initialMin(2),mODEs.initialMax(2));
		else
			mInitial3Field[1].setDoubleField(mODEs.initialMin(2),mODEs.initialMax(2));
		mInitial3Field[1].setPrompt("Enter initial "+mODEs.variableName(2)+" value"+
			"for Orbit 2");
		mInitial3Field[1].blankAllowed();
		mIters1Field.setIntegerField(mIterations1,0,MAX_ITERS1);
		mIters2Field.setIntegerField(mIterations2,1,MAX_ITERS2);
		mBasinSweepsField.setIntegerField(mBasinSweeps,0,MAX_BASIN_SWEEPS);
		mCompositionField.setIntegerField(mComposition,1,MAX_COMPOSITION);
		// New settings mean stored exponents no longer apply.
		mExponentSaved[0]=false;
		mExponentSaved[1]=false;
		if ( mODEs.currentODE()==ODEs.ROSSLER ) {
			mAxisName[0]="r";
			mAxisName[1]="z";
		}
		else {
			mAxisName[0]=mODEs.variableName(1);
			mAxisName[1]=mODEs.variableName(2);
		}
		// The label shows 15 degrees per step; mPhase 6 reads 90 degrees.
		mPhaseScroller.reset(mPhase,4,0,24);
		mPhaseLabel.setText("Phase "+Integer.toString(15*mPhase)+" degrees");
		mPhaseLabel.selfRepaint();
		mDefaultResizeTool.setState(mDefaultResize);
		mLargePointsTool.setState(mLargePoints);
		mShowBasinsTool.setState(mShowBasins);
		mShowZeroCurvesTool.setState(mShowZeroCurves);
		mShowFixedPointsTool.setState(mShowFixedPoints);
		resetZoomTools();
		// Grows the orbit-1 buffer to at least 3920 doubles. setNewSample then caps mSampleSize
		// from it and, with reset true, requests an immediate range fit.
		mSection1Data=Controller.resizeDouble(mSection1Data,49*SAMPLE_SIZE);
		setNewSample(true);
		// Unless scrolling is kept, that immediate fit is cancelled and the scroll bars are reset
		// instead.
		if ( !keepScroll ) {
			mImmediateResize=false;
			resetScrollBars();
			}
		mChoose.setItem(mODEs.currentODE());
		}
	/**
	 * Shows the first-coordinate fields only for three-variable ODEs and the third parameter only
	 * when there are more than two. Tabs are re-selected only when they differ, then the base
	 * class lays out the panel.
	 */
	protected final void refreshControlPanel() {
		if ( mNumberOfVariables==2 ) {
			mInitial1Field[0].setCanShow(false);
			mInitial1Field[1].setCanShow(false);
			}
		else {
			mInitial1Field[0].setCanShow(true);
			mInitial1Field[1].setCanShow(true);
		}
		if ( mNumberOfParameters==2 ) 
			mParam3Field.setCanShow(false);
		else
			mParam3Field.setCanShow(true);
		if ( mInitialTab != mInitialGroup.getTab() )
			mInitialGroup.setTab(mInitialTab);
		if ( mDisplayTab != mDisplayGroup.getTab() )
			mDisplayGroup.setTab(mDisplayTab);
		super.refreshControlPanel();
		}
	/**
	 * Updates the state flags, re-reads changed fields, invalidates stored data through
	 * killSavedData, and sets mWasChanged when a redraw is needed. The final lines always resync
	 * the five toggle tools with the flags, which undoes refused clicks.
	 */
	protected final void processMessage(int message,int newOne) {
		boolean changed=false;
// special case when exponent thread is active
		if ( exponentMode() ) {
			if ( message==msg_Start ) 
				writeAlert("Calculation already in progress");
			if ( message==msg_Stop )
				cancelExponent();
			if ( message==msg_ShowFixedPoints ) // reset tool to displayed state
				mShowFixedPointsTool.setState(mShowFixedPoints);
			if ( message==msg_LargePoints )
				mLargePointsTool.setState(mLargePoints);
			if ( message==msg_DefaultAdjust )
				mDefaultResizeTool.setState(mDefaultResize);
			if ( message==msg_ShowBasins )
				mShowBasinsTool.setState(mShowBasins);
			if ( message==msg_Exponent )
				mExponentTool.setState(true);
			return;
		}
// tool cannot be engaged when original image is still uncomputed
		if ( message==msg_Exponent && (!mPlotPanel.drawingComplete() || mOutOfRange[mInitialTab])) {
			mExponentTool.setState(false);
			writeCantCalculate();
			return;
		}
		// Only orbit 1, or orbit 2 when it exists, can have exponents. A cached pair is shown
		// directly; otherwise a thread runs on that orbit's section buffer with the committed
		// iteration counts.
		if ( message==msg_Exponent && (mInitialTab==0 || (mInitialTab==1 && mSecondOrbit)) ) {
			if ( checkFieldsNotChanged() && !mWasCancelled ) {
				mExponentTool.setState(true);
				if ( !mExponentSaved[mInitialTab] ) {
					startExponent();
					if ( mInitialTab==0  )
						mExponentThread=new Exponent(this,mODEs,mSection1Data,mIters1Field.integerValue(),
							mIters2Field.integerValue());
					else
						mExponentThread=new Exponent(this,mODEs,mSection2Data,mIters1Field.integerValue(),
							mIters2Field.integerValue());
					mExponentThread.start();
				}
				else
					showExponent(mExponent[mInitialTab]);
				return;
			}
			else {	// field has changed, can no longer calculate
				writeCantCalculate();
				mExponentTool.setState(false);
				changed=true;
			}
		}
		// Every other message is ignored while a drawing is still in progress.
		if ( mPlotPanel.drawingComplete() ) {
			if ( message==msg_ChooseMap && newOne!=mODEs.currentODE() ) { // new ODE
				mInitialTab=0;
				mSecondOrbit=false;
				mRefreshControlPanel=true;
				setNewMap(newOne);
				setNewMap(true);
				changed=true;
				}
			if ( message==msg_ChangeGroup1 ) {
					mInitialTab=newOne;
					mRefreshControlPanel=true;
				}
			if ( message==msg_ChangeGroup2 ) {
				mDisplayTab=newOne;
				mRefreshControlPanel=true;
			}
			// Basins need a two-variable ODE; three-variable ODEs only get an alert.
			if ( (message==msg_ShowBasins || message==msg_BasinData) && mNumberOfVariables==3) {
				writeAlert(alrt_CantShowBasins);
			}
			else {
				// Basins start off and turn on only if the plotted orbit still matches the fields.
				// Turning the tool off brings back the zero curves that basins had hidden.
				if ( message==msg_ShowBasins && mShowBasins!=mShowBasinsTool.getState() ) {
					mWasChanged=true;
					mShowBasins=false;
					mShowBasinsLatent=false;		
					if ( mShowBasinsTool.getState() ) {
						if ( checkFieldsNotChanged()) {
							mShowBasins=true;
							mShowBasinsLatent=mShowBasins;
						}
						else {
							writeAlert(alrt_CantFindBasin);
							changed=true;
						}
					}
					else
						mShowZeroCurves=mShowZeroCurvesLatent;
				}
				// Entering a sweep count turns basins on. With basin data present, a count at or
				// below the current one does not redraw: a lower count is set back to the current
				// value, and an equal one with nothing else changed reports that nothing can
				// start. A larger count requests a redraw.
				if ( message==msg_BasinData) {
					if ( checkFieldsNotChanged() ) {
						if ( !mShowBasins ) {
							mShowBasins=true;
							mShowBasinsLatent=mShowBasins;
							mWasChanged=true;
						}
						mBasinSweepsField.inputInteger();
						if ( mBasinSweepsField.integerValue()<=mBasinSweeps && mBasinDataAssigned) {
							if ( mBasinSweepsField.integerValue()<mBasinSweeps ) {
								mBasinSweepsField.setIntegerField(mBasinSweeps);
								writeAlert("Basin sweep number reset to current (larger) value");
								}
							else {
								if ( !mWasChanged )
									writeCantStart();
								}
							}
						else
							mWasChanged=true;
					}
					else {
						writeAlert(alrt_CantFindBasin);
						changed=true;
					}
				}
			}
// always turn off f=0,g=0 curves when basin tool is on
			if ( mShowBasins && mShowZeroCurves ) {
				mShowZeroCurvesLatent=mShowZeroCurves;
				mShowZeroCurves=false;
			}
			// Re-reads every data field; an inputDouble or inputInteger returning true counts as a
			// change. Parameters are read first because a parameter change discards all stored
			// data before the initial values are compared.
			if ( changed || message==msg_Start || message==msg_DataEntry || message==msg_FixedPointsData ||
					message==msg_ShowFixedPoints || message==msg_ShowZeroCurves || message==msg_FixedPointsInfo ) { 
				if ( mParam1Field.inputDouble() )
					changed=true;
				mODEs.resetParamValue(0,mParam1Field.doubleValue());
				if ( mParam2Field.inputDouble() )
					changed=true;
				mODEs.resetParamValue(1,mParam2Field.doubleValue());
				if ( mParam3Field.inputDouble() )
					changed=true;
				mODEs.resetParamValue(2,mParam3Field.doubleValue());
				// Parameters alter the whole system, so orbits, bitmaps, basins and zero curves
				// are all discarded.
				if ( changed )
					killSavedData(true,true,true,true,true,true);
				if ( mInitial1Field[0].inputDouble() )
					changed=true;
				if ( mInitial2Field[0].inputDouble() )
					changed=true;
				if ( mInitial3Field[0].inputDouble() )
					changed=true;
// a blank coordinate suppresses the second orbit
				boolean hasSecondOrbit= !mInitial2Field[1].checkForBlankField();
				hasSecondOrbit=hasSecondOrbit && !mInitial3Field[1].checkForBlankField();
				if ( mNumberOfVariables==3 )
					hasSecondOrbit=hasSecondOrbit && !mInitial1Field[1].checkForBlankField();
				if ( mSecondOrbit != hasSecondOrbit )
					changed=true;
				mSecondOrbit=hasSecondOrbit;
				if ( mSecondOrbit ) {
					if ( mInitial1Field[1].inputDouble() )
						changed=true;
					if ( mInitial2Field[1].inputDouble() )
						changed=true;
					if ( mInitial3Field[1].inputDouble() )
						changed=true;
				}
				// New initial values restart integration at section 0 and clear orbit bitmaps and
				// fixed points. Basin codes are kept, though the sweep series restarts.
				if ( changed ) {
					setNewSample(false);
					killSavedData(true,true,true,true,false,false);
					}
				mWasChanged|=changed;
				// The non-short-circuit | reads both fields even when the first reports a change.
				// Integration continues from mNextSection, so raising a count only computes the
				// extra sections, and the orbits are re-plotted from the stored ones.
				if ( (mIters1Field.inputInteger() | mIters2Field.inputInteger()) ) {
					killSavedData(true,true,false,true,false,false);
					mWasChanged=true;
					}
// new data values invalidate the saved exponents
				if ( mWasChanged ) {
					mExponentSaved[0]=false;
					mExponentSaved[1]=false;
				}
// a cancelled plot always has to be redrawn
				if ( mWasCancelled )
					mWasChanged=true;
				if ( message==msg_DataEntry && !mWasChanged )
					writeCantStart();
			}
			if ( message==msg_DataEntry || message==msg_ItersData || message==msg_FixedPointsData || 
					message==msg_ShowFixedPoints || message==msg_ShowZeroCurves || message==msg_FixedPointsInfo ) {
				// Composition is read on these messages; a new value discards the fixed points
				// found for the old one.
				changed=mCompositionField.inputInteger();
				if ( changed ) {
					if ( mNumberOfVariables==3 )
						writeAlert(alrt_CantShowBasins);
					else {
						killFixedPointData();
						mWasChanged=true;
					}
				}
			}
			if ( (message==msg_ShowFixedPoints || message==msg_FixedPointsData || message==msg_ShowZeroCurves || message==msg_FixedPointsInfo) && mNumberOfVariables==3 )
				writeAlert(alrt_CantShowBasins);
			else {
// entering a composition turns on the fixed points
				if ( message==msg_FixedPointsData && !mShowFixedPoints ) {
					mWasChanged=true;
					mShowFixedPoints=true;
				}
// switch to the fixed point info zoom type
				if ( message==msg_FixedPointsInfo && getZoomType()!=32 ) {
					mWasChanged|= !mShowFixedPoints;
					mShowFixedPoints=true;
					mZoomTypeLatent=getZoomType();
					setZoomType(Tool.FIXED_POINTS_INFO);
				}
				// Zero curves toggle together with their latent copy. Turning them on forces fixed
				// points on and hides basins; turning them off brings the basin state back.
				if ( message==msg_ShowZeroCurves && mShowZeroCurves != mShowZeroCurvesTool.getState() ) {
					mWasChanged=true;
					mShowZeroCurves=!mShowZeroCurves;
					mShowZeroCurvesLatent=mShowZeroCurves;
					if ( mShowZeroCurves ) {
						mShowFixedPoints=true;
// f=0,g=0 supersedes basins - save the basin state
						mShowBasinsLatent=mShowBasins;
						mShowBasins=false;
					}
					else {
						mShowBasins=mShowBasinsLatent;
					}
				}
				// Turning fixed points off restores the zoom type saved when they came on and
				// turns the zero curves off with them.
				if ( message==msg_ShowFixedPoints &&
						mShowFixedPoints != mShowFixedPointsTool.getState() ) {
					mWasChanged=true;
					mShowFixedPoints=!mShowFixedPoints;
					if ( !mShowFixedPoints ) {
						setZoomType(mZoomTypeLatent);
						mShowZeroCurvesLatent=false;
						mShowZeroCurves=false;
						mShowBasins=mShowBasinsLatent;
					}
				}
			}
// reset variables when needed
			if ( message==msg_ShowBasins || message==msg_BasinData || message==msg_FixedPointsData || 
					message==msg_ShowFixedPoints || message==msg_ShowZeroCurves || message==msg_FixedPointsInfo ) {
				// While basins or fixed points are shown, automatic resizing is held off, and its
				// setting is kept in the latent flag until both are off.
				if ( mShowBasins || mShowFixedPoints ) {
					mDefaultResizeLatent=mDefaultResize;
					mDefaultResize=false;
				}
				else
					mDefaultResize=mDefaultResizeLatent;
			}
// phase slider moved - discard the images of the previous phase
			if ( message==msg_Scroller && mPhase != mPhaseScroller.getValue() ) {
				mPhase=mPhaseScroller.getValue();
				mPhaseLabel.setText("Phase "+Integer.toString(15*mPhase)+" degrees");
				mPhaseLabel.selfRepaint();
				mWasChanged=true;
				// Sections hold all 24 phases, so only bitmaps, basins and fixed points are
				// rebuilt and no re-integration happens.
				killSavedData(true,false,false,true,true,true);
				}
			if ( message==msg_DefaultAdjust ) {
				mDefaultResize=mDefaultResizeTool.getState();
				mDefaultResizeLatent=mDefaultResize;
			}
			if ( message==msg_LargePoints && mLargePoints != mLargePointsTool.getState() ) {
				mLargePoints=mLargePointsTool.getState();
				mWasChanged=true;
				}
			}
		mDefaultResizeTool.setState(mDefaultResize);
		mLargePointsTool.setState(mLargePoints);
		mShowBasinsTool.setState(mShowBasins);
		mShowZeroCurvesTool.setState(mShowZeroCurves);
		mShowFixedPointsTool.setState(mShowFixedPoints);
		}
	/**
	 * Commits the field values, grows the section buffers to hold all requested sections plus one,
	 * and estimates total work. Returns false, with mNextSection reset to 0, when a buffer cannot
	 * grow.
	 */
	protected final boolean setDrawGraph() {
		mParam1Field.resetField();
		mParam2Field.resetField();
		mParam3Field.resetField();
		mInitial1Field[0].resetField();
		mInitial2Field[0].resetField();
		mInitial3Field[0].resetField();
		mIters1Field.resetField();
		mIters2Field.resetField();
		mBasinSweepsField.resetField();
		mCompositionField.resetField();
		mInitial1Value[0]=mInitial1Field[0].doubleValue();
		mInitial2Value[0]=mInitial2Field[0].doubleValue();
		mInitial3Value[0]=mInitial3Field[0].doubleValue();
		mInitial1Value[1]=mInitial1Field[1].doubleValue();
		mInitial2Value[1]=mInitial2Field[1].doubleValue();
		mInitial3Value[1]=mInitial3Field[1].doubleValue();
		mIterations1=mIters1Field.integerValue();
		mIterations2=mIters2Field.integerValue();
		mBasinSweeps=mBasinSweepsField.integerValue();
		mComposition=mCompositionField.integerValue();
		// For 20 discarded and 100 shown iterations this is 49*121 = 5929 doubles; a buffer is
		// never shrunk. A returned length other than n is taken as allocation failure.
		int n=Math.max(mSection1Data.length,49*(mIterations1+mIterations2+1));
		mSection1Data=Controller.resizeDouble(mSection1Data,n);
		if ( mSection1Data.length != n ) { // not enough space
			writeNoMemory();
			mNextSection=0;
			return false;
		}
		if ( mSecondOrbit ) {
			mSection2Data=Controller.resizeDouble(mSection2Data,n);
			if ( mSection2Data.length != n ) {
				writeNoMemory();
				mNextSection=0;
				return false;
			}
			}
		// Large points are drawn with size 1 rather than 0.
		if ( mLargePoints ) {
			mPointSize[0]=1;
			mPointSize[1]=1;
			}
		else {
			mPointSize[0]=0;
			mPointSize[1]=0;
			}
		mGiveOutOfRangeAlert=true;
		mFractionCount=0;
// estimated number iterations to find the orbit
		mEstimatedCount=0;
		mEstimatedCount+=1000*(mIterations1+mIterations2-mNextSection);
		if ( mSecondOrbit)
			mEstimatedCount*=2;
// estimated number of iterations to find basins
		if ( mShowBasins) {
			mEstimatedCount+=50*(mPlotWidth-mGoodBasinDataColumn-1)*mPlotHeight;
		}
// estimated number of iterations to find zero curves
		if ( mShowZeroCurves)
			mEstimatedCount+=25*mPlotWidth;
// estimated number of iterations to find fixed points
		if ( mShowFixedPoints)
			mEstimatedCount+=10*mComposition*(mPlotWidth-mGoodZeroCurvesNumber)*mPlotHeight;
		// The phase stays fixed while drawing; endPlot and cancelExponent resume the scroller.
		mPhaseScroller.suspend();
		mImmediateErase=true;
		return true;
		}
	/**
	 * Each call does a bounded chunk and returns false to be called again. The stages are
	 * integration, plot layout with orbit bitmaps, grid and orbits, basin fill and sweeps, zero
	 * curves and fixed points, then the finish. mStartingColumn and the saved/drawn flags carry
	 * the position between calls.
	 */
	protected final boolean drawGraph(Graphics g) { // returns true if finished
		double[] p=new double[3];
		double[] d=new double[49];
		int spent=0;
		double a0,a1,b0,b1;
		if ( mNextSection<mIterations1+mIterations2 ) { // first compute the section
			// Before the first section the step size is set from orbit 1's start. A POOR_ACCURACY
			// result gets one retry, and OUT_OF_RANGE stops both orbits before any section.
			if ( mNextSection==0 ) {
				int j=mODEs.calculateStepSize(mCurrentPosition1);
				if ( j==ODEs.POOR_ACCURACY )
					j=mODEs.calculateStepSize(mCurrentPosition1);
				if ( j==ODEs.OUT_OF_RANGE ) {
					notifyOutOfRange(0);
					mOutOfRange[0]=true;
					mOutOfRange[1]=true;
					mMaxSection[0]=0;
					mMaxSection[1]=0;
					}
				mFractionCount+=1000;
			}
			// Each stored section costs 1000 units, and the loop yields once spent exceeds 10000:
			// after 11 sections of one orbit or 6 of two. If both orbits are out of range nothing
			// is spent, and the loop runs to the end at once.
			while ( mNextSection<mIterations1+mIterations2 ) {
				if ( !mOutOfRange[0] ) {
					if ( mODEs.calculateOneSection(mCurrentPosition1,d)  ) {
						// A failed section leaves its slot unwritten and marks the orbit out of
						// range, so later passes skip that orbit.
						mMaxSection[0]++;
						int m=49*mNextSection;
						for ( int e=0;e<49;e++ )
							mSection1Data[m+e]=d[e];
						spent+=1000;
					}
					else {
						notifyOutOfRange(0);
					}
				}
				if ( mSecondOrbit && !mOutOfRange[1] ) {
					if ( mODEs.calculateOneSection(mCurrentPosition2,d)  ) {
						mMaxSection[1]++;
						int m=49*mNextSection;
						for ( int e=0;e<49;e++ )
							mSection2Data[m+e]=d[e];
						spent+=1000;
					}
					else {
						notifyOutOfRange(1);
					}
				}
				mNextSection++;
				if ( spent>10000 )
					break;
				}
				// Once all sections are in, default ranges are fitted to them and applied at once
				// if requested. This call still returns false, so plotting starts on the next one.
				if ( mNextSection==mIterations1+mIterations2 ) {
					resetDefaultValues();
					if ( mImmediateResize )
						resetRanges(true,0.,0.,0.,0.);
					}
					mFractionCount+=spent;
					mFraction=((double)mFractionCount)/mEstimatedCount;
				return false;
			}
		// First call after integration: lay out the plot, swap the estimates made with the old
		// size for new-size ones, and allocate arrays.
		if ( !mCoordinateGridDrawn ) {
// section data complete, now set up the plot
			setPlotRect();
			mImmediateErase=false;
			mOrbitsDrawn=false;
			mBasinsDrawn=false;
			mZeroCurvesDrawn=false;
// remove the estimates made before the plot size was known
			if ( mShowBasins )
				mEstimatedCount-=50*(mPlotWidth-mGoodBasinDataColumn-1)*mPlotHeight;
			if ( mShowZeroCurves )
				mEstimatedCount-=25*mPlotWidth;
			if ( mShowFixedPoints )
				mEstimatedCount-=10*mComposition*(mPlotWidth-mGoodZeroCurvesNumber)*mPlotHeight;
// reassign the pixel arrays when the plot size changes
			if ( mPlotWidth != mPlotRectW || mPlotHeight != mPlotRectH ) {
				mPlotWidth=mPlotRectW;
				mPlotHeight=mPlotRectH;
				mBasinDataAssigned=false;
				killSavedData(true,false,false,true,true,true);
				mNumPixels=mPlotHeight/32 + 1;
				try {
					mOrbitPixels[0]=new int[mNumPixels*(mPlotWidth+1)];
					mOrbitPixels[1]=new int[mNumPixels*(mPlotWidth+1)];
					mBasinPixels[0]=new int[mNumPixels*(mPlotWidth+1)];
					mBasinPixels[1]=new int[mNumPixels*(mPlotWidth+1)];
					mBasinPixels[2]=new int[mNumPixels*(mPlotWidth+1)];
					mBasinPixels[3]=new int[mNumPixels*(mPlotWidth+1)];
					mZeroCurvePixels[0]=new int[mNumPixels*(mPlotWidth+1)];
					mZeroCurvePixels[1]=new int[mNumPixels*(mPlotWidth+1)];
					mZeroCurveCache=new double[4*(mPlotHeight+1)];
				} catch ( OutOfMemoryError e ) {
					Controller.logException("Poincare "+e);
					writeNoMemory();
					return true;
				}
			}
				// set local arrays for basins and basin pixels
			if ( mShowBasins ) {
				if ( !mBasinDataAssigned ) {
					// Basin data is allocated only for plots up to 4096 pixels each way. Larger
					// plots and failed allocations report no memory and end the drawing.
					if (mPlotHeight<=4096 && mPlotWidth<=4096 ) {
						try {
							mBasinData=new int[(mPlotHeight-1)*(mPlotWidth-1)];
							mBasinDataAssigned=true;
							killBasinData(true);
						} catch ( OutOfMemoryError e ) {
							Controller.logException("Poincare "+e);
						}
						}
					if ( !mBasinDataAssigned) {
						writeNoMemory();
						return true;
					}
				}
				// Each sweep column is estimated at 5*height units, times the sweeps still to run.
				mSweepProgressCount=5*mPlotHeight;
				mEstimatedSweepCount=mSweepProgressCount*mPlotWidth;
				if (mSweepNumber<mBasinSweeps) // approximately correct if computation has been repeated
					mEstimatedSweepCount*=(mBasinSweeps-mSweepNumber);
				mEstimatedCount+=mEstimatedSweepCount;
				mEstimatedCount+=50*(mPlotWidth-mGoodBasinDataColumn-1)*mPlotHeight;
			}
// estimated number of iterations to find zero curves
			if ( mShowZeroCurves )
				mEstimatedCount+=25*mPlotWidth;
// estimated number of iterations to find fixed points
			if ( mShowFixedPoints)
				mEstimatedCount+=10*mComposition*(mPlotWidth-mGoodZeroCurvesNumber)*mPlotHeight;
			}
// plot ranges
		a0=mRange[0].minValue();
		a1=mRange[0].maxValue();
		b0=mRange[1].minValue();
		b1=mRange[1].maxValue();
// store the section points in the orbit pixel maps
		if ( !mOrbitSaved[0] ) {
			for ( int n=0;n<mOrbitPixels[0].length;n++ )
				mOrbitPixels[0][n]=0;
				for ( int n=mIterations1;n < mIterations1+mIterations2;n++) {
					if ( n >= mMaxSection[0] )
						break;
					// 2*(mPhase%24) selects the x,y pair of the chosen phase within the section.
					int m=49*n+2*(mPhase%24);
					int x=(int)(mPlotScale[0]*(mSection1Data[m]-a0)+0.5);
					int y=(int)(mPlotScale[1]*(mSection1Data[m+1]-b0)+0.5);
					if ( x>0 && x<mPlotWidth && y>0 && y<mPlotHeight) {
						mOrbitPixels[0][x*mNumPixels + (y>>5)] |=
							(1<<(y&0x1f));
						}
					spent+=25;
					}
				mOrbitSaved[0]=true;
			}
		if ( mSecondOrbit && !mOrbitSaved[1] ) {
			for ( int n=0;n<mOrbitPixels[1].length;n++ )
				mOrbitPixels[1][n]=0;
				for ( int n=mIterations1;n < mIterations1+mIterations2;n++) {
					if ( n >= mMaxSection[1] )
						break;
					int m=49*n+2*(mPhase%24);
					int x=(int)(mPlotScale[0]*(mSection2Data[m]-a0)+0.5);
					int y=(int)(mPlotScale[1]*(mSection2Data[m+1]-b0)+0.5);
					if ( x>0 && x<mPlotWidth && y>0 && y<mPlotHeight) {
						mOrbitPixels[1][x*mNumPixels + (y>>5)] |=
							(1<<(y&0x1f));
						}
					spent+=25;
					}
				mOrbitSaved[1]=true;
			}
		// Grid, captions and orbits are drawn once; returning false leaves the other layers to
		// later calls.
		if ( !mCoordinateGridDrawn ) {
			drawCoordinateGrid(g,true);
			drawCaptions(g);
			if ( !mOrbitsDrawn ) {
				mOrbitsDrawn=true;
				drawOrbit(sFirstColor,mPointSize,mSecondOrbit,mNumPixels,g);
				}
			mFraction=((double)mFractionCount)/mEstimatedCount;
			return false;
			}
		if ( mShowBasins && !mBasinsDrawn ) {
// fill in the basin data one column at a time
			if ( mGoodBasinDataColumn<mPlotWidth-1 ) {
				mGoodBasinDataColumn++;
				// Each interior pixel maps back to coordinates: the first is orbit 1's initial
				// value, and the others come from column and row. Column 10 with scale 5 and a0 =
				// -1 gives 1.0. A code of 8 decrements mUndecided.
				for ( int j=1;j<mPlotHeight;j++) {
					p[0]=mInitial1Value[0];
					p[1]=mGoodBasinDataColumn/mPlotScale[0]+a0;
					p[2]=j/mPlotScale[1]+b0;
					int k=mODEs.calculateBasinData(p,3,mPhase,mPlotScale,a0,b0,mPlotHeight);
					if ( k==8 )
						mUndecided--;
					mBasinData[(mGoodBasinDataColumn-1)*(mPlotHeight-1) + j-1 ]+= 16+k;
					}
				mFractionCount+=50*mPlotHeight;
				mFraction=((double)mFractionCount)/mEstimatedCount;
				return false;
				}
			else 
				if ( mPrintMode || (mSweepNumber>0 && mSweepNumber<mBasinSweeps && mStartingColumn==0) )
					drawSlice(1,mPlotWidth-1,sFirstColor,mPointSize,mShowBasins,mSecondOrbit,true,
						mShowZeroCurves,mNumPixels,g);
// basin sweeps
			if ( !mPrintMode) {
				for ( int j=mStartingColumn;j<mPlotWidth;j++) {
					// Column 0 starts a sweep. On the first sweep, basin bitmaps are zeroed and
					// the low three bits of mBasinData are set to 1 or 2 where orbit 1 or 2 has a
					// point. The counter then advances, and the undecided count restarts while its
					// last value is kept for comparison.
					if ( j==0 ) {
						if (mSweepNumber==0 ) {
							for ( int m=0;m<4;m++ )
								for ( int n=0;n<mBasinPixels[m].length;n++) 
									mBasinPixels[m][n]=0;
							for ( int n=0;n<mBasinData.length;n++ )
								mBasinData[n]&=~7;
							for ( int i=1;i<mPlotWidth;i++ ) {
								for ( int k=1;k<mPlotHeight;k++ ) {
									int m=k>>5;
									int n=1<<(k&0x1f);
									if ( (mOrbitPixels[0][i*mNumPixels+m] & (n)) != 0 )
										mBasinData[(i-1)*(mPlotHeight-1) + k-1 ] |= 1;
									if ( (mOrbitPixels[1][i*mNumPixels+m] & (n)) != 0 )
										mBasinData[(i-1)*(mPlotHeight-1) + k-1 ] |= 2;
									}
								}
							}
						if ( mSweepNumber<mBasinSweeps ) {
							mComputeBasins=true;
							mSweepNumber++;
							mPreviousUndecided=mUndecided;
							mUndecided=0;
							}
					}
					else {
						// Each column counts 5*height units of progress whether or not a sweep
						// runs. computeBasins returns a count that is added to mUndecided and
						// weighted 100 per unit in spent.
						mFractionCount+=mSweepProgressCount;
						mEstimatedSweepCount-=mSweepProgressCount;
						if ( mComputeBasins ) {
							int i=mODEs.computeBasins(
							 j,mPlotWidth,mPlotHeight,
							 a0,a1,b0,b1,mPlotScale,mInitial1Value[0],mPhase,mNumPixels,
							 mBasinPixels,mBasinData,mSweepNumber);
							mUndecided+=i;
							spent+=100*i;
							// After the last column of the final allowed sweep, no further columns
							// are computed.
							if ( j==mPlotWidth-1 && mSweepNumber==mBasinSweeps )
								mComputeBasins=false;
							}
						// The call draws a slice and yields after more than 16 columns or 10000
						// spent units, but never within two columns of either edge. A background
						// line then marks the next column to compute.
						if ( (spent>10000 || j>mStartingColumn+16) &&
							j>mStartingColumn+1 && j<mPlotWidth-2 ) {
							drawSlice(mStartingColumn,j,sFirstColor,mPointSize,mShowBasins,mSecondOrbit,true,
								mShowZeroCurves,mNumPixels,g);
							mStartingColumn=j+1;
							if ( mComputeBasins && mStartingColumn<mPlotWidth-2 ) {
								g.setColor(getBackground());
								g.drawLine(mStartingColumn+mPlotRectX+1,mPlotRectY+1,
									mStartingColumn+mPlotRectX+1,mPlotRectY+mPlotHeight-1);
							}
							mFraction=((double)mFractionCount)/mEstimatedCount;
							return false;
						}
					}
				}
				drawSlice(mStartingColumn,mPlotWidth-1,sFirstColor,mPointSize,mShowBasins,mSecondOrbit,true,
					mShowZeroCurves,mNumPixels,g);
			}
			mFraction=((double)mFractionCount)/mEstimatedCount;
			mStartingColumn=0;
// sweep again until the undecided number stops decreasing or the sweep limit is reached
			if (mSweepNumber<mBasinSweeps && mUndecided>0 && mUndecided<mPreviousUndecided)
				return false;
			// With 8 allowed sweeps and no improvement after the fifth, mBasinSweeps and its field
			// become 5.
			if (mSweepNumber<mBasinSweeps) { // record the number of sweeps actually used
				mBasinSweeps=mSweepNumber;
				mBasinSweepsField.setIntegerField(mBasinSweeps);
			}
			mBasinsDrawn=true;
			// Unused sweep estimates are credited so the progress fraction reaches its target.
			mFractionCount+=mEstimatedSweepCount;
		}
		// Runs while zero curves are undrawn or fixed points have columns left. Columns up to
		// mGoodZeroCurvesNumber are skipped, so a resumed pass computes only new ones; each costs
		// 10*composition*height units. Columns run to mPlotWidth inclusive.
		if ( (mShowZeroCurves && !mZeroCurvesDrawn) || (mShowFixedPoints && mGoodZeroCurvesNumber<mPlotWidth) ) {
			for ( int j=mStartingColumn;j<=mPlotWidth;j++) {
				if ( j>mGoodZeroCurvesNumber ) {
					mFixedPointList=mODEs.calculateFixedPoints(mComposition,mPhase,j,mNumPixels,
						a0,a1,b0,b1,mPlotWidth,mPlotHeight,mZeroCurvePixels,mZeroCurveCache,mFixedPointList);
					spent+=10*mComposition*mPlotHeight;
					mFractionCount+=10*mComposition*mPlotHeight;
					mGoodZeroCurvesNumber=j;
					}
					mFractionCount+=25;
					// Same yield rule as the sweep, except a slice may end one column closer to
					// the right edge.
					if ( (spent>10000 || j>mStartingColumn+16) &&
						j>mStartingColumn+1 && j<mPlotWidth-1 ) {
						drawSlice(mStartingColumn,j,sFirstColor,mPointSize,mShowBasins,mSecondOrbit,true,
							mShowZeroCurves,mNumPixels,g);
						mStartingColumn=j+1;
						mFraction=((double)mFractionCount)/mEstimatedCount;
						return false;
					}
			}
			// The last slice reaches mPlotWidth. This call still returns false, so the fixed
			// points and final grid come on the next one.
			drawSlice(mStartingColumn,mPlotWidth,sFirstColor,mPointSize,mShowBasins,mSecondOrbit,true,
				mShowZeroCurves,mNumPixels,g);
			mStartingColumn=0;
			mZeroCurvesDrawn=true;
			mFraction=((double)mFractionCount)/mEstimatedCount;
			return false;
		}
// draw the fixed points and finish the grid
		if ( mShowFixedPoints && mFixedPointList.length>0 )
				drawFixedPoints(sFirstColor,g);
		drawCoordinateGrid(g,false);
		mFraction=1.;
		mStartingColumn=0;
		resetDefaultValues();
		return true;
		}
	/**
	 * Prepares a redraw from the plot stage. After a cancel, unfinished orbit bitmaps are flagged
	 * for re-plotting without clearing their sections, and the undecided count restarts at the
	 * interior pixel count.
	 */
	protected final void resetDrawGraph() {
		mCoordinateGridDrawn=false;
		mStartingColumn=0;
		if ( mWasCancelled ) {
			if ( !mOrbitSaved[0] )
				killOrbitData(0,false,false);
			if ( !mOrbitSaved[1] )
				killOrbitData(1,false,false);
			mUndecided=(mPlotWidth-1)*(mPlotHeight-1);
		}
		}
	/**
	 * Lists only as many parameters as the ODE has, plus the composition when fixed points are
	 * shown.
	 */
	protected final String makeTopCaption(Graphics g) {
		String s="Poincare section: "+ODEs.nameOfODE(mODEs.currentODE())+
			", "+mODEs.paramName(0)+" = "+mParam1Field.getText();
		if ( mNumberOfParameters>=2 )
			s+=", "+mODEs.paramName(1)+" = "+mParam2Field.getText();
		if ( mNumberOfParameters==3 )
			s+=", "+mODEs.paramName(2)+" = "+mParam3Field.getText();
		if ( mShowFixedPoints)
			s+=", n = "+mCompositionField.getText();
		return s;
		}
	/**
	 * Falls back to a short form unless the full text is narrower than the window width less 10
	 * pixels.
	 */
	protected final String makeBottomCaption(Graphics g) {
		String s="Phase angle "+(15*mPhase)+" (deg); Discard first "+mIters1Field.getText()+" display next "
			+mIters2Field.getText()+" iterations";
		if ( g.getFontMetrics().stringWidth(s)<mCurrentWidth-10 )
			return s;
		else
			return "Phase "+(15*mPhase)+"; Hide "+mIters1Field.getText()+" display "+mIters2Field.getText();
		}
	/**
	 * A range change moves every pixel, so orbits are re-plotted and basins and fixed points
	 * discarded.
	 */
	protected final void horizontalScroll(int increment) {
		killSavedData();
		}
	protected final void verticalChange() {
		killSavedData();
		}
	protected final void killSavedData() {// always kill data when range changes
		killSavedData(true,false,false,true,true,true);
		}
	/**
	 * Caches the pair for the orbit on the current tab, so a later click shows it without
	 * recomputing. The tab cannot change meanwhile, because processMessage ignores tab changes in
	 * exponent mode.
	 */
	public final void showExponent(double[] d) {
		String s="Lyapunov exponents:  "+Controller.double2String(d[0],3)+", "+Controller.double2String(d[1],3);
		mExponent[mInitialTab][0]=d[0];
		mExponent[mInitialTab][1]=d[1];
		mExponentSaved[mInitialTab]=true;
		cancelExponent();
		writePrompt(s);
		alertStage(1);
		}
	/**
	 * The phase scroller stays frozen for the calculation and is released in cancelExponent.
	 */
	public final void startExponent() {
		mPhaseScroller.suspend();
		super.startExponent();
		}
	public final void cancelExponent() {
		mPhaseScroller.resume();
		super.cancelExponent();
		}
	protected final void endPlot(Graphics g) {
		mPhaseScroller.resume();
		super.endPlot(g);
		}
// routines defined in this class
	private boolean checkFieldsNotChanged() {
		return ( mParam1Field.checkFieldNotChanged() && mParam2Field.checkFieldNotChanged() && 
			mParam3Field.checkFieldNotChanged() && mInitial1Field[0].checkFieldNotChanged() &&
			mInitial2Field[0].checkFieldNotChanged() && 
			mInitial3Field[0].checkFieldNotChanged() && mIters1Field.checkFieldNotChanged() &&
			mIters2Field.checkFieldNotChanged() && (!mSecondOrbit || mInitial1Field[1].checkFieldNotChanged() &&
			mInitial2Field[1].checkFieldNotChanged() && mInitial3Field[1].checkFieldNotChanged()) );
		}
	/**
	 * Restarts integration at section 0 from the initial values shown in the fields; mSampleSize
	 * is the buffer's section count capped at 80.
	 */
	private void setNewSample(boolean reset) {
		mNextSection=0;
		mSampleSize=Math.min(mSection1Data.length/49,SAMPLE_SIZE);
		mCurrentPosition1[0]=mInitial1Field[0].doubleValue();
		mCurrentPosition1[1]=mInitial2Field[0].doubleValue();
		mCurrentPosition1[2]=mInitial3Field[0].doubleValue();
		if ( mSecondOrbit ) {
			mCurrentPosition2[0]=mInitial1Field[1].doubleValue();
			mCurrentPosition2[1]=mInitial2Field[1].doubleValue();
			mCurrentPosition2[2]=mInitial3Field[1].doubleValue();
		}
// ranges are resized when a reset is requested, even if mDefaultResize==false
		mImmediateResize= mDefaultResize | reset;
		}
	/**
	 * Fits default ranges to the last two thirds of the sections computed so far, over all 24
	 * phases and both orbits. The box seeded at 1000 and -1000 is padded by 0.1 and widened to 1.2
	 * times about its centre. For example, x from 1 to 3 becomes 0.9 to 3.1 with centre 2 and
	 * half-width 1.32, giving 0.68 to 3.32.
	 */
	private void resetDefaultValues() { // default ranges fit the computed orbits
		double[] p=new double[2];
		double[] d=new double[2];
		double[] e=new double[2];
		double[] f=new double[2];
		Range r=new Range();
		e[0]=1000.;
		e[1]=1000.;
		f[0]=-1000.;
		f[1]=-1000.;
		for ( int k=mNextSection/3;k<mNextSection;k++) {
			for ( int j=0;j<24;j++) {
				p[0]=mSection1Data[49*k+2*j];
				p[1]=mSection1Data[49*k+2*j+1];
				if ( p[0]<e[0] )
					e[0]=p[0];
				if ( p[0]>f[0] )
					f[0]=p[0];
				if ( p[1]<e[1] )
					e[1]=p[1];
				if ( p[1]>f[1] )
					f[1]=p[1];
				if ( mSecondOrbit) {
					p[0]=mSection2Data[49*k+2*j];
					p[1]=mSection2Data[49*k+2*j+1];
					if ( p[0]<e[0] )
						e[0]=p[0];
					if ( p[0]>f[0] )
						f[0]=p[0];
					if ( p[1]<e[1] )
						e[1]=p[1];
					if ( p[1]>f[1] )
						f[1]=p[1];
					}
				}
			}
		e[0]-=0.1;
		e[1]-=0.1;
		f[0]+=0.1;
		f[1]+=0.1;
// set min/max scan and resize defaults
		r.setLimits(-1000.,1000.,1e-5);
		p[0]=(f[0]+e[0])/2;
		d[0]=0.6*(f[0]-e[0]);
		r.resetRange(p[0]-d[0],p[0]+d[0]);
		mDefaultMinValue[0]=r.minValue();
		mDefaultMaxValue[0]=r.maxValue();
		p[1]=(f[1]+e[1])/2;
		d[1]=0.6*(f[1]-e[1]);
		r.resetRange(p[1]-d[1],p[1]+d[1]);
		mDefaultMinValue[1]=r.minValue();
		mDefaultMaxValue[1]=r.maxValue();
	// repaint everything if resize was on
		mImmediateResize=mDefaultResize;
		}
	/**
	 * Orbit flags are always cleared. The second flag also drops cached exponents, and the third
	 * clears out-of-range state, section counts and orbit bitmaps. The fifth zeroes basin codes
	 * and the sixth discards zero curves and fixed points; the sweep series restarts in every
	 * case.
	 */
	private void killSavedData(boolean killExponentData,boolean killExponentAndPixels,
						boolean killPixels,boolean killFixedPointData,boolean killBasinData,
						boolean killZeroCurveData) {
		killOrbitData(0,killExponentAndPixels,killPixels);
		killOrbitData(1,killExponentAndPixels,killPixels);
		killBasinData(killBasinData);
		if ( killZeroCurveData )
			killFixedPointData();
		}
	private void killOrbitData(int j,boolean killExponent,boolean killPixels) {
		mOrbitSaved[j]=false;
		if ( killExponent )
			mExponentSaved[j]=false;
		if ( killPixels ) {
			mOutOfRange[j]=false;
			mMaxSection[j]=0;
			for ( int n=0;n<mOrbitPixels[j].length;n++ )
				mOrbitPixels[j][n]=0;
		}
	}
	/**
	 * Always restarts the sweep series and sets the undecided count to all interior pixels,
	 * 399*299 for a 400 by 300 plot. The codes are zeroed and the column fill restarted only when
	 * reset is true and the array exists.
	 */
	private void killBasinData( boolean reset ) {
		mStartingColumn=0;
		mSweepNumber=0;
		mUndecided=(mPlotWidth-1)*(mPlotHeight-1);
		if ( mBasinDataAssigned && reset ) {
			mGoodBasinDataColumn=0;
			for ( int j=0;j<mBasinData.length;j++)
				mBasinData[j]=0;
			}
		}
	/**
	 * With the column back at -1, the next pass recomputes every column.
	 */
	private void killFixedPointData() {
		mStartingColumn=0;
		mGoodZeroCurvesNumber=-1;
		mFixedPointList=new FixedPoint[0];
	}
	/**
	 * Marks the orbit so later sections and plots skip it.
	 */
	private void notifyOutOfRange(int orbit) {
		mOutOfRange[orbit]=true;
// one alert per draw
		if ( mGiveOutOfRangeAlert) {
			writeSomeOutOfRange();
			mGiveOutOfRangeAlert=false;
			}
		}
	}
