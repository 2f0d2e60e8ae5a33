package chaos.plot.windows;

import chaos.app.Controller;
import chaos.calculation.Maps;
import chaos.calculation.ODEs;
import chaos.controlpanel.CPInput;
import chaos.controlpanel.CPLabel;
import chaos.controlpanel.Choose;
import chaos.controlpanel.GroupBox;
import chaos.controls.Tool;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.utilities.UStream;

import java.awt.Graphics;

// this public class is for the Fourier analysis option from the App plot menu

public class Fourier extends AppPlot{

    // constants
    private static int ITERS1MAP=10000,ITERS1ODE=100;
    /**
     * ODE defaults are smaller because each section costs 1000 work units, against 5 per map
     * iterate.
     */
    private static int ITERS2MAP=3000,ITERS2ODE=300;
    // max iteration values on control panel
    private static int MAX_ITERS1=100000000,MIN_ITERS2=100,MAX_ITERS2=1000000;
    // largest prime in the Fourier Transform algorithm
    private static int MAX_PRIME=13;
    
    // static class variables for identifying window and setting default colors
    public static int sUntitledNumber=0;
    public static int sFirstColor=0,sNumberOfColors=1;
    public static void setDefaultColors(){
        sColor[sFirstColor]=Plot.sGrey4; // default is dark grey
    }
    
    // variables for controls and their labels
    // for map/ode group
    private GroupBox mParamGroup;
    private CPInput mParam1Field,mParam2Field,mParam3Field;
    // for initial values group
    private GroupBox mInitialGroup;
    private CPInput mInitial1Field,mInitial2Field,mInitial3Field;
    // for iterations group
    private GroupBox mIterationGroup;
    private CPInput mIters1Field,mIters2Field;
    // large points tool and join points tool
    private Tool mLargePointsTool,mJoinPointsTool;
    
    // maps and ODE classes
    protected Maps mMaps;
    protected ODEs mODEs;
    
    // parameters
    // type is a map or ODE determined from value of mChoose
    // control parameter values
    protected int mCurrentType;      
    protected double mInitial1Value,mInitial2Value,mInitial3Value;
    protected int mIterations1,mIterations2;
    // plot parameters
    protected boolean mLargePoints,mJoinPoints;
    
    private int mNumberOfParameters,mNumberOfVariables;
    private double[] mIterationData,mFourierData;
    private boolean mCalculateNewFFT;
    
    private double[] mCurrentPosition;
    private int mNextDataPoint;
    private int mNextIteration,mFractionCount,mEstimatedCount;
    private double[] mCurrX,mCurrY;
   
    // constructor
    public Fourier(UStream inStream){
        super(inStream,true,++sUntitledNumber);
	}
    
    // method that finishes constructing the window after the controller is assigned
    protected final void finishCreate(){       
        // set up menus    
        addMenus(this);

        // first place the paramGroup group at the top of the control panel
        mParamGroup=new GroupBox("Map/ODE settings");
        // choice menu, list of maps and ODEs
        mChoose=new Choose(mParamGroup,this);
            mChoose.addItems(0);
            mChoose.addItems(ODEs.TYPE_ODEPoincare);
        // parameter fields
        new CPLabel(mParamGroup,-1,"Parameters");
            mParam1Field=new CPInput(mParamGroup,-1,msg_DataEntry,"",this);
            mParam2Field=new CPInput(mParamGroup,-1,msg_DataEntry,"",this);
            mParam3Field=new CPInput(mParamGroup,-1,msg_DataEntry,"",this);       
        mControlPanel.add(mParamGroup);
        // next the initial values group
        mInitialGroup=new GroupBox("Initial values");
            mInitial1Field=new CPInput(mInitialGroup,-1,msg_DataEntry,"",this);           
            mInitial2Field=new CPInput(mInitialGroup,-1,msg_DataEntry,"",this);           
            mInitial3Field=new CPInput(mInitialGroup,-1,msg_DataEntry,"",this);
        mControlPanel.add(mInitialGroup);
        // next the iteration group
        mIterationGroup=new GroupBox("Iterations");
            new CPLabel(mIterationGroup,-1,"Discard first");
            mIters1Field=new CPInput(mIterationGroup,-1,msg_DataEntry,"Enter iteration discard number",this);
            new CPLabel(mIterationGroup,-1,"Use next");
            mIters2Field=new CPInput(mIterationGroup,-1,msg_DataEntry,"Enter iteration sample size",this);
        mControlPanel.add(mIterationGroup);
        // tools on the tool panel
        mLargePointsTool=new Tool(Tool.LARGE_POINTS,mToolPanel,this);
        mJoinPointsTool=new Tool(Tool.JOIN_POINTS,mToolPanel,this);
        // the group, tool panels,and choose menu are done
       
        // maps and ODE setup       
        mMaps=new Maps();
        mODEs=new ODEs();
            
        mCurrX=new double[2];
        mCurrY=new double[2];
        
        // iteration data setup for ODEs
        // start with no data
        mIterationData=new double[0];
        mFourierData=new double[0];
        mCurrentPosition=new double[3];
        
        // inital values
        mNumberOfParameters=0;
        mNumberOfVariables=0;
        mNextIteration=0;     
	}
           
    // method to set focus
    // in this case to first control
    protected final void setFocus(){
            mParam1Field.requestFocus();
	}
    
