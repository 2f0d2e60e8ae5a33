/*
 * Integrates one or two orbits of a selectable ODE system and draws them inside a rotatable,
 * labelled bounding box. finishCreate builds the control panel and, for the first window only, the
 * static cube and lookup tables that every window shares. setNewMap(int) selects an ODE and its
 * defaults, setNewMap(boolean) loads them into the fields, and processMessage reads the fields and
 * tools back. The caller then runs setDrawGraph and calls drawGraph repeatedly: calculateOrbit
 * stores points in chunks until the orbits are complete, then the box is drawn once and drawOrbit
 * draws in time-limited slices until it returns true. Zeroing mNextDataPoint1 and mNextDataPoint2
 * forces a recompute, while resetDrawGraph only restarts drawing.
 */
package chaos.plot.windows;

import chaos.app.AppController;
import chaos.app.Controller;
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
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

public class Orbits extends AppPlot
{

/**
 * Incremented before each construction, so the first window gets 1 and the second gets 2. The
 * value is passed to the AppPlot constructor.
 */
public static int                 sUntitledNumber = 0;

/**
 * Cube corners as ±1 per axis. Vertex i takes x from bit 2 of i, y from bit 1 and z from bit 0,
 * where 0 means -1, so vertex 5 is (1, -1, 1). finishCreate builds this once and all instances
 * share it.
 */
private static int[][]            sVertexData     = null;
/**
 * Each of the 12 rows is {first vertex, second vertex, one adjacent face, other adjacent face}.
 * For example, edge 0 joins vertices 0 and 1 and borders faces 1 and 2.
 */
private static int[][]            sEdgeData       = null;
/**
 * Each of the 6 faces lists its 4 edge indices into sEdgeData. calculateOrbit sums the endpoints
 * of those edges to build the face normals.
 */
private static int[][]            sFaceData       = null;

/**
 * Holds sin(pi*i/60) for i = 0..120, one entry per 3 degrees over a full turn. newViewPos indexes
 * it with range positions.
 */
private static double[]           sSinData        = null;
/**
 * Holds floor(sqrt(i + 0.1)) for i below 100. drawOrbit uses it to size smoothing steps without
 * calling Math.sqrt.
 */
private static int[]              sSqrtData       = null;

/**
 * Index into sColor of orbit 1's colour. Orbit 2 uses the next entry, which is why two colours are
 * reserved.
 */
public  static int                sFirstColor;
public  static int                sNumberOfColors = 2;

/**
 * Progress weights: sComputeFactor units per integrator step in calculateOrbit and sDrawFactor
 * units per drawn point, doubled when smoothing. Together they let mFraction cover both the
 * computing and the drawing phase.
 */
private static int                sComputeFactor  = 10;
private static int                sDrawFactor     = 30;


public Orbits(UStream uStream)
{
	super(uStream, false, ++sUntitledNumber);
}

public static void setDefaultColors()
{
	// Orbit 1 is blue and orbit 2 red. The group tab, the start circles and the drawDirect
	// triangles all read these two entries.
	sColor[sFirstColor] = Plot.sBlue;
	sColor[sFirstColor + 1] = Plot.sRed;
}

protected final void finishCreate()
{
	// Only the first window fills the static tables; later windows reuse them.
	if (sVertexData == null)
	{
		sVertexData = new int[8][3];
		sVertexData[0][0] = -1;
		sVertexData[0][1] = -1;
		sVertexData[0][2] = -1;
		sVertexData[1][0] = -1;
		sVertexData[1][1] = -1;
		sVertexData[1][2] = 1;
		sVertexData[2][0] = -1;
		sVertexData[2][1] = 1;
		sVertexData[2][2] = -1;
		sVertexData[3][0] = -1;
		sVertexData[3][1] = 1;
		sVertexData[3][2] = 1;
		sVertexData[4][0] = 1;
		sVertexData[4][1] = -1;
		sVertexData[4][2] = -1;
		sVertexData[5][0] = 1;
		sVertexData[5][1] = -1;
		sVertexData[5][2] = 1;
		sVertexData[6][0] = 1;
		sVertexData[6][1] = 1;
		sVertexData[6][2] = -1;
		sVertexData[7][0] = 1;
		sVertexData[7][1] = 1;
		sVertexData[7][2] = 1;

		sEdgeData = new int[12][4];
		sEdgeData[0][0] = 0;
		sEdgeData[0][1] = 1;
		sEdgeData[0][2] = 1;
		sEdgeData[0][3] = 2;

		sEdgeData[1][0] = 0;
		sEdgeData[1][1] = 2;
		sEdgeData[1][2] = 0;
		sEdgeData[1][3] = 1;

		sEdgeData[2][0] = 0;
		sEdgeData[2][1] = 4;
		sEdgeData[2][2] = 0;
		sEdgeData[2][3] = 2;

		sEdgeData[3][0] = 1;
		sEdgeData[3][1] = 3;
		sEdgeData[3][2] = 1;
		sEdgeData[3][3] = 3;

		sEdgeData[4][0] = 1;
		sEdgeData[4][1] = 5;
		sEdgeData[4][2] = 2;
		sEdgeData[4][3] = 3;

		sEdgeData[5][0] = 2;
		sEdgeData[5][1] = 3;
		sEdgeData[5][2] = 1;
		sEdgeData[5][3] = 5;

		sEdgeData[6][0] = 2;
		sEdgeData[6][1] = 6;
		sEdgeData[6][2] = 0;
		sEdgeData[6][3] = 5;

		sEdgeData[7][0] = 4;
		sEdgeData[7][1] = 5;
		sEdgeData[7][2] = 2;
		sEdgeData[7][3] = 4;

		sEdgeData[8][0] = 4;
		sEdgeData[8][1] = 6;
		sEdgeData[8][2] = 0;
		sEdgeData[8][3] = 4;

		sEdgeData[9][0] = 3;
		sEdgeData[9][1] = 7;
		sEdgeData[9][2] = 3;
		sEdgeData[9][3] = 5;

		sEdgeData[10][0] = 5;
		sEdgeData[10][1] = 7;
		sEdgeData[10][2] = 3;
		sEdgeData[10][3] = 4;

		sEdgeData[11][0] = 6;
		sEdgeData[11][1] = 7;
		sEdgeData[11][2] = 4;
		sEdgeData[11][3] = 5;

		sFaceData = new int[6][4];
		sFaceData[0][0] = 1;
		sFaceData[0][1] = 2;
		sFaceData[0][2] = 6;
		sFaceData[0][3] = 8;

		sFaceData[1][0] = 0;
		sFaceData[1][1] = 1;
		sFaceData[1][2] = 3;
		sFaceData[1][3] = 5;

		sFaceData[2][0] = 0;
		sFaceData[2][1] = 2;
		sFaceData[2][2] = 4;
		sFaceData[2][3] = 7;

		sFaceData[3][0] = 3;
		sFaceData[3][1] = 4;
		sFaceData[3][2] = 9;
		sFaceData[3][3] = 10;

		sFaceData[4][0] = 7;
		sFaceData[4][1] = 8;
		sFaceData[4][2] = 10;
		sFaceData[4][3] = 11;

		sFaceData[5][0] = 5;
		sFaceData[5][1] = 6;
		sFaceData[5][2] = 9;
		sFaceData[5][3] = 11;

		sSinData = new double[121];
		// For example, index 30 is sin(pi/2) = 1 and index 120 closes the turn at sin(2pi).
		for (int index = 0; index < 121; index++)
			sSinData[index] = (Math.sin(Math.PI * index / 60.0));

		sSqrtData = new int[100];
		// For example, entries 4 to 8 hold 2, entries 9 to 15 hold 3, and entry 16 holds 4.
		for (int index = 0; index < 100; index++)
			sSqrtData[index] = (int) Math.sqrt(index + 0.1);
	}

	addMenus(this);

	// Parameter group: the choice list plus three parameter fields. refreshControlPanel hides the
	// third field when the ODE has two parameters.
	mParamGroup = new GroupBox("ODE settings");
	mChoose = new Choose(mParamGroup, this);
	mChoose.addItems(100);
	new CPLabel(mParamGroup, -1, "Parameters");
	mParam1Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
	mParam2Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
	mParam3Field = new CPInput(mParamGroup, -1, msg_DataEntry, "", this);
	mControlPanel.add(mParamGroup);

	mOrbitsGroup = new GroupBox("Orbit settings");
	new CPLabel(mOrbitsGroup, -1, "Total time");
	mTotalTimeField = new CPInput(mOrbitsGroup, -1, msg_DataEntry, "", this);
	new CPLabel(mOrbitsGroup, -1, "Fast <--> Slow");
	mDelayScroller = new Scroller(mOrbitsGroup, -1, Scroller.HORIZONTAL, false, msg_Scroller, this);
	// When the system has two variables, this phase field takes the place of orbit 1's
	// first-coordinate fields (see refreshControlPanel and setDrawGraph).
	new CPLabel(mOrbitsGroup, -1, "Initial values");
	mInitialPhaseField = new CPInput(mOrbitsGroup, -1, msg_DataEntry, "Enter initial time as phase 0 - 360 (deg)", this);
	mOrbitsGroupTab =
		new GroupBoxTab(mOrbitsGroup, "Orbit 1", "Orbit 2", sColor[sFirstColor], sColor[sFirstColor + 1], msg_ChangeGroup1,
				"Click to set initial point (a blank coordinate will suppress second orbit)", this);
	// In each pair of initial-value fields, index 0 is orbit 1 and index 1 is orbit 2, matching
	// the prompts set in setNewMap(boolean). The second CPInput argument carries the same 0 or 1.
	mInitial1Field = new CPInput[2];
	mInitial1Field[0] = new CPInput(mOrbitsGroup, 0, msg_DataEntry, "", this);
	mInitial1Field[1] = new CPInput(mOrbitsGroup, 1, msg_DataEntry, "", this);
	mInitial2Field = new CPInput[2];
	mInitial2Field[0] = new CPInput(mOrbitsGroup, 0, msg_DataEntry, "", this);
	mInitial2Field[1] = new CPInput(mOrbitsGroup, 1, msg_DataEntry, "", this);
	mInitial3Field = new CPInput[2];
	mInitial3Field[0] = new CPInput(mOrbitsGroup, 0, msg_DataEntry, "", this);
	mInitial3Field[1] = new CPInput(mOrbitsGroup, 1, msg_DataEntry, "", this);
	mControlPanel.add(mOrbitsGroup);

	mResizeOnRotationTool = new Tool(Tool.RESIZE_ON_ROTATION, mToolPanel, this);
	mZoomInTool = new Tool(Tool.ZOOM_IN_ORBIT, mToolPanel, this);
	mZoomOutTool = new Tool(Tool.ZOOM_OUT_ORBIT, mToolPanel, this);
	mNoBoundingBoxTool = new Tool(Tool.NO_BOUNDING_BOX, mToolPanel, this);
	mSmoothOrbitTool = new Tool(Tool.SMOOTH_ORBIT, mToolPanel, this);
	mShowEndPointsTool = new Tool(Tool.END_POINTS, mToolPanel, this);
	// Latent flags remember the user's choice while animation or printing forces the live flag on;
	// resetOrbitTools restores the live flag from them.
	mShowEndPointsLatent = true;
	mAnimateOrbitTool = new Tool(Tool.ANIMATE_ORBIT, mToolPanel, this);
	mSetInitialTool = new Tool(Tool.SET_INITIAL, mToolPanel, this);

	sCurrentType = 100;
	mODEs = new ODEs();
	mNumberOfParameters = 0;
	mNumberOfVariables = 0;
	// Orbit buffers start empty. assignOrbitMemory and setDrawGraph resize them to three doubles
	// per stored point.
	mOrbit1Data = new double[0];
	mOrbit2Data = new double[0];
	mInitial1Value = new double[2];
	mInitial2Value = new double[2];
	mInitial3Value = new double[2];
	// mValue1 and mValue2 carry each orbit's running state between calculateOrbit calls. mMinValue
	// and mMaxValue hold the joint extent of both orbits.
	mValue1 = new double[3];
	mValue2 = new double[3];
	mMinValue = new double[3];
	mMaxValue = new double[3];
	mStartXPos = new int[2];
	mAnimate1Pos = new int[2];
	mStartYPos = new int[2];
	mAnimate2Pos = new int[2];
	mProjCentre = new double[2];
	mFaceNormal = new double[6][3];
	mVertexPos = new double[8][3];
	mVertexCentre = new double[3];
	mXPts = new int[3];
	mYPts = new int[3];

	// newViewPos reads lowerNum() of these two ranges as sSinData indices. The first is taken
	// modulo 120, but the second is used directly for ry, so its lowerNum must stay within 0..120.
	mRange[0].setLimits(0.0, 125.0, 5.0);
	mRange[1].setLimits(-30.0, 35.0, 5.0);
	// The first scroller wraps around, which fits the modulo-120 lookup of that range in
	// newViewPos.
	mScroller[0].setCyclic(true);
	mScroller[0].setProportional(false);
	mScroller[1].setProportional(false);

	mExtraVisible = 1;
	mNViewPos = new double[3];
	mHViewPos = new double[3];
	mVViewPos = new double[3];
	mOrbitRange = new Range[3];
	mOrbitRange[0] = new Range();
	mOrbitRange[1] = new Range();
	mOrbitRange[2] = new Range();
	mMinLabel = new String[3];
	mMaxLabel = new String[3];

	// Initial sleep time that drawOrbit applies between animation steps; the delay scroller
	// changes it.
	mDelay = 10;
}

protected final void setFocus()
{
	mParam1Field.requestFocus();
}

protected final void setNewMap(int type)
{
	// A negative type calls the no-argument setODE instead of selecting an ODE by number.
	if (type < 0)
		mODEs.setODE();
	else
		mODEs.setODE(type);

	// A change in the parameter or variable count alters which fields refreshControlPanel shows.
	// The check must run before the counts are overwritten below.
	if ((mNumberOfParameters != mODEs.numberOfParams()) || (mNumberOfVariables != mODEs.numberOfVariables()))
		mRefreshControlPanel = true;
	mNumberOfParameters = mODEs.numberOfParams();
	mNumberOfVariables = mODEs.numberOfVariables();
	mTotalTime = mODEs.finalTimeDefault();
	mInitialPhase = 0.0;
	// Only orbit 1's initial values (index 0) get defaults. Orbit 2's values are left as they
	// were, and setNewMap(boolean) shows them only when mShowSecondOrbit is set.
	mInitial1Value[0] = mODEs.initialDefault(0);
	mInitial2Value[0] = mODEs.initialDefault(1);
	mInitial3Value[0] = mODEs.initialDefault(2);

	// Tool flags return to their defaults: no zoom, resize on rotation, box shown, smoothing and
	// end points on, no animation.
	mMagnificationFactor = 0;
	mShowSecondOrbit = false;
	mImmediateErase = true;
	mResizeOnRotation = true;
	mNoBoundingBox = false;
	mSmoothOrbit = true;
	mSmoothOrbitLatent = true;
	mShowEndPoints = true;
	mAnimateOrbit = false;

	return;
}

protected final void setNewMap(boolean alwaysRedraw)
{
	// Zeroing both counters makes the next drawGraph recompute the orbits from their starts.
	mNextDataPoint1 = 0;
	mNextDataPoint2 = 0;

	mParam1Field.setDoubleField(mODEs.paramValue(0), mODEs.paramMin(0), mODEs.paramMax(0));
	mParam1Field.setPrompt("Enter first parameter value "+mODEs.paramName(0));
	mParam2Field.setDoubleField(mODEs.paramValue(1), mODEs.paramMin(1), mODEs.paramMax(1));
	mParam2Field.setPrompt("Enter second parameter value "+mODEs.paramName(1));
	mParam3Field.setDoubleField(mODEs.paramValue(2), mODEs.paramMin(2), mODEs.paramMax(2));
	mParam3Field.setPrompt("Enter third parameter value "+mODEs.paramName(2));
	mTotalTimeField.setDoubleField(mTotalTime, 0.0, mODEs.finalTimeMax());
	mInitialPhaseField.setDoubleField(mInitialPhase, 0.0, 360.0);
	mInitial1Field[0].setDoubleField(mInitial1Value[0], mODEs.initialMin(0), mODEs.initialMax(0));
	mInitial1Field[0].setPrompt("Enter initial "+mODEs.variableName(0)+" value"+"for Orbit 1");
	mInitial2Field[0].setDoubleField(mInitial2Value[0], mODEs.initialMin(1), mODEs.initialMax(1));
	mInitial2Field[0].setPrompt("Enter initial "+mODEs.variableName(1)+" value"+"for Orbit 1");
	mInitial3Field[0].setDoubleField(mInitial3Value[0], mODEs.initialMin(2), mODEs.initialMax(2));
	mInitial3Field[0].setPrompt("Enter initial "+mODEs.variableName(2)+" value"+"for Orbit 1");
	// While the second orbit is off, its fields get only limits and no value. blankAllowed then
	// lets them stay empty, and processMessage reads any blank as no second orbit.
	if (mShowSecondOrbit)
		mInitial1Field[1].setDoubleField(mInitial1Value[1], mODEs.initialMin(0), mODEs.initialMax(0));
	else
		mInitial1Field[1].setDoubleField(mODEs.initialMin(0), mODEs.initialMax(0));
	mInitial1Field[1].setPrompt("Enter initial "+mODEs.variableName(0)+" value"+"for Orbit 2");
	mInitial1Field[1].blankAllowed();
	if (mShowSecondOrbit)
		mInitial2Field[1].setDoubleField(mInitial2Value[1], mODEs.initialMin(1), mODEs.initialMax(1));
	else
		mInitial2Field[1].setDoubleField(mODEs.initialMin(1), mODEs.initialMax(1));
	mInitial2Field[1].setPrompt("Enter initial "+mODEs.variableName(1)+" value"+"for Orbit 2");
	mInitial2Field[1].blankAllowed();
	if (mShowSecondOrbit)
		mInitial3Field[1].setDoubleField(mInitial3Value[1], mODEs.initialMin(2), mODEs.initialMax(2));
	else
		mInitial3Field[1].setDoubleField(mODEs.initialMin(2), mODEs.initialMax(2));
	mInitial3Field[1].setPrompt("Enter initial "+mODEs.variableName(2)+" value"+"for Orbit 2");
	mInitial3Field[1].blankAllowed();

	// These absolute limits bound the box ranges that calculateOrbit later resets from the orbit's
	// extent.
	for (int index = 0; index < 3; index++)
		mOrbitRange[index].setLimits(mODEs.absoluteMin(index), mODEs.absoluteMax(index), 0.00001);

	// The ODE's default azimuth and elevation are divided by 3 to match the 3-degree steps of
	// sSinData that newViewPos indexes. Each default range spans 5, the same value passed as the
	// last setLimits argument in finishCreate.
	mDefaultMinValue[0] = mODEs.azimuthDefault() / 3;
	mDefaultMaxValue[0] = mDefaultMinValue[0] + 5.0;
	mDefaultMinValue[1] = mODEs.elevationDefault() / 3;
	mDefaultMaxValue[1] = mDefaultMinValue[1] + 5.0;

	mResizeOnRotationTool.setState(mResizeOnRotation);
	mNoBoundingBoxTool.setState(mNoBoundingBox);
	mSmoothOrbitTool.setState(mSmoothOrbit);
	mShowEndPointsTool.setState(mShowEndPoints);

	// A full redraw resets the view ranges; otherwise only the scroll bars are brought in line.
	if (alwaysRedraw)
		resetRanges(true, 0.0, 0.0, 0.0, 0.0);
	else
		resetScrollBars();

	mChoose.setItem(mODEs.currentODE());
	return;
}

protected final void refreshControlPanel()
{
	// With two variables the first coordinate is time, entered as a phase, so the phase field
	// replaces both first-coordinate fields.
	if (mNumberOfVariables == 2)
	{
		mInitialPhaseField.setCanShow(true);
		mInitial1Field[0].setCanShow(false);
		mInitial1Field[1].setCanShow(false);
	}
	else
	{
		mInitialPhaseField.setCanShow(false);
		mInitial1Field[0].setCanShow(true);
		mInitial1Field[1].setCanShow(true);
	}

	if (mNumberOfParameters == 2)
		mParam3Field.setCanShow(false);
	else
		mParam3Field.setCanShow(true);

	// Keeps the visible tab in step with mOrbitsTab. processMessage changes mOrbitsTab on
	// msg_ChangeGroup1 and zeroes it on a map change.
	if (mOrbitsTab != mOrbitsGroup.getTab())
		mOrbitsGroup.setTab(mOrbitsTab);

	mDelayScroller.reset(mDelay, 4, 0, 100);
	super.refreshControlPanel();
	return;
	}

protected final void processMessage(int message, int target)
{
	boolean changed = false;

	// Messages that change the plot are ignored while drawing is in progress. Only the delay
	// scroller and the tool-state sync at the end run regardless.
	if (mPlotPanel.drawingComplete())
	{
		// Choosing a different ODE returns to orbit 1's tab with no second orbit, then loads
		// defaults and fields. Setting changed makes the input block below run.
		if ((message == msg_ChooseMap) && (target != mODEs.currentODE()))
		{
			mOrbitsTab = 0;
			mShowSecondOrbit = false;
			mRefreshControlPanel = true;
			setNewMap(target);
			setNewMap(true);
			changed = true;
		}

		if (message == msg_ChangeGroup1)
		{
			mOrbitsTab = target;
			mRefreshControlPanel = true;
		}

		// Copies each orbit's last integrated state into its initial-value fields, so the next run
		// continues where this one ended. For two variables mValue1[0] is a time and is also
		// written as a phase. A cancelled run has no complete end state, so an alert is shown
		// instead.
		if (message == msg_SetInitial)
		{
			if (!mWasCancelled)
			{
				changed = true;
				if (mNumberOfVariables == 2)
					mInitialPhaseField.setDoubleField(timeToPhase(mValue1[0]));
				mInitial1Field[0].setDoubleField(mValue1[0]);
				mInitial2Field[0].setDoubleField(mValue1[1]);
				mInitial3Field[0].setDoubleField(mValue1[2]);
				if (mShowSecondOrbit)
				{
					mInitial1Field[1].setDoubleField(mValue2[0]);
					mInitial2Field[1].setDoubleField(mValue2[1]);
					mInitial3Field[1].setDoubleField(mValue2[2]);
				}
			}
			else
				writeAlert("Can't use current orbit until it is complete - try again");
		}

		// Each inputDouble call that returns true sets changed. Parameter values are pushed into
		// mODEs as they are read.
		if ((message == msg_Start)
			|| (message == msg_DataEntry)
			|| (message == msg_SetInitial)
			|| changed)
		{
			if (mParam1Field.inputDouble())
			{
				mODEs.resetParamValue(0, mParam1Field.doubleValue());
				changed = true;
			}
			if (mParam2Field.inputDouble())
			{
				mODEs.resetParamValue(1, mParam2Field.doubleValue());
				changed = true;
			}
			if (mParam3Field.inputDouble())
			{
				mODEs.resetParamValue(2, mParam3Field.doubleValue());
				changed = true;
			}
			if (mTotalTimeField.inputDouble())
				changed = true;
			if (mInitialPhaseField.inputDouble())
				changed = true;
			if (mInitial1Field[0].inputDouble())
				changed = true;
			if (mInitial2Field[0].inputDouble())
				changed = true;
			if (mInitial3Field[0].inputDouble())
				changed = true;
			boolean tempShow;
			// The second orbit is shown only when all of its visible fields are filled. With two
			// variables its first field is hidden, so only the other two count. Switching the
			// second orbit on or off counts as a change.
			if (mNumberOfVariables == 2)
				tempShow =
					!mInitial2Field[1].checkForBlankField() && !mInitial3Field[1].checkForBlankField();
			else
				tempShow =
					!mInitial1Field[1].checkForBlankField()
					&& !mInitial2Field[1].checkForBlankField()
					&& !mInitial3Field[1].checkForBlankField() ;
			if (mShowSecondOrbit != tempShow)
				changed = true;
			mShowSecondOrbit = tempShow;
			if (mShowSecondOrbit)
			{
				if (mInitial1Field[1].inputDouble())
					changed = true;
				// With two variables, orbit 2 takes its first field from orbit 1's.
				if (mNumberOfVariables == 2)
					mInitial1Field[1].setDoubleField(mInitial1Field[0].doubleValue());
				if (mInitial2Field[1].inputDouble())
					changed = true;
				if (mInitial3Field[1].inputDouble())
					changed = true;
			}
			 // Any change discards the stored points, so drawGraph recomputes both orbits.
			 if (changed)
			{
				mNextDataPoint1 = 0;
				mNextDataPoint2 = 0;
			}

			mWasChanged = changed;
			// A cancelled run counts as changed so that it restarts. A data entry that changes
			// nothing reports that the plot cannot start.
			if (mWasCancelled)
				mWasChanged = true;
			if ((message == msg_DataEntry) && !mWasChanged)
				writeCantStart();
		}

		if (message == msg_ResizeOnRotation)
			mResizeOnRotation = mResizeOnRotationTool.getState();

		// Each zoom step scales mPlotScale by 1.2 in drawBoundingBox. mImmediateResize makes that
		// method recompute the scale even when resize-on-rotation is off.
		if (message == msg_ZoomInOrbit)
		{
			mMagnificationFactor++;
			mImmediateResize = true;
			mWasChanged = true;
		}

		if (message == msg_ZoomOutOrbit)
		{
			mMagnificationFactor--;
			mImmediateResize = true;
			mWasChanged = true;
		}

		if (message == msg_NoBoundingBox)
		{
			if (mNoBoundingBox != mNoBoundingBoxTool.getState())
			{
				mNoBoundingBox = mNoBoundingBoxTool.getState();
				mWasChanged = true;
			}
		}

		// A user choice updates both the live flag and the latent flag, so resetOrbitTools keeps
		// it.
		if (message == msg_SmoothOrbit)
		{
			if (mSmoothOrbit != mSmoothOrbitTool.getState())
			{
				mSmoothOrbit = mSmoothOrbitTool.getState();
				mSmoothOrbitLatent = mSmoothOrbit;
				mWasChanged = true;
			}
		}

		if (message == msg_EndPoints)
		{
			if (mShowEndPoints != mShowEndPointsTool.getState())
			{
				mShowEndPoints = mShowEndPointsTool.getState();
				mShowEndPointsLatent = mShowEndPoints;
				mWasChanged = true;
			}
		}

		// Animation forces smoothing and end points on without touching the latent flags.
		// resetOrbitTools puts the user's settings back when drawing is reset or ends.
		if (message == msg_AnimateOrbit)
		{
			mSmoothOrbit = true;
			mShowEndPoints = true;
			mAnimateOrbit = true;
			mWasChanged = true;
		}

		// Printing also forces smoothing without changing the latent flag.
		if (message == msg_Print)
			mSmoothOrbit = true;
	} // end if (mPlotPanel.drawingComplete())

	// The delay is read even while drawing, so a new animation speed takes effect at once, and the
	// file is marked unsaved.
	if ((message == msg_Scroller) && (mDelay != mDelayScroller.getValue()))
	{
		mUStream.setFileIsSaved(false);
		mDelay = mDelayScroller.getValue();
	}

	// The tool buttons always end up showing the live flags, including the temporary overrides
	// from animation or printing.
	mResizeOnRotationTool.setState(mResizeOnRotation);
	mNoBoundingBoxTool.setState(mNoBoundingBox);
	mSmoothOrbitTool.setState(mSmoothOrbit);
	mShowEndPointsTool.setState(mShowEndPoints);
}

protected final boolean setDrawGraph()
{
	mPlotPanel.setSleepTime(20);
	setPlotRect();

	// Each field is reset before it is read. The values below come from the fields, not from the
	// settings variables.
	mParam1Field.resetField();
	mParam2Field.resetField();
	mParam3Field.resetField();
	mTotalTimeField.resetField();
	mInitialPhaseField.resetField();
	for (int index = 0; index < 2; index++)
	{
		mInitial1Field[index].resetField();
		mInitial2Field[index].resetField();
		mInitial3Field[index].resetField();
	}

	mTotalTime = mTotalTimeField.doubleValue();
	// For two variables the phase is converted to time, and both orbits start at that same time.
	if (mNumberOfVariables == 2)
	{
		mInitialPhase = mInitialPhaseField.doubleValue();
		mInitial1Value[0] = phaseToTime(mInitialPhase);
		mInitial1Value[1] = mInitial1Value[0];
	}
	else
	{
		mInitial1Value[0] = mInitial1Field[0].doubleValue();
		mInitial1Value[1] = mInitial1Field[1].doubleValue();
	}
	mInitial2Value[0] = mInitial2Field[0].doubleValue();
	mInitial3Value[0] = mInitial3Field[0].doubleValue();
	mInitial2Value[1] = mInitial2Field[1].doubleValue();
	mInitial3Value[1] = mInitial3Field[1].doubleValue();

	// Memory and step size are set up only when no points are stored yet, so a redraw after
	// rotation keeps the existing data. Orbit 2's buffer is sized to match orbit 1's.
	if ((mNextDataPoint1 == 0) && !assignOrbitMemory())
		return false;
	if ( mShowSecondOrbit && (mNextDataPoint2 == 0) )
	{
		mOrbit2Data = Controller.resizeDouble(mOrbit2Data, 3 * mNumberOfDataPts);
		if (mOrbit2Data.length != 3 * mNumberOfDataPts)
		{
			writeNoMemory();
			mShowSecondOrbit = false;
			return false;
		}
	}

	// The projection centre is the middle of the plot, raised 10 px. Adding 0.5 makes the later
	// (int) casts round positive positions rather than truncate them.
	mProjCentre[0] = mCurrentWidth / 2 + 0.5;
	mProjCentre[1] = mCurrentHeight / 2 - 10 + 0.5;

	mAnimate1Pos[0] = 0;
	mAnimate1Pos[1] = 0;

	// When points already exist, only the drawing cost is estimated. With smoothing that is 2 × 30
	// = 60 units per point, so 500 points give 30000, or 60000 with a second orbit. Otherwise the
	// estimate starts at 0 and calculateOrbit adds both costs.
	mFractionCount = 0;
	if (mNextDataPoint1 > 0)
	{
		if (mSmoothOrbit)
			mDrawFactor = 2 * sDrawFactor;
		else
			mDrawFactor = sDrawFactor;
		mEstimatedCount = mDrawFactor * mNumberOfDataPts;
	}
	else
		mEstimatedCount = 0;
	if (mShowSecondOrbit && (mNextDataPoint2 > 0))
	{
		mDrawFactor *= 2;
		mEstimatedCount *= 2;
	}

	// A change in window size forces drawBoundingBox to rescale on its next call.
	if ((mLastWidth != mCurrentWidth) || (mLastHeight != mCurrentHeight))
	{
		mLastWidth = mCurrentWidth;
		mLastHeight = mCurrentHeight;
		mImmediateResize = true;
	}

	return true;
}

protected final boolean drawGraph(Graphics g)
{
	// Calculation comes first. While any needed orbit is incomplete, each call computes one chunk
	// and returns false so that it is called again.
	if (   (mNextDataPoint1 == 0) 
		|| (mNextDataPoint1 < mNumberOfDataPts)
		|| ( mShowSecondOrbit && (mNextDataPoint2 < mNumberOfDataPts)) )
	{
			calculateOrbit();
		return false;
	}

	// The box is drawn once per drawing pass, and drawOrbit then restarts from mNextOrbitPoint,
	// which is cleared here. Both flags are cleared again when the orbit finishes.
	mBlitEachTime = mAnimateOrbit;
	if (!mBoundingBoxDrawn)
	{
		drawBoundingBox(g);
		mBoundingBoxDrawn = true;
		mNextOrbitPoint = 0;
	}

	if (drawOrbit(g))
	{
		mBoundingBoxDrawn = false;
		mFractionCount = 0;
		return true;
	}

	return false;
}

protected final void resetDrawGraph()
{
	// Restarts drawing only. Stored points are kept, so scrolling or rotating redraws without
	// recomputing; animation ends and the user's tool choices return.
	mNextOrbitPoint = 0;
	mAnimateOrbit = false;
	resetOrbitTools();

	mBoundingBoxDrawn = false;
	mAnimate1Pos[0] = 0;
	mAnimate1Pos[1] = 0;
}

protected final String makeTopCaption(Graphics g)
{
	return "Three dimensional orbits: " + ODEs.nameOfODE(mODEs.currentODE());
}

protected final String makeBottomCaption(Graphics g)
{
	String caption = mODEs.paramName(0)+" = "+mParam1Field.getText()+", "+mODEs.paramName(1)+" = "+mParam2Field.getText();

	if (mNumberOfParameters == 3)
		caption += ", "+mODEs.paramName(2)+" = "+mParam3Field.getText();

	return caption;
}

protected final void horizontalScroll(int increment)
{
	resetDrawGraph();
}

protected final void verticalChange()
{
	resetDrawGraph();
}

protected final void drawDirect(Graphics g)
{
	// Marks the current animation positions: an upward triangle for orbit 1 and a downward one for
	// orbit 2, each 6 px wide. Each is filled in its orbit's colour and outlined in the foreground
	// colour.
	if (mAnimateOrbit)
	{
		mXPts[0] = mAnimate1Pos[0];
		mYPts[0] = mAnimate1Pos[1] - 3;
		mXPts[1] = mAnimate1Pos[0] - 3;
		mYPts[1] = mAnimate1Pos[1] + 2;
		mXPts[2] = mAnimate1Pos[0] + 3;
		mYPts[2] = mAnimate1Pos[1] + 2;
		g.setColor(sColor[sFirstColor]);
		g.fillPolygon(mXPts, mYPts, 3);
		g.setColor(getForeground());
		g.drawLine(mXPts[0], mYPts[0], mXPts[1], mYPts[1]);
		g.drawLine(mXPts[1], mYPts[1], mXPts[2], mYPts[2]);
		g.drawLine(mXPts[2], mYPts[2], mXPts[0], mYPts[0]);

		if (mShowSecondOrbit)
		{
			mXPts[0] = mAnimate2Pos[0];
			mYPts[0] = mAnimate2Pos[1] + 3;
			mXPts[1] = mAnimate2Pos[0] - 3;
			mYPts[1] = mAnimate2Pos[1] - 2;
			mXPts[2] = mAnimate2Pos[0] + 3;
			mYPts[2] = mAnimate2Pos[1] - 2;
			g.setColor(sColor[sFirstColor + 1]);
			g.fillPolygon(mXPts, mYPts, 3);
			g.setColor(getForeground());
			g.drawLine(mXPts[0], mYPts[0], mXPts[1], mYPts[1]);
			g.drawLine(mXPts[1], mYPts[1], mXPts[2], mYPts[2]);
			g.drawLine(mXPts[2], mYPts[2], mXPts[0], mYPts[0]);
		}
	}

	return;
}

protected final boolean canRevert()
{
	boolean success = super.canRevert();

	// Reverting also resets the tool states to those setNewMap gives. Any non-default tool forces
	// a revert even when the base class has nothing to revert.
	if (success
		|| mWasCancelled
		|| (mMagnificationFactor != 0)
		|| !mResizeOnRotation
		|| mNoBoundingBox
		|| !mSmoothOrbit
		|| !mShowEndPoints)
	{
		mResizeOnRotation = true;
		mResizeOnRotationTool.setState(true);
		mMagnificationFactor = 0;

		mNoBoundingBox = false;
		mNoBoundingBoxTool.setState(false);

		mSmoothOrbit = true;
		mSmoothOrbitLatent = true;
		mSmoothOrbitTool.setState(true);

		mShowEndPoints = true;
		mShowEndPointsLatent = true;
		mShowEndPointsTool.setState(true);

		success = true;
	}

	return success;
}

protected final void endPlot(Graphics g)
{
	// Ending a plot stops animation and restores the user's smoothing and end-point choices before
	// the base class finishes.
	mAnimateOrbit = false;
	mImmediateErase = false;
	resetOrbitTools();

	super.endPlot(g);
	return;
}

