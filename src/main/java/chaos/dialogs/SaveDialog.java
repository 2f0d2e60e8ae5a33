/*
 * Asks whether to save a named document before a window closes or the application quits, and
 * records the chosen button for the caller to read through getDialogResponse. The constructor
 * creates all five buttons once. showDialog sets the message, lays the buttons out in one row and
 * shows Save All and Save None only when quitting with more than one window open. Any button or
 * Escape stores a response and disposes the dialog.
 */
package chaos.dialogs;

import chaos.app.AppController;
import chaos.interfaces.IListener;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;
import chaos.utilities.UFrame;
import chaos.utilities.ULabel;

// ==================================================
// SAVE DIALOG CLASS
// ==================================================
public class SaveDialog extends UDialog implements IListener {

    // some dialog controls

    private ULabel mDialogText;
    private UButton mSaveButton;
    private UButton mDontSaveButton;
    private UButton mNotOKButton;
    private UButton mSaveAllButton;
    private UButton mSaveNoneButton;

    // Show save all, save none buttons

    private boolean mShowSaveAll = false;

    // Dialog response

    private int mDialogResponse;

    // THE CONSTRUCTOR

    public SaveDialog(UFrame parent) {

        super(parent);

        setTitle("Window Closing");

        // Add controls to panel

        mDialogText = new ULabel();
        mDialogText.setHorizontalAlignment(ULabel.CENTER);
        mDialogText.setVerticalAlignment(ULabel.MIDDLE);
        mPanel.add(mDialogText);

        // Create buttons

        mSaveButton = new UButton("Save", msg_Save, this);
        mDontSaveButton = new UButton("Don't Save", msg_DontSave, this);
        mNotOKButton = new UButton("Cancel", msg_Cancel, this);

        mSaveAllButton = new UButton("Save All", msg_SaveAll, this);
        mSaveNoneButton = new UButton("Save None", msg_SaveNone, this);

        // Add buttons to panel

        mPanel.add(mSaveButton);
        mPanel.add(mDontSaveButton);
        mPanel.add(mNotOKButton);

        mPanel.add(mSaveAllButton);
        mPanel.add(mSaveNoneButton);

        // Set accept and cancel button

        setAcceptButton(mSaveButton);
        setCancelButton(mNotOKButton);
    }

    public int getDialogResponse() {
        return mDialogResponse;
    }

    // show dialog

    public final void showDialog(boolean quitting, String saveName) {

        // text layout variables

        String saveMessage;

        // save message

        if (quitting) {
            saveMessage = "Save \"" + saveName + "\" before quitting?";
            // Save All and Save None are offered only when other windows would also need a
            // decision.
            if (AppController.getInstance().getWindowCount() > 1) {
                mShowSaveAll = true;
            }
        } else {
            saveMessage = "Save \"" + saveName + "\" before closing?";
        }

        // Layout dialog

        int horizInset = 21 + UFrame.getExtraInset() + getInsets().left;
        // Button width is based on the widest label, "Don't Save", plus 25 px padding.
        int buttonWidth = AppController.getInstance().stringWidth("Don't Save") + 25;

        // width is 5 x button width + 60 (pixels), widened
        // if needed to fit the message text

        int saveTextWidth = AppController.getInstance().stringWidth(saveMessage);
        // Widens the buttons if the message is longer than the button row; with 100 px buttons the
        // row is 560 px, so a 700 px message gives (700 - 60) / 5 = 128 px buttons and a 700 px
        // row.
        if (5 * buttonWidth + 60 < saveTextWidth) {
            buttonWidth = (saveTextWidth - 60) / 5;
        }

        int dialogWidth = 5 * buttonWidth + 60;
        sizeDialog(dialogWidth + 41, 90);

        // Layout Items

        mDialogText.setText(saveMessage);
        mDialogText.setBounds(horizInset, 10, dialogWidth, 25);

        // Buttons are placed left to right as Don't Save, Cancel, Save All, Save None, Save, with
        // 15 px gaps. The hidden pair keeps its slots, so Save always stays at the far right.
        mDontSaveButton.setBounds(horizInset, 45, buttonWidth, 32);
        mNotOKButton.setBounds(horizInset + buttonWidth + 15, 45, buttonWidth, 32);
        mSaveAllButton.setBounds(horizInset + 2 * buttonWidth + 30, 45, buttonWidth, 32);
        mSaveNoneButton.setBounds(horizInset + 3 * buttonWidth + 45, 45, buttonWidth, 32);
        mSaveButton.setBounds(horizInset + 4 * buttonWidth + 60, 45, buttonWidth, 32);

        // Show buttons

        mSaveAllButton.setVisible(mShowSaveAll);
        mSaveNoneButton.setVisible(mShowSaveAll);

        // Show dialog

        super.showDialog();
    }

    // MESSAGES

    public final boolean listenToMessage(int what, int which) {
        // Every message other than Cancel or Escape is stored unchanged, so the response is the
        // button's message code.
        switch (what) {
            case msg_Escape, msg_Cancel -> mDialogResponse = msg_Cancel;
            default -> mDialogResponse = what;
        }
        dispose();
        return true;
    }

    // end of SaveDialog class
}
