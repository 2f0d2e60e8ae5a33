package chaos.utilities;

import chaos.app.AppController;
import chaos.app.Controller;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * UStream is a utility class that handles file input and output
 * and keeps track of filenames and extensions while these operations
 * are taking place.
 */
public class UStream
{

//  fields

	// static variables holds current default import/export directory
	private static String		sDefaultDirectory = System.getProperty("user.dir") ;
	/**
	 * A null reader or writer means that stream is closed; the open methods refuse to open a
	 * second stream while either field is set.
	 */
	private DataInputStream		mReader   = null;
	private DataOutputStream	mWriter   = null;
	private String				mFileName = null;	//	save/open filename - null until defined
	private String				mDirectory = null;	//	save/open directory - null until defined
	private File				mLastFile = null;
	private String				mLastExtension = null;
	private String				mPictureName = null;
	private String				mPictureDirectory = null;
	private int                 mFileVersion;
    private boolean             mFileIsNamed;
    private boolean             mFileIsSaved;

// accessors

	public boolean	inputStreamOpen()		{	return (mReader != null);	}

    public void     setFileName(String fileName)    { mFileName = stripBlanks(fileName);   }
    public String   getFileName()                   { return(mFileName);  }
    public String   getDirectory()                  {   return (mDirectory);    }
    public void     setFileVersion(int version)     { mFileVersion = version;  }
    public int      getFileVersion()                { return (mFileVersion);   }
    public void     setFileIsNamed(boolean named)   { mFileIsNamed = named;   }
    public boolean  getFileIsNamed()                { return(mFileIsNamed);   }
    public void     setFileIsSaved(boolean saved)   { mFileIsSaved = saved;   }
    public boolean  getFileIsSaved()                { return(mFileIsSaved);   }
	public DataOutputStream getWriter()				{	return (mWriter);	}

//	constructor
	public UStream()
	{
		mReader = null;
		mWriter = null;
		mFileName = null;
	}


// -------------------------------------------------------------------------------------------
//  Access methods
// -------------------------------------------------------------------------------------------

/** open the input file stream chosen by the user */
	public boolean openInputStream(Frame frame, String title)
	{
		// The load dialog is placed at the application window's left and top rather than relative
		// to the frame passed in.
		AppController	appController = AppController.getInstance();
		boolean result = false;

		// don't attempt to open if an input stream is already open
		if (mReader == null)
		{
			FileDialog fileDialog = new FileDialog(frame, title, FileDialog.LOAD);
			fileDialog.setLocation( appController.getWindowLeft(), appController.getWindowTop());
			if (sDefaultDirectory != null)
				fileDialog.setDirectory(sDefaultDirectory);
			fileDialog.show();
			if (fileDialog.getFile() != null)		// user didn't click cancel
			{
				mDirectory = fileDialog.getDirectory(); 			// import directory
				sDefaultDirectory = mDirectory;						// set default directory
				// The stored name drops a trailing ".cfj" so later saves can append their own
				// extension, e.g. "Map.CFJ" becomes "Map".
				mFileName = stripBlanks(stripExtension(fileDialog.getFile(), ".cfj"));
				File inputFile = new File(fileDialog.getDirectory(), fileDialog.getFile());
				try
				{
					mReader = new DataInputStream(new FileInputStream(inputFile));
					result = true;
				} catch (Exception e)
				{
					Controller.logException("IOStream " + e);
				}
			}
            // The dialog is disposed only when UFrame.isMSJava() is false.
            if(UFrame.isMSJava() == false)
                fileDialog.dispose();
		}
		return (result);
	}

	public boolean openInputStream(File file)
	{
		boolean result = false;

		// don't attempt to open if an input stream is already open
		if (mReader == null)
		{
			// Opening a file directly also moves the shared default directory, as a dialog open
			// does.
			mDirectory = file.getParent();
			sDefaultDirectory = mDirectory;						// set default directory
			mFileName = stripBlanks(stripExtension(file.getName(), ".cfj"));
			try
			{
				mReader = new DataInputStream(new FileInputStream(file));
				result = true;
			} catch (Exception e)
			{
				Controller.logException("IOStream " + e);
			}
		}
		return (result);
	}


