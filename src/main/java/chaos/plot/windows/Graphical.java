/*
 * Plots one or two compositions f^n of a one-dimensional map, with an optional identity line and a
 * cobweb of iterates from an initial value. processMessage reads the control-panel fields and tool
 * states and sets the change and show flags inherited from AppPlot. It clears the per-column
 * caches when the parameter or a composition changes. setDrawGraph then commits the fields and
 * sizes the caches to the plot width. drawGraph returns false after each partial chunk, first
 * filling and drawing curve columns, then adding cobweb steps in batches or one per call with a
 * sleep. The cached values, their valid-column bounds and the progress counters are shared by
 * these methods, and resetDrawGraph restarts the curve pass at column zero without discarding the
 * caches.
 */
package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controlpanel.GroupBoxTab;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

public class Graphical extends AppPlot {

	/**
	 * Upper limit accepted by both composition fields.
	 */
	private static int MAX_COMP = 1000000;
	/**
	 * Upper limit accepted by the iterations field.
	 */
	private static int MAX_ITERS = 1000000;
	/**
	 * Cobweb iteration count given to every newly selected map.
	 */
	private static int ITERS = 32;
	/**
	 * The cobweb is drawn only for compositions 1 to this value; larger or zero compositions
	 * produce an alert in processMessage.
	 */
	private static int MAX_COMP_ITERS = 8;
	
	/**
	 * Pre-incremented in the constructor, so the first instance gets 1 and each later one the next
	 * number.
	 */
	public static int sUntitledNumber = 0;
	/**
	 * Index into sColor of three consecutive colors: graph 1, graph 2, then the cobweb lines.
	 */
	public static int sFirstColor;
	public static int sNumberOfColors = 3;
	
	private GroupBox mParameterGroup;
	private CPInput mParameterField;
	private CPInput mComposition1Field;
	private CPInput mComposition2Field;
	
	private GroupBox mIterationGroup;
	private CPInput mInitialField;
	private CPInput mItersField;
	private Scroller mDelayScroller;
	
	private Tool mShowLineTool;
	private Tool mShowIterationsTool;
	
	protected GroupBoxTab mParameterGroupTab;
	protected Maps mMaps;
	protected boolean mShowSecondGraph;
	protected double mInitialValue;
	protected int mIterations;
	protected int mParameterTab;		// graph selected in the parameter group
	/**
	 * Composition applied for each graph; graph 2 uses 0 while hidden, which also zeroes its term
	 * in the work estimate in drawGraph.
	 */
	protected int[] mComp;
	protected boolean mShowIterations;
	/**
	 * Remember whether the cobweb should come back after being hidden with the line or suppressed
	 * by unapplied edits; mShowIterationsLatent2 false stops processMessage from re-enabling it
	 * automatically.
	 */
	protected boolean mShowIterationsLatent;
	protected boolean mShowIterationsLatent2;
	protected int mDelay;
	protected int mZoomTypeLatent;

	/**
	 * Composition the cobweb was drawn with; when the current tab's composition differs,
	 * processMessage forces a redraw.
	 */
	private int mIterationComposition;
	private int[] mXPts;
	private int[] mYPts;
	/**
	 * Working pairs passed to calculateFunction: element 0 carries x in and the composed value
	 * out, one pair per graph.
	 */
	private double[][] mxVal;
	/**
	 * Cached curve values for each graph, one per pixel column from 0 to mPlotWidth inclusive.
	 */
	private double[][] mSaveVal;
	/**
	 * For each graph, the inclusive column range [lo, hi] whose mSaveVal entries are valid; [0,
	 * -1] means nothing is cached.
	 */
	private int[][] mGoodNumber;
	private int mPlotWidth;
	private int mPlotHeight;
	/**
	 * Next curve column to compute; equals mPlotWidth once the curve pass is finished.
	 */
	private int mStartingColumn;
	private boolean mFirstIteration;
	/**
	 * Cobweb steps already drawn in the current pass.
	 */
	private int mNextIteration;
	/**
	 * mFraction is mFractionCount divided by mEstimatedCount while the curves are computed.
	 */
	private int mFractionCount;
	private int mEstimatedCount;
	/**
	 * Clamped pixel positions of the most recent cobweb step, reused by drawDirect for the
	 * arrowheads.
	 */
	private int mxPos1;
	private int myPos1;
	private int mxPos2;
	private int myPos2;
	/**
	 * Element 0 holds the point found, element 1 the derivative that displayFixedPoint prints.
	 */
	private double[] mFixedPoint;
	private int mPeriod;

	public Graphical( UStream uStream ){
		super( uStream, true, ++sUntitledNumber);
	}
	
