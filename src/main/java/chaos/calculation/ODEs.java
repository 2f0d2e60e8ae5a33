package chaos.calculation;

import chaos.interfaces.ICalculation;

/**
 * Each instance holds one selected system (set by setODE) with its parameters, ranges and scratch
 * arrays; the k buffers are reused on every step, so one instance must not be used by two threads
 * at once.
 */
public class ODEs implements ICalculation
{
    // definition of special constants
    public static final int NUMBER_OF_ODEs = 6;
    public static final int TYPE_ODE = 100;
    public static final int TYPE_ODEReturn = 101;
    public static final int TYPE_ODEPoincare = 102;
    public static final int LORENZ = 100;
    public static final int ROSSLER = 101;
    public static final int PENDULUM = 102;
    public static final int UEDA = 103;
    public static final int TWO_WELL = 104;
    public static final int ANHARMONIC = 105;
    public static final int NO_ERROR = 0;
    public static final int POOR_ACCURACY = 1;
    public static final int OUT_OF_RANGE = 2;

    // definition of class constants
    private static int BASIN_ITERS = 200;

    // definition of class variables
    private static int sDefaultEquations = LORENZ;                          // last set equations for this class
    private static double b1 = 0.054293734116568765;                        // coefficient for embedded method of Runge-Kutta
    private static double b6 = 4.450312892752409;                           // coefficient for embedded method of Runge-Kutta
    private static double b7 = 1.8915178993145003;                          // coefficient for embedded method of Runge-Kutta
    private static double b8 = -5.801203960010585;                          // coefficient for embedded method of Runge-Kutta
    private static double b9 = 0.3111643669578199;                          // coefficient for embedded method of Runge-Kutta
    private static double b10 = -0.1521609496625161;                        // coefficient for embedded method of Runge-Kutta
    private static double b11 = 0.20136540080403034;                        // coefficient for embedded method of Runge-Kutta
    private static double b12 = 0.04471061572777259;                        // coefficient for embedded method of Runge-Kutta
    private static double a21 = 0.05260015195876773;                        // coefficient for embedded method of Runge-Kutta
    private static double a31 = 0.0197250569845379;                         // coefficient for embedded method of Runge-Kutta
    private static double a32 = 0.0591751709536137;                         // coefficient for embedded method of Runge-Kutta
    private static double a41 = 0.02958758547680685;                        // coefficient for embedded method of Runge-Kutta
    private static double a43 = 0.08876275643042054;                        // coefficient for embedded method of Runge-Kutta
    private static double a51 = 0.2413651341592667;                         // coefficient for embedded method of Runge-Kutta
    private static double a53 = -0.8845494793282861;                        // coefficient for embedded method of Runge-Kutta
    private static double a54 = 0.924834003261792;                          // coefficient for embedded method of Runge-Kutta
    private static double a61 = 0.037037037037037035;                       // coefficient for embedded method of Runge-Kutta
    private static double a64 = 0.17082860872947386;                        // coefficient for embedded method of Runge-Kutta
    private static double a65 = 0.12546768756682242;                        // coefficient for embedded method of Runge-Kutta
    private static double a71 = 0.037109375;                                // coefficient for embedded method of Runge-Kutta
    private static double a74 = 0.17025221101954405;                        // coefficient for embedded method of Runge-Kutta
    private static double a75 = 0.06021653898045596;                        // coefficient for embedded method of Runge-Kutta
    private static double a76 = -0.017578125;                               // coefficient for embedded method of Runge-Kutta
    private static double a81 = 0.03709200011850479;                        // coefficient for embedded method of Runge-Kutta
    private static double a84 = 0.17038392571223998;                        // coefficient for embedded method of Runge-Kutta
    private static double a85 = 0.10726203044637328;                        // coefficient for embedded method of Runge-Kutta
    private static double a86 = -0.015319437748624402;                      // coefficient for embedded method of Runge-Kutta
    private static double a87 = 0.008273789163814023;                       // coefficient for embedded method of Runge-Kutta
    private static double a91 = 0.6241109587160757;                         // coefficient for embedded method of Runge-Kutta
    private static double a94 = -3.3608926294469414;                        // coefficient for embedded method of Runge-Kutta
    private static double a95 = -0.868219346841726;                         // coefficient for embedded method of Runge-Kutta
    private static double a96 = 27.59209969944671;                          // coefficient for embedded method of Runge-Kutta
    private static double a97 = 20.154067550477894;                         // coefficient for embedded method of Runge-Kutta
    private static double a98 = -43.48988418106996;                         // coefficient for embedded method of Runge-Kutta
    private static double a101 = 0.47766253643826434;                       // coefficient for embedded method of Runge-Kutta
    private static double a104 = -2.4881146199716677;                       // coefficient for embedded method of Runge-Kutta
    private static double a105 = -0.590290826836843;                        // coefficient for embedded method of Runge-Kutta
    private static double a106 = 21.230051448181193;                        // coefficient for embedded method of Runge-Kutta
    private static double a107 = 15.279233632882423;                        // coefficient for embedded method of Runge-Kutta
    private static double a108 = -33.28821096898486;                        // coefficient for embedded method of Runge-Kutta
    private static double a109 = -0.020331201708508627;                     // coefficient for embedded method of Runge-Kutta
    private static double a111 = -0.9371424300859873;                       // coefficient for embedded method of Runge-Kutta
    private static double a114 = 5.186372428844064;                         // coefficient for embedded method of Runge-Kutta
    private static double a115 = 1.0914373489967295;                        // coefficient for embedded method of Runge-Kutta
    private static double a116 = -8.149787010746927;                        // coefficient for embedded method of Runge-Kutta
    private static double a117 = -18.52006565999696;                        // coefficient for embedded method of Runge-Kutta
    private static double a118 = 22.739487099350505;                        // coefficient for embedded method of Runge-Kutta
    private static double a119 = 2.4936055526796523;                        // coefficient for embedded method of Runge-Kutta
    private static double a1110 = -3.0467644718982196;                      // coefficient for embedded method of Runge-Kutta
    private static double a121 = 2.273310147516538;                         // coefficient for embedded method of Runge-Kutta
    private static double a124 = -10.53449546673725;                        // coefficient for embedded method of Runge-Kutta
    private static double a125 = -2.0008720582248625;                       // coefficient for embedded method of Runge-Kutta
    private static double a126 = -17.9589318631188;                         // coefficient for embedded method of Runge-Kutta
    private static double a127 = 27.94888452941996;                         // coefficient for embedded method of Runge-Kutta
    private static double a128 = -2.8589982771350235;                       // coefficient for embedded method of Runge-Kutta
    private static double a129 = -8.87285693353063;                         // coefficient for embedded method of Runge-Kutta
    private static double a1210 = 12.360567175794303;                       // coefficient for embedded method of Runge-Kutta
    private static double a1211 = 0.6433927460157636;                       // coefficient for embedded method of Runge-Kutta
    private static int[] sBits = null;                                     // pre calculated numbers 2^n

    public static String nameOfODE(int which)
    {
        String name = "";
        switch (which)
        {
        case LORENZ:
            name = "Lorenz equations";
            break;
        case ROSSLER:
            name = "Rossler equations";
            break;
        case PENDULUM:
            name = "Driven pendulum";
            break;
        case UEDA:
            name = "Ueda oscillator";
            break;
        case TWO_WELL:
            name = "Two well oscillator";
            break;
        case ANHARMONIC:
            name = "Anharmonic oscillator";
            break;
        }
        return name;
    }

