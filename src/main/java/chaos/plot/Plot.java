package chaos.plot;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.calculation.BoxCounter;
import chaos.calculation.Exponent;
import chaos.calculation.FixedPoint;
import chaos.controlpanel.CPScroller;
import chaos.controlpanel.Choose;
import chaos.controlpanel.ControlPanel;
import chaos.controls.Range;
import chaos.controls.Scroller;
import chaos.controls.Tool;
import chaos.controls.ToolPanel;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.windows.Bifurcation;
import chaos.plot.windows.Fourier;
import chaos.plot.windows.Graphical;
import chaos.plot.windows.Iterate;
import chaos.plot.windows.Iterate2d;
import chaos.plot.windows.Lyapunov;
import chaos.plot.windows.Orbits;
import chaos.plot.windows.Poincare;
import chaos.plot.windows.ReturnMaps;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;
import chaos.utilities.UStream;

import java.awt.Color;
import java.awt.Graphics;

//=======================================================================
/** Superclass for all plots. */
//=======================================================================

public abstract class Plot extends UFrame implements IListener
{
	// constants
 
	public final static int PAINT_DELAY = 20;

	// colours
	
	public final static Color sGrey4 = new Color(0x40, 0x40, 0x40);
	public final static Color sGrey10 = new Color(0xa0, 0xa0, 0xa0);
	public final static Color sGreen =  new Color(0x00, 0xc0, 0x00);
	public final static Color sVeryLightGreen = new Color(0xc0, 0xff, 0xc0);
	public final static Color sLightGreen = new Color(0x80, 0xff, 0x80);
	public final static Color sDarkGreen = new Color(0x00, 0x80, 0x00);
	public final static Color sBlue = new Color(0x00, 0x00, 0xc0);
	public final static Color sVeryLightBlue = new Color(0xc0, 0xc0, 0xff);
	public final static Color sLightBlue = new Color(0x80, 0x80, 0xff);
	public final static Color sDarkBlue = new Color(0x00, 0x00, 0x80);
	public final static Color sRed = new Color(0xc0, 0x00, 0x00);
	public final static Color sVeryLightRed = new Color(0xff, 0xc0, 0xc0);
	public final static Color sLightRed = new Color(0xff, 0x80, 0x80);
	public final static Color sDarkRed = new Color(0x80, 0x00, 0x00);
	
	// colour data
	
    protected static Color[] sColor = null;
	protected static int[] sColorVersion;
	protected static String[] sColorName;
	protected static int sNumberOfColors;
	
	// variables

	protected static int sCurrentType = -1;
	
	// methods supplied by subclasses
	
	protected abstract void finishCreate();
	
	protected abstract void setFocus();
	
	protected abstract void setNewMap(int mapNumber);
	
	protected abstract void setNewMap(boolean isNew);
	
	protected abstract void processMessage(int command, int parameter);
	
	protected abstract boolean setDrawGraph();
	
	protected abstract boolean drawGraph(Graphics g);
	
	protected abstract void resetDrawGraph();
	
	protected abstract String makeTopCaption(Graphics g);
	
	protected abstract String makeBottomCaption(Graphics g);
	
	// methods optionally overridden by subclasses
	
	protected boolean resetFrameSize()
	{
		return false;
	}
	
	protected void horizontalScroll(int increment) {}
	
	protected void verticalChange() {}
	
	protected void killSavedData() {}
	
	protected void drawDirect(Graphics g) {}
	
	public void showExponent(double exponent) {}
	
	public void showExponent(double[] exponents) {}
	
	public void showBoxCount(int count) {}
	
	protected int mWindowLeft;
	protected int mWindowTop;
	protected int mWindowWidth;
	protected int mWindowHeight;
	
	// fixed point result codes
 
	protected final static int POINT_FOUND = 0;
	protected final static int NOT_FOUND = 1;
	protected final static int NO_GRAPH = 2;
	protected final static int DATA_STALE = 3;

	// standard tools
	
	protected ToolPanel mToolPanel;
	protected Tool mStartTool;
	private Tool mStopTool;
	private Tool mDefaultViewTool;
	private Tool mUndoZoomTool;
	protected Tool mFramedZoomTool;
	protected Tool mZoomInTool;
	protected Tool mZoomOutTool;
	protected Tool mZoomOutHorizTool;
	protected Tool mZoomOutVertTool;
	
	// alert and position stuff

	protected PromptPanel mPromptPanel;
	protected int mAlertStage = 0;
	
	// position
	
	protected int[] mPosDecPlaces;
	
	// control panel and scroller panel
	
	protected ControlPanel mControlPanel;
	protected Choose mChoose;
	protected boolean mRefreshControlPanel;
	private CPScroller mCPScroller;
	
	// scrollers and range classes
	
	protected Scroller[] mScroller;		// scroll bars, 0=horiz, 1=vert
	protected Range[] mRange;			// ranges, 0=horiz, 1=vert
	
	// extravisible - extra visible on scroller bits
	
	protected int mExtraVisible = 0;

	// fixed points stuff
	
	protected Tool mFixedPointsInfoTool = null;

	// zoom stuff
	
	protected static double sZoomFactor = 2.15;
	protected double[] mZoomPoint1, mZoomPoint2;
	private int mZoomType = Tool.FRAMED_ZOOM;	// 5=framed, 6=in, 7=out, 8=out horiz, 9=out vert, 32=fixed points
	protected boolean mCanZoom = true;
	private boolean mCanUndoZoom = false;

	// captions stuff
	
	protected boolean mHasCaptions = true;
	protected boolean mHasGrid = true;
	
	// plot area and size/position
	
	protected PlotPanel mPlotPanel;
	
	// flags and identifiers
 
	protected boolean mWasCancelled = false;
	protected boolean mWasChanged = false;
	protected boolean mFullSize = false;     // true if full window
	protected boolean mPrintMode = false;
	
	// plotting rectangle and factors

	protected int mPlotRectX, mPlotRectY, mPlotRectW, mPlotRectH;
	
	protected double[] mDefaultMinValue;	// horiz, vert
	protected double[] mDefaultMaxValue;    // horiz, vert
	
	protected double[] mPlotScale;		// horiz, vert
	protected String[] mAxisName;		// horiz, vert

	// equivalent real values (using scaling function)
	
	protected double mFraction;			// for some of the plots

	// plot stuff
	
	protected boolean mPlot2d;			// true if 2d or mixed mode
	protected boolean mShowLine = false;
	
	// drawing flags for base method
	
	protected boolean mImmediateErase = false;	// erase on each plot
	protected boolean mCoordinateGridDrawn = false;		// already done?
	protected boolean mBlitEachTime = true; 	// blit if possible
	protected boolean mDrawCaptions;			// current state

	protected int mHorizNumber = 0;      // number of large segments
	protected int mVertNumber = 0;		 // horizontal and vertical -
										 // set by setPlotRect

	protected boolean mCanDraw;			// says this plot can be drawn
	
	// captions stuff
	
	private boolean mMakeNewCaptions;	// flag to makecaptions
	private String mTopCaption;	// top caption
	private int mTopWidth;  	// width of top caption
	private String mBottomCaption;	// bottom caption
	private int mBottomWidth;	// width of bottom caption
	protected int mBottomReference;  	// vertical position for bottom
	
	protected int mCurrentWidth;	// current width of plot area
	protected int mCurrentHeight;
	
	// layout and resize handling

	private int mExtraLayoutSize = 0;
	
	protected boolean mFinishedCreate = false;
	private boolean mCanLayout = false;   // flag to prevent laying out before created

	protected UStream mUStream;
	protected boolean mCanClose = true;
	
	// finishing flags
	
	protected boolean mCanFinishCreate = true;
    
	// pixel data for orbits etc.
  
	protected int[][] mOrbitPixels;
	protected int[][] mBasinPixels;
	protected int[][] mZeroCurvePixels;
	
	// fixed point data
	
	protected FixedPoint[] mFixedPointList;
	private int mFixedPointIndex;

	// exponent calculation
	
	protected Tool mExponentTool;
	protected Exponent mExponentThread = null;
	private boolean mExponentMode = false;

	// box count calculation
	
	protected Tool mBoxCountTool;
	protected BoxCounter mBoxCountThread = null;
	private boolean mBoxCountMode = false;