	/**
	 * Fills the three slots from sFirstColor, so sFirstColor+2 must lie inside sColor.
	 */
	public static void setDefaultColors ( ) {
		sColor[sFirstColor] = Plot.sGrey4;
		sColor[sFirstColor+1] = Plot.sDarkRed;
		sColor[sFirstColor+2] = Plot.sBlue;
	}

	final protected void finishCreate() {
		addMenus( this );
			mParameterGroup =  new GroupBox( "Map settings" );
				mChoose = new Choose( mParameterGroup, this );
				mChoose.addItems( 1 );
				new CPLabel( mParameterGroup, -1, "Parameter" );
				mParameterField = new CPInput( mParameterGroup, -1, msg_DataEntry
						, "", this );
				mParameterGroupTab = new GroupBoxTab( mParameterGroup, "Graph 1", "Graph 2"
								, sColor[sFirstColor], sColor[sFirstColor+1], msg_ChangeGroup1
					 , "Click to set composition for each graph - blank to hide graph 2", this );
				new CPLabel( mParameterGroup, -1, "Composition" );
				mComposition1Field = new CPInput( mParameterGroup, 0, msg_DataEntry
						, "", this );
				mComposition2Field = new CPInput( mParameterGroup, 1, msg_DataEntry
						, "", this );
				// A blank second composition is accepted and means graph 2 is hidden (see
				// processMessage).
				mComposition2Field.blankAllowed();
			mControlPanel.add( mParameterGroup );
			
			mIterationGroup =  new GroupBox( "Cobweb diagram" );
				new CPLabel( mIterationGroup, -1, "Initial value" );
				mInitialField = new CPInput( mIterationGroup, -1, msg_DrawCobweb
						, "Enter initial x value", this );
				new CPLabel( mIterationGroup, -1, "Iterations" );
				mItersField = new CPInput( mIterationGroup, -1, msg_DrawCobweb
						, "", this );
				new CPLabel( mIterationGroup, -1, "Fast <--> Slow" );
				mDelayScroller = new Scroller( mIterationGroup, -1, Scroller.HORIZONTAL
						, false, msg_Scroller, this );
			mControlPanel.add( mIterationGroup );
			
			mFixedPointsInfoTool = new Tool( Tool.FIXED_POINTS_INFO, mToolPanel, this );
			mShowLineTool = new Tool( Tool.SHOW_LINE, mToolPanel, this );
			mShowIterationsTool = new Tool( Tool.SHOW_ITERATIONS, mToolPanel, this );
			
			sCurrentType = 0;
			mMaps = new Maps( );
			// mSaveVal rows are allocated later in setDrawGraph, which also resets these bounds
			// the first time the plot width differs from zero.
			mGoodNumber = new int[2][2];
			mSaveVal = new double[2][];
			mxVal = new double[2][2];
			mComp = new int[2];
			mXPts = new int[3];
			mYPts = new int[3];
			mFixedPoint = new double[2];
			mPlotWidth = 0;
			mPlotHeight = 0;
			mStartingColumn = 0;
			// drawGraph squares the delay, so 6 gives a sleep time of 36 per cobweb step.
			mDelay = 6;
			mShowLine = true;
			mShowIterations = true;
			mShowIterationsLatent = true;
			mShowIterationsLatent2 = true;
	}

	final protected void setFocus() {
		mParameterField.requestFocus();	
	}

	/** 
	 * set up new map
	 */
	final protected void setNewMap( int newMap ) {
		// A negative selection uses setMap1D and requests a control-panel rebuild; otherwise the
		// given map index is used.
		if ( newMap < 0 ){
			mMaps.setMap1D();
			mRefreshControlPanel = true;
		}
		else {
			mMaps.setMap( newMap );
		}
		// New-map defaults: graph 1 is the map itself (composition 1) and graph 2 is hidden.
		mComp[0] = 1;
		mComp[1] = 0;
		mShowSecondGraph = false;
		mInitialValue = mMaps.variableDefault( 1 );
		mIterations = ITERS;
		mParameterTab =0;
	}

