/*
 * Animates a turning 3D view of the Lorenz system with up to 1024 points. A thread started by
 * Start repaints every 40 ms. Each paint advances every point one Taylor step and draws its move
 * as a line coloured by group of four. It then adds four random points or, once the set is full,
 * reseeds the four oldest. When the set is full the view turns one degree per frame, and drawing
 * stops past 720 degrees until a click restarts it.
 */
package chaos.app;

import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Color;
import java.awt.Graphics;

public class Lorenz extends UPanel implements Runnable {
	
	private Thread mThread = null;
	private boolean isStopped;
	/**
	 * nextPoint is the ring index of the group reseeded next once the arrays are full; totalPoints
	 * counts every point ever seeded.
	 */
	private int nextPoint,totalPoints;
	private int newPoints = 4;
	private int numGroups = 256;
	private int numPoints;
	private int maxPoints;
	private int totalRotation;
	private int colorMax;	
	private double xVal[],yVal[],zVal[];
	private double tStep=0.01, rParam=28, sParam=10, bParam=8.0/3.0;
	private int kxPos1=0, kyPos1=0, kxPos2=0, kyPos2=0;
	private Color mColor[];
	private double const_Pi = 3.14159265358979323846;
	private double mScale;
	private double[] mHViewPos,mVViewPos;	
	private int mAzimuth,mElevation;
	private int mHOrigin,mVOrigin;
	private int mWidth = 0;
	private int mHeight = 0;
	
	public Lorenz() {
		
		numPoints = newPoints;		
		maxPoints = numGroups*newPoints;		
		xVal = new double[maxPoints];
		yVal = new double[maxPoints];
		zVal = new double[maxPoints];
		mColor = new Color[numGroups];
		mHViewPos = new double[3];
		mVViewPos = new double[3];		
	}	