	// mode stuff

	public void startExponent()   // start exponent calculation
	{
		// Zooming and scrolling are locked until cancelExponent, so the range cannot change while
		// the exponent thread is running.
		mExponentMode = true;
		mCanZoom = false;
		mScroller[0].suspend();
        mScroller[1].suspend();
		mExponentTool.setState(true);
	}

	public void cancelExponent()  // cancel exponent calculation
	{
		mExponentMode = false;
		mCanZoom = true;
		mScroller[0].resume();
        mScroller[1].resume();
		mExponentTool.setState(false);
		// Resetting the alert counter lets position prompts show again at once.
		alertStage(0);
	}

	public void endExponentThread()  // tidy up etc. once finished
	{
		// Called once the thread has finished. Clearing the reference lets handleClose skip the
		// join.
		mExponentThread = null;
		System.gc();
	}

	public void startBoxCount()   // start box count calculation
	{
		mBoxCountMode = true;
		mCanZoom = false;
		mScroller[0].suspend();
        mScroller[1].suspend();
		mBoxCountTool.setState(true);
	}

	public void cancelBoxCount()  // cancel box count calculation
	{
		mBoxCountMode = false;
		mCanZoom = true;
		mScroller[0].resume();
        mScroller[1].resume();
		mBoxCountTool.setState(false);
		alertStage(0);
	}

	public void endBoxCountThread()  // tidy up etc. once finished
	{
		mBoxCountThread = null;
		System.gc();
	}

	public Plot(UStream theStream, boolean plot2d, int windowNumber)
	{
		super(theStream.getFileName() + " " + windowNumber, null);
		
		// get the usual stuff
		
		AppController theController = AppController.getInstance();

		mWindowLeft = theController.getWindowLeft();
		mWindowTop = theController.getWindowTop();
		mWindowWidth = theController.getWindowWidth();
		mWindowHeight = theController.getWindowHeight();
		
		// create storage

		mPosDecPlaces = new int[2];
		mScroller = new Scroller[2];
		mRange = new Range[2];
		mZoomPoint1 = new double[2];
		mZoomPoint2 = new double[2];
		mDefaultMinValue = new double[2];
		mDefaultMaxValue = new double[2];
		mPlotScale = new double[2];
		mAxisName = new String[2];

		// default colours
		
		setForeground(Color.black);
		setBackground(Color.white);
		
		// save parameters
		
		mPlot2d = plot2d;
		mUStream = theStream;
		
		// add to frame
		
		addNotify();
		setResizable(true);
		
		// make components: start, stop, default view
		
		mToolPanel = new ToolPanel(this);
		mStartTool = new Tool(Tool.START, mToolPanel, this);
		mStopTool = new Tool(Tool.STOP, mToolPanel, this);
		mDefaultViewTool = new Tool(Tool.DEFAULT_VIEW, mToolPanel, this);

		// undo zoom, framed zoom, zoom in, zoom out, zoom out horiz, zoom out vert

		if (mPlot2d)  
		{
			mUndoZoomTool = new Tool(Tool.UNDO_ZOOM, mToolPanel, this);
			mFramedZoomTool = new Tool(Tool.FRAMED_ZOOM, mToolPanel, this);
			mZoomInTool = new Tool(Tool.ZOOM_IN, mToolPanel, this);
			mZoomOutTool = new Tool(Tool.ZOOM_OUT, mToolPanel, this);
			mZoomOutHorizTool = new Tool(Tool.ZOOM_OUT_HORIZ, mToolPanel, this);
			mZoomOutVertTool = new Tool(Tool.ZOOM_OUT_VERT, mToolPanel, this);
		}

		add(mToolPanel);
		
		// create the prompt panel

		mPromptPanel = new PromptPanel(this);
		add(mPromptPanel);
		
		// create the scrollers and ranges (commands 90 horiz, 91 vert)
		
		mRange[0] = new Range();
		mScroller[0] = new Scroller(null, -1, Scroller.HORIZONTAL, theController.getProportional(), msg_Horizontal, this);
		add(mScroller[0]);

		mRange[1] = new Range();
		mScroller[1] = new Scroller(null, -1, Scroller.VERTICAL, theController.getProportional(), msg_Vertical, this);
		add(mScroller[1]);

		// create control panel

		mControlPanel = new ControlPanel();
		// finishCreate runs after the control panel exists but before it is added. That lets
		// subclasses fill it, and it keeps component index 4 pointing at the control panel.
		finishCreate();
		add(mControlPanel);

		// add the CPScroller
		
		mCPScroller = new CPScroller(this);
		add(mCPScroller);
		
		// make the plot area
		
		mPlotPanel = new AppPlotPanel(this);
		add(mPlotPanel);
		
		// set up first graph
		
		setFirstPlot();
		if (mPlot2d) resetZoomTools();
		
		// layout things

		mCanLayout = true;
		layoutFrame();
		refreshControlPanel();
		setFocus();
	}
	
    public final static Color getColor(int colorNumber)
    {
    	return sColor[colorNumber];
    }
    
    public final static void setColor(int colorNumber, Color theColor)
    {
   		sColor[colorNumber] = theColor;
    }
    
    public final static String getColorName(int colorNumber)
    {
    	return sColorName[colorNumber];
    }
	
	public final boolean canFinishCreate()
	{
		return mCanFinishCreate;
	}
	
	public final boolean plot2d()
	{
		return mPlot2d;
	}
	
	public final boolean exponentMode()
	{
		return mExponentMode;
	}
	
	public final boolean boxCountMode()
	{
		return mBoxCountMode;
	}
	
	public final int getZoomType()
	{
		return mZoomType;
	}
	
	public final void setZoomType(int zoomType)
	{
		mZoomType = zoomType;
	}
	
	public final PlotPanel plotCanvas()
	{
		return mPlotPanel;
	}
	
	public final double fraction()
	{
		return mFraction;
	}
	
	// layout methods
	
