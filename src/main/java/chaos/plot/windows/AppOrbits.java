/*
 * Saves and restores the settings of an orbit plot window through a UStream, adding its own fields
 * after the data the base class writes or reads. setFirstPlot restores from the stream when it has
 * input open and otherwise starts a default plot. saveState and restoreState must cover the same
 * fields in the same order, and restoreState supplies defaults for fields that older file versions
 * lack. A failure in either direction raises an alert and returns false.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

public class AppOrbits extends Orbits
{
	public AppOrbits( UStream stream )
	{
		super( stream );
	}

	/**
	 * Labels the two colour slots starting at sFirstColor, the same two that resetGroupTabColors
	 * hands to the orbits group tab.
	 */
	public static void setDefaultColors()
	{
		sColorName[ sFirstColor ] = "Orbit 1";
		sColorVersion[ sFirstColor ] = 25;
		sColorName[ sFirstColor + 1 ] = "Orbit 2";
		sColorVersion[ sFirstColor + 1 ] = 25;
	}
	
	@Override
	protected final void resetGroupTabColors()
	{
		mOrbitsGroupTab.changeColors( sColor[ sFirstColor ], sColor[ sFirstColor + 1 ] );
	}

	@Override
	protected final void setFirstPlot()
	{
		mWindowType = msg_NewOrbits;
		// Moves the shared next-colour index just past the sNumberOfColors slots that begin at
		// sFirstColor.
		sNextColor = sFirstColor + sNumberOfColors;
		// With no input stream open the window starts from defaults; otherwise its whole state is
		// read back from the stream.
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
			// These fields are written only after the base class has written its part, and
			// restoreState reads them back in exactly this sequence, so adding or moving one means
			// changing both methods.
			if( super.saveState() )
			{
				// write data specific to Orbits
				mRange[ 0 ].saveRange( mUStream );
				mRange[ 1 ].saveRange( mUStream );
				mUStream.writeInt( mODEs.currentODE() );
				mUStream.writeDouble( mODEs.paramValue( 0 ) );
				mUStream.writeDouble( mODEs.paramValue( 1 ) );
				mUStream.writeDouble( mODEs.paramValue( 2 ) );
				mUStream.writeDouble( mODEs.stepSize() );
				mUStream.writeDouble( mTotalTime );
				mUStream.writeDouble( mInitial1Value[ 0 ] );
				mUStream.writeDouble( mInitial2Value[ 0 ] );
				mUStream.writeDouble( mInitial3Value[ 0 ] );
				mUStream.writeDouble( mInitial1Value[ 1 ] );
				mUStream.writeDouble( mInitial2Value[ 1 ] );
				mUStream.writeDouble( mInitial3Value[ 1 ] );
				mUStream.writeBoolean( mShowSecondOrbit );
				mUStream.writeInt( mOrbitsTab );
				mUStream.writeInt( mMagnificationFactor );
				mUStream.writeBoolean( mNoBoundingBox );
				mUStream.writeBoolean( mSmoothOrbit );
				mUStream.writeBoolean( mShowEndPoints );
				mUStream.writeBoolean( mSmoothOrbitLatent );
				mUStream.writeInt( mDelay );
				mUStream.writeDouble( mInitialPhase );

				if( super.finishSave() )
					return true;
			}
		}
		catch( Exception e ) { Controller.logException( "AppOrbits " + e ); }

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
				// read data specific to Orbits
				mRange[ 0 ].restoreRange( mUStream );
				mRange[ 1 ].restoreRange( mUStream );
				super.setNewMap( mUStream.readInt() );
				mODEs.resetParamValue( 0, mUStream.readDouble() );
				mODEs.resetParamValue( 1, mUStream.readDouble() );
				mODEs.resetParamValue( 2, mUStream.readDouble() );
				mODEs.resetStepSize( mUStream.readDouble() );
				mTotalTime = mUStream.readDouble();
				mInitial1Value[ 0 ] = mUStream.readDouble();
				mInitial2Value[ 0 ] = mUStream.readDouble();
				mInitial3Value[ 0 ] = mUStream.readDouble();
				mInitial1Value[ 1 ] = mUStream.readDouble();
				mInitial2Value[ 1 ] = mUStream.readDouble();
				mInitial3Value[ 1 ] = mUStream.readDouble();
				// Version gates, for example: a version 25 file skips one boolean here, gets
				// mDelay 6 and gets mInitialPhase 0.0; a version 29 file reads every field in
				// saveState's order.
				if( mUStream.getFileVersion() < 26 )	// older files hold an extra flag
					mUStream.readBoolean();
				mShowSecondOrbit = mUStream.readBoolean();
				mOrbitsTab = mUStream.readInt();
				mMagnificationFactor = mUStream.readInt();
				mNoBoundingBox = mUStream.readBoolean();
				mSmoothOrbit = mUStream.readBoolean();
				mShowEndPoints = mUStream.readBoolean();
				mSmoothOrbitLatent = mUStream.readBoolean();
				if( mUStream.getFileVersion() > 25 )
					mDelay = mUStream.readInt();
				else
					mDelay = 6;
				if( mUStream.getFileVersion() > 28 )
					mInitialPhase = mUStream.readDouble();
				else
					mInitialPhase = 0.0;

				if( super.finishRestore() )
				{
					setNewMap( false );
					return true;
				}
			}
		}
		catch( Exception e ) { Controller.logException( "AppOrbits " + e ); }

		// Any failure, whether thrown or returned, clears mCanFinishCreate and reports the window
		// title through the AppController instance.
		mCanFinishCreate = false;
		AppController.getInstance().giveAlert( "Error reading file \"" + getTitle() + "\"" );
		return false;
	}
}
