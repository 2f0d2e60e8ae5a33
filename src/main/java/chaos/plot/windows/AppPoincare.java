/*
 * Saves and restores the settings of an ODE-driven plot window through a UStream, adding its
 * fields after the base class's data. setFirstPlot restores from the stream when input is open and
 * otherwise builds the default plot. Files at version 28 or below stop after the large-points
 * flag, so restoreState sets defaults for the later fields instead. Any failure logs the exception
 * if there is one, raises an alert and returns false.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.controls.Tool;
import chaos.utilities.UStream;

public class AppPoincare extends Poincare
{
	public AppPoincare( UStream stream )
	{
		super( stream );
	}

	@Override
	protected final void resetGroupTabColors()
	{
		// Uses the first colour slot and the one two past it, skipping sFirstColor + 1.
		mInitialGroupTab.changeColors( sColor[ sFirstColor ], sColor[ sFirstColor + 2 ] );
	}

	@Override
	protected final void setFirstPlot()
	{
		mWindowType = msg_NewPoincare;
		sNextColor = sFirstColor + sNumberOfColors;
		if( !mUStream.inputStreamOpen() )
			super.setFirstPlot();
		else
			restoreState();
	}

	@Override
	protected final boolean saveState()
	{
		try
		{
			if( super.saveState() )
			{
				// write data specific to Poincare
				mRange[ 0 ].saveRange( mUStream );
				mRange[ 1 ].saveRange( mUStream );
				// The zoom type comes before the ODE index here, matching restoreState, which
				// applies it with setZoomType before calling setNewMap.
				mUStream.writeInt( getZoomType() );
				mUStream.writeInt( mODEs.currentODE() );
				mUStream.writeDouble( mODEs.paramValue( 0 ) );
				mUStream.writeDouble( mODEs.paramValue( 1 ) );
				mUStream.writeDouble( mODEs.paramValue( 2 ) );
				mUStream.writeDouble( mInitial1Value[ 0 ] );
				mUStream.writeDouble( mInitial2Value[ 0 ] );
				mUStream.writeDouble( mInitial3Value[ 0 ] );
				mUStream.writeInt( mIterations1 );
				mUStream.writeInt( mIterations2 );
				mUStream.writeInt( mPhase );
				mUStream.writeBoolean( mDefaultResize );
				mUStream.writeBoolean( mLargePoints );
				mUStream.writeInt( mInitialTab );
				// Everything from mInitialTab on is read back only for files newer than version
				// 28, so this part of the write order must stay in step with that block.
				mUStream.writeDouble( mInitial1Value[ 1 ] );
				mUStream.writeDouble( mInitial2Value[ 1 ] );
				mUStream.writeDouble( mInitial3Value[ 1 ] );
				mUStream.writeBoolean( mSecondOrbit );
				mUStream.writeInt( mDisplayTab );
				mUStream.writeBoolean( mDefaultResizeLatent );
				mUStream.writeBoolean( mShowBasins );
				mUStream.writeBoolean( mShowBasinsLatent );
				mUStream.writeInt( mBasinSweeps );
				mUStream.writeBoolean( mShowFixedPoints );
				mUStream.writeBoolean( mShowZeroCurves );
				mUStream.writeBoolean( mShowZeroCurvesLatent );
				mUStream.writeInt( mComposition );
				mUStream.writeInt( mZoomTypeLatent );

				if( super.finishSave() )
					return true;
			}
		}
		catch( Exception e ) { Controller.logException( "AppPoincare " + e ); }

		// Reached after an exception, or when super.saveState or finishSave returns false.
		new Alert( this, "Error writing file" );
		return false;
	}

	@Override
	protected final boolean restoreState()
	{
		try
		{
			if( super.restoreState() )
			{
				// read data specific to Poincare
				mRange[ 0 ].restoreRange( mUStream );
				mRange[ 1 ].restoreRange( mUStream );
				setZoomType( mUStream.readInt() );
				super.setNewMap( mUStream.readInt() );
				mODEs.resetParamValue( 0, mUStream.readDouble() );
				mODEs.resetParamValue( 1, mUStream.readDouble() );
				mODEs.resetParamValue( 2, mUStream.readDouble() );
				mInitial1Value[ 0 ] = mUStream.readDouble();
				mInitial2Value[ 0 ] = mUStream.readDouble();
				mInitial3Value[ 0 ] = mUStream.readDouble();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
				mPhase = mUStream.readInt();
				mDefaultResize = mUStream.readBoolean();
				mLargePoints = mUStream.readBoolean();
				
				// Example: a version 28 file ends its data at mLargePoints, so the else branch
				// sets defaults and leaves mBasinSweeps and the index-1 initial values unchanged;
				// version 29 or later reads fifteen more values.
				if( mUStream.getFileVersion() > 28 )
				{
					mInitialTab = mUStream.readInt();
					mInitial1Value[ 1 ] = mUStream.readDouble();
					mInitial2Value[ 1 ] = mUStream.readDouble();
					mInitial3Value[ 1 ] = mUStream.readDouble();
					mSecondOrbit = mUStream.readBoolean();
					mDisplayTab = mUStream.readInt();
					mDefaultResizeLatent = mUStream.readBoolean();
					mShowBasins = mUStream.readBoolean();
					mShowBasinsLatent = mUStream.readBoolean();
					mBasinSweeps = mUStream.readInt();
					mShowFixedPoints = mUStream.readBoolean();
					mShowZeroCurves = mUStream.readBoolean();
					mShowZeroCurvesLatent = mUStream.readBoolean();
					mComposition = mUStream.readInt();
					mZoomTypeLatent = mUStream.readInt();
				}
				else
				{
					mInitialTab = 0;
					mSecondOrbit = false;
					mDisplayTab = 0;
					// Takes the mDefaultResize value just read, so the latent flag starts equal to
					// the live one.
					mDefaultResizeLatent = mDefaultResize;
					mShowBasins = false;
					mShowBasinsLatent = false;
					mShowFixedPoints = false;
					mShowZeroCurves = false;
					mShowZeroCurvesLatent = false;
					mComposition = 1;
					mZoomTypeLatent = Tool.FRAMED_ZOOM;
				}

				// setNewMap(false) runs only after the base restore has finished successfully.
				if( super.finishRestore() )
				{
					setNewMap( false );
					return true;
				}
			}
		}
		catch( Exception e ) { Controller.logException( "AppPoincare " + e ); }

		// Clears mCanFinishCreate and reports the window title through the AppController instance.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert( "Error reading file \"" + getTitle() + "\"" );
		return false;
	}
}