	@Override
	protected final void layoutFrame()
	{
		int[] iSize = frameSize();  
		int[] insets = frameInsets();
		
		int iWidth = iSize[0] -	insets[1] - insets[3];

		int iHeight = iSize[1] - insets[0] - insets[2];

		// Frame sizes are taken before this check, but nothing is placed until the constructor has
		// added every indexed component.
		if (!mCanLayout) return;  // cant do until created
		
		// get thicknesses of scrollbars and positions

		int componentWidth  = ((ISizeable) (getComponent(0))).prefSize()[0];  // left scrollbar
		int componentHeight = ((ISizeable) (getComponent(1))).prefSize()[1];   // top stuff
		int componentWidth2 = ((ISizeable) (getComponent(3))).prefSize()[0];
		int iBottomHeight = componentWidth2;  // right scrollbar
		int iCPX = AppController.getInstance().getControlPanelWidth();
		
		// height of plot area, allowing for extra layout on Macs
		
		int iCenterHeight = iHeight + 2 + mExtraLayoutSize;
		
		// layout control panel
		
		int componentHeight2 = ((ISizeable) (getComponent(4))).prefSize()[1];

		// A control panel taller than the plot area gives a negative offset. That offset is used
		// only when the panel is not scrolled left; otherwise it is forced to 0 further down so
		// the panel stays top-aligned.
		int iCPY = Math.min(  // may be negative
			iCenterHeight - componentHeight2,  // bottom of control panel
			0);
		int iCPH = Math.max(
			iCenterHeight,  // bottom of plot area
			componentHeight2);

		// extra layout for Mac OSX to prevent scrollbar overdraw
		// and allow for resize handle
		// only do if frame size changed, and delay to next layout
		// to prevent scrollbar multiple painting
		// use code in the UFrame class

		if (isMacOSX() && frameSizeChanged()) mExtraLayoutSize = 1;
		
		// take account of resetting scroller ranges
				
		if (mFinishedCreate && mFullSize)	
		{
			// check width

			int iPlotWidth = iWidth - componentWidth - iCPX - iBottomHeight + 3;
			// Full-size plots need a plot width that is an exact multiple of the number of large
			// segments. fudge is the negative remainder plus one, so it is zero only when
			// iPlotWidth mod mHorizNumber equals 1. With width 301 and 3 segments, 3*100 - 301 + 1
			// = 0 and nothing changes; with 305, fudge is -4 and the frame shrinks to fit.
			int fudge = mHorizNumber * (iPlotWidth / mHorizNumber) - iPlotWidth;
			fudge = fudge + 1;
			
			// get plot height
		
			int iPlotHeight = iHeight - componentHeight - iBottomHeight + 2;
			int fudge2 = mVertNumber * (iPlotHeight / mVertNumber) - iPlotHeight;
			fudge2 = fudge2 + 1;
			
			// test for changing width or height
			
			if ((fudge != 0) || (fudge2 != 0))
			{
				mWasChanged = false;
				sizeFrame(iWidth + fudge, iHeight + fudge2);
				layoutFrame();
				return;	
			}
		}
		
		// these are reachable in the usual way
		
		// the left scrollbar
		
		getComponent(0).setBounds(
			insets[1]-1, 
			insets[0]-1, 
			componentWidth, 
			iHeight + 2 + mExtraLayoutSize);   // adjust for MacOSX
				
		// the top panel
		
		getComponent(1).setBounds( 
			insets[1] + componentWidth - 2, 
			insets[0] - 1, 
			iWidth - componentWidth - iCPX + 4, 
			componentHeight);
				
		// the bottom panel
		
		getComponent(2).setBounds( 
			insets[1] + componentWidth - 2, 
			insets[0] + iHeight - componentWidth2 + 1, 
			iWidth - componentWidth - iCPX - componentWidth2 + 5, 
			componentWidth2);
						
		// the right scrollbar
		
		getComponent(3).setBounds( 
			insets[1] + iWidth - iCPX - componentWidth2 + 2, 
			insets[0] + componentHeight - 2, 
			componentWidth2, 
			iHeight - componentHeight - componentWidth2 + 4);
				
		// the control panel (scroll direction 0 = none, 1 = left)

		if ((iCPY < 0) && (mCPScroller.getDirection() == 0))
							mCPScroller.setDirection(1);
		if (iCPY == 0) mCPScroller.setDirection(0);

		// if scrolling to left set alignment upwards
		
		if (mCPScroller.getDirection() == 1) iCPY = 0;
					
		getComponent(4).setBounds(
			insets[1] + iWidth - iCPX + 1, 
			insets[0]-1 + iCPY, 
			iCPX, 
			iCPH);
					
		// the scroller button panel
		
		getComponent(5).setBounds(
			insets[1] + iWidth - iCPX - componentWidth2 + 3, 
			insets[0] + iHeight - componentWidth2 + 2, 
			componentWidth2-1, 
			componentWidth2-1);
				
		((UPanel) getComponent(5)).selfRepaint();
				
		// the plot panel
		
		getComponent(6).setBounds(
			insets[1] + componentWidth - 1, 
			insets[0] + componentHeight - 1, 
			iWidth - componentWidth - iCPX - componentWidth2 + 3, 
			iHeight - componentHeight - componentWidth2 + 2);		
	}	
		
	protected void refreshControlPanel()
	{
		mControlPanel.doArrange();
		layoutFrame();
		mRefreshControlPanel = false;
	}
						
	// general colour management
	
	public static void setDefaultColors()
	{
		// settle numbers for colours
		
		Bifurcation.sFirstColor = 2;
		// Each plot type gets a block of colour slots after the one before it, starting at 2
		// because slots 0 and 1 are the shared green and grey. Poincare shares Iterate2d's slots.
		Fourier.sFirstColor = Bifurcation.sFirstColor + Bifurcation.sNumberOfColors;
		Graphical.sFirstColor = Fourier.sFirstColor + Fourier.sNumberOfColors;
		Iterate.sFirstColor = Graphical.sFirstColor + Graphical.sNumberOfColors;
		Iterate2d.sFirstColor = Iterate.sFirstColor + Iterate.sNumberOfColors;
		Lyapunov.sFirstColor = Iterate2d.sFirstColor + Iterate2d.sNumberOfColors;
		Orbits.sFirstColor = Lyapunov.sFirstColor + Lyapunov.sNumberOfColors;
		ReturnMaps.sFirstColor = Orbits.sFirstColor + Orbits.sNumberOfColors;
		Poincare.sFirstColor = Iterate2d.sFirstColor;
		Poincare.sNumberOfColors = Iterate2d.sNumberOfColors;
		
		// check color array

		sNumberOfColors = ReturnMaps.sFirstColor + ReturnMaps.sNumberOfColors;
		// The colour array is created only once with this size. A later call with larger per-class
		// counts would index past its end.
		if (sColor == null)
		{
			sColor = new Color[sNumberOfColors];
			
			// Slot 0 is the identity line and slot 1 the grey of the dotted grid.
			sColor[0] = sGreen;  // always needed
			sColor[1] = sGrey10;
		}
		
		// set up data
		
		Bifurcation.setDefaultColors();
		Fourier.setDefaultColors();
		Graphical.setDefaultColors();
		Iterate.setDefaultColors();
		Iterate2d.setDefaultColors();
		Lyapunov.setDefaultColors();
		Orbits.setDefaultColors();
		ReturnMaps.setDefaultColors();
	}
	
	public static void changeColor(int number, int red, int green, int blue)
	{
		// A new Color is created only when a component actually differs, so an unchanged colour
		// keeps the same instance.
		if (red != sColor[number].getRed() ||
			green != sColor[number].getGreen() ||
			blue != sColor[number].getBlue())
		{
			sColor[number] = new Color(red, green, blue);
		}
	}
	
	// methods
	
	protected void setFirstPlot()
	{
		setNewMap(-1);
		setNewMap(true);
	}
	
	protected final void resetZoomTools()
	{
		mFramedZoomTool.setState(mZoomType == Tool.FRAMED_ZOOM);
		mZoomInTool.setState(mZoomType == Tool.ZOOM_IN);
		mZoomOutTool.setState(mZoomType == Tool.ZOOM_OUT);
		mZoomOutHorizTool.setState(mZoomType == Tool.ZOOM_OUT_HORIZ);
		mZoomOutVertTool.setState(mZoomType == Tool.ZOOM_OUT_VERT);
		if (mFixedPointsInfoTool == null) return;
		mFixedPointsInfoTool.setState(getZoomType() == Tool.FIXED_POINTS_INFO);
	}
	
	public boolean listenToMessage(int command, int parameter)
	{
		// treat if not already busy
		
		if (mPlotPanel.drawingComplete() && !mExponentMode && !mBoxCountMode)
		{
			// horizontal scroller
			
			if (command == msg_Horizontal)
			{
				int iValue = mScroller[0].getValue();
				if (iValue != mRange[0].lowerNum())
				{
					mWasChanged = true;		
					mCanUndoZoom = false;
					int iIncrement = iValue - mRange[0].lowerNum();
					mRange[0].incrementRange(iIncrement);
					horizontalScroll(iIncrement);
				}
			}
			
			// vertical scroller
			
			if (command == msg_Vertical)
			{
				int iValue = mScroller[1].getValue();
				// The vertical scroller counts down from the top. Its value is maxNum - upperNum,
				// so the range is moved by the negated increment.
				if (iValue != mRange[1].maxNum() - mRange[1].upperNum())
				{ 
					mWasChanged = true;
					mCanUndoZoom = false;
					int iIncrement = iValue - 
						(mRange[1].maxNum() - mRange[1].upperNum());
					mRange[1].incrementRange(-iIncrement);
					verticalChange();
				}
			}
				
			// default view
			
			if (command == msg_DefaultView)
			{
				if (!canRevert() && !mWasCancelled)
				{
					writeAlert("Already in default view");	
				}
	
				else  // otherwise do it as if from start
				{
					resetRanges(true, 0.0, 0.0, 0.0, 0.0);
					mWasChanged = true;
				}
			}
				
			// undo zoom
			
			if (command == msg_UndoZoom)
				mWasChanged = undoLastZoom();
		}
		
		// for cancel
		
		if ((command == msg_Stop) && !mBoxCountMode && !mExponentMode)
		{
			mWasChanged = false;
			mPlotPanel.mCancelled = true;
			if (!mPlotPanel.drawingComplete()) mWasCancelled = true;
			else writeAlert("No calculation is in progress");
		}
		
		// layout for input screens

		if (command == msg_ScrollControlPanel) layoutFrame();
		
		// zooming stuff

		if (command == msg_FramedZoom) mZoomType = Tool.FRAMED_ZOOM;
		if (command == msg_ZoomIn) mZoomType = Tool.ZOOM_IN;
		if (command == msg_ZoomOut) mZoomType = Tool.ZOOM_OUT;
		if (command == msg_ZoomOutHoriz) mZoomType = Tool.ZOOM_OUT_HORIZ;
		if (command == msg_ZoomOutVert) mZoomType = Tool.ZOOM_OUT_VERT;
		
		// this next bit should only be invoked if not handled immediately

		if (!mWasChanged) processMessage(command, parameter);
		
		// check for non-start

		if ((command == msg_Start) && mPlotPanel.drawingComplete())
		{
			// Pressing start after a cancel counts as a change, so the cancelled drawing is redone
			// even though the data is unchanged.
			if (mWasCancelled) mWasChanged = true;
			if (!mWasChanged) writeCantStart();
		}
		
		// set zoom button after start and undo
		
		if (mPlot2d) resetZoomTools();
		
		// refresh control panel here
		
		if (mRefreshControlPanel) refreshControlPanel();
		
		// paint it if changed
		
		if (mWasChanged) paintNew();
			
		return mWasChanged;
	}
	