    public static int typeOfODE(int which)
    {
        int type = 0;
        switch (which)
        {
        case LORENZ:
            type = TYPE_ODEReturn;
            break;
        case ROSSLER:
            type = TYPE_ODE;
            break;
        case PENDULUM:
        case UEDA:
        case TWO_WELL:
        case ANHARMONIC:
            type = TYPE_ODEPoincare;
            break;
        }
        return type;
    }

    public static int numberOfVariables(int which)
    {
        int count = 0;
        switch (which)
        {
        case LORENZ:
        case ROSSLER:
            count = 3;
            break;
        case PENDULUM:
        case UEDA:
        case TWO_WELL:
        case ANHARMONIC:
            count = 2;
            break;
        }
        return count;
    }

    // definition of class members
    private int mCurrentODE;                         // current ODE being used
    private int mNumberOfParams;                     // number of parameters for this ODE
    private double[] mParamMin;                      // lower limit for parameter
    private double[] mParamMax;                      // upper limit for parameter
    private double[] mParamValue;                    // current values for parameter
    private String[] mParamName;                     // name of the parameter

    private int mNumberOfVariables;                  // number of non trivial variables
    private double[] mInitialDefault;                // Initial default values
    private double[] mInitialMin;                    // lower limit for initial data generation
    private double[] mInitialMax;                    // upper limit for initial data generation
    private double[] mAbsoluteMin;                   // minimum value allowed for variable
    private double[] mAbsoluteMax;                   // maximum value allowed for variable
    private String[] mVariableName;                  // name of variable

    private int mComponent;                          // component for one dimensional return map
    private int mAzimuthDefault;                     // default azimuth for 3D graphics
    private int mElevationDefault;                   // default elevation for 3D graphics

    private double mStepSize;                           // place for the step size
    private double mStepSizeMin = 2.0e-4;               // minimum step size
    private double mStepSizeMax = 0.5;                  // maximum step size
    private boolean mFirstTime;                         // to mark if step size has just been reset
    private double mErrTolerance = 1.0e-14;             // error tolerance for the Runge-Kutta method
    private double mPlotTolerance = 1.0e-9;             // tolerance that defines which points to plot
    private int mPlotRatio;                             // ratio for thining out points to plot

    private double mFinalTimeDefault;                // default final time for calculations
    private double mFinalTimeMax;                    // the maximum time for allowed calculations

    private double[] tempPoint;                      // var for internal calculations
    private double[] k1;                             // var for internal calculations
    private double[] k2;                             // var for internal calculations
    private double[] k3;                             // var for internal calculations
    private double[] k4;                             // var for internal calculations
    private double[] k5;                             // var for internal calculations
    private double[] k6;                             // var for internal calculations
    private double[] k7;                             // var for internal calculations
    private double[] k8;                             // var for internal calculations
    private double[] k9;                             // var for internal calculations
    private double[] k10;                            // var for internal calculations
    private double mSectionTime;                     // time that defines a section
    private double mSectionTimeStep;                 // time increment used to define a section
    private int mSectionStepNumber;                  // number of steps (roughly) used to define a section
    private double mBasinTimeStep;                   // time increment used in basins calculations
    private int mBasinStepNumber;                    // number of steps (roughly) used in basin calculations
    private double mMat11;                           // componet of cumulative matrix for exponent calculation
    private double mMat12;                           // componet of cumulative matrix for exponent calculation
    private double mMat21;                           // componet of cumulative matrix for exponent calculation
    private double mMat22;                           // componet of cumulative matrix for exponent calculation
    private double mNorm2;                           // norm of the second column in exponent calculation
    private double mInitialTime;                     // initial time for section to calculate basins from
    private double[] mCurrentPosition;               // current position (time x y) being used in basin calculation
    private double mXinc;                            // shift of initial conditions for fixed points
    private double mYinc;                            // shift of initial conditions for fixed points

    // class constructor
    public ODEs()
    {
        // initialize class members
        if (sBits == null)
        {
            sBits = new int[32];          // integer requires 32 bits
            sBits[0] = 0x00000001;        // lowest bit is one
            for (int i = 1; i < 32; i++)
            {
                sBits[i] = sBits[i - 1] << 1;  // successive bits then shifted over
            }
        }
        tempPoint = new double[7];        // we may possible need to track all seven components of a temp point at one time
        k1 = new double[7];               // we may possible need to track all seven components of a k sample at one time
        k2 = new double[7];
        k3 = new double[7];
        k4 = new double[7];
        k5 = new double[7];
        k6 = new double[7];
        k7 = new double[7];
        k8 = new double[7];
        k9 = new double[7];
        k10 = new double[7];
        mCurrentPosition = new double[7];
        mParamMin = new double[3];
        mParamMax = new double[3];
        mParamValue = new double[3];
        mParamName = new String[3];
        mInitialDefault = new double[3];
        mInitialMin = new double[3];
        mInitialMax = new double[3];
        mAbsoluteMin = new double[3];
        mAbsoluteMax = new double[3];
        mVariableName = new String[3];
    }

    // basic access functions
    public final int currentODE()
    {
        return mCurrentODE;
    }

    public final int numberOfParams()
    {
        return mNumberOfParams;
    }

    public final double paramMin(int index)
    {
        return mParamMin[index];
    }

    public final double paramMax(int index)
    {
        return mParamMax[index];
    }

    public final double paramValue(int index)
    {
        return mParamValue[index];
    }

    public final void resetParamValue(int index, double value)
    {
        mParamValue[index] = value;
    }

    public final String paramName(int index)
    {
        return mParamName[index];
    }

    public final int numberOfVariables()
    {
        return mNumberOfVariables;
    }

    public final double initialDefault(int index)
    {
        return mInitialDefault[index];
    }

    public final double initialMin(int index)
    {
        return mInitialMin[index];
    }

    public final double initialMax(int index)
    {
        return mInitialMax[index];
    }

    public final double absoluteMin(int index)
    {
        return mAbsoluteMin[index];
    }

    public final double absoluteMax(int index)
    {
        return mAbsoluteMax[index];
    }

    public final String variableName(int index)
    {
        return mVariableName[index];
    }

    public final void resetStepSize(double size)
    {
        mStepSize = size;
    }

    public final double stepSize()
    {
        return mStepSize;
    }

    public final double finalTimeDefault()
    {
        return mFinalTimeDefault;
    }

    public final double finalTimeMax()
    {
        return mFinalTimeMax;
    }

    public final int component()
    {
        return mComponent;
    }

    public final int azimuthDefault()
    {
        return mAzimuthDefault;
    }

    public final int elevationDefault()
    {
        return mElevationDefault;
    }

    public final int plotRatio()
    {
        return mPlotRatio;
    }

    // set functions
    public final void setODE()
    {
        setODE(sDefaultEquations);
    }

    public final void setODE1()
    {
        // used when we want to try to keep the same type of ODE
        if (typeOfODE(sDefaultEquations) == TYPE_ODEReturn || typeOfODE(sDefaultEquations) == TYPE_ODE)
        {
            setODE(sDefaultEquations);
        }
        else
        {
            setODE(LORENZ);
        }
    }

    public final void setODE2()
    {
        // used when we want to try to keep the same type of ODE
        if (typeOfODE(sDefaultEquations) == TYPE_ODEPoincare || typeOfODE(sDefaultEquations) == TYPE_ODE)
        {
            setODE(sDefaultEquations);
        }
        else
        {
            setODE(ROSSLER);
        }
    }