    // method that assigns parameter values
    // for a new map or ODE
    protected final void setNewMap(int type){
       // if new type initialize else copy type
       if(type<0&&sCurrentType>=0)mCurrentType=sCurrentType;
       else if(type<100)
               mCurrentType=0;
       else
           mCurrentType=100;
       
       // set variables and parameters from MAPS
       // or ODES arrays
       switch(mCurrentType){
          
               // case for a map
            case 0:
                // initial parameters first
                if(type<0)mMaps.setMap();
                else mMaps.setMap(type);
                // if the number of parameters changed
                // then the control panel needs to be changed
                // otherwise it doesn't
                if(mNumberOfParameters!=mMaps.numberOfParams()||
                        mNumberOfVariables!=mMaps.numberOfVariables()){
                    // refresh at setDrawGraph
                    mRefreshControlPanel=true;
                }
                // The counts are stored only after the comparison, so the refresh test sees the
                // old values.
                mNumberOfParameters=mMaps.numberOfParams();
                mNumberOfVariables=mMaps.numberOfVariables();
                // parameters
                if(mMaps.numberOfVariables()==1){
                    mInitial1Value=mMaps.variableDefault(1);
                }
                else{
                    mInitial1Value=mMaps.variableDefault(0);
                    mInitial2Value=mMaps.variableDefault(1);
                }
                mIterations1=ITERS1MAP;
                mIterations2=ITERS2MAP;   
                break;
                
                // case for an ODE
            case 100:
                // initial parameters first
                if(type<0)mODEs.setODE2();
                else mODEs.setODE(type);
                // the control panel changes with the number of parameters
                if(mNumberOfParameters!=mODEs.numberOfParams()||
                        mNumberOfVariables!=3){
                    // refresh at setDrawGraph
                    mRefreshControlPanel=true;
                }
                mNumberOfParameters=mODEs.numberOfParams();
                mNumberOfVariables=3;
                // parameters
                mInitial1Value=mODEs.initialDefault(0);
                mInitial2Value=mODEs.initialDefault(1);
                mInitial3Value=mODEs.initialDefault(2);
                // iterations
                mIterations1=ITERS1ODE;
                mIterations2=ITERS2ODE;
                break;
       }
       // Kept in the static so that a window set up with a negative type restores this type.
       sCurrentType=mCurrentType;
        // plot parameters
        mLargePoints=true;
        mJoinPoints=true;       
    }
        
    // method that sets the text in the control panel
    // and the minimum and maximum values of the FFT axes
    protected final void setNewMap(boolean keybBoardEntry){
        // reset the number of data points to zero
        mIterationData=Controller.resizeDouble(mIterationData,0);
        // now the cases
        switch(mCurrentType){           
            // mCurrentType is 0 for a map and 100 for an ODE, and type codes below 100 select
            // maps.
            case 0:
                // default range of the magnitude axis in dB
                mDefaultMinValue[1]=-100.0;mDefaultMaxValue[1]=0.0;                
                // the control panel fields
                // from the maps arrays
                mParam1Field.setDoubleField(mMaps.paramValue(0),
                                        mMaps.paramValueMin(0),mMaps.paramValueMax(0));
                    mParam1Field.setPrompt("Enter first parameter value "+mMaps.paramName(0));
                mInitial1Field.setDoubleField(mInitial1Value,mMaps.variableMin(0),mMaps.variableMax(0));
                    mInitial1Field.setPrompt("Enter initial x value");
                if(mMaps.numberOfVariables()==2){
                    mParam2Field.setDoubleField(mMaps.paramValue(1),
                                        mMaps.paramValueMin(1),mMaps.paramValueMax(1));
                        mParam2Field.setPrompt("Enter second parameter value "+mMaps.paramName(1));
                    mInitial2Field.setDoubleField(mInitial2Value,mMaps.variableMin(1),mMaps.variableMax(1));
                        mInitial2Field.setPrompt("Enter initial y value");
                }
                mChoose.setItem(mMaps.currentMap());
             break;
              
            case 100:
                // default range of the magnitude axis in dB
                mDefaultMinValue[1]=-60.0;mDefaultMaxValue[1]=40.0;
                // the control panel fields
                // from the ODEs arrays
                mParam1Field.setDoubleField(mODEs.paramValue(0),
                                        mODEs.paramMin(0),mODEs.paramMax(0));
                    mParam1Field.setPrompt("Enter first parameter value "+mODEs.paramName(0));
                mParam2Field.setDoubleField(mODEs.paramValue(1),
                                        mODEs.paramMin(1),mODEs.paramMax(1));
                    mParam2Field.setPrompt("Enter second parameter value "+mODEs.paramName(1));
                mParam3Field.setDoubleField(mODEs.paramValue(2),
                                        mODEs.paramMin(2),mODEs.paramMax(2));
                    mParam3Field.setPrompt("Enter third parameter value "+mODEs.paramName(2));
                mInitial1Field.setDoubleField(mInitial1Value,mODEs.initialMin(0),mODEs.initialMax(0));
                    mInitial1Field.setPrompt("Enter initial "+mODEs.variableName(0)+" value");
                mInitial2Field.setDoubleField(mInitial2Value,mODEs.initialMin(1),mODEs.initialMax(1));
                    mInitial2Field.setPrompt("Enter initial "+mODEs.variableName(1)+" value");
                mInitial3Field.setDoubleField(mInitial3Value,mODEs.initialMin(2),mODEs.initialMax(2));
                    mInitial3Field.setPrompt("Enter initial "+mODEs.variableName(2)+" value");
                mChoose.setItem(mODEs.currentODE());
              break;
        }
        // these are common for all maps or ODEs
        mIters1Field.setIntegerField(mIterations1,0,MAX_ITERS1);
        mIters2Field.setIntegerField(mIterations2,MIN_ITERS2,MAX_ITERS2);
        mAxisName[0]="frequency";mAxisName[1]="(dB)";
        // default frequency range
        mDefaultMinValue[0]=-0.1;mDefaultMaxValue[0]=0.6;
        // The default frequency range of -0.1 to 0.6 leaves a margin around the 0 to 0.5 spectrum.
        mRange[0].setLimits(mDefaultMinValue[0],mDefaultMaxValue[0],0.00001);
	mRange[1].setLimits(-200,200,0.00001);
        // the plot components of the control panel
        mLargePointsTool.setState(mLargePoints);
        mJoinPointsTool.setState(mJoinPoints);
        // reset next data point to zero
        // so that new data is recomputed
        // and new image is calculated
        mNextDataPoint=0;
        // scroll bar stuff
        if(keybBoardEntry)resetRanges(true,0.0,0.0,0.0,0.0);
        else resetScrollBars();
    }
    