	@Override
	public void handleClose()
	{
		AppController appController = AppController.getInstance();
		
		// add current window to window list
		// (add earlier in case of cancellation before it was ready)
		
		if (!mFinishedCreate)    
		{
			appController.addToWindowList(this);
			mFinishedCreate = true;
		}
	
		// stop any calculations
		
		if (mPlotPanel != null)  // can be null if result of finish map
								 // before anything created
		{
			// stop draw threads if active
	
			if (!mPlotPanel.drawingComplete()) 
				mPlotPanel.mCancelled = true;
			
			// exponent thread
	
			if (mExponentThread != null)
			{
				// mExponentMode is cleared before join. The threads are expected to poll the mode
				// flag and stop, so the window closes only once they have finished.
				try
				{
					mExponentMode = false;
					mExponentThread.join();
				} catch (InterruptedException theException) {
					Controller.logException("Plot " + theException);
				}
			}
			
			// box count thread
	
			if (mBoxCountThread != null)
			{
				try
				{
					mBoxCountMode = false;
					mBoxCountThread.join();
				} catch (InterruptedException theException) {
					Controller.logException("Plot " + theException);
				}
			}
				
			mPlotPanel.destroy();
		}
		
		// remove windows from menu list and dispose of window
		
		appController.removeFromWindowList(this);
		dispose();
	}
		
	public final void mousePressed(int x, int y)
	{
		// ignore if not ready else will get size of window counted
		// as being <0, <0
		
		if (!mPlotPanel.drawingComplete()) return;
		
		// ok, do this if finished
		
		findPosition(x, y, mZoomPoint1);
		// Only click-to-zoom modes act here. Framed zoom (type 5) waits for a second point through
		// doFramedZoom.
		if (mZoomType == Tool.ZOOM_IN) doZoomIn();
		if (mZoomType == Tool.ZOOM_OUT) doZoomOut();
		if (mZoomType == Tool.ZOOM_OUT_HORIZ) doZoomOutHoriz();
		if (mZoomType == Tool.ZOOM_OUT_VERT) doZoomOutVert();
				
		// fixed points info
				
		if (mZoomType == Tool.FIXED_POINTS_INFO)
		{
			mAlertStage = 0;
			switch (findFixedPoint(x, y, mZoomPoint1))
			{
				case POINT_FOUND :
					displayFixedPoint();
					break;
				
				case NOT_FOUND:
					writeAlert("Failed to find fixed point");
					break;
					
				case NO_GRAPH :
					writeAlert("Cant find second fixed point while second graph is not drawn");
					break;
					
				case DATA_STALE :
					writeAlert("Cant find fixed point until current graph is updated - try again");
					// Sends a start command to redraw. After that a new click can find the point
					// against current data.
					listenToMessage(msg_Start, 0);
					break;
			}
		}
	}
	
	// mouse moved - show position

	public final void showPosition(int x, int y, boolean inside)
	{
		String str;
	
		if (inside)  
		{
			if (mPlot2d)
			{
				double[] values = new double [2];

				// 2d plot
		
				str = "Position: ";
				findPosition(x, y, values);
				str = str + Controller.double2String(values[0], mPosDecPlaces[0]);
				str = str + "   ";
				str = str + Controller.double2String(values[1], mPosDecPlaces[1]);
				writePrompt(str);
			}
		}
	
		else writePrompt("");
	}
	
	private void findPosition(int x, int y, double[] values)
	{
		// Converts a pixel to data coordinates. y is inverted because screen rows grow downward; a
		// click at the top edge gives the range maximum.
		values[0] = mRange[0].minValue() +
			(x - mPlotRectX) / (double) mPlotRectW *
			(mRange[0].maxValue() - mRange[0].minValue());

		values[1] = mRange[1].maxValue() -
			(y - mPlotRectY) / (double) mPlotRectH *
			(mRange[1].maxValue() - mRange[1].minValue());
	}
	
	// ranges and scroller

	protected final boolean resetRanges(boolean defaults, 
		double xMin, double xMax, double yMin, double yMax)
	{
		// up to the scrollbars to make new canvas
		
		double[] newMin = new double[2];
		double[] newMax = new double[2];
		
		if (defaults)	
		{
			newMin[0] = mDefaultMinValue[0];
			newMax[0] = mDefaultMaxValue[0];
			newMin[1] = mDefaultMinValue[1];
			newMax[1] = mDefaultMaxValue[1];
		}
			
		else 
		{
			newMin[0] = xMin;
			newMax[0] = xMax;
			newMin[1] = yMin;
			newMax[1] = yMax;
		}
			
		// Undo is offered only when a non-default range was really accepted. resetRange returning
		// false on both axes leaves it off, and the caller reports that the zoom failed.
		mCanUndoZoom = false;
		
		if (mRange[0].resetRange(newMin[0], newMax[0]))
		{
			mCanUndoZoom = !defaults;  // revert if back to base
			killSavedData();
		} 
			
		if (mRange[1].resetRange(newMin[1], newMax[1]))
		{
			mCanUndoZoom = !defaults;
			verticalChange();	
		}
		
		boolean zoomed = mCanUndoZoom; // may be cleared
		
		// The result of resetFrameSize is ignored here; it is called only for its side effect on
		// full-size frames.
		if (mFullSize && resetFrameSize());  // resets skinny scroller
		resetScrollBars();
		
		// repaint if zoom changed
		
		if (!defaults && mCanUndoZoom)  paintNew();
		
		return mCanUndoZoom;
	}
	
	// redo ranges etc. for scrollbars
	
	protected final void resetScrollBars()
	{
		mScroller[0].reset(
			mRange[0].lowerNum(), 
			mRange[0].upperNum() - mRange[0].lowerNum() + mExtraVisible,   
				// bit extra gets visible
			0, 
			mRange[0].maxNum() - mRange[0].upperNum() + mRange[0].lowerNum()); 
				
			// The vertical scroller's value is measured from the top, which mirrors the offset
			// used in listenToMessage.
			mScroller[1].reset(  // vertical scroller up values down
				mRange[1].maxNum() - mRange[1].upperNum(), 
				mRange[1].upperNum() - mRange[1].lowerNum() + mExtraVisible, 
				0, 
				mRange[1].maxNum() - mRange[1].upperNum() + mRange[1].lowerNum()); 
	}

	// test for reverting
	
	protected boolean canRevert()
	{
		// Ranges count as default when every end lies within a tenth of a step of its default
		// value, which absorbs floating-point drift.
		return (Math.abs(mRange[0].minValue() - 
				mDefaultMinValue[0]) > 0.1 * (mRange[0].stepSize())) ||
			(Math.abs(mRange[0].maxValue() - 
				mDefaultMaxValue[0]) > 0.1 * (mRange[0].stepSize())) ||
			(Math.abs(mRange[1].minValue() - 
				mDefaultMinValue[1]) >	0.1 * (mRange[1].stepSize())) ||
			(Math.abs(mRange[1].maxValue() - 
				mDefaultMaxValue[1]) >	0.1 * (mRange[1].stepSize()));
	}
	
