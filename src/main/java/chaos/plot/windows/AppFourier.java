/*
 * Saves and restores a Fourier plot window, whose data source is either a map or an ODE, through a
 * UStream after the base class's own data. setFirstPlot starts a fresh plot when the stream has no
 * open input, and otherwise restores from it. saveState and restoreState share one field order,
 * and the reading side checks the file version to step over values that older files hold.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

/**
 * Creates a Fourier plot window
 */
public class AppFourier extends Fourier
	{

	/**
	*	Sets the default colour names and versions used by this window.
	*/
	public static void setDefaultColors()
		{
		sColorName[sFirstColor] = "Fourier spectrum";
		sColorVersion[sFirstColor] = 25;
		}

	public AppFourier(UStream iStream)
		{
		super(iStream);
		}

	protected final void setFirstPlot()
		{
		mWindowType = msg_NewFourier;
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

				// Only one index is written, chosen by mCurrentType: 0 stores the map index, and
				// any other value stores the ODE index.
				if (mCurrentType == 0)
					mUStream.writeInt(mMaps.currentMap());			// map
				else
					mUStream.writeInt(mODEs.currentODE());			// ODE

				// Parameters of both the maps and the ODEs are written whichever source is
				// current, so both sets come back on restore.
				mUStream.writeDouble(mMaps.paramValue(0));
				mUStream.writeDouble(mMaps.paramValue(1));
				mUStream.writeDouble(mODEs.paramValue(0));
				mUStream.writeDouble(mODEs.paramValue(1));
				mUStream.writeDouble(mODEs.paramValue(2));

				mUStream.writeDouble(mInitial1Value);
				mUStream.writeDouble(mInitial2Value);
				mUStream.writeDouble(mInitial3Value);

				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);

				mUStream.writeBoolean(mLargePoints);
				mUStream.writeBoolean(mJoinPoints);

				if (super.finishSave())
					return true;
				}
			}
		catch (Exception exc) { Controller.logException("AppFourier " + exc); }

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

				// Files below version 29 hold two extra ints at this point, which are read and
				// discarded to keep the following fields aligned.
				if (mUStream.getFileVersion() < 29)		// older files store two extra values
					{
					mUStream.readInt();
					mUStream.readInt();
					}

				// The stored index is handed to setNewMap whether saveState took it from the map
				// branch or the ODE branch.
				super.setNewMap(mUStream.readInt());				// map or ODE
				mMaps.resetParamValue(0, mUStream.readDouble());
				mMaps.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(0, mUStream.readDouble());
				mODEs.resetParamValue(1, mUStream.readDouble());
				mODEs.resetParamValue(2, mUStream.readDouble());

				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mInitial3Value = mUStream.readDouble();

				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();

				mLargePoints = mUStream.readBoolean();
				mJoinPoints = mUStream.readBoolean();

				if (super.finishRestore())
					{
					setNewMap(false);

					return true;
					}
				}
			}
		catch (Exception exc) { Controller.logException("AppFourier " + exc); }

		// Every failure path ends here: an exception, or a false result from super.restoreState or
		// finishRestore.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");

		return false;
		}
	}