    // control panel can change if
    // type of function is changed
    // or if an ode is chosen
    // and in the case of odes if the dimension is changed
    protected final void refreshControlPanel(){
        // hide or show parameters depending on switches 
            if(mNumberOfParameters<3)
                mParam3Field.setCanShow(false); 
            else mParam3Field.setCanShow(true);
            if(mNumberOfParameters<2)
                mParam2Field.setCanShow(false);
            else mParam2Field.setCanShow(true);
            // also initial variables
            if(mNumberOfVariables<3)
                mInitial3Field.setCanShow(false);
            else mInitial3Field.setCanShow(true);
            if(mNumberOfVariables<2)
                mInitial2Field.setCanShow(false);
            else mInitial2Field.setCanShow(true);
            super.refreshControlPanel();
    }
    
    // processMessage method that handles messages from the controls
    protected final void processMessage(int message,int component){
        // boolean variable that is set true if a field has changed
        boolean changed=false;
        // messages are only handled when the drawing is complete
        if(mPlotPanel.drawingComplete()){            
          // case where choice has changed
            if(message==msg_ChooseMap&&
                    ((mCurrentType==0&&component!=mMaps.currentMap())||
                    (mCurrentType==100&&component!=mODEs.currentODE()))){
                // the way to change the case
                setNewMap(component);setNewMap(true);
                // Message 51 with a different item switches the system. The int form picks the
                // defaults and the boolean form fills the fields.
                changed=true;
            }
            if(message==msg_Start||
                    message==msg_DataEntry||changed){  
                // set values; if successful calculate new image
                // change values in the map or ODE class
                if(mParam1Field.inputDouble()){
                    // Each value goes to both the map and the ODE objects; only the ODE has a
                    // third parameter.
                    mODEs.resetParamValue(0,mParam1Field.doubleValue());
                    mMaps.resetParamValue(0,mParam1Field.doubleValue());
                    changed=true;
                }
                if(mNumberOfParameters>=2){
                    if(mParam2Field.inputDouble()){
                        mODEs.resetParamValue(1,mParam2Field.doubleValue());
                        mMaps.resetParamValue(1,mParam2Field.doubleValue());
                        changed=true;
                    }
                }
                if(mNumberOfParameters==3){
                    if(mParam3Field.inputDouble()){
                        mODEs.resetParamValue(2,mParam3Field.doubleValue());
                        changed=true;
                    }
                }
                if(mInitial1Field.inputDouble())changed=true;
                if(mNumberOfVariables>=2&&mInitial2Field.inputDouble())changed=true;
                if(mNumberOfVariables==3&&mInitial3Field.inputDouble())changed=true;
                if(changed)mNextDataPoint=0;
                // boolean variable used to check if recalculation required
                mWasChanged=changed;
                if(mIters1Field.inputInteger())mWasChanged=true;
                // The old value is kept so that a rejected entry can be put back.
                int last=mIters2Field.integerValue();
                mIters2Field.inputInteger();
                if(last != mIters2Field.integerValue()){
                    // RealFFT splits the samples into n/2 complex values, so the count must be
                    // even.
                    if(mIters2Field.integerValue()%2!=0){
                        writeAlert("Only even integers allowed");
                        mIters2Field.setIntegerField(last);
                        if(!mWasChanged)return;
                    }
                    // The complex transform does nothing when a prime factor exceeds MAX_PRIME.
                    // 3000=2³·3·5³ passes, while 34=2·17 is rejected. Either rejection returns
                    // when nothing else changed; otherwise the other changes are drawn with the
                    // old count, which passes both tests.
                    if(FFTFactor(mIters2Field.integerValue())>MAX_PRIME){
                        writeAlert("Only  prime factors 2,3,5,7,11,13 allowed");
                        mIters2Field.setIntegerField(last);
                        if(!mWasChanged)return;
                    }
                    mWasChanged=true;
                }
                // if cancelled draw with new parameters
                if(mWasCancelled)mWasChanged=true;
                // tell the user if nothing changed
                if(message==msg_DataEntry&&!mWasChanged)writeCantStart();
                
               // a new FFT is needed if anything changed
               mCalculateNewFFT=mWasChanged;
               // in case of map reset mNextDataPoint to zero
               if(mCalculateNewFFT&&mCurrentType==0) mNextDataPoint=0;
            }
            // the component switches
            // pressing either one complements the values;
            // need to refresh image
            if(message==msg_LargePoints&&mLargePoints!=mLargePointsTool.getState()){
                mLargePoints=mLargePointsTool.getState();
                mWasChanged=true;
            }
            if(message==msg_JoinPoints&&mJoinPoints!=mJoinPointsTool.getState()){
                mJoinPoints=mJoinPointsTool.getState();
                mWasChanged=true;
            }
        }
        // now the component switches get reset
        mLargePointsTool.setState(mLargePoints);       
        mJoinPointsTool.setState(mJoinPoints);
    }
  
