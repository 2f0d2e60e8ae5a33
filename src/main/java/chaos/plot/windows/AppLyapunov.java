/*
 * Saves and restores a Lyapunov exponent window through a UStream, writing ranges, zoom type, the
 * map index, map parameter 1, two initial values and two iteration counts after the base class's
 * data. setFirstPlot builds a fresh plot when the stream has no open input, and otherwise restores
 * from it. restoreState reads the fields in saveState's exact order with no version checks.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

/**
 * Calculates Lyapunov exponents
 */
public class AppLyapunov extends Lyapunov
	{
	/**
	*	Sets the default colour names and versions used by this window.
	*/
	public static void setDefaultColors()
		{
		// The two exponent colours fill consecutive slots from sFirstColor.
		sColorName[sFirstColor] = "First exponent";
		sColorVersion[sFirstColor] = 25;
		sColorName[sFirstColor + 1] = "Second exponent";
		sColorVersion[sFirstColor + 1] = 25;
		}

	public AppLyapunov(UStream iStream)
		{
		super(iStream);
		}

	protected final void setFirstPlot()
		{
		mWindowType = msg_NewLyapunov;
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
				// Only map parameter 1 is stored, and restoreState resets only that parameter.
				mUStream.writeDouble(mMaps.paramValue(1));

				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);
				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);

				if (super.finishSave())
					return true;
				}
			}
		catch (Exception exc) { Controller.logException("AppLyapunov " + exc); }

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
				mRange[0].restoreRange(mUStream);
				mRange[1].restoreRange(mUStream);

				setZoomType(mUStream.readInt());

				super.setNewMap(mUStream.readInt());
				mMaps.resetParamValue(1, mUStream.readDouble());

				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();

				if (super.finishRestore())
					{
					setNewMap(false);
					return true;
					}
				}
			}
		catch (Exception exc) { Controller.logException("AppLyapunov " + exc); }

		// Every failure of the restore, thrown or returned, clears mCanFinishCreate before the
		// alert.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");

		return false;
		}
	}