    public final void setODE(int which)
    {
        switch (which)
        {
        case LORENZ:
            mNumberOfParams = 3;
            mParamMin[0] = 0.0;  mParamMax[0] = 500.0;  mParamValue[0] = 28.0;
            mParamMin[1] = 0.0;  mParamMax[1] = 20.0;  mParamValue[1] = 10.0;
            mParamMin[2] = 0.0;  mParamMax[2] = 10.0;  mParamValue[2] = 2.666667;
            mParamName[0] = "r";  mParamName[1] = "s";  mParamName[2] = "b";
            mNumberOfVariables = 3;
            mInitialDefault[0] = 15.0;      mInitialDefault[1] = 10.0;      mInitialDefault[2] = 40.0;
            mInitialMin[0] = -300.0;        mInitialMin[1] = -300.0;        mInitialMin[2] = -300.0;
            mInitialMax[0] = 300.0;         mInitialMax[1] = 300.0;         mInitialMax[2] = 300.0;
            mVariableName[0] = "x";         mVariableName[1] = "y";         mVariableName[2] = "z";
            mFinalTimeDefault = 10.0;    mFinalTimeMax = 1000.0;
            mComponent = 2;
            mAzimuthDefault = 300;   mElevationDefault = 15;
            break;
        case ROSSLER:
            mNumberOfParams = 2;
            mParamMin[0] = 0.0;  mParamMax[0] = 20.0;  mParamValue[0] = 5.7;
            mParamMin[1] = 0.0;  mParamMax[1] = 1.0;  mParamValue[1] = 0.2;
            mParamMin[2] = 0.0;  mParamMax[2] = 0.0;  mParamValue[2] = 0.0;
            mParamName[0] = "c";  mParamName[1] = "a";  mParamName[2] = "";
            mNumberOfVariables = 3;
            mInitialDefault[0] = 5.0;       mInitialDefault[1] = 5.0;       mInitialDefault[2] = 10.0;
            mInitialMin[0] = -30.0;         mInitialMin[1] = -30.0;         mInitialMin[2] = -30.0;
            mInitialMax[0] = 30.0;          mInitialMax[1] = 30.0;          mInitialMax[2] = 30.0;
            mVariableName[0] = "x";         mVariableName[1] = "y";         mVariableName[2] = "z";
            mFinalTimeDefault = 100.0;    mFinalTimeMax = 5000.0;
            mComponent = 0;
            mAzimuthDefault = 300;   mElevationDefault = 15;
            break;
        case PENDULUM:
            mNumberOfParams = 3;
            mParamMin[0] = 0.0;  mParamMax[0] = 10.0;  mParamValue[0] = 1.5;
            mParamMin[1] = 0.0;  mParamMax[1] = 10.0;  mParamValue[1] = 0.5;
            mParamMin[2] = 0.0;  mParamMax[2] = 10.0;  mParamValue[2] = 0.666667;
            mParamName[0] = "k";  mParamName[1] = "c";  mParamName[2] = "omega";
            mNumberOfVariables = 2;
            mInitialDefault[0] = 0.0;     mInitialDefault[1] = 1.0;       mInitialDefault[2] = 1.0;
            mInitialMin[0] = 0.0;         mInitialMin[1] = -100000.0;     mInitialMin[2] = -100.0;
            mInitialMax[0] = 100000.0;    mInitialMax[1] = 100000.0;      mInitialMax[2] = 100.0;
            mVariableName[0] = "t";       mVariableName[1] = "x";         mVariableName[2] = "x'";
            mFinalTimeDefault = 50.0;   mFinalTimeMax = 5000.0;
            mAzimuthDefault = 0;   mElevationDefault = 0;
            break;
        case UEDA:
            mNumberOfParams = 3;
            mParamMin[0] = 0.0;  mParamMax[0] = 20.0;  mParamValue[0] = 10.0;
            mParamMin[1] = 0.0;  mParamMax[1] = 20.0;  mParamValue[1] = 0.1;
            mParamMin[2] = 0.0;  mParamMax[2] = 10.0;  mParamValue[2] = 1.0;
            mParamName[0] = "k";  mParamName[1] = "c";  mParamName[2] = "omega";
            mNumberOfVariables = 2;
            mInitialDefault[0] = 0.0;     mInitialDefault[1] = 1.0;       mInitialDefault[2] = 1.0;
            mInitialMin[0] = 0.0;         mInitialMin[1] = -100000.0;     mInitialMin[2] = -100.0;
            mInitialMax[0] = 100000.0;    mInitialMax[1] = 100000.0;      mInitialMax[2] = 100.0;
            mVariableName[0] = "t";       mVariableName[1] = "x";         mVariableName[2] = "x'";
            mFinalTimeDefault = 50.0;   mFinalTimeMax = 5000.0;
            mAzimuthDefault = 0;   mElevationDefault = 0;
            break;
        case TWO_WELL:
            mNumberOfParams = 3;
            mParamMin[0] = 0.0;  mParamMax[0] = 20.0;  mParamValue[0] = 0.25;
            mParamMin[1] = 0.0;  mParamMax[1] = 20.0;  mParamValue[1] = 0.2;
            mParamMin[2] = 0.0;  mParamMax[2] = 10.0;  mParamValue[2] = 1.0;
            mParamName[0] = "k";  mParamName[1] = "c";  mParamName[2] = "omega";
            mNumberOfVariables = 2;
            mInitialDefault[0] = 0.0;     mInitialDefault[1] = 1.3;       mInitialDefault[2] = 0.0;
            mInitialMin[0] = 0.0;         mInitialMin[1] = -100000.0;     mInitialMin[2] = -100.0;
            mInitialMax[0] = 100000.0;    mInitialMax[1] = 100000.0;      mInitialMax[2] = 100.0;
            mVariableName[0] = "t";       mVariableName[1] = "x";         mVariableName[2] = "x'";
            mFinalTimeDefault = 50.0;   mFinalTimeMax = 5000.0;
            mAzimuthDefault = 0;   mElevationDefault = 0;
            break;
        case ANHARMONIC:
            mNumberOfParams = 3;
            mParamMin[0] = 0.0;  mParamMax[0] = 20.0;  mParamValue[0] = 0.08;
            mParamMin[1] = 0.0;  mParamMax[1] = 20.0;  mParamValue[1] = 0.1;
            mParamMin[2] = 0.0;  mParamMax[2] = 10.0;  mParamValue[2] = 0.85;
            mParamName[0] = "k";  mParamName[1] = "c";  mParamName[2] = "omega";
            mNumberOfVariables = 2;
            mInitialDefault[0] = 0.0;     mInitialDefault[1] = -0.6;      mInitialDefault[2] = 0.2;
            mInitialMin[0] = 0.0;         mInitialMin[1] = -100000.0;     mInitialMin[2] = -100.0;
            mInitialMax[0] = 100000.0;    mInitialMax[1] = 100000.0;      mInitialMax[2] = 100.0;
            mVariableName[0] = "t";       mVariableName[1] = "x";         mVariableName[2] = "x'";
            mFinalTimeDefault = 50.0;   mFinalTimeMax = 5000.0;
            mAzimuthDefault = 0;   mElevationDefault = 0;
            break;
        }
        mCurrentODE = which;
        sDefaultEquations = mCurrentODE;
        mFirstTime = true;
        for (int i = 0; i < 3; i++)
        {
            mAbsoluteMin[i] = 10.0 * mInitialMin[i];
            mAbsoluteMax[i] = 10.0 * mInitialMax[i];
        }
    }