	/**
	 * Copies the model state into the fields, axes and tools; processMessage calls it right after
	 * setNewMap(int) so the fields show the new defaults. true resets the ranges, false keeps them
	 * and only resets the scroll bars.
	 */
	final protected void setNewMap( boolean newGraphicalType ) {
		mParameterField.setDoubleField( mMaps.paramValue( 0 )
				, mMaps.paramValueMin( 0 ), mMaps.paramValueMax( 0 ) );
		mParameterField.setPrompt( "Enter parameter value " + mMaps.paramName( 0 ) );
		mComposition1Field.setIntegerField( mComp[0], 1, MAX_COMP );
		mComposition1Field.setPrompt( "Enter composition number for Graph 1" );
		if ( mShowSecondGraph ) {
			mComposition2Field.setIntegerField( mComp[1], 1, MAX_COMP );
		}
		else{
			// A hidden graph 2 gets limits but no value, so its field shows blank and the graph
			// stays hidden.
			mComposition2Field.setIntegerField( 1, MAX_COMP );
		}
		mComposition2Field.setPrompt( "Enter composition number for Graph 2" );
		// The cobweb follows the composition of the graph on the selected tab.
		mIterationComposition = mComp[mParameterTab];
		mInitialField.setDoubleField( mInitialValue, mMaps.variableMin( 0 ), mMaps.variableMax( 0 ) );
		mInitialField.setPrompt( "Enter initial x value for cobweb plot" );
		mItersField.setIntegerField( mIterations, 1, MAX_ITERS );
		mItersField.setPrompt( "Enter number of iterations to display in cobweb plot" );
		mAxisName[0] = "x";
		if ( mMaps.currentMap() == 14 ){
			mAxisName[1] = "C(x)";
		}
		else{
			mAxisName[1] = "f(x)";
		}
		mDefaultMinValue[0] = mMaps.variableDefaultMin( 0 );
		mDefaultMaxValue[0] = mMaps.variableDefaultMax( 0 ); 
		// Both axes use the variable's bounds because the vertical axis shows map values of the
		// same variable; displayIterations relies on this for the diagonal.
		mDefaultMinValue[1] = mMaps.variableDefaultMin( 0 );
		mDefaultMaxValue[1] = mMaps.variableDefaultMax( 0 );
		mRange[0].setLimits( mMaps.variableMin( 0 ), mMaps.variableMax( 0 ), 1e-7 );
		mRange[1].setLimits( mMaps.variableMin( 0 ), mMaps.variableMax( 0 ), 1e-7 );
		mShowLineTool.setState( mShowLine );
		mShowIterationsTool.setState( mShowIterations );
		super.resetZoomTools();
		if( newGraphicalType == true ) {
			super.resetRanges( true, 0.0, 0.0, 0.0, 0.0 );
		}
		else {
			super.resetScrollBars();
		}
		mChoose.setItem( mMaps.currentMap() );
	}

	/**
	 * Refresh the control panel - activate, compute and display values of controls
	 */
	final protected void refreshControlPanel() {
		// The tab is reset only when it differs, so an unchanged group is not touched.
		if ( mParameterTab != mParameterGroup.getTab() ) {
			mParameterGroup.setTab( mParameterTab );
		}
		mDelayScroller.reset( mDelay, 4, 0, 30 );
		super.refreshControlPanel();
	}

