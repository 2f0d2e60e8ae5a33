/*
 * Saves and restores a window that iterates a two-dimensional map with two orbits, basins, fixed
 * points and zero curves, all through a UStream after the base class's data. setFirstPlot restores
 * from the stream when its input is open, and otherwise builds a fresh plot. saveState writes
 * ranges, zoom type, map and two parameters, two initial points, display and iteration settings,
 * basin settings and display flags, then the composition and a latent zoom type. restoreState
 * reads them in the same order, giving defaults for files of version 25 or below, and it can stop
 * early if the base restore has already cleared mCanFinishCreate.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.controls.Tool;
import chaos.utilities.UStream;

/**
 * Iterates a two-dimensional map, plotting orbits, basins and fixed points
 */
public class AppIterate2d extends Iterate2d
	{
	/**
	*	Sets the default colour names and versions used by this window.
	*/
	public static void setDefaultColors()
		{
		// The eight colours sit in consecutive slots from sFirstColor, with each orbit followed by
		// its basin colour, which is why orbit 2 is at offset 2.
		sColorName[sFirstColor] = "Orbit 1";
		sColorVersion[sFirstColor] = 25;
		sColorName[sFirstColor + 1] = "Orbit 1 basin, x zero curves";
		sColorVersion[sFirstColor + 1] = 25;
		sColorName[sFirstColor + 2] = "Orbit 2";
		sColorVersion[sFirstColor + 2] = 25;
		sColorName[sFirstColor + 3] = "Orbit 2 basin, y zero curves";
		sColorVersion[sFirstColor + 3] = 25;
		sColorName[sFirstColor + 4] = "Escape basin";
		sColorVersion[sFirstColor + 4] = 25;
		sColorName[sFirstColor + 5] = "Undetermined basin of attraction";
		sColorVersion[sFirstColor + 5] = 25;
		sColorName[sFirstColor + 6] = "Stable fixed points";
		sColorVersion[sFirstColor + 6] = 25;
		sColorName[sFirstColor + 7] = "Unstable fixed points";
		sColorVersion[sFirstColor + 7] = 25;
		}

	public AppIterate2d(UStream iStream)
		{
		super(iStream);
		}

	/**
	 * The initial-values tab takes the orbit 1 and orbit 2 colours, offsets 0 and 2, and skips the
	 * orbit 1 basin colour between them.
	 */
	protected final void resetGroupTabColors()
		{
		mInitialGroupTab.changeColors(
										sColor[sFirstColor], sColor[sFirstColor + 2]
									);
		}

	protected final void setFirstPlot()
		{
		mWindowType = msg_NewIterate2d;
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
				mUStream.writeDouble(mMaps.paramValue(1));

				mUStream.writeInt(mInitialTab);
				// Both values of index 0 are written before both values of index 1, and
				// restoreState reads them in that order.
				mUStream.writeDouble(mInitial1Value[0]);
				mUStream.writeDouble(mInitial2Value[0]);
				mUStream.writeDouble(mInitial1Value[1]);
				mUStream.writeDouble(mInitial2Value[1]);

				mUStream.writeInt(mDisplayTab);
				mUStream.writeInt(mIterations1);
				mUStream.writeInt(mIterations2);
				mUStream.writeInt(mBasinIterations);
				mUStream.writeDouble(mBoxSize);

				mUStream.writeBoolean(mShowBasins);
				mUStream.writeBoolean(mSecondOrbit);
				mUStream.writeBoolean(mShowFixedPoints);

				// Everything from here to the latent zoom type was missing from files of version
				// 25 or below, which restoreState handles with defaults.
				mUStream.writeBoolean(mShowBasinsLatent);
				mUStream.writeBoolean(mShowIterations);
				mUStream.writeBoolean(mShowZeroCurves);
				mUStream.writeBoolean(mShowZeroCurvesLatent);

				mUStream.writeInt(mComposition);

				mUStream.writeInt(mZoomTypeLatent);

				if (super.finishSave())
					return true;
				}
			}
		catch (Exception exc) { Controller.logException("AppIterate(2d) " + exc); }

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
				// If the base restore has already cleared mCanFinishCreate, this returns false at
				// once, reading no further fields and giving no alert.
				if (!mCanFinishCreate)
					return false;

				mRange[0].restoreRange(mUStream);
				mRange[1].restoreRange(mUStream);

				setZoomType(mUStream.readInt());

				super.setNewMap(mUStream.readInt());
				mMaps.resetParamValue(0, mUStream.readDouble());
				mMaps.resetParamValue(1, mUStream.readDouble());

				mInitialTab = mUStream.readInt();
				mInitial1Value[0] = mUStream.readDouble();
				mInitial2Value[0] = mUStream.readDouble();
				mInitial1Value[1] = mUStream.readDouble();
				mInitial2Value[1] = mUStream.readDouble();

				mDisplayTab = mUStream.readInt();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
				mBasinIterations = mUStream.readInt();
				mBoxSize = mUStream.readDouble();

				mShowBasins = mUStream.readBoolean();
				mSecondOrbit = mUStream.readBoolean();
				mShowFixedPoints = mUStream.readBoolean();

				// Older files end after mShowFixedPoints, so they get defaults: iterations shown,
				// no basins or zero curves, composition 1 and a framed latent zoom.
				if (mUStream.getFileVersion() > 25)	// not saved before
					{
					mShowBasinsLatent = mUStream.readBoolean();
					mShowIterations = mUStream.readBoolean();
					mShowZeroCurves = mUStream.readBoolean();
					mShowZeroCurvesLatent = mUStream.readBoolean();

					mComposition = mUStream.readInt();

					mZoomTypeLatent = mUStream.readInt();
					}
				else
					{
					mShowBasinsLatent = false;
					mShowIterations = true;
					mShowZeroCurves = false;
					mShowZeroCurvesLatent = false;

					mComposition = 1;

					mZoomTypeLatent = Tool.FRAMED_ZOOM;
					}

				if (super.finishRestore())
					{
					// Called only after finishRestore succeeds, with every field above already
					// set.
					setNewMap(false);
					return true;
					}
				}
			}
		catch (Exception exc) { Controller.logException("AppIterate(2d) " + exc); }

		// Clearing mCanFinishCreate marks the window as not restored, for exceptions and false
		// results alike.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert("Error reading file \"" + getTitle() + "\"");

		return false;
		}
	}