    //********************************************************************
    public final int calculateStepSize(double[] initPos)
    // the returned value is:
    // POOR_ACCURACY (1) then just showed acceptable accuracy
    // NO_ERROR (0) then good numerical accuracy
    // OUT_OF_RANGE (2) then numerical divergence
    {

        int returnValue = NO_ERROR;
        final int NUMBER_ITERATES = 200;

        double[] oldPoint = new double[3];         // used to calculate approximate error
        double[] workPoint = new double[3];        // used to calculate approximate error
        double difference = 0.0;                   // to monitor error between iterates
        double initialStep;                        // defines the step size before fine tuning

        workPoint[0] = initPos[0];
        workPoint[1] = initPos[1];
        workPoint[2] = initPos[2];
        // On the first call after setODE the search starts from one tenth of the maximum step,
        // 0.05 with the default maximum of 0.5.
        if (mFirstTime)
        {
            initialStep = 0.1 * mStepSizeMax;
            mStepSize = initialStep;
        }
        initialStep = mStepSize;
        // The mean gap between one full step and two half steps over 200 steps serves as the error
        // estimate. The trajectory advances along the half-step path.
        for (int i = 0; i < NUMBER_ITERATES; i++)
        {
            // compare one full step against two half steps
            oldPoint[0] = workPoint[0];
            oldPoint[1] = workPoint[1];
            oldPoint[2] = workPoint[2];
            if (singleStep(oldPoint, mStepSize, 3) == OUT_OF_RANGE)
            {
                return OUT_OF_RANGE;
            }
            if (singleStep(workPoint, mStepSize / 2, 3) == OUT_OF_RANGE)
            {
                return OUT_OF_RANGE;
            }
            if (singleStep(workPoint, mStepSize / 2, 3) == OUT_OF_RANGE)
            {
                return OUT_OF_RANGE;
            }
            difference += Math.abs(oldPoint[0] - workPoint[0]) + Math.abs(oldPoint[1] - workPoint[1]) + Math.abs(oldPoint[2] - workPoint[2]);
        }
        difference = difference / NUMBER_ITERATES;
        // The step is scaled by (tolerance / mean error) to the power 0.111, so an error 1e9 times
        // the tolerance shrinks the step by a factor of about 10. A zero difference makes the log
        // infinite and pushes the step to the maximum clamp.
        mStepSize *= Math.exp(0.111 * Math.log(mErrTolerance / difference));
        // After the first call the step may shrink by at most a factor of three per call, so one
        // noisy estimate cannot collapse it.
        if (!mFirstTime && mStepSize < initialStep / 3)
        {
            mStepSize = initialStep / 3;
        }
        if (mStepSize < mStepSizeMin)
        {
            mStepSize = mStepSizeMin;
        }
        if (mStepSize > mStepSizeMax)
        {
            mStepSize = mStepSizeMax;
        }
        mFirstTime = false;
        // Same power law against the looser plot tolerance, then clamped to 1..8; a smaller mean
        // error lets more points be skipped when plotting.
        mPlotRatio = (int)Math.exp(0.111 * Math.log(mPlotTolerance / difference));
        mPlotRatio = Math.max(Math.min(mPlotRatio, 8), 1);
        if (difference < mErrTolerance)
        {
            returnValue = NO_ERROR;
        }
        else
        {
            returnValue = POOR_ACCURACY;
        }
        return returnValue;
    }

    //********************************************************************
    private int singleStep(double [] oldPoint, double stepSize, int number)
    // the returned value is:
    // NO_ERROR (0) if completed the step properly
    // OUT_OF_RANGE (2) if the starting point is off scale
    {
        int returnValue = NO_ERROR;

        // Only the three state components are checked against the limits, even when seven are
        // integrated. A point outside the limits is returned unchanged.
        if (oldPoint[0] < mAbsoluteMin[0] || oldPoint[0] > mAbsoluteMax[0] ||
            oldPoint[1] < mAbsoluteMin[1] || oldPoint[1] > mAbsoluteMax[1] ||
            oldPoint[2] < mAbsoluteMin[2] || oldPoint[2] > mAbsoluteMax[2])
        {
            returnValue = OUT_OF_RANGE;
        }
        else
        {
            // Every stage is already multiplied by stepSize inside localVelocity, so the a and b
            // coefficients apply to h*f directly.
            localVelocity(oldPoint, k1, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a21 * k1[i];
            }
            localVelocity(tempPoint, k2, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a31 * k1[i] + a32 * k2[i];
            }
            localVelocity(tempPoint, k3, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a41 * k1[i] + a43 * k3[i];
            }
            localVelocity(tempPoint, k4, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a51 * k1[i] + a53 * k3[i] + a54 * k4[i];
            }
            localVelocity(tempPoint, k5, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a61 * k1[i] + a64 * k4[i] + a65 * k5[i];
            }
            localVelocity(tempPoint, k6, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a71 * k1[i] + a74 * k4[i] + a75 * k5[i] + a76 * k6[i];
            }
            localVelocity(tempPoint, k7, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a81 * k1[i] + a84 * k4[i] + a85 * k5[i] + a86 * k6[i] + a87 * k7[i];
            }
            localVelocity(tempPoint, k8, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a91 * k1[i] + a94 * k4[i] + a95 * k5[i] + a96 * k6[i] + a97 * k7[i] + a98 * k8[i];
            }
            localVelocity(tempPoint, k9, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a101 * k1[i] + a104 * k4[i] + a105 * k5[i] + a106 * k6[i] +
                               a107 * k7[i] + a108 * k8[i] + a109 * k9[i];
            }
            localVelocity(tempPoint, k10, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a111 * k1[i] + a114 * k4[i] + a115 * k5[i] + a116 * k6[i] +
                               a117 * k7[i] + a118 * k8[i] + a119 * k9[i] + a1110 * k10[i];
            }
            // k2 and k3 are reused here for the eleventh and twelfth stages, after their first
            // values are no longer read. Any new stage must not read k2 or k3 after this point.
            localVelocity(tempPoint, k2, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                tempPoint[i] = oldPoint[i] + a121 * k1[i] + a124 * k4[i] + a125 * k5[i] + a126 * k6[i] +
                               a127 * k7[i] + a128 * k8[i] + a129 * k9[i] + a1210 * k10[i] + a1211 * k2[i];
            }
            localVelocity(tempPoint, k3, stepSize, number);
            for (int i = 0; i < number; i++)
            {
                // The state is updated in place, and only the first number components are
                // advanced.
                oldPoint[i] += b1 * k1[i] + b6 * k6[i] + b7 * k7[i] + b8 * k8[i] + b9 * k9[i] +
                               b10 * k10[i] + b11 * k2[i] + b12 * k3[i];
            }
        }

        return returnValue;
    }

    //********************************************************************
    public final int singleStep(double[] oldPoint)
    // the returned value is:
    // NO_ERROR (0) if completed the step properly
    // OUT_OF_RANGE (2) if the starting point is off scale
    {
        return singleStep(oldPoint, mStepSize, 3);
    }