	/**
	 * Most messages are ignored while a drawing is in progress; the delay scroller, the tab-change
	 * refresh and the final tool sync still run. Several blocks below can fire for one code, in
	 * order.
	 */
	final protected void processMessage( int code, int number ) {
		boolean tabChanged = false;
		
		if ( mPlotPanel.drawingComplete() ){

			// Only choosing a different map resets state: tab back to graph 1, graph 2 hidden,
			// both caches cleared.
			if ( code == msg_ChooseMap && number != mMaps.currentMap() ) {
				mParameterTab = 0;
				mShowSecondGraph = false;
				mRefreshControlPanel = true;
				setNewMap( number );
				setNewMap( true );
				killSavedData( );
				mWasChanged = true;
			}
			
			//	parameter, composition field entries
			if ( code == msg_Start || code == msg_DataEntry || code == msg_DrawCobweb ) {
				if ( mParameterField.inputDouble() ) {
					mWasChanged = true;
				}
				mMaps.resetParamValue( 0, mParameterField.doubleValue() );
				// A parameter change alters every curve, so both caches are cleared; an earlier
				// change in this call also clears them.
				if ( mWasChanged ) {
					killSavedData( );
				}
				if ( mComposition1Field.inputInteger() ) {
					mComp[0] = mComposition1Field.integerValue();
					// A new composition 1 invalidates only graph 1's cache.
					killSavedData( 0 );
					mWasChanged = true;
				}
				// A blank second field hides graph 2, and a hidden graph's composition is 0.
				final boolean showSecond = !mComposition2Field.checkForBlankField();
				if ( showSecond != mShowSecondGraph ) {
					mWasChanged = true;
				}
				mShowSecondGraph = showSecond;
				if ( !mShowSecondGraph ) {
					mComp[1] = 0;
				}
				if ( mShowSecondGraph && mComposition2Field.inputInteger() ) {
					mComp[1] = mComposition2Field.integerValue();
					killSavedData( 1 );
					mWasChanged = true;
				}
			}

			//	initial value, iterations
			if ( ((code == msg_Start) || (code == msg_DataEntry)) ) {
				if ( mInitialField.inputDouble() ) {
					mWasChanged = true;
				}
				if ( mItersField.inputInteger() ) {
					mWasChanged = true;
				}
				if ( mWasCancelled ) {
					mWasChanged = true;
				}
				// Pressing enter with nothing changed reports that drawing cannot start.
				if ( ((code == msg_DataEntry)) && ( !mWasChanged ) ) {
					writeCantStart();
				}
			}
			
			//	change tab in parameter group
			if ( code == msg_ChangeGroup1 ) {
				mParameterTab = number;
				tabChanged = true;
				mRefreshControlPanel = true;
			}
			
			//	toggle line indicator clicked
			if ( code == msg_ShowLine ) {
				// Turning the line on restores the cobweb from its remembered state through
				// showLine.
				if ( mShowLineTool.getState() ) {
					showLine();
				}	
				else {
					// Turning the line off also hides the cobweb, remembering its state; clearing
					// mShowIterationsLatent2 keeps the block below from turning it back on.
					mShowLine = false;
					mShowIterationsLatent2 = false;
					if ( mShowIterationsTool.getState() ) {
						mShowIterationsLatent = mShowIterations;
						mShowIterationsLatent2 = false;
						mShowIterations = false;
					}
					if ( mShowIterations != mShowIterationsTool.getState() ) {
						mRefreshControlPanel = true;
					}
					// When the zoom type is 32, restore the type saved on msg_FixedPointsInfo.
					if ( getZoomType() == 32 ) {
						setZoomType( mZoomTypeLatent );
					}
				}
				mWasChanged = true;
			}
			
			//	toggle iterations indicator clicked
			if ( code == msg_ShowIterations ) {
				mShowIterations = mShowIterationsTool.getState();
				mShowIterationsLatent = mShowIterations;
				mShowIterationsLatent2 = mShowIterations;
				// The cobweb needs the identity line, so showing iterations forces the line on.
				if (mShowIterations==true && mShowLineTool.getState()==false) {
					mShowLine = true;
				}
				mWasChanged = true;
				mRefreshControlPanel = true;
			}
			
			//	fixed point menu displayed
			if ( code == msg_FixedPointsInfo ) {
				// The zoom type is saved so turning the line off can restore it; the line is
				// shown, with the cobweb remembered as hidden.
				mZoomTypeLatent = getZoomType();
				setZoomType( Tool.FIXED_POINTS_INFO );
				if ( mShowLine == false ) {
					mShowIterationsLatent = false;
					showLine();
					mWasChanged = true;
				}
			}
			
			//	graphic drawing from current parameter settings
			if ( code == msg_DrawCobweb ) {
				mWasChanged = true;
				mInitialField.inputDouble( );
				mItersField.inputInteger( );
				// Drawing a cobweb turns iterations on, remembering the previous state, and turns
				// the line on when its tool is off.
				if (mShowIterations==false) {
					mShowIterationsLatent = mShowIterations;
					mShowIterations = true;
					if (mShowLineTool.getState()==false) {
						mShowLine = true;
					}
				}
			}

			if ( code == msg_Start ) {
				if ( mShowIterations && mDelay > 0 ) {		// to force re-drawing of graph
					mWasChanged = true;
				}
			}

			//	any message that can change the drawing of graph
			if ( (mWasChanged || tabChanged) && mShowIterationsLatent2 ) {
				mShowIterations = true;
			}
			if ( mShowIterations && ((code == msg_Start) || (code == msg_DrawCobweb) || (code == msg_DataEntry)
			|| (code == msg_ChangeGroup1) || (code == msg_ShowLine) || (code == msg_ShowIterations)) ) {
				// Three outcomes: an allowed composition with all edits applied redraws only if
				// the cobweb composition differs; unapplied edits suppress the cobweb and save its
				// state in mShowIterationsLatent2; otherwise the composition is 0 or above 8, for
				// example 12, and the cobweb is suppressed with an alert.
				if ( mComp[mParameterTab] > 0 && mComp[mParameterTab] <= MAX_COMP_ITERS && checkFieldsNotChanged() ) {
					if( mComp[mParameterTab] != mIterationComposition ) {
						mWasChanged = true;
					}
				}
				else if (!checkFieldsNotChanged() ) {
					writeAlert( "Cant show iterations until current graph is updated - try again");
					mShowIterationsLatent2 = mShowIterations;
					mShowIterations = false;
					mWasChanged = true;
				}
				else {
					writeAlert( "Can only show iterations of 1st - 8th compositions" );
					mShowIterations = false;
					mWasChanged = true;
				}
				mIterationComposition = mComp[mParameterTab];
			}
		}
				
		//	delay scroller
		if ( code == msg_Scroller ) {
			// Checked even while drawing; the file is marked unsaved only when the value really
			// changes.
			if ( mDelay != mDelayScroller.getValue() ) {
				mUStream.setFileIsSaved( false );
				mDelay = mDelayScroller.getValue( );
			}
		}
		
		//	get ready for new plot after changing parameter tab if no other parameters changed
		if ( code == msg_ChangeGroup1 ) {
			if( mWasChanged==false ) {
				mRefreshControlPanel = true;  //to change the color to correspond with the other graph.
			}
		}
	  
	  /** make sure buttons are correctly set  to reflect state
	   * which may have been changed if there was no plot
	*/	
		mShowLineTool.setState( mShowLine );
		mShowIterationsTool.setState( mShowIterations );
	}