    // method that sets up for a recalculation and redrawing
    protected final boolean setDrawGraph(){
        // The spectrum only spans 0 to 0.5, so the visible span is clipped to that range for the
        // work estimate.
        double keepAxisMinValue=Math.max(0, mRange[0].minValue());
        double keepAxisMaxValue=Math.min(0.5, mRange[0].maxValue());
        // get the plot rectangle
        setPlotRect();
        // set fields
        mParam1Field.resetField();mParam2Field.resetField();mParam3Field.resetField();
        mInitial1Field.resetField();mInitial2Field.resetField();mInitial3Field.resetField();
        mIters1Field.resetField();mIters2Field.resetField();     
       
        mInitial1Value=mInitial1Field.doubleValue();mInitial2Value=mInitial2Field.doubleValue();mInitial3Value=mInitial3Field.doubleValue();
        mIterations1=mIters1Field.integerValue();mIterations2=mIters2Field.integerValue();
     
        // iteration data
        // a map needs no stored iterations
        // an ODE stores all iterations
        switch(mCurrentType){
            case 0:
                mIterationData=Controller.resizeDouble(mIterationData,0);
                break;
             // ODE: memory allocation
            case 100:
                int number=mIterations1+mIterations2;
                // if the iterations data array is long enough we just reuse it
                if(number>mIterationData.length){
                    // if not long enough, enlarge iterations
                    mIterationData=Controller.resizeDouble(mIterationData,number);
                    // if not we don't draw
                    if(mIterationData.length!=number){
                        writeNoMemory();mNextDataPoint=0;return false;
                    }
                }   
                break;
          }
          // room for the transform plus one extra complex value
          int dim=mIterations2+2;
          if(dim>mFourierData.length){
              mFourierData=Controller.resizeDouble(mFourierData,dim);
                if(mFourierData.length!=dim){
                    writeNoMemory();mNextDataPoint=0;return false;
                }
                // A newly sized transform array holds no spectrum, so the FFT must be redone.
                mCalculateNewFFT=true;
          }
        // estimate the work for the drawing
        mEstimatedCount=(int)(100*mIterations2*(keepAxisMaxValue-keepAxisMinValue));
        // add in the work for the remaining iterations
        switch(mCurrentType){
           case 0:
               mEstimatedCount+=5*(mIterations1+mIterations2-mNextDataPoint);
               break;
           case 100:
               mEstimatedCount+=1000*(mIterations1+mIterations2-mNextDataPoint);
               break;
           }
        mFractionCount=0;
        mImmediateErase=true;
        return true;
	}

