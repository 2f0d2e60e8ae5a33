/*
 * Defines the integer message codes and the one callback that parts of the chaos package use to
 * notify each other. A sender calls listenToMessage with one of these codes and an optional
 * integer parameter, and the listener's boolean result says whether it acted on the message. The
 * codes fall into numeric bands: view commands from 1, panel changes from 51, data entry from 61,
 * dialog buttons from 80, scrolling from 90, menu items from 100 and plot types from 201. No two
 * constants share a value, so a receiver can dispatch with a single switch.
 */
package chaos.interfaces;

/** 
 * Objects that implement this callback interface must contain
 * <code>listenToMessage()</code> to handle events sent from one part of
 * the chaos package to another.
 */

   public interface IListener {

/* Every message is an integer, identified by one of the
 * IListener.msg_ constants below.  Messages may come with an
 * integer parameter "iParam". */

   public final static int msg_Start = 1;
   /**
    * Each value here differs from every other code in this interface, so a new constant needs an
    * unused number, or two commands would become indistinguishable in a switch.
    */
   public final static int msg_Stop = 2;
   public final static int msg_DefaultView = 3;
   public final static int msg_UndoZoom = 4;
   public final static int msg_FramedZoom = 5;
   public final static int msg_ZoomIn = 6;
   public final static int msg_ZoomOut = 7;
   public final static int msg_ZoomOutHoriz = 8;
   public final static int msg_ZoomOutVert = 9;

   /**
    * Codes 10 to 33 continue the view commands with display toggles and analysis actions, with no
    * gaps up to 33.
    */
   public final static int msg_ShowLine = 10;
   public final static int msg_ShowIterations = 11;
   public final static int msg_LargePoints = 12;
   public final static int msg_JoinPoints = 13;
   public final static int msg_ShowFinalStates = 14;
   public final static int msg_ShowOrbits = 15;
   public final static int msg_BoxCount = 16;
   public final static int msg_ShowIterations2d = 17;

   public final static int msg_ShowBasins = 18;
   public final static int msg_Exponent = 19;
   public final static int msg_FixedPointsInfo = 20;
   public final static int msg_ShowFixedPoints = 21;
   public final static int msg_ShowZeroCurves = 22;
   public final static int msg_EndPoints = 23;
   public final static int msg_DefaultAdjust = 24;
   public final static int msg_SmoothOrbit = 25;
   public final static int msg_ResizeOnRotation = 26;
   public final static int msg_ZoomInOrbit = 27;
   public final static int msg_ZoomOutOrbit = 28;
   public final static int msg_AnimateOrbit = 29;
   public final static int msg_NoBoundingBox = 30;
   public final static int msg_SetInitial = 31; 
   public final static int msg_DrawCobweb = 32;
   public final static int msg_ScrollControlPanel = 33 ;

   // change main panel
   public final static int msg_ChooseMap = 51;
   /**
    * Panel-change codes occupy 51 to 53, apart from the view commands, so the two groups can be
    * told apart by range.
    */
   public final static int msg_ChangeGroup1 = 52;
   public final static int msg_ChangeGroup2 = 53;

   // data entry
   public final static int msg_DataEntry = 61;
   public final static int msg_ShowOrbitsData = 62;
   public final static int msg_ItersData = 63;
   public final static int msg_BasinData = 64;
   public final static int msg_FixedPointsData = 65;
   public final static int msg_DataIncrement = 66;

   // dialog boxes (Save All, etc.)
   final static int msg_SaveAll = 80;
   /**
    * These dialog codes omit the public modifier, but as interface fields they are still
    * implicitly public, static and final, so callers use them the same way as the others.
    */
   final static int msg_SaveNone = 81;
   final static int msg_Cancel = 82;
   final static int msg_DontSave = 83;
   final static int msg_Try = 84;
   final static int msg_OK = 85;
   final static int msg_Enter = 86;
   final static int msg_Escape = 87;

   // scrolling
   final static int msg_Horizontal = 90;
   final static int msg_Vertical = 91;
   final static int msg_Scroller = 92;
   final static int msg_ThumbControl = 93;

   // dropdown menu selections
   public final static int msg_OpenFile = 100;
   public final static int msg_Preferences = 101;
   public final static int msg_About = 102;
   public final static int msg_Close = 103;
   public final static int msg_Save = 104;
   public final static int msg_SaveAs = 105;
   public final static int msg_SaveAsGif = 106;
   public final static int msg_SaveAsJpg = 107;
   public final static int msg_SaveAsPng = 108;
   public final static int msg_Print = 109;
   public final static int msg_Quit = 110;
   public final static int msg_Colors = 111;

   /**
    * Codes 112 to 120 continue the menu band with choices for window size, frame, grid and
    * captions.
    */
   public final static int msg_DefaultSize = 112;
   public final static int msg_LargeSize = 113;
   public final static int msg_DisplaySize = 114;
   public final static int msg_FullSize = 115;
   public final static int msg_Framed = 116;
   public final static int msg_Grid = 117;
   public final static int msg_NoGrid = 118;
   public final static int msg_Captions = 119;
   public final static int msg_NoCaptions = 120;

   // new plot types
   public final static int msg_NewBifurcation = 201;
   /**
    * Plot-type requests start at 201, well clear of the menu codes that end at 120.
    */
   public final static int msg_NewFourier = 202;
   public final static int msg_NewGraphical = 203;
   public final static int msg_NewIterate = 204;
   public final static int msg_NewIterate2d = 205;
   public final static int msg_NewLyapunov = 206;
   public final static int msg_NewOrbits = 207;
   public final static int msg_NewPoincare = 208;
   public final static int msg_NewReturnMaps = 209;


/** @return <code>true</code> if the message is acted on by this listener */

   public abstract boolean listenToMessage(int iMsg, int iParam);
}