	final protected boolean setDrawGraph() {
		// Commits every field, then reads the initial value and iteration count from the committed
		// fields.
		mPlotPanel.setSleepTime( PAINT_DELAY );
		setPlotRect();
		mParameterField.resetField( );
		mComposition1Field.resetField( );
		mComposition2Field.resetField( );
		mInitialField.resetField( );
		mItersField.resetField( );
		mInitialValue = mInitialField.doubleValue( );
		mIterations = mItersField.integerValue( );
		//let's allocate and initialize the arrays for the function graphs
		if ( mPlotWidth != mPlotRectW ) {
			mPlotWidth = mPlotRectW;
			mPlotHeight = mPlotRectH;
			killSavedData( );
			mStartingColumn = 0;
			try {
				// Width + 1 entries because columns run from 0 to mPlotWidth inclusive; on
				// OutOfMemoryError an alert is written and false is returned.
				mSaveVal[0] = new double[mPlotWidth+1];
				mSaveVal[1] = new double[mPlotWidth+1];
			}
			catch ( OutOfMemoryError e ){
				Controller.logException( "Graphical " + e );
				writeNoMemory();
				return false;
			}
		}
		// A height-only change keeps the caches, since they hold map values rather than pixels.
		mPlotHeight = mPlotRectH;
		return true;
	}