    //********************************************************************
    public final void localVelocity(double[] oldPoint, double[] vel, double stepSize, int number)
    {
        // first try out the default ordinary differential equations
        switch (mCurrentODE)
        {
        case LORENZ:
            // this is the classical 3D Lorenz equation
            vel[0] = stepSize * (mParamValue[1] * (oldPoint[1] - oldPoint[0]));
            vel[1] = stepSize * (mParamValue[0] * oldPoint[0] - oldPoint[0] * oldPoint[2] - oldPoint[1]);
            vel[2] = stepSize * (oldPoint[0] * oldPoint[1] - mParamValue[2] * oldPoint[2]);
            break;
        case ROSSLER:
            vel[0] = stepSize * (-oldPoint[1] - oldPoint[2]);
            vel[1] = stepSize * (oldPoint[0] + mParamValue[1] * oldPoint[1]);
            vel[2] = stepSize * (mParamValue[1] + oldPoint[2] * (oldPoint[0] - mParamValue[0]));
            break;
        case PENDULUM:
            vel[0] = stepSize;
            vel[1] = stepSize * oldPoint[2];
            // Parameter 0 is the forcing amplitude, parameter 1 the damping and parameter 2 the
            // forcing frequency, with the force depending on time in oldPoint[0].
            vel[2] = stepSize * (-Math.sin(oldPoint[1]) - mParamValue[1] * oldPoint[2] + mParamValue[0] * Math.cos(oldPoint[0] * mParamValue[2]));
            break;
        case UEDA:
            vel[0] = stepSize;
            vel[1] = stepSize * oldPoint[2];
            vel[2] = stepSize * (-oldPoint[1] * oldPoint[1] * oldPoint[1] - mParamValue[1] * oldPoint[2] + mParamValue[0] * Math.cos(oldPoint[0] * mParamValue[2]));
            break;
        case TWO_WELL:
            vel[0] = stepSize;
            vel[1] = stepSize * oldPoint[2];
            vel[2] = stepSize * (oldPoint[1] * (1.0 - oldPoint[1] * oldPoint[1]) - mParamValue[1] * oldPoint[2] + mParamValue[0] * Math.cos(oldPoint[0] * mParamValue[2]));
            break;
        case ANHARMONIC:
            vel[0] = stepSize;
            vel[1] = stepSize * oldPoint[2];
            vel[2] = stepSize * (-oldPoint[1] * (1.0 + oldPoint[1]) - mParamValue[1] * oldPoint[2] + mParamValue[0] * Math.cos(oldPoint[0] * mParamValue[2]));
            break;
        }

        // When number is 7, components 3..6 carry two tangent vectors (x, x') under the linearized
        // flow. Lorenz and Rossler have no such case, so vel[3..6] keeps its old values for them.
        if (number > 3)
        {
            // linearized equations for the two tangent vectors
            switch (mCurrentODE)
            {
            case PENDULUM:
                vel[3] = stepSize * oldPoint[4];
                vel[4] = stepSize * (-Math.cos(oldPoint[1]) * oldPoint[3] - mParamValue[1] * oldPoint[4]);
                vel[5] = stepSize * oldPoint[6];
                vel[6] = stepSize * (-Math.cos(oldPoint[1]) * oldPoint[5] - mParamValue[1] * oldPoint[6]);
                break;
            case UEDA:
                vel[3] = stepSize * oldPoint[4];
                vel[4] = stepSize * (-3 * oldPoint[1] * oldPoint[1] * oldPoint[3] - mParamValue[1] * oldPoint[4]);
                vel[5] = stepSize * oldPoint[6];
                vel[6] = stepSize * (-3 * oldPoint[1] * oldPoint[1] * oldPoint[5] - mParamValue[1] * oldPoint[6]);
                break;
            case TWO_WELL:
                vel[3] = stepSize * oldPoint[4];
                vel[4] = stepSize * ((1.0 - 3 * oldPoint[1] * oldPoint[1]) * oldPoint[3] - mParamValue[1] * oldPoint[4]);
                vel[5] = stepSize * oldPoint[6];
                vel[6] = stepSize * ((1.0 - 3 * oldPoint[1] * oldPoint[1]) * oldPoint[5] - mParamValue[1] * oldPoint[6]);
                break;
            case ANHARMONIC:
                vel[3] = stepSize * oldPoint[4];
                vel[4] = stepSize * (-(1.0 + 2 * oldPoint[1]) * oldPoint[3] - mParamValue[1] * oldPoint[4]);
                vel[5] = stepSize * oldPoint[6];
                vel[6] = stepSize * (-(1.0 + 2 * oldPoint[1]) * oldPoint[5] - mParamValue[1] * oldPoint[6]);
                break;
            }
        }

    }

    //********************************************************************
    public final double calculateOneReturn(double[] oldPoint)
    {
        double[] originalPoint = new double[3];
        double[] originalVel = new double[3];
        double[] currentVel = new double[3];
        double stepSize;
        double reduce;

        boolean isFirst = true;
        boolean hasCrossed = false;
        boolean outOfBounds = false;

        // The velocity is evaluated at the start so the first step has a previous sign to compare
        // against; isFirst then skips the crossing test on that first step.
        localVelocity(oldPoint, currentVel, mStepSize, 3);
        while (!hasCrossed && !outOfBounds)
        {
            for (int j = 0; j < 3; j++)
            {
                originalPoint[j] = oldPoint[j];
                originalVel[j] = currentVel[j];
            }
            if (singleStep(oldPoint, mStepSize, 3) != NO_ERROR)
            {
                outOfBounds = true;
            }
            else
            {
                localVelocity(oldPoint, currentVel, mStepSize, 3);
                if (!isFirst && originalVel[mComponent] >= 0.0 && currentVel[mComponent] < 0.0)
                {
                    localVelocity(oldPoint, currentVel, mStepSize, 3);
                    stepSize = mStepSize;
                    reduce = 2 * Math.abs(currentVel[mComponent]);
                    // Secant refinement: each pass restarts from the last point before the turn
                    // and rescales the step toward a zero of the velocity. It stops once
                    // |velocity| no longer falls, starting from a bound of twice the first value.
                    while (Math.abs(currentVel[mComponent]) < reduce)
                    {
                        reduce = Math.abs(currentVel[mComponent]);
                        stepSize *= originalVel[mComponent] / (originalVel[mComponent] - currentVel[mComponent]);
                        for (int j = 0; j < 3; j++)
                        {
                            oldPoint[j] = originalPoint[j];
                        }
                        singleStep(oldPoint, stepSize, 3);
                        localVelocity(oldPoint, currentVel, mStepSize, 3);
                    }
                    hasCrossed = true;
                }
            }
            isFirst = false;
        }
        if (outOfBounds)
        {
            return 2.0 * mAbsoluteMax[mComponent];
        }
        else
        {
            return oldPoint[mComponent];
        }
    }

    //********************************************************************
    public final boolean calculateOneSection(double[] initPos, double[] section)
    {
        if (mCurrentODE == ROSSLER)
        {
            // A Rossler start not already on the y = 0 half plane is first moved onto it with
            // findRosslerCrossing(0, ...).
            if (Math.abs(initPos[1]) > 1.0e-8 * Math.abs(initPos[0]))
            {
                findRosslerCrossing(0, initPos);
            }
            mSectionTime = 0.0;
        }
        else
        {
            // For forced systems the period is 2*PI/omega, so omega must be nonzero. Time is reset
            // to zero, so each sample lands at a fixed phase of the forcing.
            mSectionTime = 2.0 * Math.PI / mParamValue[2];
            initPos[0] = 0.0;
            // Each twenty-fourth of the period gets a whole number of steps no longer than
            // mStepSize. For example, a period of 6.28 with a step of 0.01 gives 27 steps of about
            // 0.00969.
            mSectionStepNumber = (int)(mSectionTime / (24.0 * mStepSize) + 1.0);
            mSectionTimeStep = mSectionTime / (24.0 * mSectionStepNumber);
        }

        for (int i = 0; i < 24; i++)
        {
            if (mCurrentODE == ROSSLER)
            {
                double sine = Math.sin(Math.PI * i / 12.0);
                double cosine = Math.cos(Math.PI * i / 12.0);
                // Rossler samples are taken on half planes rotated by PI*i/12 about the z axis.
                // They are stored as the radial distance in that plane together with z.
                section[2 * i] = initPos[0] * cosine + initPos[1] * sine;
                section[2 * i + 1] = initPos[2];
                if (!findRosslerCrossing(i + 1, initPos))
                {
                    return false;
                }
            }
            else
            {
                section[2 * i] = initPos[1];
                section[2 * i + 1] = initPos[2];
                for (long j = 0; j < mSectionStepNumber; j++)
                {
                    if (singleStep(initPos, mSectionTimeStep, 3) != NO_ERROR)
                    {
                        return false;
                    }
                    if (mCurrentODE == PENDULUM)
                    {
                        // The pendulum angle is wrapped back into [-PI, PI] after each step so it
                        // stays within the limits.
                        initPos[1] = adjustCyclicData(initPos[1]);
                    }
                }
            }
        }
        section[48] = mSectionTime;

        return true;
    }