    // method that does the calculation and actual drawing
    // iterates the map or ODE, calculates the transform
    // and then draws the spectrum
    protected final boolean drawGraph(Graphics g){
        // get limiting values
        double minPlotValueX=mRange[0].minValue();
        double maxPlotValueX=mRange[0].maxValue();
        double minPlotValueY=mRange[1].minValue();
        double maxPlotValueY=mRange[1].maxValue();
        double scale=1.0/mIterations2;
        // magnitudes not above this limit are treated as zero
        double limit=5.0e-16;
        // converts a natural logarithm of a magnitude to dB
        double inverseLogTen=20/(Math.log(10.0));
        // local variables for calculation and plotting
        double[] massive=new double[53];
        int countTimes=0;
        // mNextDataPoint zero means restart from the initial values; otherwise iteration resumes
        // from mCurrentPosition.
        if(mNextDataPoint==0){
            mCurrentPosition[0]=mInitial1Value;
            mCurrentPosition[1]=mInitial2Value;
            mCurrentPosition[2]=mInitial3Value;          
            // in case of an ODE we need to get the step size
            if(mCurrentType==100){
                int stepResult=mODEs.calculateStepSize(mCurrentPosition);
                // A result of 1 gets one more try; a result of 2 ends the drawing as out of range.
                if(stepResult==1){
                    stepResult=mODEs.calculateStepSize(mCurrentPosition);
                }
                if(stepResult==2){
                    // message OUT OF RANGE         
                    notifyOutOfRange();
                    return true;
                }
            }
        }
        // first iterate and discard the first mIterations1 points
        while (mIterations1>mNextDataPoint)
         {
            switch(mCurrentType){
                    // a map
                    case 0:  
                        // now calculate the next functions iterate
                        if(mMaps.calculateFunction(mCurrentPosition,1)){
                            notifyOutOfRange();
                            return true;
                        }
                        mNextDataPoint++;
                        countTimes=countTimes+5;
                        break;
                        // an ode
                    case 100:              
                        if(mODEs.calculateOneSection(mCurrentPosition,massive)){
                            // ODE sections are stored from the first one, discarded ones included,
                            // so the copy into the transform array reads them at offset
                            // mIterations1. Only massive[0] is sampled.
                            mIterationData[mNextDataPoint++]=massive[0];
                            countTimes=countTimes+1000;
                        }      
                        else{
                            // message OUT OF RANGE
                            notifyOutOfRange();
                            return true;
                        }
                        break;
            }
            // interrupt
            if(countTimes>10000){
                mFractionCount+=countTimes;
                mFraction=(double)mFractionCount/(double)mEstimatedCount;
                return false;
            }
         }   
        
 // now collect the next mIterations2 points for the transform

while(mIterations1+mIterations2>mNextDataPoint){
           
            switch(mCurrentType){
               
                    case 0:
                        // mCurrentPosition[0] is value of x 
                        mFourierData[mNextDataPoint++ - mIterations1]=scale*mCurrentPosition[0];
                        // now calculate the next function
                        if(mMaps.calculateFunction(mCurrentPosition,1)){
                            notifyOutOfRange();
                            return true;
                        }
                        countTimes=countTimes+5;
                        break;
                    
                    case 100:
                        if(mODEs.calculateOneSection(mCurrentPosition,massive)){
                            mIterationData[mNextDataPoint++]=massive[0];
                            countTimes=countTimes+1000;
                        }
                        else{
                            notifyOutOfRange();
                            return true;
                        }
                        break;
                }
              // interrupt
                if(countTimes>10000){
                    mFractionCount+=countTimes;
                    mFraction=(double)mFractionCount/(double)mEstimatedCount;
                    return false;
                }           
            }             
        // draw only if necessary
        if(!mCoordinateGridDrawn){
            drawCoordinateGrid(g,true);
            drawCaptions(g);
            mImmediateErase=false;          
        }
        
        // recalculate only if necessary
        if(mCalculateNewFFT){
            
            // Fourier Transform
            
            // mIterations2 = #data points to turn into Fourier Transform
            // mFourierData is data to be transformed and then becomes Fourier Transform (what to plot)
            // copy the stored ODE data into the transform array
            if (mCurrentType==100){
                for (int j = 0; j < mIterations2; j++){
                    mFourierData[j] = scale*mIterationData[j+mIterations1];
                }
            }
            RealFFT(mFourierData, mIterations2);
            
            // move the value at the highest frequency to the end of the array
            mFourierData[mIterations2]=mFourierData[1];
            mFourierData[1]=0.0;mFourierData[mIterations2+1]=0.0;
            // now convert the pairs to frequency and magnitude in dB
            
            for(int p=0;p<=mIterations2;p+=2){
                double wert=Math.sqrt(mFourierData[p]*mFourierData[p]+
                        mFourierData[p+1]*mFourierData[p+1]);
                // first number in pair is frequency (cycles/time step)
                mFourierData[p]=0.5*(double)p/(double)(mIterations2);
                // second number is the magnitude in dB
                if(wert>limit){
                    // 20/ln10 times ln gives 20*log10 of the magnitude, so a magnitude of 0.1
                    // becomes -20 dB.
                    mFourierData[p+1]=inverseLogTen*Math.log(wert);
                }
                else{
                    // Magnitudes at or below the limit skip the logarithm, which is minus infinity
                    // at zero, and are set to twice the axis lower limit instead.
                    mFourierData[p+1]=2.0*mRange[1].minLimit();
                }
            }
             // data recalculated
             // will be drawn at the next call
             mCalculateNewFFT=false;
             // The flag is cleared before returning because the array has been converted in place;
             // a second transform would act on frequency and dB pairs. Plotting starts on the next
             // call.
             return false;
        }
        // now draw the data
        
        g.setColor(sColor[sFirstColor]);
        // point size for draw fillRect
        int pSize;
        if(mLargePoints)pSize=1;
        else pSize=0;
        
        // mCurrX and mCurrY hold the previous and next point. They are fields so that a segment
        // can continue across interrupted calls.
        if(mNextIteration==0){
            mCurrX[1]=mFourierData[0];
            mCurrY[1]=mFourierData[1];
        }
         for(int p=mNextIteration;p<=mIterations2;p+=2){     
            mCurrX[0]=mCurrX[1];mCurrY[0]=mCurrY[1];
            // The last pair, at p=mIterations2, has no successor, so it is drawn as a point but
            // not joined.
            if(p<mIterations2){
                mCurrX[1]=mFourierData[p+2];
                mCurrY[1]=mFourierData[p+3];
            }           
            // draw 
            if (mCurrX[0]<maxPlotValueX&&mCurrX[1]>minPlotValueX&&
                    (mCurrY[0]>minPlotValueY||mCurrY[1]>minPlotValueY)){
                if(mJoinPoints&&p<mIterations2)
                    joinPoints(mCurrX[0],mCurrY[0],mCurrX[1],mCurrY[1],
                        minPlotValueX,maxPlotValueX,minPlotValueY,maxPlotValueY,g);
                int xPos=(int)(mPlotScale[0]*(mCurrX[0]-minPlotValueX)+0.5);
                // Screen y grows downwards, so the value is measured up from the bottom of the
                // plot rectangle.
                int yPos=mPlotRectH-(int)(mPlotScale[1]*(mCurrY[0]-minPlotValueY)+0.5);
                if(xPos>=0&&xPos<=mPlotRectW&&yPos>=0&&yPos<=mPlotRectH){
                    // pSize 1 gives a 3 by 3 square and pSize 0 a single pixel.
                    g.fillRect(xPos+mPlotRectX-pSize,yPos+mPlotRectY-pSize,2*pSize+1,2*pSize+1);
                }
                //counter
                countTimes+=100;                 
                // interrupt
                if (countTimes>10000&&p<mIterations2-20){
                    mNextIteration=p+2;
                    mFractionCount+=countTimes;
                    mFraction=(double)mFractionCount/(double)mEstimatedCount;
                    return false;
                }
            }
        }
        mFraction=1.0;
        mNextIteration=0;
        return true; 
 
    }
   