	// PRIVATE                           
private void resetOrbitTools()
{
	// Copies the latent flags back to the live ones and updates the buttons, undoing the overrides
	// set for animation and printing.
	if (mSmoothOrbitLatent != mSmoothOrbit)
	{
		mSmoothOrbit = mSmoothOrbitLatent;
		mSmoothOrbitTool.setState(mSmoothOrbit);
	}

	if (mShowEndPointsLatent != mShowEndPoints)
	{
		mShowEndPoints = mShowEndPointsLatent;
		mShowEndPointsTool.setState(mShowEndPoints);
	}

	return;
}

private boolean assignOrbitMemory()
{
	int numberToAdd;
	double[] tempDouble = new double[3];

	tempDouble[0] = mInitial1Value[0];
	tempDouble[1] = mInitial2Value[0];
	tempDouble[2] = mInitial3Value[0];

	// The step size is chosen from orbit 1's start. A poor-accuracy result is retried once; only
	// an out-of-range result aborts.
	int errorCode = mODEs.calculateStepSize(tempDouble);
	if (errorCode == ODEs.POOR_ACCURACY)
		errorCode = mODEs.calculateStepSize(tempDouble);
	if (errorCode == ODEs.OUT_OF_RANGE)
	{
		writeOutOfRange();
		return false;
	}

	// For example, total time 100, step 0.01 and plot ratio 5 give (int)(10000)/5 + 2 = 2002
	// stored points. numberToAdd is then 5·2001 + 1 = 10006 and the step becomes 100/10005 ≈
	// 0.009995. After the multiply the spacing is ≈ 0.049975, so 2001 intervals cover exactly 100.
	mNumberOfDataPts = (int) (mTotalTime / mODEs.stepSize()) / mODEs.plotRatio() + 2;
	// numberToAdd counts the integrator steps across all stored points. mPlotStepSize is then set
	// so that exactly (points - 1) * ratio steps span mTotalTime, and it is pushed back into
	// mODEs.
	numberToAdd = mODEs.plotRatio() * (mNumberOfDataPts - 1) + 1;
	mPlotStepSize = mTotalTime / (numberToAdd - 1.0);
	mODEs.resetStepSize(mPlotStepSize);
	// After this multiply, mPlotStepSize is the time between stored points, which is what
	// localVelocity uses when smoothing.
	mPlotStepSize *= mODEs.plotRatio();

	// The length of resizeDouble's result shows whether it succeeded. On failure both counts are
	// zeroed so that no partial data is drawn.
	mOrbit1Data = Controller.resizeDouble(mOrbit1Data, 3 * mNumberOfDataPts);
	if (mOrbit1Data.length != 3 * mNumberOfDataPts)
	{
		writeNoMemory();
		mNextDataPoint1 = 0;
		mNumberOfDataPts = 0;
		return false;
	}

	return true;
}

private void newViewPos()
{
	// Components within 1e-6 of zero are snapped to exactly zero, so axis-aligned views give exact
	// zero components.
	double limit = 0.000001;
	double px, pz, qx, qz, rx, ry;

	// sSinData covers 0..120 in steps of pi/60 (3 degrees), so lowerNum is in 3-degree units: index
	// +30 gives cosine and +90 gives -sine. Example: azimuth index 10 is 30 degrees.
	px = sSinData[(mRange[0].lowerNum() % 120)];
	// H has no z part, so the horizontal screen axis stays in the x-y plane. N, H and V are
	// mutually perpendicular unit vectors. For example, N·H = ry·qx·(-px) + ry·px·qx = 0, and |N|²
	// = ry² + rx² = 1.
	qx = sSinData[((30 + mRange[0].lowerNum()) % 120)];
	rx = sSinData[((90 + mRange[1].lowerNum()) % 120)];
	ry = sSinData[mRange[1].lowerNum()];

	mNViewPos[0] = ry * qx;
	if (Math.abs(mNViewPos[0]) < limit)
		mNViewPos[0] = 0.0;
	mNViewPos[1] = ry * px;
	if (Math.abs(mNViewPos[1]) < limit)
		mNViewPos[1] = 0.0;
	mNViewPos[2] = rx;
	if (Math.abs(mNViewPos[2]) < limit)
		mNViewPos[2] = 0.0;

	mHViewPos[0] = -px;
	if (Math.abs(mHViewPos[0]) < limit)
		mHViewPos[0] = 0.0;
	mHViewPos[1] = qx;
	if (Math.abs(mHViewPos[1]) < limit)
		mHViewPos[1] = 0.0;
	mHViewPos[2] = 0.0;

	mVViewPos[0] = rx * qx;
	if (Math.abs(mVViewPos[0]) < limit)
		mVViewPos[0] = 0.0;
	mVViewPos[1] = rx * px;
	if (Math.abs(mVViewPos[1]) < limit)
		mVViewPos[1] = 0.0;
	mVViewPos[2] = -ry;
	if (Math.abs(mVViewPos[2]) < limit)
		mVViewPos[2] = 0.0;

	return;
}

private double phaseToTime(double phase)
{
	// A full 360-degree phase equals a time of 2pi/p3, where p3 is the third parameter. With p3 =
	// 2 and phase 90, time is 90·pi/(180·2) ≈ 0.785, and timeToPhase maps 0.785 back to 90.
	return (phase * Math.PI / (180.0 * mODEs.paramValue(2)));
}

private double timeToPhase(double initialTime)
{
	double phase;

	// This is the inverse of phaseToTime. The fractional part of t*p3/(2pi) is kept and scaled
	// to 0..360 degrees.
	phase = initialTime * mODEs.paramValue(2) / (2.0 * Math.PI);
	// For example, with p3 = 2 and time 4pi the ratio is 4, its fractional part is 0, and the
	// phase is 0.
	phase = 360.0 * (phase - ((int) phase));
	return phase;
}

private void calculateOrbit()
{
	int currentAmount = 0;
	int outOfRange = 0;

	// On the first call, stores the start as point 0 and seeds the extent. It also adds orbit 1's
	// compute cost (factor × plot ratio per point) and its drawing cost to the progress estimate.
	if (mNextDataPoint1 == 0)
	{
		mPlotPanel.setShowProgress();
		mImmediateResize = true;
		mEstimatedCount += sComputeFactor * mODEs.plotRatio() * mNumberOfDataPts;
		if (mSmoothOrbit)
			mDrawFactor = 2 * sDrawFactor;
		else
			mDrawFactor = sDrawFactor;
		mEstimatedCount += mDrawFactor * mNumberOfDataPts;
		mValue1[0] = mInitial1Value[0];
		mValue1[1] = mInitial2Value[0];
		mValue1[2] = mInitial3Value[0];
		for (int index = 0; index < 3; index++)
		{
			mMinValue[index] = mValue1[index];
			mMaxValue[index] = mValue1[index];
			mOrbit1Data[index] = mValue1[index];
		}
		mNextDataPoint1++;
	}

	// The second orbit's start widens the same extent, so both orbits share one box. With two
	// variables orbit 2 starts at orbit 1's time.
	if ( mShowSecondOrbit && (mNextDataPoint2 == 0) )
	{
		mPlotPanel.setShowProgress();
		mImmediateResize = true;
		mEstimatedCount += sComputeFactor * mODEs.plotRatio() * mNumberOfDataPts;
		mEstimatedCount += mDrawFactor * mNumberOfDataPts;
		mDrawFactor *= 2;

		if (mNumberOfVariables == 2)
			mValue2[0] = mValue1[0];
		else
			mValue2[0] = mInitial1Value[1];
		mValue2[1] = mInitial2Value[1];
		mValue2[2] = mInitial3Value[1];
		for (int index = 0; index < 3; index++)
		{
			if (mValue2[index] < mMinValue[index])
				mMinValue[index] = mValue2[index];
			if (mValue2[index] > mMaxValue[index])
				mMaxValue[index] = mValue2[index];
			mOrbit2Data[index] = mValue2[index];
		}
		mNextDataPoint2++;
	}

	// Resumes at the lower of the two counters. An orbit that is already complete is skipped
	// inside the loop.
	int firstDepNum = Math.min(mNextDataPoint1, mNextDataPoint2);
	if (firstDepNum < mNumberOfDataPts)
	{
		for (int depNum = firstDepNum; depNum < mNumberOfDataPts; depNum++)
		{
			if (depNum >= mNextDataPoint1)
			{
				// Each stored point takes plotRatio integrator steps. The extent is updated at
				// every step, not only at stored points.
				for (int calcNum = 0; calcNum < mODEs.plotRatio(); calcNum++)
				{
					if (mODEs.singleStep(mValue1) == ODEs.OUT_OF_RANGE)
						outOfRange = 1;
					for (int index = 0; index < 3; index++)
					{
						if (mValue1[index] < mMinValue[index])
							mMinValue[index] = mValue1[index];
						if (mValue1[index] > mMaxValue[index])
							mMaxValue[index] = mValue1[index];
					}
				}
				for (int index = 0; index < 3; index++)
					mOrbit1Data[3 * depNum + index] = mValue1[index];
				mNextDataPoint1++;
				currentAmount += sComputeFactor * mODEs.plotRatio();
			}

			if (mShowSecondOrbit && (depNum >= mNextDataPoint2))
			{
				for (int calcNum = 0; calcNum < mODEs.plotRatio(); calcNum++)
				{
					if (mODEs.singleStep(mValue2) == ODEs.OUT_OF_RANGE)
						outOfRange = 1;
					for (int index = 0; index < 3; index++)
					{
						if (mValue2[index] < mMinValue[index])
							mMinValue[index] = mValue2[index];
						if (mValue2[index] > mMaxValue[index])
							mMaxValue[index] = mValue2[index];
					}
				}
				for (int index = 0; index < 3; index++)
					mOrbit2Data[3 * depNum + index] = mValue2[index];
				mNextDataPoint2++;
				currentAmount += sComputeFactor * mODEs.plotRatio();
			}

			// Yields once more than 10000 units are done. With compute factor 10 and plot ratio 5
			// each point costs 50 units, so a single orbit yields after 201 points. Within 10
			// points of the end it does not yield, so the box set-up below runs on that call.
			if ((currentAmount > 10000) && (mNextDataPoint1 < mNumberOfDataPts - 10))
			{
				mFractionCount += currentAmount;
				mFraction = (double) mFractionCount / mEstimatedCount;
				return;
			}
			// An out-of-range step cuts the orbit to depNum points, which drops the point just
			// stored; drawing stops there.
			if (outOfRange != 0)
			{
				writeOutOfRange();
				mNumberOfDataPts = Math.max(depNum, 0);
				break;
			}
		}

		double border, temp;
		for (int index = 0; index < 3; index++)
		{
			// For a two-variable system the first coordinate gets no border. That coordinate is
			// the time or phase axis (see phaseToTime).
			if ((index == 0) && (mODEs.numberOfVariables() == 2))
				border = 0.0;
			else
				border = 0.1 * (mMaxValue[index] - mMinValue[index]);

			// For example, an extent of -10..30 gets a border of 4 and asks for -14..34. The box
			// then uses whatever minValue() and maxValue() the range reports after resetRange.
			mOrbitRange[index].resetRange(mMinValue[index] - border, mMaxValue[index] + border);
			
			// Box centre on each axis. drawOrbit subtracts it from every point so that orbit
			// points and vertices share one origin.
			mVertexCentre[index] =
				0.5 * (mOrbitRange[index].maxValue() + mOrbitRange[index].minValue());
			mMinLabel[index] = Controller.double2String(mOrbitRange[index].minValue(), mOrbitRange[index].decPlaces());
			mMaxLabel[index] = Controller.double2String(mOrbitRange[index].maxValue(), mOrbitRange[index].decPlaces());
		}

		for (int index1 = 0; index1 < 3; index1++)
		{
			for (int index2 = 0; index2 < 8; index2++)
			{
				// Vertices are stored relative to the centre, at ± half the range span on each
				// axis.
				if (sVertexData[index2][index1] < 0)
					mVertexPos[index2][index1] =
						0.5 * (mOrbitRange[index1].minValue() - mOrbitRange[index1].maxValue());
				else
					mVertexPos[index2][index1] =
						0.5 * (mOrbitRange[index1].maxValue() - mOrbitRange[index1].minValue());
			}
		}

		// Each face normal sums the 8 endpoints of the face's 4 edges, counting each corner twice.
		// The two varying axes cancel, leaving 8 × the half-span on the face's fixed axis with
		// that axis's sign. The vector therefore points out of the face.
		for (int index1 = 0; index1 < 6; index1++)
		{
			for (int index2 = 0; index2 < 3; index2++)
			{
				temp = 0.0;
				for (int index3 = 0; index3 < 4; index3++)
				{
					temp += mVertexPos[sEdgeData[sFaceData[index1][index3]][0]][index2];
					temp += mVertexPos[sEdgeData[sFaceData[index1][index3]][1]][index2];
				}
				mFaceNormal[index1][index2] = temp;
			}
		}
	}

	mFractionCount += currentAmount;
	return;
}

private void drawBoundingBox(Graphics g)
{
	double[] hPos = new double[8];
	double[] vPos = new double[8];
	double[] tPos = new double[10];
	double threshold = 0.000001;	int[] isViewable = new int[6];

	// Clears the whole plot area before redrawing.
	g.setColor(getBackground());	
	g.fillRect(0, 0, mCurrentWidth, mCurrentHeight);
	g.setColor(getForeground());

	mPlotPanel.setPlotFont(g, AppController.getInstance().getPlotFont());
	mBottomReference = mPlotRectY + mPlotRectH + 2 * mPlotPanel.getFontDescent() + mPlotPanel.getFontHeight();

	newViewPos();

	double minHPos = 30000.0, maxHPos = -30000.0, minVPos = 30000.0, maxVPos = -30000.0;
	// Projects the 8 vertices onto the horizontal and vertical screen axes and records their
	// extents for scaling.
	for (int index = 0; index < 8; index++)
	{
		hPos[index] = innerProd(mVertexPos[index], mHViewPos);
		if (hPos[index] < minHPos)
			minHPos = hPos[index];
		if (hPos[index] > maxHPos)
			maxHPos = hPos[index];
		vPos[index] = innerProd(mVertexPos[index], mVViewPos);
		if (vPos[index] < minVPos)
			minVPos = vPos[index];
		if (vPos[index] > maxVPos)
			maxVPos = vPos[index];
	}

	// The scale fits the projected box into the window minus 80 px across and 60 px down, with a
	// 5% margin. Each zoom step multiplies or divides it by 1.2, so factor 2 gives 1.44. Without
	// resize-on-rotation the previous scale is kept, so the box keeps its size while it turns.
	if (mResizeOnRotation || mImmediateResize)
	{
		mImmediateResize = false;
		mPlotScale[0] = 0.95 * (mCurrentWidth - 80) / (maxHPos - minHPos);
		mPlotScale[1] = 0.95 * (mCurrentHeight - 60) / (maxVPos - minVPos);
		if (mMagnificationFactor > 0)
		{
			for (int index = 0; index < mMagnificationFactor; index++)
			{
				mPlotScale[0] *= 1.2;
				mPlotScale[1] *= 1.2;
			}
		}
		if (mMagnificationFactor < 0)
		{
			for (int index = 0; index < -mMagnificationFactor; index++)
			{
				mPlotScale[0] /= 1.2;
				mPlotScale[1] /= 1.2;
			}
		}
	}

	if (mMagnificationFactor > 0)
		mDrawCaptions = false;

	if (mDrawCaptions)
		drawCaptions(g);

	if (mNoBoundingBox)
		return;

	for (int index1 = 0; index1 < 8; index1++)
	{
		hPos[index1] *= mPlotScale[0];
		vPos[index1] *= mPlotScale[1];
	}
	// A face counts as visible when its outward normal has a positive component along the view
	// vector N.
	for (int index = 0; index < 6; index++)
		if (innerProd(mFaceNormal[index], mNViewPos) > threshold)
			isViewable[index] = 1;
		else
			isViewable[index] = 0;

	int lineType, faceType1, faceType2, pointIndex;
	// An edge between two hidden faces is dashed; every other edge is solid.
	for (int index1 = 0; index1 < 12; index1++)
	{
		faceType1 = isViewable[sEdgeData[index1][2]];
		faceType2 = isViewable[sEdgeData[index1][3]];
		if ((faceType1 == 0) && (faceType2 == 0))
			lineType = 0;
		else
			lineType = 1;

		pointIndex = sEdgeData[index1][0];
		tPos[0] = hPos[pointIndex];
		tPos[1] = vPos[pointIndex];
		pointIndex = sEdgeData[index1][1];
		tPos[2] = hPos[pointIndex];
		tPos[3] = vPos[pointIndex];

		// An edge with exactly one visible face lies on the outline. It gets axis labels only if
		// its midpoint, relative to the projection centre, satisfies 3·v ≥ 2·h in screen units.
		if ((faceType1 + faceType2) % 2 == 1)
		{
			if (3 * (int) (tPos[1] + tPos[3]) >= 2 * (int) (tPos[0] + tPos[2]))
			{
				// The edge's axis is the one on which its endpoints' ±1 coordinates sum to 0.
				// lineType becomes 2, 3 or 4, which drawLine still draws solid.
				for (int index2 = 0; index2 < 3; index2++)
					if (sVertexData[sEdgeData[index1][0]][index2]
						+ sVertexData[sEdgeData[index1][1]][index2] == 0)
					{
						lineType = index2 + 2;
						break;
					}

				int faceViewed;
				if (faceType1 != 0)
					faceViewed = sEdgeData[index1][2];
				else
					faceViewed = sEdgeData[index1][3];

				// For each endpoint, finds the other edge of the visible face that meets it and
				// stores that edge's far vertex in tPos[4..7]. calcAxisData uses these to point
				// the ticks across the face.
				for (int faceNum = 0; faceNum < 4; faceNum++)
				{
					int otherEdge = sFaceData[faceViewed][faceNum];
					if (index1 != otherEdge)
						for (int index2 = 0; index2 < 2; index2++)
						{
							for (int index3 = 0; index3 < 2; index3++)
							{
								if (sEdgeData[index1][index2]
									== sEdgeData[otherEdge][index3])
								{
									int oppoIndex = sEdgeData[otherEdge][1 - index3];
									tPos[2 * index2 + 4] = hPos[oppoIndex];
									tPos[2 * index2 + 5] = vPos[oppoIndex];
								}
							}
						}
				}

				// tPos[8] and tPos[9] are the endpoints' centred coordinates on that axis. Their
				// sign tells labelAxes which end is the minimum.
				pointIndex = sEdgeData[index1][0];
				tPos[8] = mVertexPos[pointIndex][lineType - 2];
				pointIndex = sEdgeData[index1][1];
				tPos[9] = mVertexPos[pointIndex][lineType - 2];
				labelAxes(g, lineType - 2, tPos);
			}
			else
				lineType = 1;
		}

		drawLine(g, (int) (tPos[0] + mProjCentre[0]), (int) (tPos[1] + mProjCentre[1]),
					(int) (tPos[2] + mProjCentre[0]), (int) (tPos[3] + mProjCentre[1]),
					lineType);
	}
	return;
}

private void labelAxes(Graphics g, int axesConsidered, double[] tPos)
{
	double ratio = 4.0;
	double[] localPos = new double[4];
	double[] tickVector = new double[2];
	double[] axisVector = new double[2];
	int axisX = 0, axisY = 0, axisTag = 0;
	int lineHt = mPlotPanel.getFontHeight();
	int ascent = mPlotPanel.getFontAscent();

	// The tick direction is the edge rotated 90 degrees and normalised. It is flipped if needed so
	// that it points away from the projection centre.
	tickVector[0] = tPos[1] - tPos[3];
	tickVector[1] = tPos[2] - tPos[0];
	double tickLen = Math.sqrt(tickVector[0] * tickVector[0] + tickVector[1] * tickVector[1]);
	tickVector[0] /= tickLen;
	tickVector[1] /= tickLen;

	double tempDouble = tickVector[0] * (tPos[0] + tPos[2]) + tickVector[1] * (tPos[1] + tPos[3]);
	if (tempDouble < 0.0)
	{
		tickVector[0] = -tickVector[0];
		tickVector[1] = -tickVector[1];
	}

	int caseIndex;
	// Picks the quadrant of the tick direction in screen coordinates, where y grows downward. Case
	// 1, pointing right and up, gets no labels.
	if (tickVector[0] >= 0.0)
		if (tickVector[1] > 0.0)
			caseIndex = 4;
		else
			caseIndex = 1;
	else if (tickVector[1] > 0.0)
		caseIndex = 3;
	else
		caseIndex = 2;

	if ((tickVector[0] == 0.0) && (caseIndex == 3) && (tPos[0] + tPos[2] > 0))
		caseIndex = 4;
	if (caseIndex == 1)
		return;

	tempDouble = tPos[2] - tPos[0];
	double tempDouble2 = tPos[3] - tPos[1];
	double axisLen = Math.sqrt(tempDouble * tempDouble + tempDouble2 * tempDouble2);
	int tagSize = g.getFontMetrics().stringWidth(mODEs.variableName(axesConsidered));
	// The axis name is drawn only if the edge spans more than 4 name widths across or 2 lines
	// down. Number labels also need 2 label widths across or 4 lines down; otherwise the
	// label-width offset is zeroed.
	if ( (Math.abs(tPos[0] - tPos[2]) > 4.0 * tagSize)
			 || (Math.abs(tPos[1] - tPos[3]) > 2.0 * lineHt) )
		axisTag = 1;

	String minPoint = Controller.double2String(mOrbitRange[axesConsidered].minValue(), mOrbitRange[axesConsidered].decPlaces());
	int maxTagSize = Math.max(g.getFontMetrics().stringWidth(mMinLabel[axesConsidered]), g.getFontMetrics().stringWidth(mMaxLabel[axesConsidered]));
	int ticks = 0;
	if ( (axisTag != 0) && ( (Math.abs(tPos[0] - tPos[2]) > 2 * maxTagSize)
			 || (Math.abs(tPos[1] - tPos[3]) > 4 * lineHt) ) )
		ticks = 1;
	else
		maxTagSize = 0;

	// Two passes: index 0 is the first endpoint and index 2 the second. Each places a label just
	// inside that end along the edge, with tempDouble near 1, and 4 px out along the tick
	// direction. The per-case offsets keep the text outside the box.
	for (int index = 0; index < 4; index += 2)
	{
		if (ticks != 0)
		{
			if (tPos[8 + index / 2] < 0)
				minPoint = Controller.double2String(mOrbitRange[axesConsidered].minValue(), mOrbitRange[axesConsidered].decPlaces());
			else
				minPoint = Controller.double2String(mOrbitRange[axesConsidered].maxValue(), mOrbitRange[axesConsidered].decPlaces());
			maxTagSize = g.getFontMetrics().stringWidth(minPoint);
		}

		switch (caseIndex)
		{
		case 2 :
			if ((tPos[index + 1] < tPos[3 - index])
					&& (tickVector[0] * mPlotScale[0] - tickVector[1] * mPlotScale[1] < 0.0))
				tempDouble = (axisLen - ascent - 1.0) / axisLen;
			else
				tempDouble = (axisLen - 1.0) / axisLen;
			axisX = -maxTagSize;
			axisY = 0;
			break;
		case 3 :
			if ((tPos[index + 1] > tPos[3 - index])
					&& (tickVector[0] * mPlotScale[0] + tickVector[1] * mPlotScale[1] < 0.0))
				tempDouble = (axisLen - ascent - 1.0) / axisLen;
			else
				tempDouble = (axisLen - 1.0) / axisLen;
			axisX = -maxTagSize;
			axisY = ascent - 1;
			break;
		case 4 :
			if ((tPos[index + 1] > tPos[3 - index])
					&& (tickVector[0] * mPlotScale[0] - tickVector[1] * mPlotScale[1] > 0.0))
				tempDouble = (axisLen - 1.1 * ascent) / axisLen;
			else
				tempDouble = (axisLen - 0.2 * ascent) / axisLen;
			axisX = 0;
			axisY = ascent - 1;
			break;
		}

		localPos[index] =
			(1.0 - tempDouble) * tPos[2 - index]
				+ tempDouble * tPos[index]
				+ ratio * tickVector[0];
		localPos[index + 1] =
			(1.0 - tempDouble) * tPos[3 - index]
				+ tempDouble * tPos[index + 1]
				+ ratio * tickVector[1];

		axisX += (int) (localPos[index] + mProjCentre[0]);
		axisY += (int) (localPos[index + 1] + mProjCentre[1]);

		if (ticks != 0)
			mPlotPanel.drawString(g, minPoint, axisX, axisY, 3);
	}

	// The axis name goes at the midpoint of the two label positions, offset by case.
	if (axisTag != 0)
	{
		switch (caseIndex)
		{
		case 2 :
			axisX = -g.getFontMetrics().stringWidth(mODEs.variableName(axesConsidered));
			axisY = -2;
			break;
		case 3 :
			tagSize = (int) (0.5 * tickVector[1] * maxTagSize);
			axisX = -(int) (tickVector[1] * tagSize) - g.getFontMetrics().stringWidth(mODEs.variableName(axesConsidered));
			axisY = ascent + (int) (tickVector[0] * tagSize);
			break;
		case 4 :
			tagSize = (int) (maxTagSize * (0.5 * tickVector[1]));
			axisX = (int) (tickVector[1] * tagSize);
			axisY = ascent - (int) (tickVector[0] * tagSize);
			break;
		}

		axisX += (int) (0.5 * (localPos[0] + localPos[2]) + mProjCentre[0]);
		axisY += (int) (0.5 * (localPos[1] + localPos[3]) + mProjCentre[1]);
		mPlotPanel.drawString(g, mODEs.variableName(axesConsidered), axisX, axisY,
				3);

		// Tick marks go at each interior step between the range's lowerNum and upperNum. With 4
		// steps they sit at fractions 3/4, 1/2 and 1/4 of the way from the second endpoint, each 4
		// px long and pointing into the face.
		int incCount = mOrbitRange[axesConsidered].upperNum() - mOrbitRange[axesConsidered].lowerNum();
		for (int incNum = 1; incNum < incCount; incNum++)
		{
			calcAxisData(tPos, (double) (incCount - incNum) / incCount, localPos, axisVector);
			double tickX = localPos[0] + mProjCentre[0];
			double tickY = localPos[1] + mProjCentre[1];
			g.drawLine((int) tickX, (int) tickY, (int) (tickX + ratio * axisVector[0]), (int) (tickY + ratio * axisVector[1]));
		}
	}
	return;
}

private void calcAxisData(double[] tPos, double fraction, double[] linePos, double[] lineDir)
{
	// Linear blend: fraction 1 gives the first endpoint with its direction toward tPos[4..5], and
	// fraction 0 gives the second endpoint with tPos[6..7]. The direction is normalised.
	double fraction2 = 1.0 - fraction;

	linePos[0] = fraction2 * tPos[2] + fraction * tPos[0];
	linePos[1] = fraction2 * tPos[3] + fraction * tPos[1];

	lineDir[0] = fraction2 * (tPos[6] - tPos[2]) + fraction * (tPos[4] - tPos[0]);
	lineDir[1] = fraction2 * (tPos[7] - tPos[3]) + fraction * (tPos[5] - tPos[1]);
	double linelen = Math.sqrt(lineDir[0] * lineDir[0] + lineDir[1] * lineDir[1]);
	lineDir[0] /= linelen;
	lineDir[1] /= linelen;

	return;
}

private void drawLine(Graphics g, int fx, int fy, int tx, int ty, int lineType)
{
	//  line types: 0 = dashed, otherwise solid

	if (lineType == 0)
	{
		// Dashes split the line into an odd count, 2·floor(len/20)+1, and draw every even segment
		// plus the last. For example, length 100 gives 11 segments, drawing segments 0, 2, 4, 6, 8
		// and 10. Below 20 px the count is 1 and the line is drawn solid.
		int dx = tx - fx;
		int dy = ty - fy;
		int numberOfSegments = ( 2 * (int) (Math.sqrt(dx * dx + dy * dy) / 20.0) ) + 1;
		if (numberOfSegments < 3)
			g.drawLine(fx, fy, tx, ty);
		else
		{
			for (int index = 0; index < numberOfSegments - 2; index += 2)
				g.drawLine(fx + index * dx / numberOfSegments, fy + index * dy / numberOfSegments,
					fx + (index + 1) * dx / numberOfSegments, fy + (index + 1) * dy / numberOfSegments);
			g.drawLine(tx - dx / numberOfSegments, ty - dy / numberOfSegments, tx, ty);
		}
	}
	else
		g.drawLine(fx, fy, tx, ty);

	return;
}

private boolean drawOrbit(Graphics g)
{
	double[] previous = new double[3];
	double[] velocity = new double[3];
	double hPosLast = 0.0, vPosLast = 0.0, hPosGrad = 0.0, vPosGrad = 0.0;
	double hPosGradNext = 0.0, vPosGradNext = 0.0;
	double hCtrlLast = 0.0, hCtrlNext = 0.0, vCtrlLast = 0.0, vCtrlNext = 0.0;
	double increment = 0.0, paramValue = 0.0, paramValueLatent = 0.0;
	double hPosTrue, vPosTrue, hDif, vDif;
	int x = 0, y = 0, timeSpent = 0, numberOfPoints;
	// Orbit 2 is drawn before orbit 1, so orbit 1 ends up on top.
	int orbitCount = mShowSecondOrbit ? 2 : 1;
	boolean newPoint = true;
	// Drawing resumes at mNextOrbitPoint, which only orbit 1 advances, so both orbits resume from
	// the same point. In animation each call draws one segment between two points.
	int startPos = 3 * mNextOrbitPoint, stopPos;

	if (mAnimateOrbit)
		stopPos = startPos + 6;
	else
		stopPos = 3 * mNumberOfDataPts;

	for (int orbitNum = orbitCount - 1; orbitNum >= 0; orbitNum--)
	{
		newPoint = true;
		for (int pointNum = startPos; pointNum < stopPos; pointNum += 3)
		{
			if (orbitNum == 0)
			{
				for (int index = 0; index < 3; index++)
					previous[index] = mOrbit1Data[pointNum + index];
			}
			else
			{
				for (int index = 0; index < 3; index++)
					previous[index] = mOrbit2Data[pointNum + index];
			}

			if (mSmoothOrbit)
				mODEs.localVelocity(previous, velocity, mPlotStepSize, 3);

			for (int index = 0; index < 3; index++)
				previous[index] -= mVertexCentre[index];
			hPosTrue = mPlotScale[0] * innerProd(previous, mHViewPos);
			vPosTrue = mPlotScale[1] * innerProd(previous, mVViewPos);
			if (mSmoothOrbit)
			{
				hPosGradNext = mPlotScale[0] * innerProd(velocity, mHViewPos);
				vPosGradNext = mPlotScale[1] * innerProd(velocity, mVViewPos);
			}

			// The first point of a pass only sets the pen position. At point 0 it also draws the
			// start circle and records its position.
			if (newPoint)
			{
				newPoint = false;
				x = (int) (hPosTrue + mProjCentre[0]);
				y = (int) (vPosTrue + mProjCentre[1]);
				if (pointNum == 0)
				{
					if (orbitNum == 0)
					{
						if (mShowEndPoints)
						{
							g.setColor(sColor[sFirstColor]);
							g.fillOval(x - 3, y - 3, 7, 7);
							g.setColor(getForeground());
							g.drawOval(x - 3, y - 3, 7, 7);
						}
						mStartXPos[0] = x;
						// mStartXPos holds x and mStartYPos holds y; index 0 is orbit 1 and index
						// 1 is orbit 2.
						mStartYPos[0] = y;
					}
					else
					{
						if (mShowEndPoints)
						{
							g.setColor(sColor[sFirstColor + 1]);
							g.fillOval(x - 3, y - 3, 7, 7);
							g.setColor(getForeground());
							g.drawOval(x - 3, y - 3, 7, 7);
						}
						mStartXPos[1] = x;
						mStartYPos[1] = y;
					}

					if (orbitNum == 0)
						g.setColor(sColor[sFirstColor]);
					else
						g.setColor(sColor[sFirstColor + 1]);
				}
			}	
			else
			{
				if (orbitNum == 0)
					g.setColor(sColor[sFirstColor]);
				else
					g.setColor(sColor[sFirstColor + 1]);

				if (mSmoothOrbit)
				{
					// control values for the curve between the last and the current point
					hDif = hPosLast - hPosTrue;
					// These control values make the curve a cubic Hermite segment. Its slope is
					// the last projected velocity at parameter 0 and the next one at parameter 1,
					// because the chord terms in hDif cancel.
					hCtrlNext = hPosGradNext + hDif;
					hCtrlLast = hPosGrad + hDif;
					vDif = vPosLast - vPosTrue;
					vCtrlNext = vPosGradNext + vDif;
					vCtrlLast = vPosGrad + vDif;

					// The number of interpolation points grows with the on-screen step length and
					// how sharply the gradient turns, then is square-rooted (through sSqrtData
					// below 100) to keep it small. sSqrtData adds 0.1 so that exact squares don't
					// truncate downward.
					numberOfPoints = (int) (0.3
							* (Math.abs(hPosLast - hPosTrue) + Math.abs(vPosLast - vPosTrue))
							* ((Math.abs(hPosGrad - hPosGradNext) + Math.abs(vPosGrad - vPosGradNext))
									/ (Math.abs(hPosGradNext) + Math.abs(vPosGradNext))));
					// For example, a 40 px step whose gradient changes by half its size gives
					// 0.3·40·0.5 = 6. sSqrtData[6] is 2, so there are two inner points and three
					// short lines.
					if (100 > numberOfPoints)
						numberOfPoints = sSqrtData[numberOfPoints];
					else
						numberOfPoints = (int) Math.sqrt(numberOfPoints);
					increment = 1.0 / (numberOfPoints + 1);
					paramValue = 0.0;
					paramValueLatent = 1.0;
				}
				else
					numberOfPoints = 0;

				int nextX, nextY;
				// Without smoothing numberOfPoints is 0 and the loop draws one straight line. Each
				// line adds 200 units to timeSpent.
				for (int pointNum2 = 0; pointNum2 <= numberOfPoints; pointNum2++)
				{
					if (pointNum2 == numberOfPoints)
					{
						nextX = (int) (hPosTrue + mProjCentre[0]);
						nextY = (int) (vPosTrue + mProjCentre[1]);
					}
					else
					{
						paramValue += increment;
						paramValueLatent -= increment;
						double weight = paramValue * paramValueLatent;
						nextX = (int) (paramValueLatent * hPosLast + paramValue * hPosTrue
								+ weight * (paramValueLatent * hCtrlLast - paramValue * hCtrlNext) + mProjCentre[0]);
						nextY = (int) (paramValueLatent * vPosLast + paramValue * vPosTrue
								+ weight * (paramValueLatent * vCtrlLast - paramValue * vCtrlNext) + mProjCentre[1]);
					}

					g.drawLine(x, y, nextX, nextY);
					x = nextX;
					y = nextY;
					timeSpent += 200;
				}

				// Only orbit 1 advances mNextOrbitPoint. The animation positions recorded here
				// feed drawDirect.
				if (orbitNum == 0)
				{
					mAnimate1Pos[0] = x;
					mAnimate1Pos[1] = y;
					mNextOrbitPoint++;
				}
				else
				{
					mAnimate2Pos[0] = x;
					mAnimate2Pos[1] = y;
				}

			}
			hPosLast = hPosTrue;
			vPosLast = vPosTrue;
			hPosGrad = hPosGradNext;
			vPosGrad = vPosGradNext;

			// Once more than 10000 units (51 lines) are spent, the first-drawn orbit cuts stopPos
			// here. The other orbit's pass then stops at the same point.
			if ((orbitNum == orbitCount - 1) && (timeSpent > 10000))
				stopPos = pointNum + 3;
		}
	}

	// Stopping short means there is more to draw. The animation delay is applied, progress grows
	// by (points drawn − 1) × mDrawFactor, and the method returns false.
	if (stopPos != 3 * mNumberOfDataPts)
	{
		if (mAnimateOrbit)
			mPlotPanel.setSleepTime(mDelay);
		mFractionCount += (stopPos - startPos - 3) * mDrawFactor / 3;
		mFraction = (double) mFractionCount / mEstimatedCount;
		return false;
	}

	// Start circles are redrawn over the finished curves. Setting mAnimateOrbit lets drawDirect
	// mark the last positions with its triangles.
	if (mShowEndPoints)
	{
		if (mShowSecondOrbit)
		{
			g.setColor(sColor[sFirstColor + 1]);
			g.fillOval(mStartXPos[1] - 3, mStartYPos[1] - 3, 7, 7);
			g.setColor(getForeground());
			g.drawOval(mStartXPos[1] - 3, mStartYPos[1] - 3, 7, 7);
		}
		g.setColor(sColor[sFirstColor]);
		g.fillOval(mStartXPos[0] - 3, mStartYPos[0] - 3, 7, 7);
		g.setColor(getForeground());
		g.drawOval(mStartXPos[0] - 3, mStartYPos[0] - 3, 7, 7);
		mAnimateOrbit = true;
	}

	mFraction = 1.0;
	return true;
}

/**
 * Dot product of the first three components.
 */
private double innerProd(double[] first, double[] second)
{
	return (first[0] * second[0]) + (first[1] * second[1]) + (first[2] * second[2]);
}

