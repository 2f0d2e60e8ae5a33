/*
 * Shows an about window: a fixed 350 by 300 frame holding a Lorenz animation panel with two
 * centred lines of text above and below it. The constructor sizes and shows the frame before it
 * arranges the panel and starts the animation. A close message stops the animation thread and
 * tells the AppController to cancel the about box.
 */
package chaos.app;

import chaos.interfaces.IListener;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Graphics;

public class AboutBox extends UPanel implements IListener {
	
	private UFrame mFrame;
	private Lorenz mLorenz = null;
	
	public AboutBox() {
		
		mFrame = new UFrame("About Chaos for Java",this);
		mFrame.addNotify();
		mFrame.sizeFrame(350,300);
		mFrame.setResizable(false);
		if (UFrame.isMac()) mFrame.addMenus();		
		mLorenz = new Lorenz();
		add(mLorenz);
		mFrame.add(this);
		mFrame.centerFrame();
		mFrame.show();
		// arrange reads the panel's current size, so it runs only after the frame has been sized
		// and shown.
		arrange();
		mLorenz.Start();		
	}	
	
	public boolean listenToMessage(int message, int param) {
		
		if (message == msg_Close) {				/* window closed		*/
			// Stop waits for the animation thread to end before the controller drops the about
			// box.
			mLorenz.Stop();
			AppController.getInstance().cancelAbout();
		}
		return true;
	}
	
	public final void toFront() {
		
		mFrame.frameToFront();
	}
	public final void enableMenus() {
		
		if (UFrame.isMac()) mFrame.enableMenus(false);
	}
		
	protected final void arrange() {
	
		// The only child, the Lorenz panel, gets a 35-pixel margin on each side; e.g. a 300-wide
		// panel leaves it 230 wide.
		this.getComponent(0).setBounds(35,35,getSize().width-70,getSize().height-70);
	}	
	
	protected final synchronized void paintPanel(Graphics g) {
		
		int w = getSize().width;
		int h = getSize().height;
		super.paintPanel(g);
		String s = "Companion to \"Exploring Chaos: theory and experiment\"";
		int x = g.getFontMetrics().stringWidth(s);		
		g.setColor(getForeground());						
		drawString(g,s,(w-x)/2,18,1);			
		s = "http://www.exploring-chaos.example/chaos";
		x = g.getFontMetrics().stringWidth(s);		
		drawString(g,s,(w-x)/2,h-18,1);			
	}
}
