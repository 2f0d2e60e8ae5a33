/*
 * Resizes a plot window so its image area matches the width and height the user enters. Try
 * applies the size provisionally, OK applies it and closes, and Cancel or Escape restores the size
 * passed in. The constructor measures once how much larger the frame is than the image, and
 * applySize adds that back to turn image dimensions into a frame size. showDialog lays out the
 * controls each time the dialog is shown.
 */
package chaos.dialogs;

import chaos.app.AppController;
import chaos.controls.SpinInput;
import chaos.interfaces.IListener;
import chaos.plot.AppPlot;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;
import chaos.utilities.UFrame;
import chaos.utilities.ULabel;

// ==================================================
// SIZE DIALOG CLASS
// ==================================================
public class SizeDialog extends UDialog implements IListener {

    // Plot pane reference

    private AppPlot mAppPlot;

    // Dialog controls and buttons

    private ULabel mDialogText;
    private ULabel mWidthLabel;
    private SpinInput mWidthInput;
    private ULabel mHeightLabel;
    private SpinInput mHeightInput;
    private UButton mOKButton;
    private UButton mNotOKButton;
    private UButton mTryButton;

    // Size of frame relative to panel

    private int mExtraWidth;
    private int mExtraHeight;

    // Old size and new size

    private int mOldWidth;
    private int mOldHeight;
    private int mNewWidth;
    private int mNewHeight;

    // THE CONSTRUCTOR

    public SizeDialog(AppPlot appPlot, int width, int height, int lastWidth, int lastHeight) {

        super(appPlot);

        setTitle("Set Image Size");

        mAppPlot = appPlot;
        mOldWidth = width;
        mOldHeight = height;

        int[] insets = mAppPlot.frameInsets();
        // Frame size minus insets 1 and 3 minus the image width; for example, an 820 px frame with
        // insets of 10 px each and a 780 px image gives 20, so a 600 px image needs a 620 px
        // frame.
        mExtraWidth = mAppPlot.frameSize()[0] - insets[1] - insets[3] - width;
        mExtraHeight = mAppPlot.frameSize()[1] - insets[0] - insets[2] - height;

        // Text message

        mDialogText = new ULabel();
        mDialogText.setHorizontalAlignment(ULabel.CENTER);
        mDialogText.setVerticalAlignment(ULabel.MIDDLE);
        mDialogText.setText("Choose image size");
        mPanel.add(mDialogText);

        // Size inputs

        mWidthLabel = new ULabel();
        mWidthLabel.setText("New width:");
        mWidthLabel.setHorizontalAlignment(ULabel.RIGHT);
        mWidthLabel.setVerticalAlignment(ULabel.MIDDLE);
        mPanel.add(mWidthLabel);

        // The spin input receives lastWidth, and its integer field starts at the current width
        // with limits 10 and 10000.
        mWidthInput = new SpinInput(msg_DataEntry, lastWidth, this);
        mWidthInput.setIntegerField(width, 10, 10000);

        mHeightLabel = new ULabel();
        mHeightLabel.setText("New height:");
        mHeightLabel.setHorizontalAlignment(ULabel.RIGHT);
        mHeightLabel.setVerticalAlignment(ULabel.MIDDLE);
        mPanel.add(mHeightLabel);

        mHeightInput = new SpinInput(msg_DataEntry, lastHeight, this);
        mHeightInput.setIntegerField(height, 10, 10000);

        // OK, cancel, try buttons

        mOKButton = new UButton("OK", msg_OK, this);
        mNotOKButton = new UButton("Cancel", msg_Cancel, this);
        mTryButton = new UButton("Try", msg_Try, this);

        // Add controls

        mPanel.add(mOKButton);
        mPanel.add(mNotOKButton);
        mPanel.add(mTryButton);
        mPanel.add(mWidthInput);
        mPanel.add(mHeightInput);

        // Set accept and cancel button

        setAcceptButton(mOKButton);
        setCancelButton(mNotOKButton);
    }

    // Show dialog (overrides parent)

    @Override
    public final void showDialog() {

        int horizInset = 21 + UFrame.getExtraInset() + getInsets().left;
        int horizPos = horizInset;
        int vertPos = 10;
        int labelWidth = AppController.getInstance().stringWidth("New height:");
        int controlHeight = mWidthInput.prefSize()[1];
        int inputSize = mWidthInput.prefSize()[0];
        // Three buttons with two 15 px gaps span the label row width 2L + 2I + 40, so each button
        // is (2L + 2I + 10) / 3; with L = 70 and I = 100 that is 116 px.
        int buttonSize = (2 * labelWidth + 2 * inputSize + 10) / 3;

        // Width is the row width plus 41 px of margin; the height is fixed at 135 px.
        sizeDialog(2 * labelWidth + 2 * inputSize + 81, 135);

        mDialogText.setBounds(horizPos, vertPos, 2 * labelWidth + 2 * inputSize + 40, 25);
        vertPos += 35;
        mWidthLabel.setBounds(horizPos, vertPos, labelWidth, controlHeight);
        horizPos += labelWidth + 5;
        mWidthInput.setBounds(horizPos, vertPos, inputSize, controlHeight);
        horizPos += inputSize + 30;
        mHeightLabel.setBounds(horizPos, vertPos, labelWidth, controlHeight);
        horizPos += labelWidth + 5;
        mHeightInput.setBounds(horizPos, vertPos, inputSize, controlHeight);

        horizPos = horizInset;
        vertPos += 40;
        mNotOKButton.setBounds(horizPos, vertPos, buttonSize, 32);
        horizPos += buttonSize + 15;
        mTryButton.setBounds(horizPos, vertPos, buttonSize, 32);
        horizPos += buttonSize + 15;
        mOKButton.setBounds(horizPos, vertPos, buttonSize, 32);

        super.showDialog();
    }

    // MESSAGES

    public final boolean listenToMessage(int what, int which) {
        // Data entry only reads both fields; Try resizes, OK resizes and closes, and Cancel or
        // Escape restores the original size and closes.
        switch (what) {
            case msg_DataEntry -> {
                mWidthInput.inputInteger();
                mHeightInput.inputInteger();
            }
            case msg_Cancel, msg_Escape -> {
                doCancel();
                dispose();
            }
            case msg_Try -> applySize();
            case msg_OK -> {
                applySize();
                dispose();
            }
        }
        return true;
    }

    // Apply size to frame

    private void applySize() {

        // Reads both fields and resizes only when they differ from the last applied size.
        // mNewWidth and mNewHeight start at 0, so the first Try or OK resizes unless both values
        // are 0.
        mWidthInput.inputInteger();
        int newWidth = mWidthInput.integerValue();
        mHeightInput.inputInteger();
        int newHeight = mHeightInput.integerValue();

        if ((newWidth != mNewWidth) || (newHeight != mNewHeight)) {
            mNewWidth = newWidth;
            mNewHeight = newHeight;
            mAppPlot.sizeFrame(mNewWidth + mExtraWidth, mNewHeight + mExtraHeight);
            mAppPlot.doLayout();
        }
    }

    /**
     * Restores the frame to the size measured at construction, whether or not any size was
     * applied.
     */
    public final void doCancel() {
        mAppPlot.sizeFrame(mOldWidth + mExtraWidth, mOldHeight + mExtraHeight);
        mAppPlot.doLayout();
    }

    // end of SizeDialog class
}
