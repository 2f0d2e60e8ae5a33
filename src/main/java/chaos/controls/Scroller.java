/*
 * Draws and drives a scroll bar with an arrow button at each end, a page area on each side of a
 * thumb, and an integer value clamped to a minimum/maximum range. paintPanel rebuilds the fixed
 * layout whenever the length along the axis changes, and it recomputes the thumb and page
 * rectangles on every paint, so mouse hit tests use the geometry of the last paint. A press on an
 * arrow or page area starts a ScrollTracker with a signed step. A press on the thumb enters SCROLL
 * mode, in which drags move the thumb and derive the value from its position. resetValue is the
 * shared step that sizes the thumb, clamps the value and places the thumb; on release after a
 * thumb drag the listener gets the stored message code.
 */
package chaos.controls;

import chaos.controlpanel.GroupBox;
import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Scroller
extends UPanel
implements ISizeable
{
	public static final boolean NATIVE_SCROLLER  =  false;

	// orientation
	public static final int      HORIZONTAL       =      0;
	public static final int      VERTICAL         =      1;

	/**
	 * Non-null while an arrow or page press is being tracked; a new tracker is only started while
	 * this is null, so disposeTracker must clear it before another press can start one.
	 */
	private        ScrollTracker mScrollTracker = null;
	private final         int    mMessageCode;
	private final         IListener mListener;
	/**
	 * Only assigned when the constructor gets a group; otherwise it stays 0.
	 */
	private               int    mTab;
	private final         int    mOrientation;
	private final         int    mWidth           =     16;
	/**
	 * Pixel length along the scroll axis; it is 0 until the first paint, so that paint always
	 * builds the layout.
	 */
	private               int    mLength          =      0;
	private               boolean mProportional;

	private               boolean mCyclic		=  false; // cyclic means it wraps around when it hits an end limit

	private               int    mThumbWidth      =     16;
	/**
	 * Thumb offset in pixels from the start of the drag track, kept within 0..mSlop.
	 */
	private               int    mThumbPos;
	/**
	 * Pixels the thumb can travel: the track length minus both arrow buttons and the thumb, plus
	 * one.
	 */
	private               int    mSlop;
	private               int    mValue           =      0;
	private               int    mVisible         =      0;
	/**
	 * Starts with mMaximum below mMinimum; reset never stores that case because it raises the
	 * maximum to the minimum.
	 */
	private               int    mMinimum         =      1;
	private               int    mMaximum         =     -1;

// scroller size allowance connections
	private final  Rectangle     mScrollerRect    = new  Rectangle();
	/**
	 * mLineUp sits at the far end (right or bottom) and mLineDown at the start; the page areas lie
	 * on either side of the thumb and are hit-tested by mousePressed.
	 */
	private final  Rectangle     mLineUp          = new  Rectangle();
	private final  Rectangle     mLineDown        = new  Rectangle();
	private final  Rectangle     mPageUp          = new  Rectangle();
	private final  Rectangle     mPageDown        = new  Rectangle();
	private final  Rectangle     mScrollBox       = new  Rectangle();
	/**
	 * Track between the two arrow buttons; thumb drags only change the value while the pointer is
	 * inside it.
	 */
	private final  Rectangle     mDragRect        = new  Rectangle();
	/**
	 * Triangle corners, refilled by drawBox for each arrow it draws.
	 */
	private final  int[]         mXpts		      = new int[3];
	private final  int[]         mYpts		      = new int[3];

// mouse -- cursor connections
	public  static final int     OFF              =      0; // track mode not tracking
	public  static final int     UP               =      1; // track mode, deflected up
	public  static final int     DOWN             =      2; // track mode, deflected down
	public  static final int     SCROLL           =      3; // track mode, actual scrolling
	private               int    mTrackMode       = OFF;

	/**
	 * While set, presses start no tracker and cannot grab the thumb.
	 */
	private               boolean mSuspend        = false;
	private               boolean mDisabled       = false;

	private               boolean mHilite = false; // used to highlight active arrow button
	private               int    mCurrX;
	private               int    mCurrY;
	/**
	 * Last pointer coordinate along the axis during a thumb drag, shifted after clamping so the
	 * thumb stays under the same grip point.
	 */
	private               int    mCurrL;

	/**
	 * Constructor
	 * @param group       group
	 * @param tab         tab
	 * @param orientation HORIZONTAL or VERTICAL
	 * @param prop        true to create draggable proportional sized box, false to not
	 * @param msgCode     msgCode
	 * @param listener    listener
	 */
	public Scroller( final GroupBox group, final int tab, final int orientation,
	                    final boolean prop,   final int msgCode,
	                    final IListener listener )
	{
		setForeground( Color.black );
		setBackground( Color.white );

		mOrientation = orientation;
		mProportional = prop;
		mListener    = listener;
		mMessageCode = msgCode;
		mSlop        = 0;

		// Without a group the control is added nowhere and mTab keeps 0.
		if ( group != null )
		{
			group.add( this );
			mTab = tab;
		}
	}

	public final int     getValue()   {return(mValue);}
	public final void    setCyclic(boolean is)    {mCyclic = is;}
	public final void    setHilite(boolean is)    {mHilite = is;}
	public final boolean getHilite()              {return(mHilite);}
	public final int     getTab()                 {return mTab;}
	public final int     currX()                  {return mCurrX;}
	public final int     currY()                  {return mCurrY;}
	public final int     trackMode()              {return mTrackMode;}
	public final void    trackModeOff()           {mTrackMode = OFF;}
	public final void    disposeTracker()         {mScrollTracker = null;}

	/**
	 * Changing the thumb mode changes its size and travel, so resetValue recomputes both before
	 * the repaint.
	 */
	public final void setProportional(boolean isProp)
	{
		mProportional = isProp;
		resetValue( mValue );
		selfRepaint();
	}

	/**
	 * Reports 16 by 16 for both orientations.
	 */
	public final int[] prefSize() {return new int[] {16,16};}

	public final void incrementValue( final int change )
	{
		int newValue = mValue + change;

		// Wraps by the maximum: with range 1..12, 12+1 gives 13, then 1; 1-1 gives 0, then 12. The
		// result is still clamped by resetValue.
		if ( mCyclic )
		{
			if ( newValue > mMaximum ) {newValue -= mMaximum;}
			else
			if ( newValue < mMinimum ) {newValue += mMaximum;}
		}

		resetValue( newValue );
	}

	@Override
	protected final void mousePressed( final int currX, final int currY )
	{
		mCurrX = currX;
		mCurrY = currY;
	     mCurrL = currX;

		// Up areas step by +1 or mVisible-1 and down areas by the negatives, so with mVisible 10 a
		// page press moves 9 per step.
		if ( mScrollTracker == null && !mSuspend )
		{
			if ( mLineUp.contains( currX, currY ) )
			{
				mTrackMode     = UP;
				mScrollTracker = new ScrollTracker( this, 1,           mLineUp );
				mScrollTracker.start();
			}

			if ( mLineDown.contains( currX, currY ) )
			{
				mTrackMode     = DOWN;
				mScrollTracker = new ScrollTracker( this, -1,          mLineDown );
				mScrollTracker.start();
			}

			if ( mPageUp.contains( currX, currY ) )
			{
				mTrackMode     = UP;
				mScrollTracker = new ScrollTracker( this, mVisible-1, mPageUp );
				mScrollTracker.start();
			}

			if ( mPageDown.contains( currX, currY ) )
			{
				mTrackMode     = DOWN;
				mScrollTracker = new ScrollTracker( this, 1-mVisible, mPageDown );
				mScrollTracker.start();
			}
		}

		// The thumb can be grabbed even while a tracker exists; mCurrL becomes the pointer
		// coordinate along the axis, and later drags are measured from it.
		if ( mScrollBox.contains( currX, currY ) && !mSuspend )
		{
			mTrackMode   = SCROLL;
			if ( mOrientation == HORIZONTAL )
			     mCurrL = currX;
			else mCurrL = currY;
		}

		// Only arrow or page tracking sets the highlight; drawBox then fills the tracked arrow
		// with the foreground colour.
		mHilite = ((mTrackMode == UP) || (mTrackMode == DOWN));
	}

	@Override
	protected final void mouseDragged( final int currX, final int currY )
	{
		if (mTrackMode == UP || mTrackMode == DOWN) {
			mCurrX = currX;
			mCurrY = currY;
		}
		if (mTrackMode == SCROLL) {
		    if (mOrientation == HORIZONTAL) {
		        mThumbPos += currX - mCurrL;
		        mCurrL = currX;
		    } else {

		    	 mThumbPos += currY - mCurrL;
		         mCurrL = currY;
		    }
			// Overshoot is taken off mCurrL so the pointer must come back to its grip point before
			// the thumb moves again: with mSlop 100 and the thumb at 95, a drag of +10 clamps to
			// 100 and leaves mCurrL 5 behind the pointer.
			if (mThumbPos < 0) {
				mCurrL -= mThumbPos;
				mThumbPos = 0;
			}
			if (mThumbPos > mSlop) {
				mCurrL -= (mThumbPos - mSlop);
				mThumbPos = mSlop;
			}

			// Value scales the thumb offset into the range: offset 74 of slop 148 in range 1..91
			// gives 1 + (int)(0.5 * 90) = 46.
			if ( mDragRect.contains( currX, currY ) )
			{
			     final double frac = (double) mThumbPos / (double) mSlop;
				mValue = mMinimum  + (int) (frac * (mMaximum - mMinimum));
				selfRepaint();
			}
		}
	}

	@Override
	protected final void mouseReleased( final int currX, final int currY )
	{
		// Only a thumb drag sends the message here, once, on release.
		if ( mTrackMode == SCROLL ) sendMessage();
		// Tracking is turned off before the repaint so drawBox no longer sees the arrow as tracked
		// and draws its triangle unhighlighted.
		trackModeOff();
		if ( mHilite ) selfRepaint();
	}

	protected final boolean sendMessage() {
		// Returns the listener's result; the second argument is always 0.
		return mListener.listenToMessage( mMessageCode, 0 );
	}

	public final void suspend() {
	    mSuspend = true;
	}

	public final void resume() {
	    mSuspend = false;
	    // Calls unLock on a tracker that is still held.
	    if ( mScrollTracker != null ) mScrollTracker.unLock();
    }

	public final void reset( final int value, final int visible, final int minimum, final int maximum )
	{
		// A change only to visible is ignored, since it is not part of this test.
		if ( mValue != value || mMinimum != minimum || mMaximum != maximum )
		{
			mMinimum = minimum;
			mVisible = Math.max( 0, visible );

			// A maximum below the minimum is raised to it, giving an empty range.
			if ( maximum < mMinimum ) mMaximum = mMinimum;
			else                      mMaximum = maximum;

			resetValue( value );
			selfRepaint();
		}
	}

	@Override
	protected final synchronized void paintPanel( final Graphics graphics )
	{
		final int w = getSize().width;
		final int h = getSize().height;

		// Layout is rebuilt only when the length along the axis changes. Horizontally with width
		// 200, the drag track starts at 15 and is 169 wide, mLineUp starts at 184 and mLineDown at
		// 0, each 15 wide.
		switch ( mOrientation )
		{
			case HORIZONTAL:
				if ( mLength != w )
				{
				// setup
					mLength = w;

					createNewBuffer( mLength, mWidth );

				// scroller rectangle
					mScrollerRect.x      =  0;
					mScrollerRect.y      =  0;
					mScrollerRect.width  =  mLength - 1;
					mScrollerRect.height =  mWidth  - 1;

					mDragRect.x			 =  mWidth       - 1;
					mDragRect.y			 =  0;
					mDragRect.width		 =  mLength - 2 * mWidth + 1;
					mDragRect.height	 =  mWidth       - 1;

				// line up arrow button
					mLineUp.x			 =  mLength - mWidth;
					mLineUp.y			 =  0;
					mLineUp.width		 =  mWidth       - 1;
					mLineUp.height		 =  mWidth;

				// line down arrow button
					mLineDown.x			 =  0;
					mLineDown.y			 =  0;
					mLineDown.width		 =  mWidth       - 1;
					mLineDown.height	 =  mWidth;

					// Thumb size and travel depend on mLength, so they are recomputed after the
					// new layout.
					resetValue( mValue );
				}

				break;

			case VERTICAL:
				if ( mLength != h )
				{
				// setup
					mLength = h;

					createNewBuffer( mWidth, mLength );

				// scroller rectangle
					mScrollerRect.x		 = 0;
					mScrollerRect.y		 = 0;
					mScrollerRect.width  = mWidth - 1;
					mScrollerRect.height = mLength  - 1;

					mDragRect.x			 = 0;
					mDragRect.y			 = mWidth       - 1;
					mDragRect.width		 = mWidth       - 1;
					mDragRect.height	 = mLength - 2 * mWidth + 1;

				// line up arrow button
					mLineUp.x			 = 0;
					mLineUp.y			 = mLength - mWidth;
					mLineUp.width		 = mWidth;
					mLineUp.height		 = mWidth       - 1;

				// line down arrow button
					mLineDown.x			 = 0;
					mLineDown.y			 = 0;
					mLineDown.width		 = mWidth;
					mLineDown.height	 = mWidth       - 1;

					resetValue( mValue );
				}

				break;
		}

		// Without buffer graphics nothing is drawn.
		if ( mBufferGraphics == null ) return;

		mBufferGraphics.setColor( getForeground() );

	// draw
		mBufferGraphics.drawRect(	mScrollerRect.x,  mScrollerRect.y,
									mScrollerRect.width, mScrollerRect.height );

		// An empty range with a fixed-size thumb shows as a blank box with no thumb or arrows; a
		// proportional scroller still draws them.
		if ( mMaximum == mMinimum && !mProportional )
		{
		// this device is disabled
			mDisabled = true;
			mBufferGraphics.setColor( getBackground() );
			mBufferGraphics.fillRect(	mScrollerRect.x      + 1, mScrollerRect.y       + 1,
										mScrollerRect.width  - 1, mScrollerRect.height - 1 );
		}
		else
		{
			mDisabled = false;

		// fill in the whole thing with grey11
			mBufferGraphics.setColor( UFrame.sGrey11 );
			mBufferGraphics.fillRect(	mScrollerRect.x      + 2, mScrollerRect.y       + 2,
										mScrollerRect.width  - 3, mScrollerRect.height - 3 );

			// With length 200, a 16-pixel thumb and thumb offset 50, the thumb starts at 65, the
			// page-up area starts at 81 and is 104 wide, and the page-down area spans 15..65.
			switch ( mOrientation )
			{
				case HORIZONTAL:
					mScrollBox.x		= mThumbPos + mWidth - 1;
					mScrollBox.y		= 0;
					mScrollBox.height	= mWidth;
					mScrollBox.width	= mThumbWidth;

					mPageUp.x		 = mThumbPos + mWidth + mThumbWidth - 1;
					mPageUp.y		 = 0;
					mPageUp.width	 = mLength - mThumbPos - 2 * mWidth  - mThumbWidth + 2;
					mPageUp.height	 = mWidth;

					mPageDown.x		 = mWidth - 1;
					mPageDown.y		 = 0;
					mPageDown.width	 = mThumbPos + 1;
					mPageDown.height = mWidth;

					break;

				case VERTICAL:
					mScrollBox.x		= 0;
					mScrollBox.y		= mThumbPos + mWidth - 1;
					mScrollBox.width	= mWidth;
					mScrollBox.height	= mThumbWidth;

					mPageUp.x		 = 0;
					mPageUp.y		 = mThumbPos + mWidth + mThumbWidth - 1;
					mPageUp.height	 = mLength - mThumbPos - 2 * mWidth  - mThumbWidth + 2;
					mPageUp.width	 = mWidth;

					mPageDown.x		 = 0;
					mPageDown.y		 = mWidth - 1;
					mPageDown.width	 = mWidth;
					mPageDown.height = mThumbPos + 1;

					break;
			}

			// Track edges use sGrey8 on top and left and sGrey15 on right and bottom, the reverse
			// of the bevel drawBox gives the buttons and thumb.
			mBufferGraphics.setColor( UFrame.sGrey8 );
			mBufferGraphics.drawLine(
				mDragRect.x + 1,
			   mDragRect.y + 1,
			   mDragRect.x + mDragRect.width - 1,
			   mDragRect.y + 1 );

			mBufferGraphics.drawLine(
				mDragRect.x + 1,
			   mDragRect.y + 1,
			   mDragRect.x + 1,
			   mDragRect.y + mDragRect.height - 1 );

			mBufferGraphics.setColor( UFrame.sGrey15 );
			mBufferGraphics.drawLine(
				mDragRect.x + mDragRect.width - 1,
				mDragRect.y + 1,
				mDragRect.x + mDragRect.width - 1,
				mDragRect.y + mDragRect.height - 1 );

			mBufferGraphics.drawLine(	mDragRect.x,
										mDragRect.y  + mDragRect.height - 1,
			                        	mDragRect.x  + mDragRect.width  - 1,
			                        	mDragRect.y  + mDragRect.height - 1 );

			mBufferGraphics.setColor( getForeground() );
			mBufferGraphics.drawRect( mScrollerRect.x,  mScrollerRect.y,
			    			          mScrollerRect.width, mScrollerRect.height );

			drawBox( mBufferGraphics, mScrollBox, SCROLL, true );
			drawBox( mBufferGraphics, mLineUp,    UP,     true );
			drawBox( mBufferGraphics, mLineDown,  DOWN,   true );
		}
		drawBuffer( graphics );
	}

	// draws a bevelled box; arrow buttons also get their triangle
	private void drawBox( final Graphics g, final Rectangle r, int type, boolean has_it ) {
		int c;
		int left, right, top, bottom;

		left   = r.x + 1;
		right  = r.x + r.width  - 1;
		top    = r.y + 1;
		bottom = r.y + r.height - 1;

		// Horizontal UP points right and DOWN points left; vertical UP points down and DOWN points
		// up, toward the end where each button sits.
		if ( mOrientation == Scroller.HORIZONTAL ) {
			bottom--;
			switch (type) {
				case Scroller.UP:

					mXpts[0] = left + 4;
					mXpts[1] = left + 8;
					mXpts[2] = left + 4;
					mYpts[0] = top  + 3;
					mYpts[1] = top  + 7;
					mYpts[2] = top  + 11;

					break;

				case Scroller.DOWN:
					mXpts[0] = left + 9;
					mXpts[1] = left + 5;
					mXpts[2] = left + 9;
					mYpts[0] = top  + 3;
					mYpts[1] = top  + 7;
					mYpts[2] = top  + 11;

					break;

			}
		}
		if ( mOrientation == Scroller.VERTICAL ) {
			right--;

			switch (type) {
				case Scroller.UP:
					mXpts[0] = left  + 3;
					mXpts[1] = left  + 7;
					mXpts[2] = left  + 11;
					mYpts[0] = top   + 4;
					mYpts[1] = top   + 8;
					mYpts[2] = top   + 4;
					break;

				case Scroller.DOWN:
					mXpts[0] = left  + 3;
					mXpts[1] = left  + 7;
					mXpts[2] = left  + 11;
					mYpts[0] = top   + 9;
					mYpts[1] = top   + 5;
					mYpts[2] = top   + 9;
					break;

			}
		}

		g.setColor( UFrame.sGrey13 );
		g.fillRect( left, top, r.width - 2, r.height - 2);

		// Two passes give a two-pixel bevel, each pass moving the sGrey15 top/left edges and the
		// sGrey8 right/bottom edges one pixel inward.
		for ( c = 0; c < 2; c++ ) {
			// top bevel
			g.setColor( UFrame.sGrey15 );
			g.drawLine( left, top, right, top);

			// left bevel
			g.drawLine( left, top, left, bottom);

			g.setColor( UFrame.sGrey8 );

			// right bevel
			top++;
			g.drawLine( right, top, right, bottom);

			left++;
			right--;

			// bottom bevel
			g.drawLine( left, bottom, right, bottom);
			bottom--;
		}

		g.setColor( getForeground() );
		g.drawRect( r.x, r.y, r.width, r.height);


		// The thumb gets only the bevel; arrows also get a triangle, outlined, filled, then
		// outlined again so the fill does not hide the edges.
		if ( type != Scroller.SCROLL ) {
			g.drawLine( mXpts[0], mYpts[0], mXpts[1], mYpts[1] );
			g.drawLine( mXpts[1], mYpts[1], mXpts[2], mYpts[2] );
			g.drawLine( mXpts[2], mYpts[2], mXpts[0], mYpts[0] );

			// Only the arrow matching the current track mode is filled with the foreground colour,
			// and only while mHilite is set.
			if ( (mTrackMode == UP) && (type == UP) || (mTrackMode == DOWN) && (type == DOWN) ) {
				if ( mHilite == false ) {
					g.setColor( UFrame.sGrey13 );
				} else {
					g.setColor( getForeground() );
				}
			} else {
				g.setColor( UFrame.sGrey13 );
			}
			g.fillPolygon(mXpts, mYpts, 3);

			g.setColor( getForeground() );
			g.drawLine( mXpts[0], mYpts[0], mXpts[1], mYpts[1] );
			g.drawLine( mXpts[1], mYpts[1], mXpts[2], mYpts[2] );
			g.drawLine( mXpts[2], mYpts[2], mXpts[0], mYpts[0] );

		}
	}

// range checks value
	private void resetValue( final int value )
	{
		// Proportional thumb length is the track length scaled by visible over total span. With
		// mLength 200, mVisible 10, min 1, max 91: 200*10/100 = 20. It is then clamped to at least
		// mWidth and at most the drag track length. An empty range with nothing visible divides by
		// one, so the thumb takes its least size.
		if ( mProportional )
		{
			mThumbWidth = (mLength * mVisible) / Math.max( 1, mMaximum - mMinimum + mVisible );
			mThumbWidth = Math.max( mThumbWidth, mWidth );
			mThumbWidth = Math.min( mThumbWidth, mLength - 2 * mWidth + 1 );
		}
		else mThumbWidth = mWidth;

		// With mLength 200 and a 20-pixel thumb, the slop is 200 - 32 - 20 + 1 = 149.
		mSlop = mLength - 2 * mWidth - mThumbWidth + 1;

		// Out-of-range values are pinned to the nearest bound instead of being rejected.
		if      ( value < mMinimum ) mValue = mMinimum;
		else if ( value > mMaximum ) mValue = mMaximum;
		else                         mValue = value;

		// With no travel or an empty range the thumb rests at the start.
		if ( mSlop == 0 || mMaximum == mMinimum )
			mThumbPos = 0;
		else
		{
			// Value 46 in range 1..91 gives a fraction of 0.5, so with slop 149 the thumb sits at
			// offset 74.
			final double frac = (double) (mValue - mMinimum) / (double) (mMaximum - mMinimum );
			mThumbPos = (int) (mSlop * frac);

			if      ( mThumbPos < 0     ) mThumbPos = 0;
			else if ( mThumbPos > mSlop ) mThumbPos = mSlop;
		}
	}

	@Override
	protected String paramString()
	{
		// Adds the range state and orientation to the standard component description.
		return	super.paramString() +
		        ", mValue "   + mValue +
		        ", mVisible " + mVisible +
		        ", mMinimum " + mMinimum +
		        ", mMaximum " + mMaximum +
		            (mOrientation == VERTICAL ? ", vertical" : ", horizontal" );
	}
}