    // resetDrawGraph method sets appropriate flags
    // that indicate new drawing is required
    protected final void resetDrawGraph(){
        // Forces the grid to be redrawn and plotting to restart from the first spectrum point.
        mCoordinateGridDrawn=false;mNextIteration=0;
    }
    
    // method that makes the caption at the top of the window
    protected final String makeTopCaption(Graphics g){
        String caption="Fourier Analysis: ";
        switch(mCurrentType){
            case 0:
                caption+=Maps.nameOfMap(mMaps.currentMap())+", "+
                    mMaps.paramName(0)+" = "+mParam1Field.getText();
                if(mMaps.numberOfVariables()==2)
                caption=caption+", "+mMaps.paramName(1)+" = "+mParam2Field.getText();
                break;
            case 100:
                caption+=ODEs.nameOfODE(mODEs.currentODE())+", "+
                    mODEs.paramName(0)+" = "+mParam1Field.getText();
                if(mODEs.numberOfParams()>=2)
                caption=caption+", "+mODEs.paramName(1)+" = "+mParam2Field.getText();
                if(mODEs.numberOfParams()==3)
                caption=caption+", "+mODEs.paramName(2)+" = "+mParam3Field.getText();
        }
        return caption;
    }
    
    // makeBottomCaption method
    protected final String makeBottomCaption(Graphics g){     
        // bottom caption tells initial values and iterations
        // tries for long form first
        String caption="Initial value: "+mInitial1Field.getText();
        if(mNumberOfVariables>=2)caption=caption+", "
                        +mInitial2Field.getText();
        if(mNumberOfVariables==3)caption=caption+", "
                        +mInitial3Field.getText();
        caption=caption+"; discard first "
                        +mIters1Field.getText()+" use next "
                        +mIters2Field.getText()+" iterations";
        // The long form is used only if it fits within the window width less 10 pixels.
        if((g.getFontMetrics().stringWidth(caption))<(mCurrentWidth-10)){
            return caption;
        }
        // short form if above doesn't fit
        caption="Initial value: "+mInitial1Field.getText();
        if(mNumberOfVariables>=2)caption=caption+", "+
                    mInitial2Field.getText();
        if(mNumberOfVariables==3)caption=caption+", "+mInitial3Field.getText();                       
        caption+="; discard "+mIters1Field.getText()+
                        " use "+mIters2Field.getText();
       return caption;
    }
    
    // message OUT OF RANGE
    private void notifyOutOfRange(){
            // mFraction 1.0 reports the drawing as finished, so it stops.
            writeOutOfRange();
            mCanDraw=false;
            mDrawCaptions=false;
            mFraction=1.0;
    }
    
    // Fourier Transform of real data of length n
    
