/*
 * Saves and restores a window that plots iterates of a map and also has a density view, all
 * through a UStream after the base class's data. Separate range pairs for the iteration and
 * density views come first. Then come the zoom type, the map with two parameters, initial values,
 * composition, scroll limit, iteration counts, display tab, default-view flags, point styles with
 * their latent copies, and the delay. setFirstPlot restores when the stream's input is open and
 * otherwise builds a fresh plot. restoreState has no version checks, so any new field must be
 * added at the same point in both methods.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

/**
 * Displays the value of <I>x<sub>k + n</sub></I> against <I>k</I>
 */
public class AppIterate extends Iterate
	{
	/**
	*	Sets the default colour names and versions used by this window.
	*/
	public static void setDefaultColors()
		{
		// Four series colours, each offset by one more iterate, come before the density colour, in
		// consecutive slots from sFirstColor.
		sColorName[sFirstColor] = "x(0), x(k), ...";
		sColorVersion[sFirstColor] = 25;
		sColorName[sFirstColor + 1] = "x(1), x(k + 1), ...";
		sColorVersion[sFirstColor + 1] = 25;
		sColorName[sFirstColor + 2] = "x(2), x(k + 2), ...";
		sColorVersion[sFirstColor + 2] = 25;
		sColorName[sFirstColor + 3] = "x(3), x(k + 3), ...";
		sColorVersion[sFirstColor + 3] = 25;
		sColorName[sFirstColor + 4] = "Density";
		sColorVersion[sFirstColor + 4] = 25;
		}

	public AppIterate(UStream iStream)
		{
		super(iStream);
		}

	protected final void setFirstPlot()
		{
		mWindowType = msg_NewIterate;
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
				// Iteration ranges are written before density ranges, and restoreState reads them
				// in that same order.
				mIterationRange[0].saveRange(mUStream);
				mIterationRange[1].saveRange(mUStream);
				mDensityRange[0].saveRange(mUStream);
				mDensityRange[1].saveRange(mUStream);

				mUStream.writeInt(getZoomType());

				mUStream.writeInt(mMaps.currentMap());
				mUStream.writeDouble(mMaps.paramValue(0));
				mUStream.writeDouble(mMaps.paramValue(1));

				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);

				mUStream.writeInt(mComposition);
				mUStream.writeInt(mScrollLimit);
				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);

				mUStream.writeInt(mDisplayTab);
				mUStream.writeBoolean(mIterationDefaultViewSet);
				mUStream.writeBoolean(mDensityDefaultViewSet);

				// The latent point-style flags are stored next to the current ones, so both states
				// survive a round trip.
				mUStream.writeBoolean(mLargePoints);
				mUStream.writeBoolean(mJoinPoints);
				mUStream.writeBoolean(mLargePointsLatent);
				mUStream.writeBoolean(mJoinPointsLatent);
				mUStream.writeInt(mDelay);

				if (super.finishSave())
					return true;
				}
			}
		catch (Exception exc) { Controller.logException("AppIterate " + exc); }

		// Reached on an exception, or when super.saveState or finishSave returns false.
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
				// Every read below mirrors one write in saveState; a mismatch would shift every
				// later value.
				mIterationRange[0].restoreRange(mUStream);
				mIterationRange[1].restoreRange(mUStream);
				mDensityRange[0].restoreRange(mUStream);
				mDensityRange[1].restoreRange(mUStream);

				setZoomType(mUStream.readInt());

				super.setNewMap(mUStream.readInt());
				mMaps.resetParamValue(0, mUStream.readDouble());
				mMaps.resetParamValue(1, mUStream.readDouble());

				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();

				mComposition = mUStream.readInt();
				mScrollLimit = mUStream.readInt();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();

				mDisplayTab = mUStream.readInt();
				mIterationDefaultViewSet = mUStream.readBoolean();
				mDensityDefaultViewSet = mUStream.readBoolean();

				mLargePoints = mUStream.readBoolean();
				mJoinPoints = mUStream.readBoolean();
				mLargePointsLatent = mUStream.readBoolean();
				mJoinPointsLatent = mUStream.readBoolean();
				mDelay = mUStream.readInt();

				// setNewMap(false) runs only once the base restore finishes, after every field
				// above has been set.
				if (super.finishRestore())
					{
					setNewMap(false);
					return true;
					}
				}
			}
		catch (Exception exc) { Controller.logException("AppIterate " + exc); }

		// Clearing mCanFinishCreate marks the restore as failed before the user is alerted.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");

		return false;
		}
	}
