/*
 * Saves and restores a bifurcation plot window through a UStream, writing its own settings after
 * the base class's data: ranges, zoom type, map and one parameter, initial values, iteration
 * counts, period limits, display flags, tab and y limits. setFirstPlot builds a fresh plot when
 * the stream has no open input, and otherwise restores from it. restoreState must read fields in
 * exactly the order saveState writes them, so a new field has to go in at the same point in both,
 * with a file-version check on the reading side.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

/**
 * Creates a Bifurcation plot window
 */
public class AppBifurcation extends Bifurcation
	{
	/**
	*	Sets the default colour names and versions used by this window.
	*/
	public static void setDefaultColors()
		{
		// Each name fills a consecutive slot counted from sFirstColor, and setFirstPlot later
		// moves sNextColor past this block.
		sColorName[sFirstColor] = "Final states";
		sColorVersion[sFirstColor] = 25;
		sColorName[sFirstColor + 1] = "Stable orbits";
		sColorVersion[sFirstColor + 1] = 25;
		sColorName[sFirstColor + 2] = "Unstable orbits";
		sColorVersion[sFirstColor + 2] = 25;
		sColorName[sFirstColor + 3] = "Stable orbits + final states";
		sColorVersion[sFirstColor + 3] = 25;
		sColorName[sFirstColor + 4] = "Unstable orbits + final states";
		sColorVersion[sFirstColor + 4] = 25;
		}

	public AppBifurcation(UStream iStream)
		{
		super(iStream);
		}

	protected final void setFirstPlot()
		{
		mWindowType = msg_NewBifurcation;
		// The shared next-colour index is set to sFirstColor + sNumberOfColors before either
		// branch runs, so a fresh plot and a restored one both see the same value.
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
				// These lines run only after the base class has written its data, and their order
				// is the layout that restoreState reads back.
				mRange[0].saveRange(mUStream);
				mRange[1].saveRange(mUStream);

				mUStream.writeInt(getZoomType());

				mUStream.writeInt(mMaps.currentMap());
				mUStream.writeDouble(mMaps.paramValue(1));

				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);
				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);

				mUStream.writeInt(mMinPeriod);
				mUStream.writeInt(mMaxPeriod);
				mUStream.writeBoolean(mShowFinalStates);
				mUStream.writeBoolean(mShowOrbits);

				mUStream.writeInt(mOrbitsTab);
				mUStream.writeBoolean(mDefaultYLimits);
				mUStream.writeDouble(mYMin);
				mUStream.writeDouble(mYMax);

				if (super.finishSave())
					return true;
				}
			}
		catch (Exception exc) { Controller.logException("AppBifurcation " + exc); }

		// Reached on any exception, or when super.saveState or finishSave returns false, so every
		// failure alerts the user and returns false.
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

				// The map index is applied before the value read next is passed to
				// resetParamValue; only parameter 1 is stored, as in saveState.
				super.setNewMap(mUStream.readInt());
				mMaps.resetParamValue(1, mUStream.readDouble());

				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();

				mMinPeriod = mUStream.readInt();
				mMaxPeriod = mUStream.readInt();
				mShowFinalStates = mUStream.readBoolean();
				mShowOrbits = mUStream.readBoolean();

				// Files of version 28 or below end after mShowOrbits, so they get tab 0 and
				// default y limits, while mYMin and mYMax keep their current values.
				if (mUStream.getFileVersion() > 28)			// not saved before
					{
					mOrbitsTab = mUStream.readInt();
					mDefaultYLimits = mUStream.readBoolean();
					mYMin = mUStream.readDouble();
					mYMax = mUStream.readDouble();
					}
				else
					{
					mOrbitsTab = 0;
					mDefaultYLimits = true;
					}

				if (super.finishRestore())
					{
					setNewMap(false);

					return true;
					}
				}
			}
		catch (Exception exc) { Controller.logException("AppBifurcation " + exc); }

		// A thrown exception and a false result from either base step both land here, clearing
		// mCanFinishCreate before the alert.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");

		return false;
		}
	}