	// DATA                              
private CPInput           mParam1Field;
private CPInput           mParam2Field;
private CPInput           mParam3Field;
private CPInput           mInitialPhaseField;
private CPInput[]         mInitial1Field; 
private CPInput[]         mInitial2Field;
private CPInput[]         mInitial3Field;
private CPInput           mTotalTimeField;
private Scroller          mDelayScroller;

private GroupBox          mParamGroup;
private GroupBox          mOrbitsGroup;

private Tool              mResizeOnRotationTool;
private Tool              mZoomInTool;
private Tool              mZoomOutTool;
private Tool              mNoBoundingBoxTool;
private Tool              mSmoothOrbitTool;
private Tool              mShowEndPointsTool;
private Tool              mAnimateOrbitTool;
private Tool              mSetInitialTool;

protected GroupBoxTab     mOrbitsGroupTab;

protected ODEs            mODEs;

protected double          mTotalTime;
protected double          mInitialPhase;
protected double[]        mInitial1Value;
protected double[]        mInitial2Value;
protected double[]        mInitial3Value;
/**
 * True only when all visible orbit-2 fields are filled (see processMessage).
 */
protected boolean         mShowSecondOrbit;
/**
 * Selected tab of the orbits group: 0 for orbit 1 and 1 for orbit 2.
 */
protected int             mOrbitsTab;
/**
 * Zoom steps: each positive step zooms in by 1.2 and each negative step zooms out by 1.2.
 */
protected int             mMagnificationFactor;
protected boolean         mResizeOnRotation;
protected boolean         mNoBoundingBox;
protected boolean         mSmoothOrbit;
protected boolean         mShowEndPoints;
/**
 * The user's choices, which the live flags return to after animation or printing.
 */
protected boolean         mSmoothOrbitLatent;
protected boolean         mShowEndPointsLatent;
protected int             mDelay;

private int               mNumberOfParameters;
private int               mNumberOfVariables;
/**
 * Points are stored as x, y, z triples, with point k at 3k..3k+2.
 */
private double[]          mOrbit1Data;
private double[]          mOrbit2Data;
/**
 * Stored points per orbit. The count shrinks if the integration goes out of range.
 */
private int               mNumberOfDataPts;
private double[]          mValue1;
private double[]          mValue2;
private double[]          mMinValue;
private double[]          mMaxValue;
private int               mLastWidth = 0;
private int               mLastHeight = 0;
/**
 * Points stored so far for each orbit; 0 means the orbit must be recomputed from its start.
 */
private int               mNextDataPoint1;
private int               mNextDataPoint2;
/**
 * Stored point at which drawOrbit resumes.
 */
private int               mNextOrbitPoint;
private boolean           mBoundingBoxDrawn = false;
private int[]             mStartXPos;
private int[]             mAnimate1Pos;
private int[]             mStartYPos;
private int[]             mAnimate2Pos;
/**
 * Time between stored points, as set by assignOrbitMemory.
 */
private double            mPlotStepSize;
private boolean           mImmediateResize;
private boolean           mAnimateOrbit;
private int[]             mXPts;
private int[]             mYPts;

/**
 * View vector N and screen axes H and V from newViewPos. N decides which faces are visible; H and
 * V project the points.
 */
private double[]          mNViewPos;
private double[]          mHViewPos;
private double[]          mVViewPos;
private Range[]           mOrbitRange;
private double[]          mProjCentre;
/**
 * Outward normal of each cube face, built in calculateOrbit.
 */
private double[][]        mFaceNormal;
private String[]		  mMinLabel;
private String[]		  mMaxLabel;
 
/**
 * Box corners relative to mVertexCentre.
 */
private double[][]        mVertexPos;
private double[]          mVertexCentre;
/**
 * Progress counts: units done and units expected. mFraction is their ratio.
 */
private int               mFractionCount;
private int               mEstimatedCount;
/**
 * Drawing units per point, doubled for smoothing and doubled again for a second orbit.
 */
private int               mDrawFactor;

}