    //********************************************************************
    private void setBasinTimeStep(int initialCycles, int initialSection)
    {
        // this method sets mBasinTimeStep, mBasinStepNumber which depend on the number of
        // initial cycles specified, and then sets mInitialTime, which depends on the initial section specified
        mBasinTimeStep = 5.0 * mStepSize / Math.max(initialCycles - 2, 1);
        mBasinTimeStep = Math.max(mBasinTimeStep, mStepSize);
        mBasinStepNumber = (int)(mSectionTime / mBasinTimeStep) + 1;
        mBasinTimeStep = mSectionTime / mBasinStepNumber;
        // The start time is the chosen twenty-fourth of the period; the section index is taken
        // modulo 24.
        mInitialTime = mSectionTime * (initialSection % 24) / 24;
    }

    //********************************************************************
    public final int calculateBasinData(double[] oldPoint, int initialCycles, int initialSection,
    					double[] basinScale, double xMin, double yMin, int plotSize)
    // returns the end point encoded as x index from bit 20 and y index from bit 8,
    // or 8 if the trajectory leaves the allowed range
    {
    	setBasinTimeStep(initialCycles, initialSection);
    	oldPoint[0] = mInitialTime;
    	int iters = 0;
        // Integrates initialCycles whole forcing periods from the chosen phase before reading off
        // the end point.
        while (iters < initialCycles * mBasinStepNumber)
        {
            if (singleStep(oldPoint, mBasinTimeStep, 3) != NO_ERROR)
            {
            	return 8;
            }
            else if (mCurrentODE == PENDULUM)
            {
                oldPoint[1] = adjustCyclicData(oldPoint[1]);
            }
            iters++;
        }

        // calculate the pixel indices of the end point
        int ix = (int)(basinScale[0] * (oldPoint[1] - xMin) + 0.5);
        int iy = (int)(basinScale[1] * (oldPoint[2] - yMin) + 0.5);
        return (ix << 20) + (iy << 8);
    }

    //********************************************************************
    public final int computeBasins(int loop, int recoverMin, int recoverMax, double basinXMin,
    				double basinXMax, double basinYMin, double basinYMax, double[] basinScale,
    				double initialSection, int reflectSection, int multiField, int[][] basinField,
					int[] xyField, int maxDepth)
    // returns number of newly detected unstable points
    // basinField has four levels, one bit per pixel: period one, period two, divergent, and unresolved
    // each xyField entry packs the x index from bit 20, the y index from bit 8,
    // the recursion level in bits 4 to 7 and the status flags in bits 0 to 3
    // (1 period one, 2 period two, 4 unresolved, 8 divergent)
    {
        int newUnstable = 0;

        // Clears this column in all four basinField levels before any bits are set; each column
        // takes multiField ints.
        for (int k = 0; k < multiField; k++)
        {
            for (int i = 0; i < 4; i++)
            {
                basinField[i][loop * multiField + k] = 0;
            }
        }

        // Row index j runs from 1; xyField is indexed from (1,1), so the cell (loop, j) is at
        // (loop-1)*(recoverMax-1)+j-1.
        for (int j = 1; j < recoverMax; j++)
        {
            // start by setting the current cell, x and y, to the default vertical line index
            int lastX = loop;
            int lastY = j;
            int iters = 0;
            boolean startingPoint = true;
            boolean leavingSquare = false;
            int cycle = 4;
            while (iters < BASIN_ITERS)
            {
                iters++;
                // retrieve the data stored for the point we have reached
                int lastCycle;
                // Following the map out of the stored grid counts as an unresolved point and marks
                // that the path left the square.
                if (lastX > 0 && lastX < recoverMin && lastY > 0 && lastY < recoverMax)
                {
                    lastCycle = xyField[(lastX - 1) * (recoverMax - 1) + lastY - 1];
                }
                else
                {
                    lastCycle = 4;
                    leavingSquare = true;
                }
                // The end point's status decides the start's status: reaching a period one or
                // period two point passes that flag back to the starting cell.
                if ((lastCycle & 1) != 0)
                {
                    // is a period one cycle
                    xyField[(loop - 1) * (recoverMax - 1) + j - 1] |= 1;
                    cycle = 1;
                    break;
                }

                if ((lastCycle & 2) != 0)
                {
                    // is a period two cycle
                    xyField[(loop - 1) * (recoverMax - 1) + j - 1] |= 2;
                    cycle = 2;
                    break;
                }

                // A point that diverges immediately is recorded as divergent (cycle 3) without the
                // unresolved flag. Later divergence on the path also sets the unresolved flag.
                if ((lastCycle & 8) != 0)
                {
                    cycle = 3;
                    if (iters == 1)
                    {
                        // the starting point itself diverges
                        break;
                    }
                    leavingSquare = true;
                }

                if ((lastCycle & 8) != 0 || iters == BASIN_ITERS)
                {
                    // reached a divergent point or did not settle after a while
                    xyField[(loop - 1) * (recoverMax - 1) + j - 1] |= 4;
                    newUnstable++;
                    break;
                }

                // follow the point to where it maps
                lastX = lastCycle >> 20;
                // Unpacks the x index from bit 20 and 12 bits of y from bit 8, the same layout
                // calculateBasinData returns.
                lastY = (lastCycle >> 8) % 0x1000;
                // Only one recomputation per starting cell per call. Reaching a cell marked
                // unresolved triggers it; the very first lookup does not.
                if (startingPoint && (lastCycle & 4) != 0 && iters > 1)
                {
                    // reached an unresolved point, recalculate the starting point once with more cycles
                    startingPoint = false;
                    iters = 0;
                    int level = (xyField[(loop - 1) * (recoverMax - 1) + j - 1] & 0xf0) >> 4;
                    // The level is kept in bits 4..7 and rises by one on each recomputation.
                    // Beyond level 3, only paths that left the square are retried, up to maxDepth
                    // and never past 15.
                    if (level < maxDepth && (level < 3 || (leavingSquare && level < 15)))
                    {
                        lastX = loop;
                        lastY = j;
                        mCurrentPosition[0] = initialSection;
                        mCurrentPosition[1] = basinXMin + lastX / basinScale[0];
                        mCurrentPosition[2] = basinYMin + lastY / basinScale[1];
                        // The recomputation runs level+3 cycles. Its packed result replaces the
                        // cell's status bits, so earlier flags for that cell are dropped.
                        int newData = calculateBasinData(mCurrentPosition, level + 3, reflectSection,
                                						basinScale, basinXMin, basinYMin, recoverMax);
                        xyField[(loop - 1) * (recoverMax - 1) + j - 1] = ((level + 1) << 4) + newData;
                    }
                }
            }

            // set the appropriate bit for this field
            basinField[cycle - 1][loop * multiField + (j >> 5)] |= (1 << (j & 0x1f));
        }
        return newUnstable;
    }

    //********************************************************************
    private double adjustCyclicData(double original)
    // moves an angle that has just left the interval [-PI, PI] back by one full turn
    {
        double adjusted = original;
        if (adjusted > Math.PI)
        {
            adjusted -= 2.0 * Math.PI;
        }
        if (adjusted < -Math.PI)
        {
            adjusted += 2.0 * Math.PI;
        }
        return adjusted;
    }