	/**
	 * Returns false after each chunk so the caller can call again; true once curves and cobweb are
	 * complete.
	 */
	final protected boolean drawGraph( Graphics g ) {
		int count = 0;
		if (!mCoordinateGridDrawn) {
			drawCoordinateGrid( g, true );
			drawCaptions( g );
		}

		//	let's do the top part of the graph
		int numGraphs;
		if ( mStartingColumn==0 ) {
			// Estimate of work: 10 per column plus uncached columns times composition. Example:
			// width 400, caches cleared ([0, -1]), composition 2, graph 2 hidden gives 4000 +
			// 401*2 + 0 = 4802; a fully cached graph ([0, 400]) adds 0.
			mEstimatedCount = 10*mPlotWidth + (-mGoodNumber[0][1]+mGoodNumber[0][0]+mPlotWidth)*mComp[0]
				+ (-mGoodNumber[1][1]+mGoodNumber[1][0]+mPlotWidth)*mComp[1];
			mFractionCount = 0;
		}
		if ( mShowSecondGraph ) {
			numGraphs = 2;
		}
		else {
			numGraphs = 1;
		}
		if ( mStartingColumn < mPlotWidth ) {
			// Converts a pixel column to an x offset: x units per pixel.
			final double slope = 1 / mPlotScale[0];
			for ( int iX=mStartingColumn; iX<=mPlotWidth; iX++) {
				mxVal[0][0] = mRange[0].minValue() + (iX*slope);
				mxVal[1][0] = mxVal[0][0];
				for ( int graphNum=0; graphNum<numGraphs; graphNum++ ) {
					// A column inside the valid range reuses the cached value instead of calling
					// calculateFunction.
					if ( iX>=mGoodNumber[graphNum][0] && iX<=mGoodNumber[graphNum][1] ) {
						mxVal[graphNum][0] = mSaveVal[graphNum][iX];
					}
					else {
						mMaps.calculateFunction( mxVal[graphNum], mComp[graphNum] );
						mSaveVal[graphNum][iX] = mxVal[graphNum][0];
						count += mComp[graphNum];
					}
					// After a column is visited, lo drops to 0 and hi grows to cover it, so the
					// valid range spans everything computed so far.
					if ( iX>=mGoodNumber[graphNum][0] ) {
						mGoodNumber[graphNum][0] = 0;
					}
					if ( iX>mGoodNumber[graphNum][1] ) {
						mGoodNumber[graphNum][1] = iX;
					}
				}
				mFractionCount += 10;
				// A chunk ends after more than 10000 map applications, but not within 4 columns of
				// the start or 2 of the edge. Example: composition 100 with one graph breaks after
				// 101 columns (count 10100).
				if ( count>10000 && iX>mStartingColumn+4 && iX<mPlotWidth-2 ) {
					drawSlice( mStartingColumn, iX, g );
					mStartingColumn = iX+1;
					mFractionCount += count;
					mFraction = ((double)mFractionCount) / ((double)mEstimatedCount);
					return false;
				}
			}
			// Curve pass done: the cobweb starts from step 0 on later calls.
			drawSlice( mStartingColumn, mPlotWidth, g );
			mStartingColumn = mPlotWidth;
			mFractionCount = 0;
			mFraction = 1.0;
			mNextIteration = 0;
		}

		//	now we will do the bottom part
		if ( mShowIterations && mIterationComposition > 0 && mIterationComposition <= MAX_COMP_ITERS ) {
			// On the first cobweb call x starts at the initial value, and the first vertical line
			// is drawn from the x axis.
			if( mNextIteration==0 ) {
				mFirstIteration = true;
				mxVal[0][0] = mInitialValue;
				mFraction = 0.0;
			}
			// With no delay, 100 steps per call while more than 101 remain. Example: 250 steps are
			// drawn as 100, 100, then the last 50.
			if ( mDelay==0 && mIterations-mNextIteration-1>100 ) {
				displayIterations( mIterationComposition, 100, g );
				mNextIteration += 100;
				mFraction = ((double)mNextIteration) / ((double)mIterations);
				return false;
			}
			else {
				if( mDelay > 0 ) {
					if ( mIterations > mNextIteration ) {
						// With a delay, one step per call and a sleep of delay squared, for
						// example 36 for delay 6; once all steps are drawn the method falls
						// through to true.
						mPlotPanel.setSleepTime( mDelay*mDelay );
						displayIterations( mIterationComposition, 1, g );
						mNextIteration += 1;
						mFraction = ((double)mNextIteration) / ((double)mIterations);
						return false;
					}
				}
				else {
					displayIterations( mIterationComposition, mIterations-mNextIteration, g );
					mFraction = 1.0;
					// The curves are redrawn over the finished cobweb.
					drawSlice( 0, mPlotWidth, g );
				}
			}
		}
		return true;
	}

	final protected void resetDrawGraph() {
		// Only the pass restarts; mSaveVal and mGoodNumber are kept, so cached columns are reused.
		mCoordinateGridDrawn = false;
		mStartingColumn = 0;
	}

	final protected String makeTopCaption( Graphics g ) {
		return "Graphical Analysis: " + Maps.nameOfMap( mMaps.currentMap() ) + ", " +
					mMaps.paramName( 0 ) + " = " + mParameterField.getText();
	}

	final protected String makeBottomCaption( Graphics g ) {
		String s = "Composition: Graph 1, n = " + mComposition1Field.getText();
		if ( mShowSecondGraph ) {
			s = s + ", Graph 2, n = " + mComposition2Field.getText();
		}
		return s;
	}

	final protected void horizontalScroll( int scrollUnits ) {
		// Converts scroll units to pixels. Example: width 400, axis span 20, 2 units give 80
		// pixels.
		final int xAxisUnits = mRange[0].upperNum() - mRange[0].lowerNum();
		int scrollPixels = (scrollUnits*mPlotWidth) / xAxisUnits;
		for ( int graphNum=0; graphNum<2; graphNum++ ) {
			if ( scrollPixels>0 ) {
				// Scrolling right shifts cached values left, and hi drops, so the uncovered right
				// columns are recomputed.
				for ( int k=scrollPixels; k<=mPlotWidth; k++ ) {
					mSaveVal[graphNum][k-scrollPixels] = mSaveVal[graphNum][k];
				}
				mGoodNumber[graphNum][1] -= scrollPixels;
			}
			if ( scrollPixels<0 ) {
				// Scrolling left copies from the right end downward so values are moved before
				// being overwritten, and lo rises past the uncovered left columns.
				for ( int k=mPlotWidth+scrollPixels; k>=0; k-- ) {
					mSaveVal[graphNum][k-scrollPixels] = mSaveVal[graphNum][k];
				}
				mGoodNumber[graphNum][0] -= scrollPixels;
			}
		}
	}

	final protected void killSavedData( ) {
		killSavedData( 0 );
		killSavedData( 1 );
	}