	public boolean openOutputStream(Frame frame, String title, String extension)
	{
		boolean                            result = false;
		boolean				                pictureMode = false;
		String				                tempName = null;

		// don't attempt to open if an output stream is already open
		if (mWriter == null)
		{
		// intercept picture extension to handle default directory and file names
			if (extension.equals(".gif") || extension.equals(".png") || extension.equals(".jpg"))
			{
				pictureMode = true;
				tempName = mPictureName;
			}
			else
				tempName = mFileName;

			FileDialog fileDialog = new FileDialog(frame, title, FileDialog.SAVE);
			Point location = frame.getLocation();
			location.x += 100;
			location.y += 60;
			fileDialog.setLocation(location);

			// Without a picture name yet, the dialog suggests the document name with the picture
			// extension.
			if (pictureMode == true && tempName != null)
				fileDialog.setFile(tempName + extension);
			else
			if (mFileName != null)
				fileDialog.setFile(mFileName + extension);
			if (pictureMode == true && mPictureDirectory != null)
				fileDialog.setDirectory(mPictureDirectory);
			else
			if (mDirectory != null)
				fileDialog.setDirectory(mDirectory);
			else
			if (sDefaultDirectory != null)
				fileDialog.setDirectory(sDefaultDirectory);
			fileDialog.show();
			if (fileDialog.getFile() != null)		// user didn't click cancel
			{

				if (pictureMode == true)
				{
					// Picture saves leave sDefaultDirectory unchanged; only document saves move
					// it.
					mPictureName = stripExtension(fileDialog.getFile(), extension);
					mPictureDirectory = fileDialog.getDirectory(); 			// export directory
				}
				else
				{
					mFileName = stripExtension(fileDialog.getFile(), extension);
					mDirectory = fileDialog.getDirectory(); 			// export directory
					sDefaultDirectory = mDirectory;						// set default directory
				}
				// The stream is opened from the fields just stored, not from the dialog.
				result = openOutputStream(extension);
			}
            if(UFrame.isMSJava() == false)
                fileDialog.dispose();
		}
		return (result);
	}


	/**
	 * There is no check for an already open writer, and the stored name and directory are used as
	 * they stand. A null directory makes the File relative to the working directory.
	 */
	public boolean openOutputStream(String extension)
	{
		boolean result = false;
		boolean	pictureMode = false;

		if (extension.equals(".gif") || extension.equals(".png") || extension.equals(".jpg"))
			pictureMode = true;
		// This is recorded before the open is tried, and closeOutputStream later stamps the file
		// with it.
		mLastExtension = extension;

		try
		{
			if (pictureMode == true)
			{
				mLastFile = new File(mPictureDirectory, mPictureName+extension);
			}
			else
			{
				mLastFile = new File(mDirectory, mFileName+extension);
			}
			mWriter = new DataOutputStream(new FileOutputStream(mLastFile));
			result = true;
		}
		catch (Exception e)
		{
			Controller.logException("IOStream " + e);
		}
		return (result);
	}

	public boolean closeInputStream()
	{
		boolean result = false;
		if (mReader != null)
		{
			try
			{
				mReader.close();
				// The reader is cleared only after a successful close; if close throws, the field
				// stays set and later opens are refused.
				mReader = null;
				result = true;
			} catch (Exception e)
			{
			Controller.logException("IOStream " + e);
			}
		}
		return (result);
	}

	public boolean closeOutputStream()
	{
		boolean result = false;
		if (mWriter != null)
		{
			try
			{
				// The writer is closed and cleared even when the flush throws, so the file is
				// released and later opens are not refused. It is cleared before stamping, so a
				// failure in setFinderData returns false with the stream already closed.
				try
				{
					mWriter.flush();
				}
				finally
				{
					mWriter.close();
					mWriter = null;
				}

				// stamp mac file creator and file type here
				AppController.getInstance().setFinderData(mLastFile, mLastExtension);
  				result = true;
			} catch (Exception e)
			{
			Controller.logException("IOStream " + e);
			}
		}
		return (result);
	}

// external access methods

/** readString */
	public String readString() throws Exception
	{
		return (mReader.readUTF());
	}

/** writeString */
	public void writeString(String output) throws Exception
	{
		mWriter.writeUTF(output);
	}

/** readDouble */
	public double readDouble() throws Exception
	{
		return (mReader.readDouble());
	}

/** writeDouble */
	public void writeDouble(double output) throws Exception
	{
		mWriter.writeDouble(output);
	}

/** readInt */
	public int readInt() throws Exception
	{
		return (mReader.readInt());
	}

/** writeInt */
	public void writeInt(int output) throws Exception
	{
		mWriter.writeInt(output);
	}

/** readBoolean */
	public boolean readBoolean() throws Exception
	{
		return (mReader.readBoolean());
	}

/** writeBoolean */
	public void writeBoolean(boolean output) throws Exception
	{
		mWriter.writeBoolean(output);
	}

/** stripBlanks - returns a string with all spaces converted to "_" */
	private String stripBlanks(String input)
	{
		// Blanks are replaced only on platforms that are neither Mac nor Windows, e.g. "my map"
		// becomes "my_map"; a null input comes back as null.
		if (UFrame.isMac() || UFrame.isWindows())
			return (input);
		if (input != null)
		{
			String result = "";
			for (int i=0; i<input.length(); i++)
			{
				if (input.charAt(i) != ' ')
					result = result + input.charAt(i);
				else
					result = result + "_";
			}
			return (result);
		}
		else
			return(input);
	}


/** stripExtension */
	private String stripExtension(String input, String extension)
	{
		if (input == null || extension == null)
			return (input);
		int inputLength = input.length();
		int extensionLength = extension.length();
		// The input must be at least one character longer than the extension, so ".cfj" is
		// returned unchanged while "a.cfj" gives "a".
		if (inputLength < extensionLength+1 || extensionLength == 0)
			return (input);
		// This match requires the extension to begin with '.' and ignores case.
		if (input.charAt(inputLength-extensionLength) == '.' &&
			input.substring(inputLength-extensionLength, inputLength).equalsIgnoreCase(extension))
			return (input.substring(0, inputLength-extensionLength));
		else
			return (input);
	}

}