	// zoom methods
	
	protected final void doZoomIn()
	{
		// Zoom in keeps the clicked point at the centre and divides each span by sZoomFactor. A
		// span of 4.3 becomes 2.0, running from point-1.0 to point+1.0.
		if (!resetRanges(false,
		
			mZoomPoint1[0] - (mRange[0].maxValue() - mRange[0].minValue()) / 
				(2.0 * sZoomFactor),
			mZoomPoint1[0] + (mRange[0].maxValue() - mRange[0].minValue()) / 
				(2.0 * sZoomFactor),
				
			mZoomPoint1[1] - (mRange[1].maxValue() - mRange[1].minValue()) / 
				(2.0 * sZoomFactor),
			mZoomPoint1[1] + (mRange[1].maxValue() - mRange[1].minValue()) / 
				(2.0 * sZoomFactor)))
		{
			writeAlert("Can't zoom in any further");
		}
	}
	
	protected void doZoomOut()
	{
		// Zoom out multiplies each span by sZoomFactor around the click, so 2.0 becomes 4.3.
		if(!resetRanges(false, 
		
			mZoomPoint1[0] - (mRange[0].maxValue() - mRange[0].minValue()) * 
				(sZoomFactor / 2.0),
			mZoomPoint1[0] + (mRange[0].maxValue() - mRange[0].minValue()) * 
				(sZoomFactor / 2.0),
					
			mZoomPoint1[1] - (mRange[1].maxValue() - mRange[1].minValue()) * 
				(sZoomFactor / 2.0),
			mZoomPoint1[1] + (mRange[1].maxValue() - mRange[1].minValue()) * 
				(sZoomFactor / 2.0)))
		{
			writeAlert("Can't zoom out any further");
		}
	}

	protected void doZoomOutHoriz()
	{
		if(!resetRanges(false, 
		
			mZoomPoint1[0] - (mRange[0].maxValue() - mRange[0].minValue()) * 
				(sZoomFactor / 2.0),
			mZoomPoint1[0] + (mRange[0].maxValue() - mRange[0].minValue()) * 
				(sZoomFactor / 2.0),
					
			mRange[1].minValue(),
			mRange[1].maxValue()))
		{
			writeAlert("Selected horizontal zoom not possible");
		}
	}
	
	protected final void doZoomOutVert()
	{
		if(!resetRanges(false, 
		
			mRange[0].minValue(),
			mRange[0].maxValue(),
		
			mZoomPoint1[1] - (mRange[1].maxValue() - mRange[1].minValue()) * 
				(sZoomFactor / 2.0),
			mZoomPoint1[1] + (mRange[1].maxValue() - mRange[1].minValue()) * 
				(sZoomFactor / 2.0)))
		{
			writeAlert("Selected vertical zoom not possible");
		}
	}
	
	protected final boolean doFramedZoom(int x, int y)
	{
		// get point 2 here - point 1 is from previous click
		
		findPosition(x, y, mZoomPoint2);	
		
		double xMin, xMax, yMin, yMax;	
									
		// reset ranges for new plot
									
		if (mZoomPoint1[0] < mZoomPoint2[0])
		{
			xMin = mZoomPoint1[0];
			xMax = mZoomPoint2[0];
		}
							
		else
		{
			xMin = mZoomPoint2[0];
			xMax = mZoomPoint1[0];
		}
							
		if (mZoomPoint1[1] < mZoomPoint2[1])
		{
			yMin = mZoomPoint1[1];
			yMax = mZoomPoint2[1];
		}
							
		else
		{
			yMin = mZoomPoint2[1];
			yMax = mZoomPoint1[1];
		}
							
		// reset ranges and scroller
							
		boolean toReturn = resetRanges(false, xMin, xMax, yMin, yMax);
							
		// still get old graph if can't do zoom
							
		if (!toReturn)
			writeAlert("Unable to make framed zoom");
			
		return toReturn;
	}
	
	// try to undo last zoom

	private boolean undoLastZoom()
	{
		double xMinOld = mRange[0].minValue();
		double xMaxOld = mRange[0].maxValue();

		boolean check = true;
		
		if (mCanUndoZoom)
		{
			// Only one level of zoom is saved. After one undo, a second undo gives the
			// no-saved-zoom alert.
			mCanUndoZoom = false; // can only go back one level
			
			mRange[0].restoreRange();
			mRange[1].restoreRange();
			
			// When the horizontal ends are unchanged only the vertical view is refreshed;
			// otherwise the saved horizontal data is thrown away.
			if ((xMinOld == mRange[0].minValue()) &&
				(xMaxOld == mRange[0].maxValue()))
			{
				verticalChange();  // only vertical range change otherwise
			}
				
			else killSavedData();  // horizontal range always changes
				
			// resize window
				
			if (mFullSize) check = !resetFrameSize();
			
			// reset scrollers
			
			if (check)
			{
				resetScrollBars();
				return true;
			}
				
			else return false;
		}
			
		else
		{
			writeAlert("No previous saved zoom to undo");
			return false;
		}
	}

	// begin/end plotting

	protected boolean setPlot(int width, int height)
	{
		mCurrentWidth = width;	
		mCurrentHeight = height;

		mDrawCaptions = mHasCaptions;
		mMakeNewCaptions = mDrawCaptions;  
		
		mCanDraw = setDrawGraph();
		if (mCanDraw)
		{
			// Scrollers stay suspended while drawing; endPlot resumes them.
			mFraction = 0.0;
			mScroller[0].suspend();
			mScroller[1].suspend();
			return true;
		}
		
		else
		{
			return false;
		}
	}
	
	protected final void setPlotRect()
	{
		// get current number of large segments
		
		mHorizNumber = mRange[0].upperNum() - mRange[0].lowerNum();
		mVertNumber = mRange[1].upperNum() - mRange[1].lowerNum();         
		
		// number of equal segments along each axis
				
		if (mFullSize)
		{
			// Plot width and height are cut down to whole multiples of the segment count, so grid
			// lines fall on whole pixels. Width 305 with 3 segments gives 303, and the 2 spare
			// pixels are split for centring.
			mPlotRectW = mCurrentWidth;
			mPlotRectW = mHorizNumber * (mPlotRectW / mHorizNumber);
			mPlotRectH = mCurrentHeight;
			mPlotRectH = mVertNumber * (mPlotRectH / mVertNumber);
			mPlotRectX = (mCurrentWidth - mPlotRectW)/2;
			mPlotRectY = (mCurrentHeight - mPlotRectH)/2;
		}
		
		else
		{
			// Windowed plots keep 15% plus 20 pixels for captions and axis labels. X is moved
			// right 15 for the vertical labels and Y up 9 for the bottom captions.
			mPlotRectW = (int) (0.85 * mCurrentWidth) - 20;	// width of rectangle plot area
			mPlotRectW = mHorizNumber * (mPlotRectW / mHorizNumber);	// adjust
			mPlotRectH = (int) (0.85 * mCurrentHeight) - 20;	// height of rectangle
			mPlotRectH = mVertNumber * (mPlotRectH / mVertNumber); // adjust
			mPlotRectX = (mCurrentWidth - mPlotRectW)/2 + 15; // left co-ordinate
			mPlotRectY = (mCurrentHeight - mPlotRectH)/2 - 9; // top co-ordinate
		}
		
		// plot scaling factors - allow calculation of position and data fraction
			
		if (mPlot2d)
		{
			mPlotScale[0] = mPlotRectW / 
				(mRange[0].maxValue() - mRange[0].minValue());
				
			mPlotScale[1] = mPlotRectH / 
				(mRange[1].maxValue() - mRange[1].minValue());
				
			// The number of decimal places grows with pixels per unit. At 100 pixels per unit,
			// log10(1000) gives 3 places, enough to tell neighbouring pixels apart.
			mPosDecPlaces[0] = (int) (Math.log(10*mPlotScale[0]) /
				Math.log(10.0));
				
			mPosDecPlaces[1] = (int) (Math.log(10*mPlotScale[1]) /
				Math.log(10.0));
		}
	}
	