	final protected void drawDirect( Graphics g ) {
		// Arrowheads mark the most recent cobweb step and are drawn only while the cobweb animates
		// with a delay.
		if ( !mShowIterations || mDelay==0 ) {
			return;
		}
		final int xPos = mPlotRectX;
		final int yPos = mPlotRectY+mPlotHeight;
		if ( mParameterTab==0 ) {
			g.setColor( sColor[sFirstColor] );
		}
		else {
			g.setColor( sColor[sFirstColor+1] );
		}
		// Arrowheads are skipped at positions clamped to a plot edge.
		if ( mxPos1!=0 && mxPos1!=mPlotWidth && myPos2!=0 && myPos2!=mPlotHeight ) {
			mXPts[0] = xPos + mxPos1;
			// This triangle's apex is 5 pixels above the step's level with its base 3 below, so it
			// points up; the second one is mirrored and points down.
			mYPts[0] = yPos - myPos2 - 5;
			mXPts[1] = xPos + mxPos1 - 4;
			mYPts[1] = yPos - myPos2 + 3;
			mXPts[2] = xPos + mxPos1 + 4;
			mYPts[2] = yPos - myPos2 + 3;
			g.fillPolygon( mXPts, mYPts, 3 );
		}
		if ( myPos2!=0 && myPos2!=mPlotHeight ) {
			g.drawLine( xPos + mxPos1, yPos - myPos2, xPos + mxPos2, yPos - myPos2 );
		}
		if ( mxPos2!=0 && mxPos2!=mPlotWidth && myPos2!=0 && myPos2!=mPlotHeight ) {
			mXPts[0] = xPos + mxPos2;
			mYPts[0] = yPos - myPos2 + 5;
			mXPts[1] = xPos + mxPos2 - 4;
			mYPts[1] = yPos - myPos2 - 3;
			mXPts[2] = xPos + mxPos2 + 4;
			mYPts[2] = yPos - myPos2 - 3;
			g.fillPolygon( mXPts, mYPts, 3 );
		}
	}

	//	returns 0 - periodic point found; 1 - no periodic point found;
	//	2 - no composition defined; 3 - composition or parameter changed;
	final protected int findFixedPoint( int xxPos, int yyPos, double[] point ) {
		boolean compositionChanged = false;
		if ( mParameterTab==0 ) {
			// An unapplied edit to the selected graph's composition or to the parameter returns 3
			// before any search.
			compositionChanged = !mComposition1Field.checkFieldNotChanged( );
		}
		if ( mParameterTab==1 && !mShowSecondGraph ) {
			return 2;
		}
		if ( mParameterTab==1 ) {
			compositionChanged = !mComposition2Field.checkFieldNotChanged( );
		}
		if ( compositionChanged || !mParameterField.checkFieldNotChanged() ) {
			return 3;
		}
		
		mFixedPoint[0] = point[0];
		mFixedPoint[1] = point[1];
		// The search tolerance is one pixel width in x units; a positive period means a point was
		// found.
		mPeriod = mMaps.findFixedPoint( mFixedPoint, mComp[mParameterTab], 1/mPlotScale[0] );
		if ( mPeriod > 0 ) {
			return 0;
		}
		return 1;
	}

	final protected void displayFixedPoint( ) {
		String s = "Graph " + (mParameterTab+1) + ":  Fixed point (P" + mPeriod
						+ ")  " + Controller.double2String( mFixedPoint[0], 10 ) + "   Derivative ";
		int digits;
		// Fewer digits for larger derivatives. Example: 1000 gives 9 - int(log10 1250) = 6 digits;
		// 1e10 gives 9 - 10 = -1, which prints the "too large" text.
		if ( Math.abs(mFixedPoint[1])<10 ) {
			digits = 10;
		}
		else		digits = 9 - (int)( Math.log( 1.25*Math.abs(mFixedPoint[1]) ) / Math.log( 10 ) );
		if ( digits>=0 ) {
			s = s + Controller.double2String( mFixedPoint[1], digits );
		}
		else {
		    s = s + "too large to calculate reliably";
		}
		writePrompt( s );
		mAlertStage = 5;
	}

	private boolean checkFieldsNotChanged( ) {
		return mParameterField.checkFieldNotChanged() && mComposition1Field.checkFieldNotChanged()
					&& mComposition2Field.checkFieldNotChanged() && mInitialField.checkFieldNotChanged();
	}

	private void killSavedData( int graphNum ) {
		// An empty range [0, -1] matches no column, so every column is recomputed.
		mGoodNumber[graphNum][0] = 0;
		mGoodNumber[graphNum][1] = -1;
	}