    //********************************************************************
    private boolean findRosslerCrossing(int number, double[] initial)
    // advances the trajectory until it crosses, from negative to positive, the half plane at angle
    // PI * number / 12 around the z axis; the crossing is refined by repeated linear interpolation
    // of the step size and the elapsed time is added to mSectionTime.
    // returns false if the trajectory leaves the allowed range
    {
        double sine = Math.sin(Math.PI * number / 12.0);
        double cosine = Math.cos(Math.PI * number / 12.0);
        double newProjection = 0.0;
        double oldProjection = 0.0;
        double[] original = new double[3];
        double[] currentVel = new double[3];
        double stepSize;
        double reduce;

        boolean escaped = false;

        while (!escaped)
        {
            for (int j = 0; j < 3; j++)
            {
                original[j] = initial[j];
            }
            if (singleStep(initial, mStepSize, 3) != NO_ERROR)
            {
                escaped = true;
            }
            else
            {
                localVelocity(initial, currentVel, mStepSize, 3);
                // The signed distance from the plane through the z axis at the given angle; a sign
                // change from <= 0 to >= 0 marks a crossing in the chosen direction.
                oldProjection = original[1] * cosine - original[0] * sine;
                newProjection = initial[1] * cosine - initial[0] * sine;
                if ((oldProjection <= 0.0) && (newProjection >= 0.0))
                {
                    reduce = Math.abs(10.0 * newProjection);
                    stepSize = mStepSize;
                    while (Math.abs(newProjection) < reduce)
                    {
                        reduce = Math.abs(newProjection);
                        // Secant refinement of the step from the saved point. The loop ends once
                        // |projection| stops falling, starting from a bound of ten times the first
                        // overshoot.
                        stepSize *= oldProjection / (oldProjection - newProjection);
                        for (int j = 0; j < 3; j++)
                        {
                            initial[j] = original[j];
                        }
                        singleStep(initial, stepSize, 3);
                        newProjection = initial[1] * cosine - initial[0] * sine;
                    }
                    // Only the refined partial step is added for the final crossing, so
                    // mSectionTime stays equal to the time actually elapsed.
                    mSectionTime += stepSize;
                    break;
                }
                else
                {
                    mSectionTime += mStepSize;
                }
            }
        }
        return !escaped;
    }

    //********************************************************************
    public final FixedPoint[] calculateFixedPoints(int loop, int section, int column, int fieldWidth, double windowXMin,
                        double windowXMax, double windowYMin, double windowYMax, int iNumberX,
                        int iNumberY, int[][] areas, double[] previousLines, FixedPoint[] locations)
    {
        double[] candidate = new double[6];
        double xTest = 0;
        double yTest = 0;
        double xFact = (windowXMax - windowXMin) / iNumberX;
        double yFact = (windowYMax - windowYMin) / iNumberY;
        // Factor is exp(-2*PI*loop*c/omega), the area contraction for loop periods of a flow with
        // constant damping c.
        double factor = Math.exp(-2.0 * loop * Math.PI * mParamValue[1] / mParamValue[2]);
        boolean[] crossed = new boolean[2];
        // Test points sit at cell centres, half a cell in from the grid corner.
        mXinc = 0.5 * xFact;
        mYinc = 0.5 * yFact;

        setBasinTimeStep(loop, section);

        if (column == 0)
        {
            for (int i = 0; i < fieldWidth * (iNumberX+1); i++)
            {
                areas[0][i] = 0;  areas[1][i] = 0;
            }
            locations = new FixedPoint[0];  // blanks the fixed point vector
        }

        for (int j = 0; j < iNumberY; j++)
        {
            // keep the previous column and calculate the displacements for the current one
            previousLines[4*j] = previousLines[4*j+2];
            previousLines[4*j+1] = previousLines[4*j+3];

        	mCurrentPosition[0] = mInitialTime;
        	xTest = ((iNumberX - column) * windowXMin + column * windowXMax) / iNumberX + mXinc;
        	yTest = ((iNumberY - j) * windowYMin + j * windowYMax) / iNumberY + mYinc;
        	mCurrentPosition[1] = xTest;
        	mCurrentPosition[2] = yTest;

            int iters = 0;
            while (iters < loop * mBasinStepNumber)
            {
                if (singleStep(mCurrentPosition, mBasinTimeStep, 3) != NO_ERROR)
                {
                    // On leaving the range, integration stops and the displacement is measured
                    // from wherever the point stopped.
                    iters = loop * mBasinStepNumber;
                }
                iters++;
            }
            previousLines[4*j+2] = mCurrentPosition[1] - xTest;
            previousLines[4*j+3] = mCurrentPosition[2] - yTest;
        }

        if (column > 0)
        {
	        for (int i = 1; i < iNumberY; i++)
	        {
	            // look for sign changes of the displacements around the cell
                crossed[0] = false;
                // Checks the four edges of the cell between rows i-1 and i and the two columns. A
                // negative product means the x displacement (crossed[0]) or y displacement
                // (crossed[1]) changes sign along that edge.
                if (previousLines[4*i-4] * previousLines[4*i] < 0.0)
                {
	                crossed[0] = true;
                }
                else if (previousLines[4*i-2] * previousLines[4*i+2] < 0.0)
                {
	                crossed[0] = true;
                }
                else if (previousLines[4*i] * previousLines[4*i+2] < 0.0)
                {
	                crossed[0] = true;
                }
				else if (previousLines[4*i-4] * previousLines[4*i-2] < 0.0)
				{
					crossed[0] = true;
				}

	            crossed[1] = false;
				if (previousLines[4*i-3] * previousLines[4*i+1] < 0.0)
				{
					crossed[1] = true;
				}
				else if (previousLines[4*i-1] * previousLines[4*i+3] < 0.0)
				{
					crossed[1] = true;
				}
				else if (previousLines[4*i+1] * previousLines[4*i+3] < 0.0)
				{
					crossed[1] = true;
				}
				else if (previousLines[4*i-3] * previousLines[4*i-1] < 0.0)
				{
					crossed[1] = true;
				}

				// A fixed point of the loop-period map is likely only where both displacement
				// components change sign in the same cell.
				if (crossed[0] && crossed[1])
				{
					// we have found a place where there is a fixed point somewhere nearby
					int period = FixedPoint.findFixedPoint(candidate, loop,
							((iNumberX - column) * windowXMin + column * windowXMax) / iNumberX,
							((iNumberY - i) * windowYMin + i * windowYMax) / iNumberY,
							mXinc, mYinc, true, this);
					if (period > 0)
					{
						locations = FixedPoint.addFixedPoint(candidate,
														(int)((candidate[0] - windowXMin) / xFact + 0.5),
														(int)((candidate[1] - windowYMin) / yFact + 0.5),
														loop, period, locations, factor);
					}
				}
                if (crossed[0])
                {
                    areas[0][column * fieldWidth + (i >> 5)] |= sBits[i & 0x1f];
                }
                if (crossed[1])
                {
                    areas[1][column * fieldWidth + (i >> 5)] |= sBits[i & 0x1f];
                }
	        }
        }

        return locations;
    }

