/*
 * Status bar under a plot that shows a one-line message, alerts in red and a progress bar, with a
 * small triangle button at the right. Pressing the button, when alerts exist, grows the panel to
 * list the recent alerts until release or a drag off the button. writeMessage and showProgress
 * only set the text or bar width and request a repaint; paintPanel redraws the buffer when the
 * text changed or a redraw is forced. A red message that differs from the newest alert is pushed
 * onto the front of the alert history, dropping the oldest.
 */
package chaos.plot;

import chaos.interfaces.ISizeable;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Graphics;
import java.awt.Rectangle;

public class PromptPanel extends UPanel implements ISizeable
   {
   /**
    * Preferred height in pixels; prefSize returns width 0 with it.
    */
   private static int PHEIGHT = 18;
   private Plot mPlot;
   private String mPrompt1 = "Messages and numerical results appear here";
   private String mPrompt2 = "Click here to see the most recent alerts";
   private String mPrompt,mOldPrompt;
   private String[] mOldAlert;
   /**
    * mNumberOfOldAlerts counts filled history slots, capped at mMaxAlerts.
    */
   private int mNumberOfOldAlerts = 0,mMaxAlerts = 6;
   private boolean mColoured,mReveal = false;
   private Rectangle mRevealRect;
   /**
    * mHeight is the collapsed height, fixed at the first paint; mRevealHeight is the height while
    * the alert list is shown.
    */
   private int mWidth = 0,mProgressWidth = 0,mHeight = 0,mRevealHeight = 0;
   private boolean mMustRepaint;
   private int[] mXpts, mYpts;

   public PromptPanel(Plot plot)
      {
      mRevealRect = new Rectangle();
      mXpts = new int[3];
      mYpts = new int[3];
      mPlot = plot;
      mPrompt = "";
      mOldPrompt = "";
      mOldAlert = new String[mMaxAlerts];
      for (int i=0;i<mMaxAlerts;i++)
         mOldAlert[i] = "";
      }

   protected final void mouseEntered()
      {
      writeMessage(mPrompt1,false);
      }
   protected final void mouseExited()
      {
      writeMessage("",false);
      }

   protected final void mouseMoved(int x, int y) 
      {
      if (mRevealRect.contains(x,y))
         writeMessage(mPrompt2,false);
      else
         writeMessage(mPrompt1,false);
      }

   protected final void mousePressed(int x, int y) 
      {
      if (mRevealRect.contains(x,y))
         {
         if (mNumberOfOldAlerts == 0)
            writeMessage("There have been no alerts yet",true);
         else
            {
            mReveal = true;
            // setSize to the list height triggers the repaint; with one alert the heights are
            // equal, so a repaint is asked for directly.
            if (mHeight != mRevealHeight)
               setSize(mWidth,mRevealHeight);
            else
               selfRepaint();
            }
         }
      }

   protected final void mouseDragged(int x, int y) 
      {
      // Dragging off the button collapses the list before release.
      if (!mRevealRect.contains(x,y) && mReveal)
         {
         mReveal = false;
         setSize(mWidth,mHeight);
         }
      }

   protected final void mouseReleased(int x, int y) 
      {
      if (mReveal)
         {
         mReveal = false;
         setSize(mWidth,mHeight);
         }
      }

   public final int[] prefSize()
      {
      return new int[]{0,PHEIGHT};
      }

   protected final synchronized void paintPanel(Graphics g)
      {
      int width = getSize().width;
      int height = getSize().height;
      int stringWidth;

      if (mHeight == 0)
         mHeight = height;
      mRevealHeight = mHeight;
      // One row per alert, e.g. height 18 and 4 alerts give 72; with one alert it stays 18.
      if (mNumberOfOldAlerts > 1)
         mRevealHeight = mNumberOfOldAlerts*mHeight;

      if (mWidth != width)
         {
         mWidth = width;
         // Triangle and button area follow the right edge, e.g. width 300 gives triangle x 297,
         // 292, 287 and a button from x 286 to 298.
         mXpts[0] = mWidth - 3; mXpts[1] = mWidth - 8; mXpts[2] = mWidth - 13;
         mYpts[0] = 6; mYpts[1] = 12; mYpts[2] = 6;
         mRevealRect.x = mWidth - 14;
         mRevealRect.y = 3;
         mRevealRect.width = 12;
         mRevealRect.height = mHeight - 6;
         // The buffer covers only the collapsed height; the alert list is drawn straight onto g.
         createNewBuffer(mWidth,mHeight);
         mMustRepaint = true;
         }

      if (mReveal)
         {
         g.setColor(getBackground());
         g.fillRect(0,0,mWidth,mRevealHeight);
         g.setColor(getForeground());
         g.drawRect(0,0,mWidth-1,mRevealHeight-1);
         g.setColor(Plot.sRed);

         stringWidth = g.getFontMetrics().stringWidth(mOldAlert[0]);
         // Row i holds alert i, centred and shifted 8 px left to clear the button strip; all
         // mMaxAlerts slots are drawn, empty ones included.
         drawString(g,mOldAlert[0],(mWidth-stringWidth)/2 - 8,mHeight/2,1);
         for (int i=1;i<mMaxAlerts;i++)
            {
            stringWidth = g.getFontMetrics().stringWidth(mOldAlert[i]);
            drawString(g,mOldAlert[i],(mWidth-stringWidth)/2 - 8,i*mHeight + mHeight/2,1);
            }
         // The list painted over the screen, so the buffer must be redrawn after collapsing.
         mMustRepaint = true;
         }
      else
         {
         if (!mPrompt.equals(mOldPrompt) || mMustRepaint)
            {
            mBufferGraphics.setColor(getBackground());
            mBufferGraphics.fillRect(1,1,mWidth-2,mHeight-2);
            mBufferGraphics.setColor(UFrame.sProgressBar);
            mBufferGraphics.fillRect(1,1,mProgressWidth,mHeight-2);
            mBufferGraphics.setColor(getForeground());
            mBufferGraphics.drawRect(0,0,mWidth-1,mHeight-1);
            mBufferGraphics.drawLine(mWidth-16,0,mWidth-16,mHeight-1);
            mBufferGraphics.fillPolygon(mXpts,mYpts,3);
            mOldPrompt = mPrompt;

            if (mColoured)
               {
               if (!mPrompt.equals(mOldAlert[0]))
                  {
                  // Alerts shift down one slot, the last slot is overwritten; repeating the newest
                  // alert adds nothing.
                  for (int i=mMaxAlerts-1;i>0;i--)
                     mOldAlert[i] = mOldAlert[i-1];
                  mOldAlert[0] = mPrompt;
                  mNumberOfOldAlerts = Math.min(mNumberOfOldAlerts+1,mMaxAlerts);
                  }
               mBufferGraphics.setColor(Plot.sRed);
               }
            else
               mBufferGraphics.setColor(getForeground());
            stringWidth = mBufferGraphics.getFontMetrics().stringWidth(mPrompt);
            drawString(mBufferGraphics,mPrompt,(mWidth-stringWidth)/2 - 8,mHeight/2,1);
            mMustRepaint = false;
            }
         if (mBufferGraphics != null)
            drawBuffer(g);
         }
      }

   public final void showProgress(double progressFraction)
      {
      // The bar spans the width less the 16 px button strip, e.g. width 316 at 0.5 gives 150; any
      // message text is cleared.
      mProgressWidth = (int)((mWidth-16)*progressFraction);
      mPrompt = "";
      mMustRepaint = true;
      selfRepaint();
      }

   public final void writeMessage(String message, boolean colour)
      {
      // Messages are ignored until the plot is created and while a drawing is in progress.
      if (mPlot.mFinishedCreate && mPlot.mPlotPanel.drawingComplete())
         {
         mPrompt = message;
         mColoured = colour;
         selfRepaint();
         }
      }
   }