    private void RealFFT(double[] data,int n){
        // Transforms n real values in place by treating them as n/2 complex values, running the
        // complex transform, then separating the two interleaved halves. n must be even, and n/2
        // must have no prime factor above MAX_PRIME. On return data[0] holds the zero frequency
        // term and data[1] the real value at frequency one half.
        double theta,wi,wpi,wpr,wr,wtemp;
        double c1=0.5,c2,h1i,h1r,h2i,h2r;
        theta=2.0*Math.PI/(double)(n);
        c2=-0.5;
        ComplexFFT(data,n/2,true);
        // wr is cos(theta)-1 written as -2sin²(theta/2), which keeps precision for small theta.
        // The twiddle cos and sin for each later step come from the recurrence at the end of the
        // loop, not from fresh trig calls.
        wr=-2.0*Math.pow(Math.sin(0.5*theta),2.0);
        wi=Math.sin(theta);
        wpr=1.0+wr;wpi=wi;
        // Indices in this loop are one-based. i1 and i2 are the real and imaginary slots of
        // complex element i-1, and i3 and i4 those of its mirror n/2-(i-1). For n=8 and i=2 they
        // are 3,4 and 7,8, which are array slots 2,3 and 6,7.
        int n1=n+3;
        for(int i=2;i<=n/4;i++){
            int i1=2*i-1;
            int i2=i1+1;
            int i3=n1-i2;
            int i4=i3+1;
            h1r=c1*(data[i1-1]+data[i3-1]);
            h1i=c1*(data[i2-1]-data[i4-1]);
            h2r=-c2*(data[i2-1]+data[i4-1]);
            h2i=c2*(data[i1-1]-data[i3-1]);
            data[i1-1]=h1r+wpr*h2r-wpi*h2i;
            data[i2-1]=h1i+wpr*h2i+wpi*h2r;
            data[i3-1]=h1r-wpr*h2r+wpi*h2i;
            data[i4-1]=-h1i+wpr*h2i+wpi*h2r;
            wtemp=wpr;
            wpr=wpr+wpr*wr-wpi*wi;
            wpi=wpi+wpi*wr+wtemp*wi;
        }
        h1r=data[0];
        // Both of these terms are real, so they share the first complex slot; drawGraph later
        // moves data[1] out to index n.
        data[0]=h1r+data[1];
        data[1]=h1r-data[1];
    }
    // complex Fourier Transform of n complex values for any length
    // whose prime factors are not larger than MAX_PRIME
    private void ComplexFFT(double[] data,int n, boolean direction){
        // Reorders the data for each factor, largest prime first, then combines the partial
        // transforms starting from the smallest block. direction true gives positive exponents in
        // the twiddle factors. If n has a prime factor above MAX_PRIME the data is left
        // untransformed.
        int m,mfct,mdiv,sum,N;
        if(FFTFactor(n)>MAX_PRIME){
            return;
        }
        // These scratch arrays are sized by MAX_PRIME and indexed up to p-1, so a radix above
        // MAX_PRIME would overrun them.
        int[][] wind=new int[MAX_PRIME][MAX_PRIME];
        double[] ai=new double[MAX_PRIME];
        double[] ar=new double[MAX_PRIME];
        double[] wpi=new double[MAX_PRIME];
        double[] wpr=new double[MAX_PRIME];
        double[] tis=new double[MAX_PRIME];
        double[] trs=new double[MAX_PRIME];
        double[] wi=new double[MAX_PRIME];
        double[] wr=new double[MAX_PRIME];
        // count the factors
        sum=n;
        mfct=0;
        while (sum>1){
            mdiv=FFTFactor(sum);
            // Two factors of 2 are merged into one radix-4 step. n=24 gives the factors 3,4,2, and
            // the combination then runs with block lengths 2, 8 and 24.
            if(mdiv==2&&sum%4==0){
                mdiv=4;
            }
            sum/=mdiv;
            mfct++;
        }
        int[] factors=new int[mfct];
        // sort the data for each factor
        sum=0;
        N=n;
        while (N>1){
            mdiv=FFTFactor(N);
            if(mdiv==2&&N%4==0){
                mdiv=4;
            }
            FFTSort(data,n,N,mdiv);
            factors[sum++]=mdiv;
            N/=mdiv;
        }
        // combine the partial transforms in reverse order
        for(m=0;m<sum;m++){
            mdiv=factors[sum-m-1];
            N*=mdiv;
            ComplexDLA(data,n,N,mdiv,direction,
                    wind,ai,ar,wpi,wpr,tis,trs,wi,wr);
        }
    }
    // largest prime factor of n
    private int FFTFactor(int n){
        // Trial division always strips the smallest divisor, so the last one found is the largest
        // prime factor. 3000 gives 5 and 34 gives 17; 0, 1 and negative n give 1.
        int factor=1;
        while(n>1){
            factor=2;
            while(factor<=n&&(n%factor)!=0){
                factor++;
            }
            n/=factor;
        }
        return(factor);
    }
    // rearrange the complex elements in blocks of length l for the factor p
    private void FFTSort(double[] data,int n,int l,int p){
        // Within each block of l complex elements, permutes the indices along the cycles of x ->
        // p*x mod (l-1); indices 0 and l-1 stay fixed. Blocks repeat every 2*l doubles across the
        // n elements.
        int i,j,k,q,prev,l1=2*l,n2=n*2;
        double h,h1;
        if(p>=l){
            return;
        }
        j=l-1;
        for(i=1;i<j;i++){
            // An index divisible by p is p times a smaller index of the same cycle, so its cycle
            // was already rotated.
            if(i%p==0){
                continue;
            }
            // skip cycles already handled from a smaller index
            boolean done=false;
            // A cycle is rotated only from its smallest member. Finding a smaller member means it
            // was handled earlier, and rotating it twice would scramble it.
            for(q=p*i%j;q!=i;q=p*q%j){
                if(q<i){
                    done=true;
                    break;
                }
            }
            if(done){
                continue;
            }
            prev=i;
            for(q=p*i%j;q!=i;q=p*q%j){
                for(k=0;k<n2;k+=l1){
                    h=data[2*q+k];
                    h1=data[2*q+k+1];
                    data[2*q+k]=data[2*prev+k];
                    data[2*q+k+1]=data[2*prev+k+1];
                    data[2*prev+k]=h;
                    data[2*prev+k+1]=h1;
                }
                prev=q;
            }
        }
    }
    // combine partial transforms of length l/p into transforms of length l
    private void ComplexDLA(double[] data,int n,int l,int p,boolean direction,
        int[][] wind,double[] ai,double[] ar,double[] wpi,double[] wpr,
        double[] tis,double[] trs,double[] wi,double[] wr){
        double b;
        int i,j,k,m,ia,ib,i1,i2,j1,j2,j3,j4;
        // p1 is the length of each partial transform, p2 the length in doubles of a block of l
        // complex values, and p3 the stride in doubles between the p partial transforms being
        // combined.
        int p1=l/p;
        int p2=2*l;
        int p3=2*p1;
        int n2=2*n;
        int a=-1;
        if (direction) a=1;
        if (p==2){
            // Same cos-minus-one form as in RealFFT. wpr and wpi then step through the twiddle
            // factors exp(a*i*2*pi*k/l), one step per k.
            wr[1]=-2.0*Math.pow(Math.sin(a*Math.PI/l),2.0);
            wi[1]=Math.sin(2.0*a*Math.PI/l);
            wpr[1]=1.0;wpi[1]=0.0;
            for(i=0;i<p3;i+=2){
                for(j=0;j<n2;j+=p2){
                    j1=i+j;j2=j1+p3;
                    ar[0]=data[j1];ai[0]=data[j1+1];
                    ar[1]=wpr[1]*data[j2]-wpi[1]*data[j2+1];
                    ai[1]=wpi[1]*data[j2]+wpr[1]*data[j2+1];
                    data[j1]=ar[0]+ar[1];
                    data[j1+1]=ai[0]+ai[1];
                    data[j2]=ar[0]-ar[1];
                    data[j2+1]=ai[0]-ai[1];
                }
                b=wpr[1];
                wpr[1]=wpr[1]+wpr[1]*wr[1]-wpi[1]*wi[1];
                wpi[1]=wpi[1]+wpi[1]*wr[1]+b*wi[1];
            }
            return;
        }
        else if(p==4){
            for(m=0;m<p;m++){
                wr[m]=-2.0*Math.pow(Math.sin(m*a*Math.PI/l),2.0);
                wi[m]=Math.sin(2.0*m*a*Math.PI/l);
                wpr[m]=1.0;
                wpi[m]=0.0;
                // l/p1 equals p, so trs and tis are the p-th roots of unity used in the radix-p
                // sums.
                trs[m]=Math.cos(2.0*m*a*Math.PI/(l/p1));
                tis[m]=Math.sin(2.0*m*a*Math.PI/(l/p1));
            }
            for(i=0;i<p3;i+=2){
                for(j=0;j<n2;j+=p2){
                    j1=i+j;j2=j1+p3;j3=j2+p3;
                    j4=j3+p3;
                    ar[0]=data[j1];
                    ai[0]=data[j1+1];
                    ar[1]=wpr[1]*data[j2]-wpi[1]*data[j2+1];
                    ai[1]=wpi[1]*data[j2]+wpr[1]*data[j2+1];
                    ar[2]=wpr[2]*data[j3]-wpi[2]*data[j3+1];
                    ai[2]=wpi[2]*data[j3]+wpr[2]*data[j3+1];
                    ar[3]=wpr[3]*data[j4]-wpi[3]*data[j4+1];
                    ai[3]=wpi[3]*data[j4]+wpr[3]*data[j4+1];
                    data[j1]=ar[0]+ar[1]+ar[2]+ar[3];
                    data[j1+1]=ai[0]+ai[1]+ai[2]+ai[3];
                    data[j3]=ar[0]-ar[1]+ar[2]-ar[3];
                    data[j3+1]=ai[0]-ai[1]+ai[2]-ai[3];
                    // Multiplying by the fourth roots ±i swaps real and imaginary parts, and the
                    // sign of each swap follows the transform direction.
                    if(a>0){
                        data[j2]=ar[0]-ai[1]-ar[2]+ai[3];
                        data[j2+1]=ai[0]+ar[1]-ai[2]-ar[3];
                        data[j4]=ar[0]+ai[1]-ar[2]-ai[3];
                        data[j4+1]=ai[0]-ar[1]-ai[2]+ar[3];
                    }
                    else{
                        data[j2]=ar[0]+ai[1]-ar[2]-ai[3];
                        data[j2+1]=ai[0]-ar[1]-ai[2]+ar[3];
                        data[j4]=ar[0]-ai[1]-ar[2]+ai[3];
                        data[j4+1]=ai[0]+ar[1]-ai[2]-ar[3];
                    }
                }
                for(m=1;m<p;m++){
                    b=wpr[m];
                    wpr[m]=wpr[m]+wpr[m]*wr[m]-wpi[m]*wi[m];
                    wpi[m]=wpi[m]+wpi[m]*wr[m]+b*wi[m];
                }
            }
            return;
        }
        else{
            for(m=0;m<p;m++){
                wr[m]=-2.0*Math.pow(Math.sin(m*a*Math.PI/l),2.0);
                wi[m]=Math.sin(2.0*m*a*Math.PI/l);
                wpr[m]=1.0;wpi[m]=0.0;
                trs[m]=Math.cos(2.0*m*a*Math.PI/(l/p1));
                tis[m]=Math.sin(2.0*m*a*Math.PI/(l/p1));
            }
            // index table for the general prime factor
            for(m=1;m<p;m++){
                for(j=1;j<p;j++){
                    i=j;wind[m][j]=i/m;
                    while((i%m)!=0){
                        i+=p;wind[m][j]=i/m;
                    }
                }
            }
            for(i=0;i<p3;i+=2){
                for(j=0;j<n2;j+=p2){
                    ia=i+j;
                    // Each ar[m] is read before its slot is overwritten. Every output slot of the
                    // group then starts from ar[0], whose twiddle stays 1 because wr[0] and wi[0]
                    // are zero.
                    for(m=0;m<p;m++){
                        ar[m]=wpr[m]*data[ia]-wpi[m]*data[ia+1];
                        ai[m]=wpi[m]*data[ia]+wpr[m]*data[ia+1];
                        data[ia]=ar[0];
                        data[ia+1]=ai[0];
                        ia+=p3;
                    }
                    ib=i+j;
                    for(m=0;m<p;m++){
                        if(m==0){
                            for(k=1;k<p;k++){
                                data[ib]+=ar[k];
                                data[ib+1]+=ai[k];
                            }
                        }
                        else{
                            // Pairing k with p-k uses the even cosine and odd sine to halve the
                            // multiplications.
                            for(k=1;2*k<p;k++){
                                i1=wind[m][k];
                                i2=wind[m][p-k];
                                data[ib]+=trs[k]*(ar[i1]+ar[i2])-tis[k]*(ai[i1]-ai[i2]);
                                data[ib+1]+=trs[k]*(ai[i1]+ai[i2])+tis[k]*(ar[i1]-ar[i2]);
                            }
                        }
                        ib+=p3;
                    }
                }
                for(m=1;m<p;m++){
                    b=wpr[m];
                    wpr[m]=wpr[m]+wpr[m]*wr[m]-wpi[m]*wi[m];
                    wpi[m]=wpi[m]+wpi[m]*wr[m]+b*wi[m];
                }
            }
            return;
        }
    }   
}
