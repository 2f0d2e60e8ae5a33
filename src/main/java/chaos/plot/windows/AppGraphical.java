/*
 * Saves and restores a window that graphs a map and its iterates, writing ranges, zoom type, the
 * map and its parameter 0, both mComp entries, the initial value, the iteration count, tab and
 * display flags, the delay and a latent zoom type. setFirstPlot restores from the stream when its
 * input is open, and otherwise builds a fresh plot. Save and restore share one field order, and
 * only the last field is guarded by a file-version check.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.controls.Tool;
import chaos.utilities.UStream;

/**
 * Plots the function, <I>y</I> = <I>f</I>(<I>x<sub>k</sub></I>) and then <I>x<sub>k + 1</sub></I> = <I>y</I>
 */
public class AppGraphical extends Graphical
	{
	/**
	*	Sets the default colour names and versions used by this window.
	*/
	public static void setDefaultColors()
		{
		sColorName[sFirstColor] = "Graph 1";
		sColorVersion[sFirstColor] = 25;
		sColorName[sFirstColor + 1] = "Graph 2";
		sColorVersion[sFirstColor + 1] = 25;
		sColorName[sFirstColor + 2] = "Iterations (cobweb)";
		sColorVersion[sFirstColor + 2] = 25;
		}

	public AppGraphical(UStream iStream)
		{
		super(iStream);
		}

	/**
	 * The parameter tab takes the first two colours, Graph 1 and Graph 2, skipping the cobweb
	 * colour.
	 */
	protected final void resetGroupTabColors()
		{
		mParameterGroupTab.changeColors(
										sColor[sFirstColor], sColor[sFirstColor + 1]
									);
		}

	protected final void setFirstPlot()
		{
		mWindowType = msg_NewGraphical;
		sNextColor = sFirstColor + sNumberOfColors;

		if (!mUStream.inputStreamOpen())
			{
			super.setFirstPlot(); return;
			}

		restoreState();
		}

	/**
	*	Saves this window to a file
	*/
	protected final boolean saveState()
		{
		try
			{
			if (super.saveState())
				{
				mRange[0].saveRange(mUStream);
				mRange[1].saveRange(mUStream);

				mUStream.writeInt(getZoomType());

				mUStream.writeInt(mMaps.currentMap());
				mUStream.writeDouble(mMaps.paramValue(0));

				// Both mComp entries are stored in index order and read back into the same slots.
				mUStream.writeInt(mComp[0]);
				mUStream.writeInt(mComp[1]);

				mUStream.writeBoolean(mShowSecondGraph);
				mUStream.writeDouble(mInitialValue);
				mUStream.writeInt(mIterations);

				mUStream.writeInt(mParameterTab);
				mUStream.writeBoolean(mShowLine);
				mUStream.writeBoolean(mShowIterations);

				mUStream.writeBoolean(mShowIterationsLatent);
				mUStream.writeBoolean(mShowIterationsLatent2);
				mUStream.writeInt(mDelay);

				mUStream.writeInt(mZoomTypeLatent);

				if (super.finishSave())
					return true;
				}
			}
		catch (Exception exc) { Controller.logException("AppGraphical " + exc); }

		// Reached on an exception, or when either base step returns false.
		new Alert(this, "Error writing file"); return false;
		}

	/**
	*	Restores this window from a file
	*/
	protected final boolean restoreState()
		{
		try
			{
			if (super.restoreState())
				{
				mRange[0].restoreRange(mUStream);
				mRange[1].restoreRange(mUStream);

				setZoomType(mUStream.readInt());

				super.setNewMap(mUStream.readInt());
				mMaps.resetParamValue(0, mUStream.readDouble());

				mComp[0] = mUStream.readInt();
				mComp[1] = mUStream.readInt();

				mShowSecondGraph = mUStream.readBoolean();
				mInitialValue = mUStream.readDouble();
				mIterations = mUStream.readInt();

				mParameterTab = mUStream.readInt();

				mShowLine = mUStream.readBoolean();
				mShowIterations = mUStream.readBoolean();

				mShowIterationsLatent = mUStream.readBoolean();
				mShowIterationsLatent2 = mUStream.readBoolean();
				mDelay = mUStream.readInt();

				// Files of version 25 or below end before this value, so the latent zoom type
				// falls back to Tool.FRAMED_ZOOM.
				if (mUStream.getFileVersion() > 25)	// not saved before
					mZoomTypeLatent = mUStream.readInt();
				else
					mZoomTypeLatent = Tool.FRAMED_ZOOM;

				if (super.finishRestore())
					{
					// Called only after the base class has finished restoring, so it runs with
					// every field above already set.
					setNewMap(false);
					return true;
					}
				}
			}
		catch (Exception exc) { Controller.logException("AppGraphical " + exc); }

		// Clearing mCanFinishCreate marks the window as not restored, for exceptions and false
		// results alike.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");

		return false;
		}
	}