    //********************************************************************
    public void refineFixedPoint(double[] oldPoint, int count, double xTest, double yTest)
    {
    	oldPoint[0] = xTest;
    	oldPoint[1] = yTest;
    	mCurrentPosition[0] = mInitialTime;
    	mCurrentPosition[1] = xTest;
    	mCurrentPosition[2] = yTest;
    	// Components 3..6 start as the identity matrix, so after integration they hold the
    	// Jacobian of the map.
    	mCurrentPosition[3] = 1.0;  mCurrentPosition[4] = 0.0;
        mCurrentPosition[5] = 0.0;  mCurrentPosition[6] = 1.0;

        int iters = 0;
        while (iters < count * mBasinStepNumber)
        {
            if (singleStep(mCurrentPosition, mBasinTimeStep, 7) != NO_ERROR)
            {
            	iters = count * mBasinStepNumber;
            }
            iters++;
        }
        double m11 = mCurrentPosition[3];
        double m12 = mCurrentPosition[4];
        double m21 = mCurrentPosition[5];
        double m22 = mCurrentPosition[6];
        double xErr = xTest - mCurrentPosition[1];
        double yErr = yTest - mCurrentPosition[2];

		// now invert the matrix (I - M)
        double det = (1.0 - m11) * (1.0 - m22) - m21 * m12;
        double xAdjust;
        double yAdjust;
		// A singular (I - M) gets a correction of 100 in each coordinate, which moves the estimate
		// far away instead of dividing by zero.
		if (det == 0.0)
		{
			xAdjust = 100.0;  yAdjust = 100.0;
		}
		else
		{
			det = 1.0 / det;
			xAdjust = det * ((1.0 - m22) * xErr + m21 * yErr);
			yAdjust = det * (m12 * xErr + (1.0 - m11) * yErr);
		}

		oldPoint[0] -= xAdjust;
		oldPoint[1] -= yAdjust;
		// Outputs are: 2 the trace, 3 the discriminant trace^2 - 4*det (negative means complex
		// eigenvalues), 4 the size of the residual, and 5 the size of the correction.
		oldPoint[2] = m11 + m22;
		oldPoint[3] = oldPoint[2] * oldPoint[2] - 4.0 * (m11 * m22 - m21 * m12);
		oldPoint[4] = Math.sqrt(xErr * xErr + yErr * yErr);
		oldPoint[5] = Math.sqrt(xAdjust * xAdjust + yAdjust * yAdjust);
    }

    //********************************************************************
    public final void calculateExponent(double[] data, int loop, double[] results, boolean newTrajectory)
    {
        // Finite difference offset sqrt(1e-15), about 3.2e-8, for the Rossler Jacobian.
        double stepSize = Math.sqrt(0.1 * mErrTolerance);
        double[] chaoticData = new double[7];
        double[] tempX = new double[3];
        double[] tempY = new double[3];
        double[] chaoticX = new double[49];
        double[] chaoticY = new double[49];

        if (newTrajectory)
        {
            mMat11 = 1.0;  mMat12 = 0.0;  mMat21 = 0.0;  mMat22 = 1.0;
            mNorm2 = 1.0;
        }
        double mat11;
        double mat12;
        double mat21;
        double mat22;

        // calculate the temp points and find the differential array
        if (mCurrentODE == ROSSLER)
        {
            chaoticData[0] = data[49 * loop];
            chaoticData[1] = 0.0;
            chaoticData[2] = data[49 * loop + 1];
            for (int j = 0; j < 3; j++)
            {
                tempX[j] = chaoticData[j];
                tempY[j] = chaoticData[j];
            }
            tempX[0] += stepSize;
            tempY[2] += stepSize;
            calculateOneSection(tempX, chaoticX);
            calculateOneSection(tempY, chaoticY);
            // The Jacobian comes from perturbing x and z separately and comparing each result with
            // the next stored section point.
            mat11 = (tempX[0] - data[49 * loop + 49]) / stepSize;
            mat12 = (tempX[2] - data[49 * loop + 50]) / stepSize;
            mat21 = (tempY[0] - data[49 * loop + 49]) / stepSize;
            mat22 = (tempY[2] - data[49 * loop + 50]) / stepSize;
        }
        else
        {
            chaoticData[0] = (2.0 * Math.PI * loop / mParamValue[2]);
            chaoticData[1] = data[49 * loop];
            chaoticData[2] = data[49 * loop + 1];
            chaoticData[3] = 1.0;  chaoticData[4] = 0.0;
            chaoticData[5] = 0.0;  chaoticData[6] = 1.0;

            int iters = 0;
            // Twelve double-length substeps cover one whole period, the same span as 24 single
            // ones.
            while (iters < 12 * mSectionStepNumber)
            {
                if (singleStep(chaoticData, 2 * mSectionTimeStep, 7) != NO_ERROR)
                {
                    iters = 12 * mSectionStepNumber;
                }
                iters++;
            }
            mat11 = chaoticData[3];
            mat12 = chaoticData[4];
            mat21 = chaoticData[5];
            mat22 = chaoticData[6];
        }

        // the eigenvalues of the linearized map may be real or complex
        double del = mat11 * mat22 - mat21 * mat12;
        double trl = mat11 + mat22;
        double real1;
        double real2;
        double imag;

        // real1, real2 and imag are not used by the results below.
        if (trl * trl > 4.0 * del)
        {
            real1 = (-trl + Math.sqrt(trl * trl - 4.0 * del)) / 2.0;
            real2 = (-trl - Math.sqrt(trl * trl - 4.0 * del)) / 2.0;
        }
        else
        {
            real1 = -trl / 2.0;
            imag = Math.sqrt(-trl * trl + 4.0 * del) / 2.0;
        }

        // multiply the accumulated matrix by the new one and rotate it
        double mat1211 = mat11 * mMat11 + mat21 * mMat21;
        double mat2122 = mat11 * mMat12 + mat21 * mMat22;
        double mat1112 = mat12 * mMat11 + mat22 * mMat21;
        double mat1222 = mat12 * mMat12 + mat22 * mMat22;
        double xx = mat1211 * mat1211 + mat1112 * mat1112;
        double xy = mat1211 * mat2122 + mat1112 * mat1222;
        double yy = mat2122 * mat2122 + mat1222 * mat1222;
        double ave = Math.abs(0.5 * (xx + yy));
        double dif = Math.abs(0.5 * (xx - yy));
        // Builds a rotation from the symmetric product (xx, xy, yy); the first column of the
        // rotated matrix then follows its main stretching direction.
        double radical = Math.sqrt(dif * dif + xy * xy);
        double offset = ave + radical - xx;
        double rad = Math.sqrt(xy * xy + offset * offset);
        double cosine;
        double sine;
        if (rad > 0.0)
        {
            cosine = xy / rad;
            sine = offset / rad;
        }
        else
        {
            cosine = 1.0;
            sine = 0.0;
        }

        mMat11 = mat1211 * cosine + mat2122 * sine;
        mMat21 = mat1112 * cosine + mat1222 * sine;
        mMat12 = mat1211 * -sine + mat2122 * cosine;
        mMat22 = mat1112 * -sine + mat1222 * cosine;

        // normalize the first column and orthogonalize the second one against it
        rad = Math.sqrt(mMat11 * mMat11 + mMat21 * mMat21);
        // mNorm2 tracks the length of the second column as det / |first column|, which holds
        // because the determinant is the product of the two orthogonal stretches.
        mNorm2 *= Math.abs(del) / rad;
        mNorm2 /= rad;
        mMat11 /= rad;
        mMat21 /= rad;
        double q1q2Product = mMat11 * mMat12 + mMat21 * mMat22;
        mMat12 -= q1q2Product * mMat11;
        mMat22 -= q1q2Product * mMat21;
        double secondNorm = mMat12 * mMat12 + mMat22 * mMat22;
        // Below 1e-100 the second column is zeroed instead of rescaled, to avoid dividing by an
        // underflowed norm.
        if (secondNorm > 1.0e-100 && mNorm2 > 1.0e-100)
        {
            double scale = mNorm2 / Math.sqrt(secondNorm);
            mMat12 *= scale;
            mMat22 *= scale;           // keep it from growing too large
        }
        else
        {
            mMat12 = 0.0;  mMat22 = 0.0;  // it has trended too far toward zero
        }

        // results[0] and results[1] are the logs of the two stretch factors for this period;
        // results[2] is the stored time.
        results[0] = Math.log(Math.abs(rad));
        results[1] = Math.log(Math.abs(del / rad));
        results[2] = data[49 * loop + 48];
    }
}
