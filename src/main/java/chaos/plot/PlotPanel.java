/*
 * Draws a plot into an off-screen buffer in slices on a background PlotTracker thread, and handles
 * mouse position readout and rectangle (framed) zoom selection over it. paintPanel decides on each
 * paint whether to copy the finished buffer, leave a running tracker alone, or start a new
 * drawing; a size change cancels the running tracker, adjusts the window size fields and makes a
 * new buffer. The tracker calls paintSlice repeatedly; each call asks Plot.drawGraph for more of
 * the graph, updates the prompt panel's progress bar and unlocks the tracker. When drawGraph
 * reports completion, paintSlice draws the extras, copies the buffer to the screen and calls
 * endPlot. Mouse handling only acts once drawing is complete.
 */
package chaos.plot;

import chaos.app.Controller;
import chaos.controls.Tool;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;

public class PlotPanel extends UPanel
   {
   protected Plot mPlot;
   protected PlotTracker mPlotTracker = null;
   /**
    * Anchor is the press point, stretch the drag point clamped inside the plot rectangle, and
    * xZoom to hZoom the normalised rectangle last drawn from them.
    */
   private int xAnchor,yAnchor,xStretch,yStretch,xZoom,yZoom,wZoom,hZoom;
   /**
    * mZoomPhase is true from a framed-zoom press until release; mDrawingComplete is false while a
    * tracker is drawing; mShowProgressLatent lets the progress bar appear even when a drawing is
    * already past 0.2.
    */
   private boolean mZoomPhase = false,mDrawingComplete = true,mShowProgress = false,mShowProgressLatent = false;
   /**
    * Set when a resize happens during a drawing, so the next paintSlice stops drawing instead of
    * continuing.
    */
   protected boolean mCancelled;
   /**
    * Size the current buffer was made for; zero means no paint has happened yet.
    */
   protected int mWidth = 0,mHeight = 0;
   /**
    * mPaintNew asks the next paint to start a fresh drawing; mCanRefresh is set once a drawing
    * ends uncancelled, so later paints only copy the buffer.
    */
   protected boolean mPaintNew = true,mCanRefresh = false;
   /**
    * Milliseconds the tracker sleeps between slices.
    */
   protected int mSleepTime = 20;

   public PlotPanel(Plot plot)
      {
      setForeground(Color.black);
      setBackground(Color.white);
      setEnabled(true);
      mPlot = plot;
      }

   public final void destroy()
      {
      // Waits for the tracker thread to end before the buffer graphics it draws into are disposed.
      if (mPlotTracker != null)
         try
            {
            mPlotTracker.join();
            }
         catch (InterruptedException e)
            {Controller.logException("PlotPanel " + e);}

      if (mBufferGraphics != null)
         mBufferGraphics.dispose();
      }

   public final boolean drawingComplete()
      {
      return mDrawingComplete;
      }

   public final void setSleepTime(int sleepTime)
      {
      // Floor of 2 ms: 0 or a negative value becomes 2.
      mSleepTime = Math.max(2,sleepTime);
      }

   public final void setShowProgress()
      {
      mShowProgressLatent = true;
      }

   public final void disposeTracker()
      {
      // Called by the tracker at the end of its run, so paintPanel no longer sees a tracker.
      mPlotTracker = null;
      System.gc();
      }

   protected final void mouseMoved(int x, int y)
      {
      if (mDrawingComplete && mPlot.mPlot2d && inPlotRect(x,y))
         {
         // While mAlertStage is above zero each move inside the plot only counts it down, so the
         // position readout resumes after that many moves.
         if (mPlot.mAlertStage == 0)
            mPlot.showPosition(x,y,true);
         else
            mPlot.mAlertStage--;
         
         // zoom type 5 is the framed (rectangle) zoom
         if (mPlot.getZoomType() != Tool.FRAMED_ZOOM)
            setCursor(sDefaultCursor);
         else
            setCursor(sCrossHairCursor);
         }
      else
         {
         // Leaving the plot rectangle resets the countdown.
         mPlot.mAlertStage = 0;
         setCursor(sDefaultCursor);
         }
      }

   protected final void mousePressed(int x, int y)
      {
      if (mDrawingComplete && mPlot.mPlot2d && inPlotRect(x,y) && mDrawingComplete && mPlot.mCanZoom)
         {
         xAnchor = x;
         yAnchor = y;
         xZoom = xAnchor;
         yZoom = yAnchor;
         wZoom = 0 ;
         hZoom = 0;

         // Only the framed zoom enters the drag phase; other zoom types are left to
         // mPlot.mousePressed.
         if (mPlot.getZoomType() == Tool.FRAMED_ZOOM)
            mZoomPhase = true;

         mPlot.mousePressed(xAnchor,yAnchor);
         }
      }

   protected final void mouseDragged(int x, int y)
      {
      if (mZoomPhase)
         {
         limitZoom(x,y);
         drawSelectionRectangle();
         }
      }

   protected final void mouseReleased(int x, int y)
      {
      if (mZoomPhase)
         {
         boolean zoomed = false;
         limitZoom(x,y);

         // A zoom is tried only when the drag moved on both axes, so a rectangle of zero width or
         // height is never passed on.
         if (xStretch != xAnchor && yStretch != yAnchor)
            zoomed = mPlot.doFramedZoom(xStretch,yStretch);

         // Resetting stretch to anchor makes drawSelectionRectangle only copy the buffer, which
         // erases the rectangle from the screen.
         if (!zoomed)
            {
            xStretch = xAnchor;
            yStretch = yAnchor;
            drawSelectionRectangle();
            }
         mZoomPhase = false;
         }
      }

   private void drawSelectionRectangle()
      {
      Graphics g = getGraphics();
      // The rectangle is drawn on the screen, not in the buffer, so copying the buffer first
      // erases the previous one.
      drawBuffer(g);

      if ((xAnchor != xStretch) || (yAnchor != yStretch))
         {
         // Normalises to a top-left corner and positive size, e.g. anchor x 50 and stretch x 20
         // give xZoom 20 and wZoom 30.
         if (xAnchor < xStretch) 
            {xZoom = xAnchor; wZoom = xStretch - xAnchor;}
         else
            {xZoom = xStretch; wZoom= xAnchor - xStretch;}
         if (yAnchor < yStretch) 
            {yZoom = yAnchor; hZoom = yStretch - yAnchor;}
         else
            {yZoom = yStretch; hZoom=yAnchor - yStretch;}
         
         drawDottedRect(g,getForeground(),getBackground(),xZoom,yZoom,wZoom,hZoom);
         }
      g.dispose();
      }
   
   protected synchronized void paintPanel(Graphics g)
      {
      int width = getSize().width;
      int height = getSize().height;
      boolean sizeSame = (mWidth == width) && (mHeight == height);
      
      // Nothing new requested at the same size, and the last drawing finished or Plot reports it
      // cancelled: only the buffer is copied.
      if (!mPaintNew && sizeSame && (mCanRefresh || mPlot.mWasCancelled))
         {
         drawBuffer(g);
         return;
         }

      // A drawing is still running at this size; its tracker paints the screen.
      if (!mPaintNew && sizeSame && mPlotTracker != null && mPlotTracker.isAlive())
         return;
      
      if (!sizeSame)
         {
         // Skipped on the first paint; later a resize adds the change to the window size, e.g.
         // width 400 to 450 adds 50, and marks the file unsaved.
         if (mWidth != 0 && mHeight != 0)
            {
            ((AppPlot)mPlot).mUStream.setFileIsSaved(false);
            ((AppPlot)mPlot).mWindowWidth += width-mWidth;
            ((AppPlot)mPlot).mWindowHeight += height-mHeight;
            }

         // Flags the running drawing as cancelled and releases the tracker's wait so it reaches
         // paintSlice and stops.
         if (mPlotTracker != null)
            {
            mCancelled = true;
            mPlotTracker.unLock();
            }

         mCanRefresh = false;
         mWidth = width;
         mHeight = height;
         createNewBuffer(mWidth,mHeight);
         }
      // A buffer released by a refused drawing below is made again at the same size.
      else if (!mBufferAssigned)
         createNewBuffer(mWidth,mHeight);

      // setPlot decides whether a drawing can go ahead at this size; clearing mPaintNew keeps
      // later repaints from restarting it.
      if (mBufferAssigned && mPlot.setPlot(mWidth,mHeight))
         {
         if (mPlot.mImmediateErase)
            {
            mBufferGraphics.setColor(getBackground());
            mBufferGraphics.fillRect(0,0,mWidth,mHeight);
            }

         mCancelled = false;
         mDrawingComplete = false;
         mPaintNew = false;
         mPlotTracker = new PlotTracker(this);
         mPlotTracker.start();
         }
      else
         {
         if (mBufferAssigned)
            {
            mBufferGraphics.dispose();
            mBufferAssigned = false;
            }
         g.setColor(getBackground());
         g.fillRect(0,0,mWidth,mHeight);
         }
      }

   public final void paintSlice()
      {
      // Runs on the tracker thread, once per slice.
      Graphics g = getGraphics();

      if (mCancelled)
         {
         // A cancelled drawing is marked complete without drawing, and keeps the bar's visibility
         // latent so the next drawing shows its bar from the start.
         mShowProgressLatent = mShowProgress;
         mDrawingComplete = true;
         }
      else
         {
         // drawGraph draws the next portion into the buffer and returns true once the whole graph
         // is done.
         mDrawingComplete = mPlot.drawGraph(mBufferGraphics);
      
         // With mBlitEachTime the partial buffer is shown after every slice, with drawDirect
         // output on top.
         if (mPlot.mBlitEachTime)
            {
            showProgress();
            drawBuffer(g);
            mPlot.drawDirect(g);
            }
         else
            showProgress();
         }

      if (mDrawingComplete)
         {
         // Zero fraction makes showProgress clear the bar.
         mPlot.mFraction = 0;
         
         if (!mCancelled)
            {
            mShowProgressLatent = false;
            mCanRefresh = true;
            if (mPlot.mShowLine)
               mPlot.drawIdentityLine(mBufferGraphics);
            // The identity line and direct drawing go into the buffer, so later refresh copies
            // include them.
            mPlot.drawDirect(mBufferGraphics);
            showProgress();
            drawBuffer(g);
            }
         else
            showProgress();

         mCancelled = false;
         mPlot.endPlot(g);
         }

      g.dispose();
      // Releases the tracker so it sleeps and calls again, or exits once drawing is complete.
      mPlotTracker.unLock();
      }

   public final void printPanel(Graphics g)
      {
      // Draws the whole graph at once into the given graphics, looping drawGraph until it returns
      // true, with print mode set for the duration.
      if (mPlot.setPlot(mWidth,mHeight))
         {
         mPlot.mPrintMode = true;
         while (!mPlot.drawGraph(g));

         mPlot.drawDirect(g);
         mPlot.endPlot(g);

         if (!mPlot.mFullSize)
            {
            g.setColor(getForeground());
            g.drawRect(0,0,mWidth-1,mHeight-1);
            }
         mPlot.mPrintMode = false;
         }
      else
         mPlot.writeAlert("Could not produce image for printing");
      }

   public final void paintNew()
      {
      // paintPanel then starts a new drawing even at an unchanged size.
      mPaintNew = true;
      mCanRefresh = false;
      selfRepaint();
      }

   public final void showProgress()
      {
      showProgress(mPlot.mFraction);
      }

   public final void showProgress(double fraction)
      {
      // The bar appears only if a drawing reports under 0.2 done, or the latent flag is set; once
      // shown it stays until a fraction of zero.
      if (fraction > 0)
         {
         if (fraction < 0.2 || mShowProgressLatent)
            mShowProgress = true;

         if (mShowProgress)
            mPlot.mPromptPanel.showProgress(fraction);
         }  
      else
         {
         mShowProgress = false;
         mPlot.mPromptPanel.showProgress(0.0);
         }
      }
      
   private boolean inPlotRect(int x, int y)
      {
      // Both edges count as inside.
      return ((x >= mPlot.mPlotRectX && x <= mPlot.mPlotRectX+mPlot.mPlotRectW) &&
              (y >= mPlot.mPlotRectY && y <= mPlot.mPlotRectY+mPlot.mPlotRectH));
      }

   private void limitZoom(int x, int y)
      {
      xStretch = x;
      yStretch = y;
      // Clamps strictly inside the plot rectangle, e.g. rect x 40 and width 300 turn x 500 into
      // 339 and x 10 into 41.
      if (x <= mPlot.mPlotRectX)
         xStretch = mPlot.mPlotRectX+1;
      if (x >= mPlot.mPlotRectX+mPlot.mPlotRectW)
         xStretch = mPlot.mPlotRectX+mPlot.mPlotRectW-1;

      if (y <= mPlot.mPlotRectY)
         yStretch = mPlot.mPlotRectY+1;
      if (y >= mPlot.mPlotRectY+mPlot.mPlotRectH)
         yStretch = mPlot.mPlotRectY+mPlot.mPlotRectH-1;
      }
   }
