/*
 * Saves and restores the settings of a window that can run either an iterated map or an ODE,
 * adding its fields after the base class's stream data. setFirstPlot restores when the stream has
 * input open and otherwise starts the default plot. restoreState reads the fields in saveState's
 * order and skips data that older versions carry.
 */
package chaos.plot.windows;

import chaos.app.Alert;
import chaos.app.AppController;
import chaos.app.Controller;
import chaos.utilities.UStream;

public class AppReturnMaps extends ReturnMaps
{
	public AppReturnMaps( UStream stream )
	{
		super( stream );
	}

	/**
	 * Names the single colour slot at sFirstColor.
	 */
	public static void setDefaultColors()
	{
		sColorName[ sFirstColor ] = "Return points";
		sColorVersion[ sFirstColor ] = 25;
	}

	@Override
	protected final void setFirstPlot()
	{
		mWindowType = msg_NewReturnMaps;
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
				// write data specific to Returns
				mRange[ 0 ].saveRange( mUStream );
				mRange[ 1 ].saveRange( mUStream );
				mUStream.writeInt( getZoomType() );
				// Only one index is stored, chosen by mCurrentType: 0 writes the map index and any
				// other value writes the ODE index; restoreState reads it back as one int for
				// setNewMap.
				if( mCurrentType == 0 )
					mUStream.writeInt( mMaps.currentMap() );
				else
					mUStream.writeInt( mODEs.currentODE() );
				// Parameters for both the maps and the ODEs are written whatever mCurrentType is,
				// so this section always has the same length.
				mUStream.writeDouble( mMaps.paramValue( 0 ) );
				mUStream.writeDouble( mMaps.paramValue( 1 ) );
				mUStream.writeDouble( mODEs.paramValue( 0 ) );
				mUStream.writeDouble( mODEs.paramValue( 1 ) );
				mUStream.writeDouble( mODEs.paramValue( 2 ) );
				mUStream.writeDouble( mInitial1Value );
				mUStream.writeDouble( mInitial2Value );
				mUStream.writeDouble( mInitial3Value );
				mUStream.writeInt( mReturn );
				mUStream.writeInt( mIterations1 );
				mUStream.writeInt( mIterations2 );
				mUStream.writeInt( mSettingsTab );
				mUStream.writeBoolean( mDefaultResize );
				mUStream.writeBoolean( mShowLine );
				mUStream.writeBoolean( mLargePoints );

				if( super.finishSave() )
					return true;
			}
		}
		catch( Exception e ) { Controller.logException( "AppReturnMaps " + e ); }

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
				// read data specific to Returns
				mRange[ 0 ].restoreRange( mUStream );
				mRange[ 1 ].restoreRange( mUStream );
				setZoomType( mUStream.readInt() );
				// Example: in a version 28 file the zoom type is followed by two ints that are
				// read and dropped before the index; version 29 or later goes straight to the
				// index.
				if( mUStream.getFileVersion() < 29 )	// older files hold two extra ints
				{
					mUStream.readInt();
					mUStream.readInt();
				}
				super.setNewMap( mUStream.readInt() );
				mMaps.resetParamValue( 0, mUStream.readDouble() );
				mMaps.resetParamValue( 1, mUStream.readDouble() );
				mODEs.resetParamValue( 0, mUStream.readDouble() );
				mODEs.resetParamValue( 1, mUStream.readDouble() );
				mODEs.resetParamValue( 2, mUStream.readDouble() );
				mInitial1Value = mUStream.readDouble();
				mInitial2Value = mUStream.readDouble();
				mInitial3Value = mUStream.readDouble();
				mReturn = mUStream.readInt();
				mIterations1 = mUStream.readInt();
				mIterations2 = mUStream.readInt();
				mSettingsTab = mUStream.readInt();
				mDefaultResize = mUStream.readBoolean();
				mShowLine = mUStream.readBoolean();
				mLargePoints = mUStream.readBoolean();

				// A false result here or any earlier exception falls through to the code below,
				// which clears mCanFinishCreate and raises an alert.
				if( super.finishRestore() )
				{
					setNewMap( false );
					return true;
				}
			}
		}
		catch( Exception e ) { Controller.logException( "AppReturnMaps " + e ); }

		mCanFinishCreate = false;
		AppController.getInstance().giveAlert( "Error reading file \"" + getTitle() + "\"" );
		return false;
	}
}