	protected void endPlot(Graphics theGraphics)
	{
		mScroller[0].resume();
		mScroller[1].resume();
		mChoose.reset();
		
		// add current window to window list
		
		if (!mFinishedCreate)    
		{
			AppController.getInstance().addToWindowList(this);
			mFinishedCreate = true;
		}
						
		// draw captions if wanted and not cancelled
		
		if (mDrawCaptions && !mWasCancelled && theGraphics != null) 
			drawCaptions(theGraphics);
		
		// reset in case called again
		
		resetDrawGraph();
		// Clears the extra layout pixel set in layoutFrame, then lays out again and repaints both
		// scrollers. The order matters, because the layout must use the cleared size.
		if (mExtraLayoutSize > 0)
		{
			 // reset and clear
			
			mExtraLayoutSize = 0;
			layoutFrame();
			((UPanel) getComponent(2)).repaint();
			((UPanel) getComponent(3)).repaint();
		}			
	}
	
	// drawing methods
	
	protected final void drawCoordinateGrid(Graphics g, boolean drawAll)
	{
		AppController appController = AppController.getInstance();
		
		// set font, also for superclass strings
		
		mPlotPanel.setPlotFont(g, appController.getPlotFont());
		
		// background if drawing all or resetting
		
		if (drawAll || !mCanDraw)
		{
			g.setColor(this.getBackground());
			g.fillRect(0, 0, mCurrentWidth, mCurrentHeight);
		}
		
		if (!mCanDraw) return;
				
		int x, y, x2, y2; 
			
		x2 = mPlotRectX + mPlotRectW;
		y2 = mPlotRectY + mPlotRectH;

		// draw basic frame
		
		g.setColor(this.getForeground());
		g.drawRect(mPlotRectX, mPlotRectY, mPlotRectW, mPlotRectH);
		
		// grid lines and small markers except on outside edges
		
		double largepos = 0.0;
		for (int i = 0; i <= mHorizNumber; i++)
		{
			// Positions build up from the step size, rounding to the nearest pixel. The ends are
			// skipped because the frame rectangle already draws them.
			int pos = (int) (mPlotScale[0] * largepos + 0.5);
			
			// ignore ends
			
			if ((i > 0) && (i < mHorizNumber))	
			{
				x = mPlotRectX + pos;
				
				// markers and dotted grid lines
				
				if (mHasGrid)
				{
					g.drawLine(x, mPlotRectY, x, mPlotRectY + 4);
					g.drawLine(x, y2 - 4, x, y2);
						
					int iY = mPlotRectY + 6;
					g.setColor(sColor[1]);  // grey
					while (iY < y2 - 6)
					{
						g.drawLine(x, iY, x, iY + 1);	  // dotted line
						iY = iY + 4;
					}
					g.setColor(this.getForeground());
				}
			}
			
			largepos = largepos + mRange[0].stepSize();

		}
		
		largepos = 0.0;
		for (int i = 0; i <= mVertNumber; i++)
		{
			int pos = (int) (mPlotScale[1] * largepos + 0.5);
			
			// ignore ends
			
			if ((i > 0) && (i < mVertNumber))	
			{
				y = mPlotRectY + pos;

				if (mHasGrid)
				{
					g.drawLine(mPlotRectX, y, mPlotRectX + 4, y);
					g.drawLine(x2 - 4, y, x2, y);
				
					int iX = mPlotRectX + 6;
					g.setColor(sColor[1]);  // grey
					while (iX < x2 - 6)
					{
						g.drawLine(iX, y, iX + 1, y);	  // dotted line
						iX = iX + 4;
					}
					g.setColor(this.getForeground());
				}
			}
			
			largepos = largepos + mRange[1].stepSize();
		}
		
		// numbers on axes and axis names if drawing all and not full size

		if (drawAll && !mFullSize)	
		{
			int i, length, pos;

			// horizontal axis
			
			g.setColor(this.getForeground());
			String hcaption = Controller.double2String(mRange[0].minValue(), mRange[0].decPlaces());
			int captionWidth = g.getFontMetrics().stringWidth(hcaption);
			boolean doAllHoriz = mPlotRectW > (captionWidth
				* (mRange[0].upperNum() - mRange[0].lowerNum() + 1));
				
			largepos = 0.0;
			mBottomReference = mPlotRectY + mPlotRectH + 
				mPlotPanel.getFontHeight() + 4;	
			
			// When not every label fits, the ones next to the centre are left out to make room for
			// the axis name. Up to five are skipped for more than 7 segments, three for more than
			// 4, otherwise only the centre one.
			for (i = 0; i <= mHorizNumber; i++)
			{
				pos = (int) (mPlotScale[0] * largepos + 0.5);
				
				// labels near the centre make room for the axis name
				
				boolean drawit = (2*i == mHorizNumber) || 	// centre
					
					((mHorizNumber > 4) && ((2*i == mHorizNumber - 1) || 
						(2*i == mHorizNumber + 1))) ||
						
					((mHorizNumber > 7) && ((2*i == mHorizNumber - 2) || 
						(2*i == mHorizNumber + 2)));
				
				// draw if start or end or enough space
							
				if ((i == 0) || (i == mHorizNumber) || doAllHoriz) 
					if ((mAxisName[0] == " ") || !drawit)
					{
						String caption = Controller.double2String(	mRange[0].minValue() 
							+ largepos, mRange[0].decPlaces());
						x = mPlotRectX + pos - 
							g.getFontMetrics().stringWidth(caption) / 2;
						mPlotPanel.drawString(g, caption, x, mBottomReference - 1, 2);
					}
				largepos = largepos + mRange[0].stepSize();
			}
			if (mAxisName[0] != " ")  
			{
				x = mPlotRectX + mPlotRectW/2 - 
					g.getFontMetrics().stringWidth(mAxisName[0])/2;
				mPlotPanel.drawString(g, mAxisName[0], x, mBottomReference, 2);
			}
			
			// vertical axis
			
			boolean doAllVert = mPlotRectH > 15 * (mVertNumber + 2);
			
			largepos = 0.0;
			for (i = 0; i <= mVertNumber; i++)
			{
				pos = (int) (mPlotScale[1] * largepos + 0.5);
				y = mPlotRectY + mPlotRectH - pos;
							
				// labels near the centre make room for the axis name
				
				boolean drawit = (2*i == mVertNumber) || 	// centre
						
					((mVertNumber > 4) && ((2*i == mVertNumber - 1) || 
						(2*i == mVertNumber + 1)));		 
				
				// do start or end or enough space
												
				if ((i == 0) || (i == mVertNumber) || doAllVert)
					if ((mAxisName[1] == " ") || !drawit)
					{															
						String caption = Controller.double2String(mRange[1].minValue() 
							+ largepos, mRange[1].decPlaces());
						length = g.getFontMetrics().stringWidth(caption);
						int above = 1;
						if (i == 0) above = 2;
											
						mPlotPanel.drawString(g, caption, mPlotRectX - length - 3, y, above);
					}
							
					largepos = largepos + mRange[1].stepSize();	
					if (mAxisName[1] != " ")	
					{
						int xPos = mPlotRectX - 5 -
							g.getFontMetrics().stringWidth(mAxisName[1]);
						int yPos = mPlotRectY + mPlotRectH/2;
						mPlotPanel.drawString(g, mAxisName[1], xPos, yPos, 1);
					}					
			}		
		}
		
		mCoordinateGridDrawn = true;
	}
	
	// identity line
	
