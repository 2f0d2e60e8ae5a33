/*
 * Implements one 19×19 toolbar button of the plot window. The integer function code given to the
 * constructor chooses three things: the message sent to the listener, the status-bar prompt, and
 * whether the tool acts as a one-shot BUTTON or a toggling CHECKBOX. paintPanel later uses the
 * same code to draw an icon inside a bevelled frame. Press, toggle and focus state live in fields
 * inherited from UTool, which paintPanel reads and setState writes. Prompt methods cast the
 * listener to Plot, so tools that show prompts need a Plot listener. The SHOW_ITERATIONS2D icon
 * draws a static pixel table that is built once from iterating the Henon map and shared by every
 * Tool.
 */
package chaos.controls;

import chaos.app.Controller;
import chaos.interfaces.IListener;
import chaos.plot.Plot;
import chaos.utilities.UFrame;
import chaos.utilities.UTool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * Each instance is fixed at construction and never changes its function, message or prompt
 * afterwards.
 */
public class Tool extends UTool
{
//Tool types
static public final int TWIDTH=19, THEIGHT=19;   //Tool dimensions

/**
 * The function codes skip 10 and 21. A code matched by no case leaves mMessage at 0 and mPrompt at
 * null, and paintPanel draws only the frame for it.
 */
static public final int START=1;
static public final int STOP=2;
static public final int DEFAULT_VIEW=3;
static public final int UNDO_ZOOM=4;
static public final int FRAMED_ZOOM=5;
static public final int ZOOM_IN=6;
static public final int ZOOM_OUT=7;
static public final int ZOOM_OUT_HORIZ=8;
static public final int ZOOM_OUT_VERT=9;
static public final int SHOW_LINE=11;
static public final int SHOW_ITERATIONS=12;
static public final int LARGE_POINTS=13;
static public final int JOIN_POINTS=14;
static public final int SHOW_FINAL_STATES=15;
static public final int SHOW_ORBITS=16;
static public final int BOX_COUNT=17;
static public final int SHOW_BASIN=18;
static public final int EXPONENT=19;
static public final int EXPONENTS=20;
static public final int SHOW_FIXED_POINTS=22;
static public final int DEFAULT_ADJUST=23;
static public final int SMOOTH_ORBIT=24;
static public final int RESIZE_ON_ROTATION=25;
static public final int ZOOM_IN_ORBIT=26;
static public final int ZOOM_OUT_ORBIT=27;
static public final int ANIMATE_ORBIT=28;
static public final int NO_BOUNDING_BOX=29;
static public final int SET_INITIAL=30;
static public final int END_POINTS=31;
static public final int FIXED_POINTS_INFO=32;
static public final int SHOW_ITERATIONS2D=33;
static public final int SHOW_ZERO_CURVES=34;

/**
 * Holds a flat list of icon pixel coordinates (x at even indexes, y at odd ones), with no pair
 * repeated. It is static, so every tool shares the one table, and it stays null until the first
 * SHOW_ITERATIONS2D tool is constructed.
 */
private static int []toolData=null;   //Henon points

/**
 * Both the constructor's switch and paintPanel's switch are keyed on this value. Several functions
 * share one message or one icon, so the code alone identifies a tool, not its message or its
 * picture.
 */
private int mToolFunction;     //Tool function (selects message, prompt and icon)

private IListener mListener;   //Listener to be notified of an event
/**
 * Passed to listenToMessage with a second argument of 0 whenever sendMessage runs.
 */
private int mMessage;          //MSG command

private String mPrompt;        //Statusbar help message

///////////////////////////////////////////////////////////////////////////
//
// Tool constructor.
//
// Param:         A tool function.
//                The panel to put the Tool on.
//                The parent listener.
//
///////////////////////////////////////////////////////////////////////////
public Tool(int toolFunction, ToolPanel toolPanel, IListener listener)
{ mToolFunction=toolFunction;
  // The listener receives messages through the IListener interface. sendPrompt and clearPrompt
  // also cast it to Plot and would throw ClassCastException for any other listener type.
  mListener=listener;

  // The panel's arrange method stacks its components in the order they were added, so the order of
  // construction becomes the top-to-bottom order of the tools.
  toolPanel.add(this);

  //Tool type 1 is a click tool, 2 is a toggle (down) tool
  switch(toolFunction)
  { case START: mMessage=IListener.msg_Start;
                mPrompt="Click to start or restart calculation";
                // setState only acts on CHECKBOX tools, so calling setState on a BUTTON tool such
                // as this one only clears mIsClicked.
                mToolType=BUTTON;
                break;

    case STOP: mMessage=IListener.msg_Stop;
               mPrompt="Hold down to stop current calculation";
               mToolType=BUTTON;
               break;

    case DEFAULT_VIEW: mMessage=IListener.msg_DefaultView;
                       mPrompt="Click to revert to default view";
                       mToolType=BUTTON;
                       break;

    case UNDO_ZOOM: mMessage=IListener.msg_UndoZoom;
                    mPrompt="Click to undo last zoom";
                    mToolType=BUTTON;
                    break;

    case FRAMED_ZOOM: mMessage=IListener.msg_FramedZoom;
                      mPrompt=
                      "Down for framed zoom mode - use mouse to select the zoom rectangle";
                      mToolType=CHECKBOX;
                      break;

    case ZOOM_IN: mMessage=IListener.msg_ZoomIn;
                  mPrompt=
                  "Down for zoom in mode - click in the graph to zoom in at that centre";
                  mToolType=CHECKBOX;
                  break;

    case ZOOM_OUT: mMessage=IListener.msg_ZoomOut;
                   mPrompt=
                   "Down for zoom out mode - click in the graph to zoom out at that centre";
                   mToolType=CHECKBOX;
                   break;

    case ZOOM_OUT_HORIZ: mMessage=IListener.msg_ZoomOutHoriz;
                         mPrompt=
                         "Down for horizontal zoom out mode - click to zoom out at that centre";
                         mToolType=CHECKBOX;
                         break;

    case ZOOM_OUT_VERT: mMessage=IListener.msg_ZoomOutVert;
                        mPrompt=
                        "Down for vertical zoom out mode - click to zoom out at that centre";
                        mToolType=CHECKBOX;
                        break;

    case SHOW_LINE: mMessage=IListener.msg_ShowLine;
                        mPrompt=
                        "Down to show the line y = x";
                        mToolType=CHECKBOX;
                        break;

    case SHOW_ITERATIONS: mMessage=IListener.msg_ShowIterations;
                          mPrompt=
                          "Down to show iteration as cobweb";
                          mToolType=CHECKBOX;
                          break;

    case LARGE_POINTS: mMessage=IListener.msg_LargePoints;
                       mPrompt=
                       "Down to use large points in display";
                       mToolType=CHECKBOX;
                       break;

    case JOIN_POINTS: mMessage=IListener.msg_JoinPoints;
                      mPrompt=
                      "Down to join points as visual guide";
                      mToolType=CHECKBOX;
                      break;

    case SHOW_FINAL_STATES: mMessage=IListener.msg_ShowFinalStates;
                            mPrompt=
                            "Down to show final state diagram";
                            mToolType=CHECKBOX;
                            break;

    case SHOW_ORBITS: mMessage=IListener.msg_ShowOrbits;
                      mPrompt="Down to show exactly computed stable and unstable periodic orbits";
                      mToolType=CHECKBOX;
                      break;

    case BOX_COUNT: mMessage=IListener.msg_BoxCount;
                    mPrompt=
                    "Click to count how many boxes contain points on this orbit";
                    mToolType=BUTTON;
                    break;

    case SHOW_BASIN: mMessage=IListener.msg_ShowBasins;
                     mPrompt=
                     "Down to show basins of attraction";
                     mToolType=CHECKBOX;
                     break;

    case EXPONENT: mMessage=IListener.msg_Exponent;
                   mPrompt="Click to calculate Lyapunov exponent for this orbit";
                   mToolType=BUTTON;
                   break;

    // Sends the same message as EXPONENT, so the listener cannot tell the two apart; only the
    // prompt and nothing in the icon differs.
    case EXPONENTS: mMessage=IListener.msg_Exponent;
                    mPrompt="Click to calculate Lyapunov exponents for this orbit";
                    mToolType=BUTTON;
                    break;

    case SHOW_FIXED_POINTS: mMessage=IListener.msg_ShowFixedPoints;
                            mPrompt=
                            "Down to show fixed points of selected composition";
                            mToolType=CHECKBOX;
                            break;

    case DEFAULT_ADJUST: mMessage=IListener.msg_DefaultAdjust;
                         mPrompt=
                         "Down to automatically adjust limits after parameter change";
                         mToolType=CHECKBOX;
                         break;

    case SMOOTH_ORBIT: mMessage=IListener.msg_SmoothOrbit;
                       mPrompt=
                       "Down for smooth orbit (slower graphics)";
                       mToolType=CHECKBOX;
                       break;

    case RESIZE_ON_ROTATION: mMessage=IListener.msg_ResizeOnRotation;
                             mPrompt=
                             "Down to automatically resize box when rotated";
                             mToolType=CHECKBOX;
                             break;

    case ZOOM_IN_ORBIT: mMessage=IListener.msg_ZoomInOrbit;
                        mPrompt="Click to increase scale by approx 20% (zoom in)";
                        mToolType=BUTTON;
                        break;

    case ZOOM_OUT_ORBIT: mMessage=IListener.msg_ZoomOutOrbit;
                         mPrompt="Click to decrease scale by approx 20% (zoom out)";
                         mToolType=BUTTON;
                         break;

    case ANIMATE_ORBIT: mMessage=IListener.msg_AnimateOrbit;
                        mPrompt="Click to watch the orbit(s) being traced out in time";
                        mToolType=BUTTON;
                        break;

    case NO_BOUNDING_BOX: mMessage=IListener.msg_NoBoundingBox;
                          mPrompt="Down to show orbit(s) without three dimensional box";
                          mToolType=CHECKBOX;
                          break;

    case SET_INITIAL: mMessage=IListener.msg_SetInitial;
                      mPrompt=
                      "Click to compute new solutions starting from present final position";
                      mToolType=BUTTON;
                      break;

    case END_POINTS: mMessage=IListener.msg_EndPoints;
                     mPrompt="Down to show initial and final positions";
                     mToolType=CHECKBOX;
                     break;

    case FIXED_POINTS_INFO: mMessage=IListener.msg_FixedPointsInfo;
                            mPrompt="Down for fixed point information - then click near fixed point";
                            mToolType=CHECKBOX;
                            break;

    // The table is built by the first such tool and reused by later ones. paintPanel reads
    // toolData for this function without a null check, so building it here, before the tool can
    // ever be painted, is what keeps painting from failing.
    case SHOW_ITERATIONS2D: if(toolData==null) createHenonData();           //First time only
                            mMessage=IListener.msg_ShowIterations2d;
                            mPrompt="Down to show the numerical iterations as points";
                            mToolType=CHECKBOX;
                            break;

    case SHOW_ZERO_CURVES: mMessage=IListener.msg_ShowZeroCurves;
                           mPrompt="Down to show zero curves x - f(x,y) and y - g(x,y)";
                           mToolType=CHECKBOX;
                           break;
  }
}

///////////////////////////////////////////////////////////////////////////
//
// Return the state of this tool for toggles.
//
// Returns:       A boolean.
//
///////////////////////////////////////////////////////////////////////////
public final boolean getState()
{ return mIsDown;
}

///////////////////////////////////////////////////////////////////////////
//
// Set the state of this tool for toggles.
//
// Param:         A boolean to indicate whether this tool is down or not.
//
///////////////////////////////////////////////////////////////////////////
public final void setState(boolean state)
{ boolean change=false;

  // mIsClicked is cleared for every tool type, even though only CHECKBOX tools go on to change
  // state.
  mIsClicked=false;

  if(mToolType==CHECKBOX)
  { if(mIsDown!=state) change=true;
    mIsDown=state;
    // Clears any pressed-in look, so the icon shows only the toggled shade given by mIsDown.
    mDrawDown=false;
    if(change) selfRepaint();
  }
}

///////////////////////////////////////////////////////////////////////////
//
// Private method to create Henon bitmap data.
// Data is arranged (x0,y0, x1,y1, ..)
//
///////////////////////////////////////////////////////////////////////////
private void createHenonData()
{ boolean flag;
  double x, y, u;

  // Starts as an empty array rather than null, so the duplicate scan and the append below both
  // work from a length of 0.
  toolData=new int[0];

  // Starting point of the iteration; every run uses the same start and coefficients, so the
  // resulting table is the same each time.
  x=0.5; y=-0.25;

  // Each pass applies the Henon map x' = 1 − 1.4x² + y, y' = 0.3x. Every resulting point is mapped
  // to a pixel and recorded only if that pixel is new.
  for(int i=0;i<50000;i++)
  { u=x;
    x=1.0-1.4*u*u+y;
    y=0.3*u;

    // Scales the point into icon pixels centred on (9,9). For example, the first step gives x=0.4,
    // y=0.15, so x0=(int)1.6+9=10 and y0=(int)2.1+9=11. The (int) cast truncates toward zero, so
    // every x in (−0.25, 0.25) lands in column 9, making the cells around the centre twice as
    // wide.
    int x0=(int)(4.0*x)+9;
    int y0=(int)(14.0*y)+9;

    flag=true;

    // Compares the candidate against every stored pair, stepping by 2. The array therefore grows
    // only when a new distinct pixel appears, not once for each of the 50000 steps.
    if(toolData.length>0)
      for(int j=0;j<toolData.length;j+=2)
        if((toolData[j]==x0)&&(toolData[j+1]==y0))
        { flag=false;
          break;
        }

    if(flag)    //Not found - add
    { toolData=Controller.resizeInteger(toolData, toolData.length+2);

      // Writes the pair into the two newest slots, keeping x at even and y at odd indexes as
      // paintPanel's step-2 loop expects.
      toolData[toolData.length-2]=x0;
      toolData[toolData.length-1]=y0;
    }
  }
}

///////////////////////////////////////////////////////////////////////////
//
// Get the preferred size for this tool.
//
// Returns:       An int [].
//
///////////////////////////////////////////////////////////////////////////
public final int []prefSize()
{ return new int[]{TWIDTH, THEIGHT};
}

///////////////////////////////////////////////////////////////////////////
//
// Notify listener of click on this button.
//
///////////////////////////////////////////////////////////////////////////
protected final void sendMessage()
{ mListener.listenToMessage(mMessage, 0);
}

///////////////////////////////////////////////////////////////////////////
//
// Simulate a click by pressing and releasing the mouse.
//
///////////////////////////////////////////////////////////////////////////
protected final void doClick()
{ mousePressed(10,10);
  // The point (10,10) lies inside the 19×19 tool, so both events land on the tool itself. The
  // click therefore goes through the same mouse path as a real one, instead of calling sendMessage
  // directly.
  mouseReleased(10,10);
}

///////////////////////////////////////////////////////////////////////////
//
// Define what happens on a cancel event.
//
///////////////////////////////////////////////////////////////////////////
protected final void doCancel()
{ mListener.listenToMessage(IListener.msg_Escape, 0);
}

///////////////////////////////////////////////////////////////////////////
//
// Send helper prompt to the statusbar.
//
///////////////////////////////////////////////////////////////////////////
protected final void sendPrompt()
{ ((Plot)mListener).writePrompt(mPrompt);
}

///////////////////////////////////////////////////////////////////////////
//
// Clear helper prompt from the statusbar.
//
///////////////////////////////////////////////////////////////////////////
protected final void clearPrompt()
{ ((Plot)mListener).writePrompt("");
}

///////////////////////////////////////////////////////////////////////////
//
// Mouse enter/exit handlers.
// These send prompt/clear messages.
//
///////////////////////////////////////////////////////////////////////////
public void mouseEntered(MouseEvent theEvent)
{ sendPrompt();
}

/**
 * Writes an empty string rather than restoring a previous prompt, so leaving any tool blanks the
 * status bar.
 */
public void mouseExited(MouseEvent theEvent)
{ clearPrompt();
}

///////////////////////////////////////////////////////////////////////////
//
// Draw function - display for various states.
//
///////////////////////////////////////////////////////////////////////////
protected final synchronized void paintPanel(Graphics g)
{ int i;

  // The superclass paints first; everything below draws over it.
  super.paintPanel(g);

  g.setColor(Color.black);
  // Each edge stops one pixel short of the corners, so the four corner pixels keep what
  // super.paintPanel drew and the outline looks rounded. The right edge is at x=18.
  g.drawLine(1,0,TWIDTH-2,0);
  g.drawLine(1,THEIGHT-1,TWIDTH-2,THEIGHT-1);
  g.drawLine(0,1,0,THEIGHT-2);
  g.drawLine(THEIGHT-1,1,THEIGHT-1,THEIGHT-2);

  Color mainColor;

  // mDrawDown is tested first, so while a tool is being pressed it shows the darkest shade
  // whatever its toggle state. A toggled-down tool gets the middle shade and an idle tool the
  // lightest.
  if(mDrawDown) mainColor=UFrame.sGrey8;
  else if(mIsDown) mainColor=UFrame.sGrey10;
  else mainColor=UFrame.sGrey14;

  g.setColor(mainColor);
  // Fills the 15×15 interior from (2,2) to (16,16), inside the black outline. Icons below are
  // drawn roughly within 3..16.
  g.fillRect(2,2,TWIDTH-4,THEIGHT-4);

  switch(mToolFunction)
  { case START: g.setColor(Plot.sGreen);
                g.fillOval(3,3,12,12);
                g.setColor(Plot.sGrey4);
                g.drawOval(3,3,12,12);
                break;

    case STOP: g.setColor(Plot.sRed);
               g.fillOval(3,3,12,12);
               g.setColor(Plot.sGrey4);
               g.drawOval(3,3,12,12);
               break;

    case DEFAULT_VIEW: g.setColor(Plot.sGrey4);
                       drawDottedRect(g, Plot.sGrey4, mainColor, 3,7,8,8);
                       drawDottedRect(g, Plot.sGrey4, mainColor, 7,3,8,8);
                       break;

    // Two opposite horizontal arrows, one pointing right along y=6 and one pointing left along
    // y=12.
    case UNDO_ZOOM: drawArrow(6,6,11,6,g);
                    drawArrow(11,12,6,12,g);
                    break;

    case FRAMED_ZOOM: g.setColor(Plot.sGrey4);
                      drawDottedRect(g, Plot.sGrey4, mainColor, 3,3,12,12);
                      break;

    // ZOOM_IN and ZOOM_OUT_ORBIT share this icon of four arrows running from the edges (2 or 16)
    // in toward the centre (9,9).
    case ZOOM_IN:
    case ZOOM_OUT_ORBIT: drawArrow(16,9,11,9,g);
                        drawArrow(2,9,7,9,g);
                        drawArrow(9,16,9,11,g);
                        drawArrow(9,2,9,7,g);
                        break;

    // ZOOM_OUT and ZOOM_IN_ORBIT share this icon: the same four arrows, reversed to point from
    // near the centre out to the edges.
    case ZOOM_OUT:
    case ZOOM_IN_ORBIT: drawArrow(11,9,16,9,g);
                         drawArrow(7,9,2,9,g);
                         drawArrow(9,11,9,16,g);
                         drawArrow(9,7,9,2,g);
                         break;

    case ZOOM_OUT_HORIZ: drawArrow(11,9,16,9,g);
                         drawArrow(7,9,2,9,g);
                         break;

    case ZOOM_OUT_VERT: drawArrow(9,11,9,16,g);
                        drawArrow(9,7,9,2,g);
                        break;

    case SHOW_LINE:
    case SHOW_ITERATIONS: g.setColor(Plot.sGreen);
                          g.drawLine(3,15,15,3);
                          g.setColor(Plot.sGrey4);
                          g.drawRect(3,3,12,12);
                          // Within this shared case, SHOW_ITERATIONS adds the blue staircase path
                          // over the diagonal and frame that both tools draw.
                          if(mToolFunction==SHOW_ITERATIONS)
                          { g.setColor(Plot.sBlue);
                            g.drawLine(5,14,5,6);
                            g.drawLine(5,6,13,6);
                            g.drawLine(13,6,13,12);
                            g.drawLine(13,12,7,12);
                          }
                          // Inside this case the test is true only for SHOW_ITERATIONS, so the
                          // grey curve is drawn just for that tool and never for SHOW_LINE.
                          if(mToolFunction!=SHOW_LINE)
                          { g.setColor(Plot.sGrey4);
                            g.drawLine(4,6,8,8);
                            g.drawLine(8,8,13,12);
                            g.drawLine(13,12,14,15);
                          }
                          break;

    case LARGE_POINTS:
    case JOIN_POINTS: g.setColor(Plot.sGrey4);
                      g.drawLine(5,6,5,8);
                      g.drawLine(6,6,6,8);
                      g.drawLine(7,6,7,8);
                      g.drawLine(11,10,11,12);
                      g.drawLine(12,10,12,12);
                      g.drawLine(13,10,13,12);

                      // JOIN_POINTS draws the same two 3×3 point blocks as LARGE_POINTS, plus a
                      // polyline passing through them.
                      if(mToolFunction==JOIN_POINTS)
                      { g.drawLine(3,12,6,7);
                        g.drawLine(6,7,12,11);
                        g.drawLine(12,11,16,6);
                      }
                      break;

    case SHOW_FINAL_STATES: g.setColor(Plot.sGrey4);
                            g.drawRect(3,3,11,11);
                            g.drawLine(13,4,13,13);
                            g.drawLine(12,5,12,12);
                            g.drawLine(11,6,11,6);
                            g.drawLine(11,11,11,11);
                            g.drawLine(10,6,10,11);
                            g.drawLine(9,7,9,10);
                            g.drawLine(8,7,8,9);
                            g.drawLine(3,9,8,8);
                            break;

    case SHOW_ORBITS:
    case FIXED_POINTS_INFO: g.setColor(Plot.sGrey4);
                            g.drawOval(6,3,9,9);
                            g.drawLine(3,13,6,10);
                            g.drawLine(4,13,7,10);
                            g.setColor(UFrame.sGrey8);
                            // A drawLine whose start and end are the same point sets a single
                            // pixel; several icons use this to place isolated dots.
                            g.drawLine(9,8,9,8);
                            g.drawLine(11,6,11,6);
                            break;

    case BOX_COUNT: drawDottedRect(g, Plot.sGrey4, mainColor, 3,7,11,4);
                    drawDottedRect(g, Plot.sGrey4, mainColor, 7,3,4,11);
                    g.setColor(Plot.sGrey4);
                    g.drawRect(3,3,11,11);
                    break;

    case SHOW_BASIN: g.setColor(Plot.sGrey4);
                     g.drawRect(3,3,11,11);
                     g.drawLine(4,14,4,5);
                     g.drawLine(5,14,5,9);
                     g.drawLine(6,14,6,12);
                     g.drawLine(8,3,8,4);
                     g.drawLine(9,3,9,6);
                     g.drawLine(10,3,10,4);
                     g.drawLine(11,14,11,13);
                     g.drawLine(12,14,12,11);
                     g.drawLine(13,14,13,8);
                     break;

    case EXPONENT:
    case EXPONENTS: g.setColor(Plot.sGrey4);
                    g.drawLine(4,4,4,12);
                    g.drawLine(4,12,8,12);
                    g.drawLine(8,4,11,8);
                    g.drawLine(14,4,11,8);
                    g.drawLine(11,8,11,12);
                    break;

    case SHOW_FIXED_POINTS: g.setColor(Plot.sGrey4);
                            g.drawLine(9,6,9,12);
                            g.drawLine(6,9,12,9);
                            break;

    case DEFAULT_ADJUST: g.setColor(Plot.sGrey4);
                         g.drawLine(6,12,7,11);
                         g.drawLine(7,10,7,10);
                         g.drawLine(8,9,8,9);
                         g.drawLine(10,6,10,6);
                         g.drawLine(11,8,11,8);
                         g.drawLine(12,10,12,10);
                         g.drawLine(13,11,13,13);
                         drawDottedRect(g, Plot.sGrey4, mainColor, 3,3,12,12);
                         break;

    case SMOOTH_ORBIT: g.setColor(Plot.sGrey4);
                       g.drawLine(3,4,8,6);
                       g.drawLine(8,6,13,10);
                       g.drawLine(13,10,14,13);
                       break;

    case RESIZE_ON_ROTATION: g.setColor(Plot.sGrey4);
                             g.drawLine(4,6,4,12);
                             g.drawLine(8,8,8,14);
                             g.drawLine(14,5,14,11);
                             g.drawLine(4,12,8,14);
                             g.drawLine(8,14,14,11);
                             g.drawLine(4,6,8,8);
                             g.drawLine(8,8,14,5);
                             g.drawLine(4,6,10,3);
                             g.drawLine(10,3,14,5);
                             break;

    case ANIMATE_ORBIT: g.setColor(Plot.sGrey4);
                        g.drawLine(3,3,7,5);
                        g.drawLine(7,5,10,8);
                        g.drawLine(10,8,12,13);
                        g.setColor(Plot.sBlue);
                        g.drawLine(12,9,10,13);
                        g.drawLine(12,9,14,13);
                        g.drawLine(10,13,14,13);
                        break;

    case NO_BOUNDING_BOX: g.setColor(Plot.sGrey4);
                          g.drawOval(3,6,5,7);
                          g.drawOval(4,7,3,4);
                          g.drawOval(10,5,6,9);
                          g.drawOval(11,6,4,6);
                          g.drawLine(8,7,10,12);
                          g.drawLine(8,11,10,5);
                          break;

    case SET_INITIAL: g.setColor(Plot.sGrey4);
                      g.drawRect(3,3,12,3);
                      g.drawRect(3,7,12,3);
                      g.drawRect(3,11,12,3);
                      break;

    case END_POINTS: g.setColor(Plot.sGrey4);
                     g.drawLine(12,8,15,14);
                     g.drawLine(15,14,9,14);
                     g.drawLine(9,14,12,8);
                     g.drawOval(3,4,6,6);
                     break;

    case SHOW_ITERATIONS2D: g.setColor(Plot.sGrey4);

                            // Plots each stored pair as one pixel with a 1×1 fillRect. This relies
                            // on toolData having been built when this tool was constructed.
                            for(i=0;i<toolData.length;i+=2)
                              g.fillRect(toolData[i],toolData[i+1],1,1);

                            break;

    case SHOW_ZERO_CURVES: g.setColor(Plot.sGrey4);
                           g.drawLine(4,6,8,8);
                           g.drawLine(8,8,13,12);
                           g.drawLine(13,12,14,15);
                           g.drawLine(11,6,8,8);
                           g.drawLine(8,8,6,12);
                           g.drawLine(6,12,5,15);
                           break;
  }

  // Draws the inner bevel at x and y 1 and 17. An idle tool gets a light top and left edge with a
  // dark bottom and right edge; when down or pressed the two shades swap, so the tool looks
  // sunken.
  if(!mIsDown&&!mDrawDown) g.setColor(UFrame.sGrey15);
  else g.setColor(UFrame.sGrey8);
  g.drawLine(17,1,1,1);
  g.drawLine(1,1,1,17);
 
  if(!mIsDown&&!mDrawDown) g.setColor(UFrame.sGrey8);
  else g.setColor(UFrame.sGrey15);
  g.drawLine(1,17,17,17);
  g.drawLine(17,17,17,1);

  // The focus marker is drawn last so it sits above the icon.
  if(mHasFocus) drawDottedRect(g,Color.black,UFrame.sGrey14,2,2,13,13);
}

///////////////////////////////////////////////////////////////////////////
//
// This private method draws an arrow between 2 points.
//
// Params:        The x, y coords of the first point.
//                The x, y coords of the second point.
//                The graphics context.
//
///////////////////////////////////////////////////////////////////////////
private void drawArrow(int x, int y, int x2, int y2, Graphics g)
{ g.setColor(UFrame.sGrey10);
  // The shaft is drawn first in the lighter grey, then outlined and capped in dark grey. Only
  // purely horizontal or vertical arrows get an outline and head; other arrows show just the
  // shaft.
  g.drawLine(x,y,x2,y2);

  g.setColor(Plot.sGrey4);

  // Rightward case. For example, drawArrow(2,9,7,9) draws rails from (2,8) and (2,10) to (6,·),
  // closes the tail at x=2, and draws head strokes from (5,11) and (5,7) to the tip (7,9).
  if(y==y2 && x < x2)
  { g.drawLine(x,y+1,  x2-1,y+1);
    g.drawLine(x,y-1,  x2-1,y-1);
    g.drawLine(x,y-1,  x,y+1);

    g.drawLine(x2-2,y+2,  x2,y);
    g.drawLine(x2-2,y-2,  x2,y);
  }

  // Leftward case, mirroring the one above. For drawArrow(16,9,11,9) the rails run from x=16 to
  // x=12 and the head strokes start at (13,11) and (13,7).
  if(y==y2 && x > x2)
  { g.drawLine(x,y+1,  x2+1,y+1);
    g.drawLine(x,y-1,  x2+1,y-1);
    g.drawLine(x,y-1,  x,y+1);

    g.drawLine(x2+2,y+2,  x2,y);
    g.drawLine(x2+2,y-2,  x2,y);
  }

  // Upward case (y decreasing on screen). The rails stop two pixels short of the tip y2, where the
  // two head strokes meet.
  if(x==x2 && y > y2)
  {
    g.drawLine(x-1,y,  x-1,y2+2);
    g.drawLine(x+1,y,  x+1,y2+2);
    g.drawLine(x-1,y,  x+1,y);

    g.drawLine(x-2,y2+2,  x,y2);
    g.drawLine(x+2,y2+2,  x,y2);
  }

  // Downward case. It mirrors the upward one, with the rails ending at y2−2 and the head strokes
  // rising from there to the tip.
  if(x==x2 && y < y2)
  { g.drawLine(x-1,y,   x-1,y2-2);
    g.drawLine(x+1,y,   x+1,y2-2);
    g.drawLine(x-1,y,   x+1,y);

    g.drawLine(x-2,y2-2,   x,y2);
    g.drawLine(x+2,y2-2,   x,y2);
  }
}
}