	private void showLine( ) {
		mShowLine = true;
		// Restores the cobweb state remembered when the line was hidden, rebuilding the panel if
		// the tool disagrees.
		mShowIterations = mShowIterationsLatent;
		if ( mShowIterations != mShowIterationsTool.getState() ) {
			mRefreshControlPanel = true;
		}
	}

	private void drawSlice( int startCol, int endCol, Graphics g ) {
		int oldpY = 0;
		final int xPos = mPlotRectX;
		final int yPos = mPlotRectY+mPlotHeight;
		final double yVal 		= mRange[1].minValue( );
		final int saveGraph;
		if ( mShowSecondGraph ) {
			saveGraph = 2;
		}
		else {
			saveGraph = 1;
		}
		// A slice after the first starts one column earlier, so its first segment joins the
		// previous slice.
		int startGraph = startCol;
		if( startCol>0) {
			startGraph--;
		}		
		for ( int graphNum=0; graphNum<saveGraph; graphNum++ ) {
			if ( graphNum==0 ) {
				g.setColor( sColor[sFirstColor] );
			}
			else {
				g.setColor( sColor[sFirstColor+1] );
			}
			for (int iX=startGraph; iX<=endCol; iX++) {
				// Map value to pixel height, rounded and clamped to the plot; segments join
				// consecutive columns.
				int pY = (int)( mPlotScale[1] * (mSaveVal[graphNum][iX] - yVal) + 0.5 );
				if ( pY<0 ) {
					pY = 0;
				}
				if ( pY>mPlotHeight ) {
					pY = mPlotHeight;
				}
				if ( iX>startGraph ) {
					g.drawLine(xPos+iX-1, yPos-oldpY, xPos+iX, yPos-pY);
				}
				oldpY = pY;
			}
		}
		// The identity line is drawn only when a slice reaches the right edge.
		if ( mShowLine && endCol==mPlotWidth ) {
			drawIdentityLine( g );
		}
	}

	/**
	 * Draws cobweb steps from mxVal[0][0], leaving it at the last iterate so later calls continue
	 * from there.
	 */
	private void displayIterations( int composition, int iterations, Graphics g ) {
		final int xPos = mPlotRectX;
		final int yPos = mPlotRectY+mPlotHeight;
		final double xVal 	= mRange[0].minValue( );
		final double yVal 	= mRange[1].minValue( );
		
		if ( iterations==0 ) {
			return;
		}
		g.setColor( sColor[sFirstColor+2] );
		for ( int i=0; i<iterations; i++ ) {
			// The current x is copied into the second pair so that calculateFunction can produce
			// f^n(x) without losing x.
			mxVal[1][0] = mxVal[0][0];
			mMaps.calculateFunction( mxVal[1], composition );
			mxPos1 = (int)( mPlotScale[0] * (mxVal[0][0] - xVal) + 0.5 );
			mxPos1 = Math.max( 0, mxPos1 );
			mxPos1 = Math.min( mPlotWidth, mxPos1 );
			mxPos2 = (int)( mPlotScale[0] * (mxVal[1][0] - xVal) + 0.5 );
			mxPos2 = Math.max( 0, mxPos2 );
			mxPos2 = Math.min( mPlotWidth, mxPos2 );
			// The y scale is applied to x itself, giving the height of the diagonal point (x, x).
			myPos1 = (int)( mPlotScale[1] * (mxVal[0][0] - yVal) + 0.5 );
			myPos1 = Math.max( 0, myPos1 );
			myPos1 = Math.min( mPlotHeight, myPos1 );
			myPos2 = (int)( mPlotScale[1] * (mxVal[1][0] - yVal) + 0.5 );
			myPos2 = Math.max( 0, myPos2 );
			myPos2 = Math.min( mPlotHeight, myPos2 );
			// Positions clamped to an edge are treated as off the plot and not drawn.
			if ( mxPos1!=0 && mxPos1!=mPlotWidth ) {
				if ( mFirstIteration ) {
					g.drawLine( xPos+mxPos1, yPos, xPos+mxPos1, yPos-myPos2 );
				}
				else {
					g.drawLine( xPos+mxPos1, yPos-myPos1, xPos+mxPos1, yPos-myPos2 );
				}
			}
			if ( myPos2!=0 && myPos2!=mPlotHeight ) {
				// Horizontal segment from (x, f^n(x)) over to the diagonal at (f^n(x), f^n(x)).
				g.drawLine( xPos+mxPos1, yPos-myPos2, xPos+mxPos2, yPos-myPos2 );
			}
			mxVal[0][0] = mxVal[1][0];
			mFirstIteration = false;
		}
	}
}
