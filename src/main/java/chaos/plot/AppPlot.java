/*
 * Base for the application's plot windows. At creation it names the window, shrinks and moves it
 * to fit the screen, and shows it. It then handles File and Format menu messages before passing
 * each one to the parent class. It tracks whether the document needs saving through the UStream's
 * saved flag: endPlot clears that flag after every redraw unless mFileUnchanged was set first.
 * Saving writes a header with saveState and a trailer with finishSave, restoring reads them back
 * with restoreState and finishRestore, and closing runs the public handleClose, which may show a
 * dialog, then the private handleClose(int), which acts on the answer.
 */
package chaos.plot;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.dialogs.ColorDialog;
import chaos.dialogs.SaveDialog;
import chaos.dialogs.SizeDialog;
import chaos.plot.windows.AppBifurcation;
import chaos.plot.windows.AppFourier;
import chaos.plot.windows.AppGraphical;
import chaos.plot.windows.AppIterate;
import chaos.plot.windows.AppIterate2d;
import chaos.plot.windows.AppLyapunov;
import chaos.plot.windows.AppOrbits;
import chaos.plot.windows.AppReturnMaps;
import chaos.utilities.UStream;

import java.awt.Dimension;
import java.awt.Graphics;

public abstract class AppPlot extends Plot {

/**
 * Stored in the file header as this value plus 32000 and in the trailer as is; finishRestore
 * rejects a file whose trailer type differs from it.
 */
protected int mWindowType;

/**
 * Set just before actions that redraw without altering the document (image export, printing,
 * colors) so the next endPlot leaves the saved flag alone; endPlot clears it again.
 */
private boolean mFileUnchanged = false;

/**
 * Shared by all windows so that one answer in the save dialog carries over to the other windows
 * closed during the same quit.
 */
private static boolean sSaveAll = false;
private static boolean sSaveNone = false;

protected static int sNextColor;

/**
 * The last grid and caption choice made in any window; setFirstPlot copies it into each new plot.
 */
private static boolean sHasCaptions = true;
private static boolean sHasGrid = true;

protected void resetGroupTabColors() { }

protected void setFirstPlot() {
	mHasCaptions = sHasCaptions;
	mHasGrid = sHasGrid;
	super.setFirstPlot();
}

public AppPlot(UStream ustream, boolean plot2d, int winNum) {
	super(ustream, plot2d, winNum);

	// An unnamed stream gets the window number appended, e.g. name "Orbits" with winNum 3 gives
	// "Orbits 3". A named file instead sets mFileUnchanged, so the first redraw does not mark it
	// unsaved.
	String title = ustream.getFileName();
	if (mUStream.getFileIsNamed())
		mFileUnchanged = true;
	else
		title += (" " + winNum);                  //Naming new file
	setTitle(title);

//Set the window size and location. Check if it will fit on the screen first.
	if(mCanFinishCreate) {
		Dimension screenSize = screenSize();
		boolean changed = false;
		// Elements 1 and 3 are added to the width and elements 0 and 2 to the height, so endx and
		// endy are full frame sizes, not right or bottom edges.
		int[] insets = frameInsets();
		int endx = mWindowWidth + insets[1] + insets[3];
		int endy = mWindowHeight + insets[0] + insets[2];

		// Example: width 800 plus insets 4 and 4 gives endx 808 on an 800-pixel screen, so the
		// width drops by 8 to 792 and endx becomes 800. Geometry that differs from the stored one
		// marks the file unsaved.
		if( (endx > screenSize.width) || (endy > screenSize.height) ) {

			//Shrink window to fit screen...
			changed = true;
			if(endx > screenSize.width) {
				mWindowWidth -= (endx - screenSize.width);
				endx = screenSize.width;
			}
			if(endy > screenSize.height){
				mWindowHeight -= (endy - screenSize.height);
				endy = screenSize.height;
			}
			mUStream.setFileIsSaved(false);
		}
		sizeFrame(mWindowWidth, mWindowHeight);
		int startx = this.mWindowLeft;
		int starty = this.mWindowTop;

		// The left and top edges are clamped first, then the far edges. Example: startx 500, endx
		// 600, screen width 1000 gives startx 400.
		if( (startx < 0) || (startx + endx > screenSize.width) || (starty < 0) ||
				(starty + endy > screenSize.height) ) {
			// Relocate onscreen ...
			if(startx < 0)
				startx = 0;
			if( (startx + endx) > screenSize.width )
				startx = screenSize.width - endx;
			if(starty < 0)
				starty = 0;
			if( (starty + endy) > screenSize.height )
				starty = screenSize.height - endy;

			mUStream.setFileIsSaved(false);
			this.mWindowLeft = startx;
			this.mWindowTop = starty;
		}
		setLocation(startx, starty);

		show();

		// Only a resize raises the alert; a move alone does not.
		if (changed) {
			new Alert(this, "\"" + getTitle() + "\" was resized to fit the screen");
		}
	}
}

public final String getDirectory() {
	return mUStream.getDirectory();
}

public final int windowType() {
	return mWindowType;
}

public final boolean isFullSize() {
	return mFullSize;
}

public final void setFileUnchanged() {
	mFileUnchanged = true;
}

/**
 * The name and version arrays are allocated after the base call, with sNumberOfColors entries.
 * Each window class then fills its own entries. A color's version is the lowest file version that
 * stores it, which restoreColors checks.
 */
public static void setDefaultColors() {
	Plot.setDefaultColors();
	sColorName = new String[sNumberOfColors];
	sColorVersion = new int[sNumberOfColors];
	sColorName[0] = "Line y = x";
	sColorVersion[0] = 25;
	sColorName[1] = "Coordinate grid";
	sColorVersion[1] = 27;
	AppBifurcation.setDefaultColors();
	AppGraphical.setDefaultColors();
	AppFourier.setDefaultColors();
	AppIterate.setDefaultColors();
	AppIterate2d.setDefaultColors();
	AppLyapunov.setDefaultColors();
	AppOrbits.setDefaultColors();
	AppReturnMaps.setDefaultColors();
}

/**
 * The title passes through the stream, so the window shows the stream's file name. The windows
 * menu is rebuilt for every title change.
 */
public final void setTitle(String title) {
	mUStream.setFileName(title);
	super.setTitle(mUStream.getFileName());
	AppController.getInstance().updateWindowsMenu();
}

public final void enableMenus() {
	AppController controller = AppController.getInstance();
	// The argument is true only when the window is framed and its size differs from the
	// controller's default size.
	enableMenus
		(!mFullSize && ((mWindowWidth != controller.getWindowWidth()) ||
			(mWindowHeight != controller.getWindowHeight()) ) );
	if (mPlot2d)
		updateDisplayMenu(mFullSize);
	updateGridMenu(mHasGrid);
	updateCaptionsMenu(mHasCaptions);
	mCanClose = true;
	mCanZoom = true;
}

public final void disableMenus() {
	disableMenus(true);
	mCanClose = false;
	mCanZoom = false;
}

public boolean listenToMessage(int message, int id) {
	// Reset for every message; the toggles below set it only when they actually change state.
	mWasChanged = false;
	AppController controller = AppController.getInstance();

	switch(message) {

//File menu commands
		case msg_Close:
			handleClose();
			break;

		case msg_Save: {
			// Prompts for a file name only if the stream has none yet.
			if (save(!mUStream.getFileIsNamed()))
				mUStream.setFileIsSaved(true);
			break; }

		case msg_SaveAs:
			if (save(true))
				mUStream.setFileIsSaved(true);
			break;

		case msg_SaveAsGif:
			// Export runs only once drawing is complete, and the controller's menus stay disabled
			// while the encoder blocks.
			if (mPlotPanel.drawingComplete()) {
				mFileUnchanged = true;
				controller.disableMenus();
				((AppPlotPanel)mPlotPanel).saveAsGif(mUStream);
				controller.enableMenus();
			}
			else {
				writeAlert("PromptPanel.alrt_CantProcess");
				if (mWasCancelled) mWasChanged = true;
			}
			break;

		case msg_SaveAsJpg:
			if (mPlotPanel.drawingComplete()) {
				mFileUnchanged = true;
				controller.disableMenus();
				((AppPlotPanel)mPlotPanel).saveAsJpeg(mUStream);
				controller.enableMenus();
			}
			else {
				writeAlert("PromptPanel.alrt_CantProcess");
				if (mWasCancelled) mWasChanged = true;
			}
			break;

		case msg_SaveAsPng:
			if (mPlotPanel.drawingComplete()) {
				mFileUnchanged = true;
				controller.disableMenus();
				((AppPlotPanel)mPlotPanel).saveAsPng(mUStream);
				controller.enableMenus();
			}
			else {
				writeAlert("PromptPanel.alrt_CantProcess");
				if (mWasCancelled) mWasChanged = true;
			}
			break;

		case msg_Print:
			if (!mWasCancelled) {
				mFileUnchanged = true;
				controller.disableMenus();
				controller.handlePrinting(this, (AppPlotPanel)mPlotPanel);
				controller.enableMenus();
			}
			else {
				writeAlert("PromptPanel.alrt_CantProcess");
				if (mWasCancelled) mWasChanged = true;
			}
			break;

//Format menu commands
		case msg_Colors: {
			mFileUnchanged = true;
			new ColorDialog(this, mWindowType).showDialog();
			break; }

		case msg_DefaultSize:
			sizeFrame(controller.getWindowWidth(), controller.getWindowHeight());
			layoutFrame();
			break;

		case msg_LargeSize:
			// Fixed offsets added to the default size.
			sizeFrame(controller.getWindowWidth() + 367, controller.getWindowHeight() + 272);
			layoutFrame();
			break;

		case msg_DisplaySize:
			SizeDialog sd;
			// Full-size mode passes the current tile counts; framed mode passes a 1 by 1 layout.
			if (mFullSize)
				sd = new SizeDialog(this, mPlotPanel.mWidth, mPlotPanel.mHeight,
									mHorizNumber, mVertNumber);
			else
				sd = new SizeDialog(this, mPlotPanel.mWidth, mPlotPanel.mHeight, 1, 1);
			sd.showDialog();
			break;

		case msg_FullSize:
			// Switching to full size also resizes the frame so the plot fits pixel for pixel.
			if (!mFullSize)
				mWasChanged = true;
			mFullSize = true;
			resetFrameSize();
			break;

		case msg_Framed:
			if (mFullSize)
				mWasChanged = true;
			mFullSize = false;
			break;

		case msg_Grid:
			if (!mHasGrid)
				mWasChanged = true;
			mHasGrid = true;
			// Writing the static as well makes windows created later start with this choice.
			sHasGrid = true;
			break;

		case msg_NoGrid:
			if (mHasGrid)
				mWasChanged = true;
			mHasGrid = false;
			sHasGrid = false;
			break;

		case msg_Captions:
			if (!mHasCaptions)
				mWasChanged = true;
			mHasCaptions = true;
			sHasCaptions = true;
			break;

		case msg_NoCaptions:
			if (mHasCaptions)
				mWasChanged = true;
			mHasCaptions = false;
			sHasCaptions = false;
			break;

	}

	return super.listenToMessage(message, id);
}

protected final boolean resetFrameSize() {

	// The size the frame needs to be to fit the plot 1:1 pixels
	 setPlotRect();
	 // The extra pixel is part of the target. Example: mPlotRectW 400 and mCurrentWidth 380 give
	 // addw 21, and the frame's inner width grows by 21. With no difference in either direction it
	 // returns false and skips layout.
	 int addw = (mPlotRectW + 1 - mCurrentWidth );
	 int addh = (mPlotRectH + 1 - mCurrentHeight);

	if ((addw == 0) && (addh == 0))
		return false;

	mWasChanged = false;
	int[] insets = frameInsets();
	int newFrameWidth = frameSize()[0] - insets[1] - insets[3] + addw;
	int newFrameHeight = frameSize()[1] - insets[0] - insets[2] + addh;
	sizeFrame(newFrameWidth, newFrameHeight);
	layoutFrame();
	return true;
}

protected final boolean setPlot(int horizNumber, int vertNumber) {
	// Menus stay off while plotting; endPlot turns them back on.
	disableMenus(false);
	return super.setPlot(horizNumber, vertNumber);
}

protected void endPlot(Graphics pp) {
	AppController controller = AppController.getInstance();

	super.endPlot(pp);

	// The saved flag is cleared only after creation has finished and when no unchanged action came
	// before. The flag is used once, then reset.
	if( mFinishedCreate  &&  !mFileUnchanged )
		mUStream.setFileIsSaved(false);
	mFileUnchanged = false;

	enableMenus
		(!mFullSize && ((mWindowWidth != controller.getWindowWidth()) ||
			(mWindowHeight != controller.getWindowHeight()) ) );
}

//-------------------  Routines related to window closing

public final boolean save(boolean mode) {

	AppController controller = AppController.getInstance();
	String extension = controller.getHasExtension() ? ".cfj" : "";

	boolean result;
	// When mode is true the user picks a file; when false the stream's existing name is reused.
	if (mode) { // Save As
		result = mUStream.openOutputStream
		(this, "Save \"" + mUStream.getFileName() + "\" as Chaos for Java file ...", extension);}
	else {
		result = mUStream.openOutputStream(extension); }

	if (result) {
		//Write to open stream
		result = saveState();

		if (!mUStream.closeOutputStream())
			result = false;
		setTitle(mUStream.getFileName());
		mUStream.setFileIsNamed(true);
	}
	return result;   // true if saved OK
}

public final void handleClose() {
	// Puts up dialog box asking to save the window, unless it is already
	// saved, "save none" was chosen, or "save all" is in effect.

	if ( mFinishedCreate && !sSaveNone && !mUStream.getFileIsSaved()  ) {
		// Need to handle closing
		mPlotPanel.mCancelled = true;   // Stop any calculations
		mWasCancelled = true;

		if (!sSaveAll) {
		  	toFront();
		  	SaveDialog sd = new SaveDialog(this);
			sd.showDialog(AppController.getInstance().getIsQuitting(), getTitle());
			handleClose(sd.getDialogResponse());
		}
		else
			handleClose(msg_SaveAll);
	}
	else
		handleClose(msg_DontSave);
}

private boolean handleClose(int result) {
	// Meant for use after handleClose() has looked at dialog if present
	// Result is the response of the SaveDialog

	AppController controller = AppController.getInstance();
	boolean returnval = true;

	// A Save answer always goes through the Save As dialog.
	if(result == msg_Save)   // Must execute save() before resetting statics.
		returnval = save(true);

	if (result == msg_SaveAll) {
		// Later windows in the same quit then save without asking.
		sSaveAll = true;
		returnval = save(!mUStream.getFileIsNamed());
	}
	// A failed save or a Cancel stops the quit and clears save-all, so the next close asks again.
	if ( !returnval  ||  (result == msg_Cancel) )  // Abort quit
		{
			sSaveAll = false;
			controller.stopQuitting();
		}
	else {    // Do clean up
		// Later windows then close without asking.
		if (result == msg_SaveNone)
			sSaveNone = true;
		super.handleClose();
		if( controller.getIsQuitting() )
			controller.handleQuit();
		else    // only closing one window
			controller.enableMenus();
	}

	return returnval;
}

//-------------------  Update menus and the like after a preferences dialog box

public final void updatePreferences
	(boolean proportional, boolean hasExtension, boolean colorsChanged, boolean resetDisplay) {

	boolean repaint = ( colorsChanged  ||  resetDisplay );

	updatePrintingDPIMenu();
	updatePlotFontMenu();

	updateProportionalMenu(proportional);
	updateExtensionMenu(hasExtension);

	resetGroupTabColors();

	if ( mPlot2d ) {
		mScroller[0].setProportional(proportional);
		mScroller[1].setProportional(proportional);
	}

	// Only resets the defaults for new windows; this window keeps its own grid and caption flags.
	if (resetDisplay) {
		sHasCaptions = true;
		sHasGrid = true;
	}

	// Repaints only a finished, uncancelled drawing.
	if (  repaint  &&  mPlotPanel.drawingComplete()  &&  !mWasCancelled )
		paintNew();
}

//-------------------  Chaos for Java file save and restore Functions

/**
* Saves the state of the first part of the window to open stream
*/
protected boolean saveState() {

   boolean savedoc = true;

   try {

	   // Marker, type + 32000, location, size, control panel width, then full-size, grid and
	   // caption flags. restoreState reads from the location onward.
	   mUStream.writeString("CFJ26+");
	   mUStream.writeInt(mWindowType + 32000);
	   mUStream.writeInt(getLocation().x);
	   mUStream.writeInt(getLocation().y);
	   mUStream.writeInt(mWindowWidth);
	   mUStream.writeInt(mWindowHeight);
	   mUStream.writeInt(AppController.getInstance().getControlPanelWidth());
	   mUStream.writeBoolean(mFullSize);
	   mUStream.writeBoolean(mHasGrid);
	   mUStream.writeBoolean(mHasCaptions);
   }
   catch(Exception e) {
	Controller.logException("AppPlot " + e);
	savedoc = false;
   }

   return(savedoc);

}

protected final boolean finishSave() {
	boolean savedoc = true;
	try {
		mUStream.writeInt(mWindowType);
		mUStream.writeString("EOF26+");
	}
	catch(Exception e) {
		Controller.logException("AppOrbits " + e);
		savedoc = false;
	}
	return savedoc;
}

/**
* Restore the part of the window shared by all windows "Chaos for Java"
*/
protected boolean restoreState() {

   boolean readfile = true;

   try {

	   mWindowLeft = mUStream.readInt();
	   mWindowTop = mUStream.readInt();
	   mWindowWidth = mUStream.readInt();
	   mWindowHeight = mUStream.readInt();

		// Adjusts for a change in control panel width: saved 200 with current 250 adds 50. Files
		// of version 26 or lower store no width and get 10 added.
		if (mUStream.getFileVersion() > 26)
			mWindowWidth += (AppController.getInstance().getControlPanelWidth() - mUStream.readInt());
		else
			mWindowWidth += 10;

		// Files of version 30 or lower store no full-size flag and get another 10 pixels of width.
		if (mUStream.getFileVersion() > 30)
			mFullSize = mUStream.readBoolean();
		else
			mWindowWidth += 10;

		if (mUStream.getFileVersion() > 31)
			mHasGrid = mUStream.readBoolean();
		else
			mHasGrid = true;

		if (mUStream.getFileVersion() > 31)
			mHasCaptions = mUStream.readBoolean();
		else
			mHasCaptions = true;

	}
	catch(Exception e) {
		Controller.logException("AppOrbits " + e);
		readfile = false;
	}

	return(readfile);
}

protected final boolean finishRestore() {
	boolean readfile = true;

	try{
		int filetype = mUStream.readInt();
		String endofline = mUStream.readString();

		// The type must match, and the trailer may be either the current marker or the older
		// EOF1.1.
		if(filetype != mWindowType) {
			readfile = false;
		}
		else if( !endofline.equals("EOF1.1") && !endofline.equals("EOF26+")) {
			readfile = false;
		}

	}

	catch(Exception e) {
		Controller.logException("AppOrbits " + e);
		readfile = false;
	}

	return readfile;
}

//-------------------------------------------------------------------------
//	Function for saving and retrieving colors...
//
//-------------------------------------------------------------------------

public static boolean saveColors(UStream ustream) {

   boolean savedoc = true;

   try {

		// Three ints per color, in index order.
		for(int i = 0; i < sNumberOfColors; i++) {
			ustream.writeInt(sColor[i].getRed());
			ustream.writeInt(sColor[i].getGreen());
			ustream.writeInt(sColor[i].getBlue());
		}

	}

	catch(Exception e) {
   	Controller.logException("AppOrbits " + e);
   	savedoc = false;
	}

	return(savedoc);
}

public static boolean restoreColors(UStream ustream, int version) {

   boolean readfile = true;

	try {
		for(int i = 0; i < sNumberOfColors; i++) {
			// Skips colors newer than the file. Example: a version 26 file reads color 0 (version
			// 25) but not the coordinate grid color (version 27).
			if (version >= sColorVersion[i]) {
				changeColor(i, ustream.readInt(), ustream.readInt(), ustream.readInt());
			}
		}
	}

	catch(Exception e) {
		Controller.logException("AppOrbits " + e);
		readfile = false;
	}

	return(readfile);
}

public final void showNewColors() {
	// Colors show only on a finished, uncancelled drawing; otherwise they appear on the next
	// redraw.
	if (mPlotPanel.drawingComplete()  &&  !mWasCancelled) {
		resetGroupTabColors();
		paintNew();
	}
}



}