	protected final void drawIdentityLine(Graphics g)
	{
		if (!mCanDraw) return;
		
		g.setColor(sColor[0]);
		double outX1, outY1, outX2, outY2, intpos; // at edges
		
		// The identity line y = x is drawn between where it enters and leaves the visible window.
		// It is skipped entirely when the two ranges do not overlap.
		if (mRange[0].minValue() < mRange[1].minValue())
		{
			intpos = mRange[1].minValue();  // vertical range bigger	
			if (intpos > mRange[0].maxValue()) return;
		}
		
		else
		{
			intpos = mRange[0].minValue();  // horiz range bigger
			if (intpos > mRange[1].maxValue()) return;
		}
		outX1 = intpos;
		outX2 = (int) (mPlotScale[0] * (outX1 - mRange[0].minValue()) + 0.5);
		outY1 = intpos;
		// Vertical offsets are kept negative so that adding them to the plot bottom moves the line
		// upward on screen.
		outY2 = - (int) (mPlotScale[1] * (outY1 - mRange[1].minValue()) + 0.5);
		
		int x1 = (int) outX2;
		int y1 = (int) outY2;
		
		// test below viewport
		
		if (mRange[0].maxValue() > mRange[1].maxValue())
		{
			intpos = mRange[1].maxValue();  // vertical range bigger
			if (intpos < mRange[0].minValue()) return;
		}
		
		else
		{
			intpos = mRange[0].maxValue();  // horiz range bigger
			if (intpos < mRange[1].minValue()) return;
		}
			
		outX1 = intpos;
		outX2 = (int)(mPlotScale[0] * (outX1 - mRange[0].minValue()) + 0.5);
		outY1 = intpos;
		outY2 = - (int) (mPlotScale[1] * (outY1 - mRange[1].minValue()) + 0.5);
				
		int x2 = (int) outX2;
		int y2 = (int) outY2;

		// draw the line
		
		g.drawLine(mPlotRectX + x2, mPlotRectY + mPlotRectH + y2,
			mPlotRectX + x1, mPlotRectY + mPlotRectH + y1);
	}
	
	// captions
	
	protected final void drawCaptions(Graphics g)
	{
		// caption only?
		
		if (mMakeNewCaptions && !mFullSize)   // not for full screen
		{
			mMakeNewCaptions = false;
			
			mTopCaption = makeTopCaption(g);
			mBottomCaption = makeBottomCaption(g);
			
			// calc widths and positions of these
			
			mTopWidth = g.getFontMetrics().stringWidth(mTopCaption);
			mBottomWidth = g.getFontMetrics().stringWidth(mBottomCaption);
		
			// draw the captions
			
			g.setColor(this.getForeground());
			mPlotPanel.drawString(g, mTopCaption, (mCurrentWidth - mTopWidth) / 2, 
					mPlotRectY / 2, 1);
			mPlotPanel.drawString(g, mBottomCaption, (mCurrentWidth - mBottomWidth) / 2, 
					(mCurrentHeight + mBottomReference) / 2, 1);
		}
	}
	
	// prompt panel

	public final void writePrompt(String prompt)
	{
		// While an alert is active, mouse-position prompts are dropped and only count the alert
		// down. writeAlert sets the counter to 3.
		if (mAlertStage == 0)
			mPromptPanel.writeMessage(prompt, false);
			
		else mAlertStage--;
	}
	
	public final void alertStage(int stage)
	{
		mAlertStage = stage;
	}
	
	public final void writeAlert(String alert)   // show for 3 writes unless start cancels
	{
		mPromptPanel.writeMessage(alert, true);
		mAlertStage = 3;  // always show
	}
	
	public final void clearAlert()
	{
		mPromptPanel.writeMessage("", false);
		mAlertStage = 0;  // in case - shouldnt be
	}
					
	// standard alerts
					
	public final void writeCantStart()
	{
		// The alert is shown only when none is already showing. The counter is then cleared either
		// way, so the next position prompt overwrites it.
		if (mAlertStage == 0) writeAlert("The data is unchanged");
		mAlertStage = 0;

		// do this to redraw scrollbar and control panel after alert cleared
		
		mPlotPanel.selfRepaint();
	}
	
	public final void writeNoMemory()
	{
		writeAlert("Insufficient memory to make calculation");
	}
	
	public final void writeCantCalculate()
	{
		writeAlert("Can't start calculation until current orbit is complete - try again");
	}
	
	public final void writeOutOfRange()
	{
		writeAlert("Out of range - bad choice of parameters or initial values");
	}
	
	public final void writeSomeOutOfRange()
	{
		writeAlert("Some iterations went out of range - interpret results with caution");
	}
	
	// final stuff
	
	public final void paintNew()
	{
		mWasCancelled = false;
		mPlotPanel.paintNew();
	}

	// join points, draw column

	protected final void joinPoints(double x1, double y1, 
		double x2, double y2, double minX, double maxX, 
		double minY, double maxY, Graphics graphics)
	{
		int iX1, iY1, iX2, iY2;
		boolean draw = false;
		
		// Clips the segment to the window, interpolating on x first and then on y. It assumes x1 <
		// x2; a segment given right to left is never drawn.
		if ((x2 > minX) && (x1 < maxX))
		{
			if (x1 < minX)
			{
				y1 = y1 + (y2 - y1) * (minX - x1) / (x2 - x1);
				x1 = minX;
			}	
			
			if (x2 > maxX)
			{
				y2 = y2 - (y2 - y1) * (x2 - maxX) / (x2 - x1);
				x2 = maxX;
			}
			
			if ((y1 < y2) && (y1 < maxY) && (y2 > minY))
			{
				draw = true;
				
				if (y1 < minY)
				{
					x1 = x1 + (x2 - x1) * (minY - y1) / (y2 - y1);
					y1 = minY;
				}
				
				if (y2 > maxY)
				{
					x2 = x2 - (x2 - x1) * (y2 - maxY) / (y2 - y1);
					y2 = maxY;
				}
			}
			
			if ((y1 > y2) && (y1 > minY) && (y2 < maxY))
			{
				draw = true;
				
				if (y1 > maxY)
				{
					x1 = x1 + (x2 - x1) * (y1 - maxY) / (y1 - y2);
					y1 = maxY;
				}
				
				if (y2 < minY)
				{
					x2 = x2 - (x2 - x1) * (minY - y2) / (y1 - y2);
					y2 = minY;
				}
			}
			
			// A horizontal segment is drawn only when strictly inside the window; one lying
			// exactly on minY or maxY is dropped.
			if ((y1 == y2) && (y1 > minY) && (y1 < maxY)) draw = true;
	
			if (draw)
			{	
				// change to pixels
				
				iX1 = (int) (mPlotScale[0] * (x1 - minX) + 0.5);
				iX2 = (int) (mPlotScale[0] * (x2 - minX) + 0.5);
				iY1 = (int) (mPlotScale[1] * (y1 - minY) + 0.5);
				iY2 = (int) (mPlotScale[1] * (y2 - minY) + 0.5);
				
				iX1 = mPlotRectX + iX1;
				iX2 = mPlotRectX + iX2;
				iY1 = mPlotRectY + mPlotRectH - iY1;
				iY2 = mPlotRectY + mPlotRectH - iY2;
				
				graphics.drawLine(iX1, iY1, iX2, iY2);
			}
		}
	}


	/* orbit point pixels are stored as bits, one column after another,
	in words of 32 bits. the row number, word number, bit position and
	bit mask are advanced together, one bit at a time.
	*/

	protected final int drawColumn(int[] pixels, int column, int wordsPerColumn, int halfSize, Graphics g)
	{
		// Orbit bitmaps hold one bit per pixel row, packed column after column into 32-bit ints,
		// bit 0 being the bottom row. Column c starts at word c * wordsPerColumn, so
		// wordsPerColumn must be at least ceil(mPlotRectH / 32); with a plot height of 100 that is
		// 4 words per column.
		int x, y, size;
		int test;
		int[] var = new int[4];
		int point = 0; 
		
		// prepare constants

		x = mPlotRectX + column;
		size = 2 * halfSize + 1;
		
		// loop through column
		
		var[0] = 0;                  // row number
		var[1] = column * wordsPerColumn; // first used word number
		var[2] = 0;                   // current in word number
		var[3] = 1;               // bit mask
		y = mPlotRectY + mPlotRectH; // current y pixel value
			
		// Walks the column from the bottom up, with y tracking the screen row. Gaps are skipped a
		// bit at a time, and each run of set bits is drawn as a single rectangle instead of one
		// per pixel.
		while (var[0] < mPlotRectH)
		{
			// skip to next point
			
			if ((pixels[var[1]] & var[3]) == 0)
			{
				y--;
				shiftBits(var);
				while ((var[0] < mPlotRectH) 
					&& ((pixels[var[1]] & var[3]) == 0))
				{
					y--;
					shiftBits(var);
				}
				continue;
			}
											
			// have point so draw, bunching upwards
		
			test = y;
			shiftBits(var);
			while ((var[0] < mPlotRectH) && 
				((pixels[var[1]] & var[3]) != 0))
			{
				test--;
				shiftBits(var);
			}
				
			// draw run of points, count 20 per run
									
			g.fillRect(x - halfSize, test - halfSize, size, size + y - test);
			// Each run adds a flat 20 to the returned count, whatever its length. Callers receive
			// this weighted figure, not a number of pixels.
			point = point + 20;
					
			y = test - 1;				
		}
		return point;
	}
		
