/*
 * Shows a message in a dialog with one OK button, which serves as both the accept and the cancel
 * button. The constructor lays out and shows the dialog itself, and any message from the button
 * disposes it.
 */
package chaos.app;

import chaos.interfaces.IListener;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;
import chaos.utilities.UFrame;
import chaos.utilities.ULabel;

public class Alert extends UDialog implements IListener {

	private ULabel mLabel;	
	private UButton mOKButton;
		
	public Alert(UFrame frame, String message) {
		
		super(frame);
		
		mLabel = new ULabel();	
		mLabel.setText(message);
		mLabel.setHorizontalAlignment(ULabel.CENTER);
		mLabel.setVerticalAlignment(ULabel.CENTER);
		mPanel.add(mLabel);	
				
		mOKButton = new UButton("OK",104,this);
		mPanel.add(mOKButton);
		setAcceptButton(mOKButton);
		setCancelButton(mOKButton);
		
		int xPos = 20+UFrame.getExtraInset()+getInsets().left+10+1;
		// The label is at least 200 pixels wide; a longer message widens the label and the dialog
		// together.
		int labelWidth = Math.max(AppController.getInstance().stringWidth(message),200);
		int buttonWidth = AppController.getInstance().stringWidth("OK")+60;
		sizeDialog(61+labelWidth,92);						
		mLabel.setBounds(xPos,10,labelWidth,25);		
		// Lines the button's right edge up with the label's right edge.
		mOKButton.setBounds(xPos+labelWidth-buttonWidth,45,buttonWidth,32);			
		show();
	}	
		
	public final boolean listenToMessage(int message, int param) {
		
		dispose();
		return true;
	}
}