	public void run() {
		
		// Runs until Stop, which a new Start also calls, clears mThread; each pass calls
		// selfRepaint and then sleeps 40 ms.
		while (Thread.currentThread() == mThread) {
			selfRepaint();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				Controller.logException("Lorenz "+e);
			}
		}
		mThread = null;
	}
	
	public void Start() {		
		
		// A thread still running (after the rotation ends) is stopped first, so that on exiting
		// it does not clear the new thread's mThread.
		Stop();
		nextPoint = 0;
		totalPoints = 0;
		numPoints = newPoints;
		totalRotation = 0;
		colorMax = numGroups-1;
		initPoints(0,maxPoints);		
		for (int i=0; i<numGroups; i++) {
			// Shades run from blue to red: i=0 gives (0,0,255) and i=255 gives (254,0,1).
			mColor[i] = new Color(i*i/numGroups,0,numGroups-i*i/numGroups-1);
		} 		
		mAzimuth = 87;
		mElevation = 12;
		newViewPos();
		// A zero size forces the next paint to rebuild the buffer, origin and scale.
		mWidth = 0;
		mHeight = 0;
		mThread = new Thread(this);
		mThread.start();
		isStopped = false;
	}	
	
	public void Stop() {
		
		 if (mThread == null) return;
		 Thread temp = mThread;		 
		 mThread = null;
		 try {
		     temp.join();
		 } catch (InterruptedException e) {
			Controller.logException("Lorenz "+e);
		 }
		 isStopped = true;
	 }
	 protected void mousePressed(int x, int y) {
		
		// A click restarts a stopped or finished animation and otherwise stops it.
		if (isStopped || totalRotation > 720) {
			Start();
		} else {
			Stop();
		}
	}
	protected final synchronized void paintPanel(Graphics g) {

		int kstart;
		int k1;
		int w, h;
		String s;
		int x;				

		// Colour index of the first group, so a group's colour shifts as points are added or
		// reseeded; e.g. nextPoint 0 and numPoints 4 give (2048-0-4)/4-1 = 510, and 510 mod 256 =
		// 254.
		kstart = ((2*maxPoints-nextPoint-numPoints)/newPoints-1) % numGroups;
		w = getSize().width;
		h = getSize().height;
		if (mWidth != w || mHeight != h) {
			mWidth = w;
			mHeight = h;
			// The origin is centred and five sixths of the way down; the scale maps 70 units onto
			// the shorter side, e.g. 230 pixels gives about 3.29 per unit.
			mHOrigin = mWidth/2;
			mVOrigin = 5*mHeight/6;
			createNewBuffer(mWidth,mHeight);			
			mScale = (double) Math.min(mWidth,mHeight)/70.0;
		}	
		// Past 720 degrees the buffer is left alone and the last frame is simply redrawn.
		if (totalRotation <= 720) {
			mBufferGraphics.setColor(UFrame.sGrey13);			
			mBufferGraphics.fillRect(0,0,mWidth,mHeight);
			for (int i=0; i<numPoints; i++) {
				if (i % newPoints == 0) {
					k1 = kstart++;
					// Clamping to colorMax, which drops once reseeding ends, pulls every higher
					// group to one colour, down to index 0.
					k1 = Math.max(0,Math.min(colorMax,k1));
					if (kstart == numGroups) kstart = 0;
					mBufferGraphics.setColor(mColor[k1]);
				}
				// Each point is drawn as the segment from its position before the step to its
				// position after it.
				integerPosition1(i);
				singleStep(i);
				integerPosition2(i);
				mBufferGraphics.drawLine(kxPos1,kyPos1,kxPos2,kyPos2);
			}		
			// The set grows by four per frame for 256 frames; after that the four points at
			// nextPoint are reseeded and the ring wraps at 1024.
			if (numPoints < maxPoints) {
				numPoints += newPoints;
			} else {
				initPoints(nextPoint,newPoints);
				nextPoint += newPoints;
				if (nextPoint == maxPoints) nextPoint = 0;
			}
			mBufferGraphics.setColor(UFrame.sGrey6);
			kxPos1 = mHOrigin;
			kxPos2 = mHOrigin;
			kyPos1 = mVOrigin-3*mHeight/4;
			kyPos2 = mVOrigin+3*mHeight/4;
			mBufferGraphics.drawLine(kxPos1,kyPos1,kxPos2,kyPos2);
			// The axis ends lie two thirds of the width along the projected x and y unit vectors.
			kxPos1 = mHOrigin-(int) (2*mWidth*mHViewPos[0]/3.0);
			kxPos2 = mHOrigin+(int) (2*mWidth*mHViewPos[0]/3.0);
			kyPos1 = mVOrigin-(int) (2*mWidth*mVViewPos[0]/3.0);
			kyPos2 = mVOrigin+(int) (2*mWidth*mVViewPos[0]/3.0);
			mBufferGraphics.drawLine(kxPos1,kyPos1,kxPos2,kyPos2);
			kxPos1 = mHOrigin-(int) (2*mWidth*mHViewPos[1]/3.0);
			kxPos2 = mHOrigin+(int) (2*mWidth*mHViewPos[1]/3.0);
			kyPos1 = mVOrigin-(int) (2*mWidth*mVViewPos[1]/3.0);
			kyPos2 = mVOrigin+(int) (2*mWidth*mVViewPos[1]/3.0);
			mBufferGraphics.drawLine(kxPos1,kyPos1,kxPos2,kyPos2);
			s = "Lorenz Attractor";
			x = mBufferGraphics.getFontMetrics().stringWidth(s);		
			drawString(mBufferGraphics,s,(mWidth-x)/2,8,0);
			if (numPoints < maxPoints) {
				s = "Adding random points: total "+numPoints;
			} else if (totalPoints < maxPoints+360*newPoints) {
				s = "Replacing oldest points";
			} else if (totalRotation < 720) {				
				s = "Tracking points";
			} else {
				s = "Click to restart";
			}
			x = mBufferGraphics.getFontMetrics().stringWidth(s);
			drawString(mBufferGraphics,s,(mWidth-x)/2,mHeight-8,2);
			if (numPoints == maxPoints) {
				mAzimuth = (mAzimuth+1) % 360;
				totalRotation += 1;
				newViewPos();			
			}
			etchPanel(mBufferGraphics, true);
		}
		drawBuffer(g);		
	}	
	private void initPoints(int start, int num) {
		
		int i;
		
		// Seeds x and y in [-40,40) and z in [0,60); after 2464 points no more reseeding happens,
		// and each call only lowers colorMax.
		if (totalPoints < maxPoints+360*newPoints) {	
			for (i=start; i<start+num; i++) {
				xVal[i] = 80*(Math.random()-0.5);
				yVal[i] = 80*(Math.random()-0.5);
				zVal[i] = 60*Math.random();										
			}
			totalPoints += num;
		} else {
			colorMax -= 1;
		}
	}
	
	/* advance one point by a sixth-order Taylor series step */
	private void singleStep(int i) {				

		double x1,y1,z1,a1,b1,c1,a2,b2,c2,a3,b3,c3,a4,b4,c4,a5,b5,c5,a6,b6,c6;
		double[] out = new double[3];

		x1 = xVal[i];
		y1 = yVal[i];
		z1 = zVal[i];	
		// a1, b1 and c1 are the Lorenz derivatives; each later triple is the next Taylor
		// coefficient, built by the product rule from earlier ones and divided by its order.
		a1 = sParam*(y1-x1);
		b1 = rParam*x1-x1*z1-y1;
		c1 = x1*y1-bParam*z1;
		a2 = sParam*(b1-a1)/2.0;
		b2 = (-b1+rParam*a1-x1*c1-a1*z1)/2.0;
		c2 = (x1*b1+a1*y1-bParam*c1)/2.0;
		a3 = sParam*(b2-a2)/3.0;
		b3 = (-b2-a1*c1+rParam*a2-x1*c2-a2*z1)/3.0;
		c3 = (a1*b1+x1*b2+a2*y1-bParam*c2)/3.0;
		a4 = sParam*(b3-a3)/4.0;
		b4 = (-b3+rParam*a3-a1*c2-a2*c1-x1*c3-a3*z1)/4.0;
		c4 = (a1*b2+a2*b1+x1*b3+a3*y1-bParam*c3)/4.0;
		a5 = sParam*(b4-a4)/5.0;
		b5 = (-b4+rParam*a4-a1*c3-a2*c2-a3*c1-x1*c4-a4*z1)/5.0;
		c5 = (a1*b3+a2*b2+a3*b1+x1*b4+a4*y1-bParam*c4)/5.0;
		a6 = sParam*(b5-a5)/6.0;
		b6 = (-b5+rParam*a5-a1*c4-a2*c3-a3*c2-a4*c1-x1*c5-a5*z1)/6.0;
		c6 = (a1*b4+a2*b3+a3*b2+a4*b1+x1*b5+a5*y1-bParam*c5)/6.0;
		// Horner evaluation of the series in tStep gives the change over one step of 0.01.
		out[0] = tStep*(a1+tStep*(a2+tStep*(a3+tStep*(a4+tStep*(a5+a6*tStep)))));
		out[1] = tStep*(b1+tStep*(b2+tStep*(b3+tStep*(b4+tStep*(b5+b6*tStep)))));
		out[2] = tStep*(c1+tStep*(c2+tStep*(c3+tStep*(c4+tStep*(c5+c6*tStep)))));		
		xVal[i] += out[0];
		yVal[i] += out[1];
		zVal[i] += out[2];
	}	
	
	private void newViewPos() {
	
		// The horizontal axis is (-sin az, cos az, 0); the vertical one tilts by the elevation and
		// uses -cos el, so a larger z rises on screen.
		double a = Math.sin(const_Pi*(double) mAzimuth/180);
		double b = Math.cos(const_Pi*(double) mAzimuth/180);
		double c = Math.sin(const_Pi*(double) mElevation/180);
		double d = Math.cos(const_Pi*(double) mElevation/180);
		
		mHViewPos[0] = -a;
		mHViewPos[1] = b;
		mHViewPos[2] = 0;
		mVViewPos[0] = c*b;
		mVViewPos[1] = c*a;
		mVViewPos[2] = -d;
	}	
	
	private void integerPosition1(int i) {
	
		// The screen start of point i's segment comes from the view vectors, the scale and the
		// origin; integerPosition2 gives the end after the step.
		kxPos1 = mHOrigin+(int) (mScale*(mHViewPos[0]*xVal[i]+mHViewPos[1]*yVal[i]+mHViewPos[2]*zVal[i]));
		kyPos1 = mVOrigin+(int) (mScale*(mVViewPos[0]*xVal[i]+mVViewPos[1]*yVal[i]+mVViewPos[2]*zVal[i]));
	}
	
	private void integerPosition2(int i) {
		
		kxPos2 = mHOrigin+(int) (mScale*(mHViewPos[0]*xVal[i]+mHViewPos[1]*yVal[i]+mHViewPos[2]*zVal[i]));
		kyPos2 = mVOrigin+(int) (mScale*(mVViewPos[0]*xVal[i]+mVViewPos[1]*yVal[i]+mVViewPos[2]*zVal[i]));
	}
}