	/**
	 * var holds, in order: row number, absolute word index, bit index within the word, and
	 * single-bit mask. All four must advance together; after bit 31 the mask goes back to 1 and
	 * the word index moves on.
	 */
	private void shiftBits(int[] var)
	{					
		// shift 1 bit

		var[0]++;
		var[2]++;  // in word position
		var[3] <<= 1;
		if (var[2] > 31)  // last bit
		{
			var[1]++;   // next word
			var[2] = 0;
			var[3] = 1;
		}
	}	
	
	// draw an orbit

	protected final void drawOrbit(int first, int[] halfSize, boolean plotBack,
		   int wordsPerColumn, Graphics g)
	{
		// initialise
		
		int column;
		
		// do secondary orbit

		if (plotBack)
		{
			// Colour slots go from first: +0 primary orbit, +1 and +3 basins and zero curves, +2
			// secondary orbit, +4 and +5 basins, +6 stable and +7 unstable fixed points. A
			// subclass needs at least eight colours starting at its sFirstColor.
			g.setColor(sColor[first + 2]);
			for (column = 0; column <= mPlotRectW; column++)	
			{
				drawColumn(mOrbitPixels[1], column, wordsPerColumn, halfSize[1], g);
			}
		}
		
		// do primary orbit
		
		g.setColor(sColor[first]);
		for (column = 0; column <= mPlotRectW; column++)	
		{
			drawColumn(mOrbitPixels[0], column, wordsPerColumn, halfSize[0], g);
		}
	}

	// draw a slice

	protected final void drawSlice(int sliceStart, int sliceWidth, int first,
		int[] halfSize, boolean greyScale, boolean plotBack, boolean plotOrbit,
		boolean zeroCurves, int wordsPerColumn, Graphics g)	
	{
		int column;
		
		// Slices stay one pixel inside the frame so the border lines are not overdrawn.
		if (sliceStart == 0) sliceStart = 1;					// just inside
		if (sliceWidth == mPlotRectW) sliceWidth = sliceWidth - 1;   // just inside
		
		// draw 2d basin stuff over points

		if (greyScale)  
		{
			// secondary behind
		
			if (plotBack)
			{
				g.setColor(sColor[first + 3]);
				for (column = sliceStart; column <= sliceWidth; column++)	
				{
					drawColumn(mBasinPixels[1], column, wordsPerColumn, 0, g);
				}
			}
			
			// secondary front
		
			g.setColor(sColor[first + 1]);
			for (column = sliceStart; column <= sliceWidth; column++)	
			{
				drawColumn(mBasinPixels[0], column, wordsPerColumn, 0, g);
			}
			
			// primary behind
		
			g.setColor(sColor[first + 4]);
			for (column = sliceStart; column <= sliceWidth; column++)	
			{
				drawColumn(mBasinPixels[2], column, wordsPerColumn, 0, g);
			}

	
			// primary front
		
			g.setColor(sColor[first + 5]);
			for (column = sliceStart; column <= sliceWidth; column++)	
			{
				drawColumn(mBasinPixels[3], column, wordsPerColumn, 0, g);
			}
			
			// do orbit stuff if draw orbit
			
			if (plotOrbit)	
			{		
				// Orbit columns start one column earlier so a marker that spreads from the
				// previous slice gets redrawn over the basin colours.
				if (sliceStart > 1) sliceStart--;  // from before to after this
				
				// secondary behind
		
				if (plotBack)
				{
					g.setColor(sColor[first + 2]);
					for (column = sliceStart; column <= sliceWidth; column++)	
					{
						drawColumn(mOrbitPixels[1], column, wordsPerColumn, halfSize[1], g);
					}
				}
					
				// primary front
					
				g.setColor(sColor[first]);
				for (column = sliceStart; column <= sliceWidth; column++)	
				{
					drawColumn(mOrbitPixels[0], column, wordsPerColumn, halfSize[0], g);
				}
			}
		}
			
		if (zeroCurves)
		{
			// secondary in front

			g.setColor(sColor[first + 1]);
			for (column = sliceStart; column <= sliceWidth; column++)	
			{
				drawColumn(mZeroCurvePixels[0], column, wordsPerColumn, 0, g);
			}
			
			// primary in front

			g.setColor(sColor[first + 3]);
			for (column = sliceStart; column <= sliceWidth; column++)	
			{
				drawColumn(mZeroCurvePixels[1], column, wordsPerColumn, 0, g);
			}
		}
	}

	// fixed point finding
	
	protected final void drawFixedPoints(int first, Graphics g)
	{
		// for each fixed point
		
		if (mFixedPointList.length > 0)
		{
			int z;
			for (z = 0; z < mFixedPointList.length; z++)
			{
				// set colour
				
				int halfSize;
				// Stable points get a larger plus sign and unstable ones a cross. Both are clipped
				// to the plot frame.
				if (mFixedPointList[z].stable()) 
				{
					g.setColor(sColor[first + 6]);
					halfSize = 5;
				}
				
				else
				{
					halfSize = 4;
					g.setColor(sColor[first + 7]);
				}
				
				// draw
				
				int kxPos = mFixedPointList[z].kxPos();
				int kyPos = mFixedPointList[z].kyPos();
				int x1 = mPlotRectX + kxPos - halfSize;
				int x2 = mPlotRectX + kxPos + halfSize;
				int y1 = mPlotRectY + mPlotRectH - kyPos - halfSize;
				int y2 = mPlotRectY + mPlotRectH - kyPos + halfSize;
				int y3 = mPlotRectY + mPlotRectH - kyPos;
				int x3 = mPlotRectX + kxPos;
				
				if (x1 < mPlotRectX) x1 = mPlotRectX;
				if (x2 > mPlotRectX + mPlotRectW) x2 = mPlotRectX + mPlotRectW;
				if (y1 < mPlotRectY) y1 = mPlotRectY;
				if (y2 > mPlotRectY + mPlotRectH) y2 = mPlotRectY + mPlotRectH;
				
				if (mFixedPointList[z].stable())
				{
					g.drawLine(x1, y3, x2, y3);
					g.drawLine(x3, y2, x3, y1);	
				}
					
				else	
				{
					g.drawLine(x1, y1, x2, y2);
					g.drawLine(x1, y2, x2, y1);	
				}
			}
		}
	}

	// see whether clicked near a fixed point
	
	protected int findFixedPoint(int x, int y, double[] values)
	{
		int returnValue = NOT_FOUND;
		// Starts far above the 100 threshold, so the first point always becomes the nearest
		// candidate.
		int iPos = 0;
		int nearest = 100000;

		// loop through list
		
		int numberOfPoints = mFixedPointList.length;
		
		if (numberOfPoints > 0)
		{
			int iX = x - mPlotRectX;
			int iY = mPlotRectY + mPlotRectH - y;
			int i;
			for (i = 0; i < numberOfPoints; i++)
			{
				// Distances are squared pixels, so a point counts as found within 10 pixels, since
				// 100 equals 10 squared. The nearest point is picked even when it lies farther
				// away, but it is not reported as found.
				int iDistance = ((iX - mFixedPointList[i].kxPos()) * (iX - mFixedPointList[i].kxPos()))
					+ ((iY - mFixedPointList[i].kyPos()) * (iY - mFixedPointList[i].kyPos()));
				
				if (iDistance < nearest)
				{
					nearest = iDistance;
					iPos = i;
					if (nearest < 100) returnValue = POINT_FOUND;
				}
			}
		}
		
		if (returnValue == POINT_FOUND)
			mFixedPointIndex = iPos;
			
		return returnValue;
	}
	
	// display the fixed points, called by subclasses
	
	protected void displayFixedPoint()
	{
		writePrompt(mFixedPointList[mFixedPointIndex].getInfo());
	
		// Keeps the info on screen through five prompt writes. writePrompt decrements this counter
		// until it reaches 0, so it survives small mouse movements.
		mAlertStage = 5;  // stay until mouse moved a lot
	}
}
