package chaos.calculation;

import chaos.interfaces.ICalculation;

/**
 * Each instance holds one selected map (set by setMap) with its parameters, ranges, the
 * out-of-range flag of the last orbit and the tangent vector of the exponent calculation, so one
 * instance must not be used by two threads at once.
 */
public class Maps implements ICalculation
{
    // definition of special constants
    public static final int LOGISTIC = 0;
    /**
     * Ids 0 to 7 are one-variable maps and 8 to 11 are two-variable maps; numberOfVariables and
     * setMap rely on that split.
     */
    public static final int TENT = 1;
    public static final int SINE = 2;
    public static final int CUBIC = 3;
    public static final int QUADRATIC = 4;
    public static final int EXPONENTIAL = 5;
    public static final int CUSP = 6;
    public static final int GAUSSIAN = 7;
    public static final int HENON = 8;
    public static final int LOZI = 9;
    public static final int DUFFING = 10;
    public static final int STANDARD = 11;

    // definition of class variables
    private static int sDefaultMap = LOGISTIC;                              // last set map for this class

    public static String nameOfMap(int which)
    {
        // An unknown id gives the empty name.
        String name = "";
        switch (which)
        {
        case LOGISTIC:
            name = "Logistic map";
            break;
        case TENT:
            name = "Tent map";
            break;
        case SINE:
            name = "Sine map";
            break;
        case CUBIC:
            name = "Cubic map";
            break;
        case QUADRATIC:
            name = "Quadratic map";
            break;
        case EXPONENTIAL:
            name = "Exponential map";
            break;
        case CUSP:
            name = "Cusp map";
            break;
        case GAUSSIAN:
            name = "Gaussian map";
            break;
        case HENON:
            name = "Henon map";
            break;
        case LOZI:
            name = "Lozi map";
            break;
        case DUFFING:
            name = "Duffing map";
            break;
        case STANDARD:
            name = "Dissipative standard map";
            break;
        }
        return name;
    }

    public static int numberOfVariables(int which)
    {
        // An unknown id gives 0, which setMap takes as the sign to fall back to the logistic map.
        int count = 0;
        switch (which)
        {
        case LOGISTIC:
        case TENT:
        case SINE:
        case CUBIC:
        case QUADRATIC:
        case EXPONENTIAL:
        case CUSP:
        case GAUSSIAN:
            count = 1;
            break;
        case HENON:
        case LOZI:
        case DUFFING:
        case STANDARD:
            count = 2;
            break;
        }
        return count;
    }

    // definition of class members
    private int mCurrentMap;                         // current map being used
    private int mNumberOfParams;                     // number of parameters, equal to the number of variables
    private double[] mParamMin;                      // lower limit for parameter
    private double[] mParamMax;                      // upper limit for parameter
    private double[] mParamValue;                    // current values for parameter
    private double[] mParamDefaultMin;               // lower end of the default parameter axis
    private double[] mParamDefaultMax;               // upper end of the default parameter axis
    private String[] mParamName;                     // name of the parameter

    private int mNumberOfVariables;                  // 1 or 2
    private double[] mVariableDefault;               // default initial values
    private double[] mVariableMin;                   // lower limit for initial values and axes
    private double[] mVariableMax;                   // upper limit for initial values and axes
    private double[] mVariableDefaultMin;            // lower end of the default view
    private double[] mVariableDefaultMax;            // upper end of the default view
    private double[] mLimit;                         // an iterate beyond this absolute value is out of range

    private boolean mOutOfRange;                     // true if the last orbit left the range
    private double mTangentX;                        // tangent vector for the exponent of two-variable maps
    private double mTangentY;                        // tangent vector for the exponent of two-variable maps
    /**
     * Compared with the next column, so the cached displacements are used only for adjacent
     * columns.
     */
    private int mLastColumn;                         // last column of one-variable periodic orbits
    /**
     * Reset at the start of each period search, and added to by displacement, minimalPeriod and
     * refineFixedPoint.
     */
    private int mWork;                               // map evaluations counted by the orbit searches

    // class constructor
    public Maps()
    {
        // initialize class members; index 1 exists for every map
        mParamMin = new double[2];
        mParamMax = new double[2];
        mParamValue = new double[2];
        mParamDefaultMin = new double[2];
        mParamDefaultMax = new double[2];
        mParamName = new String[2];
        mVariableDefault = new double[2];
        mVariableMin = new double[2];
        mVariableMax = new double[2];
        mVariableDefaultMin = new double[2];
        mVariableDefaultMax = new double[2];
        mLimit = new double[2];
    }

    // basic access functions
    public final int currentMap()
    {
        return mCurrentMap;
    }

    public final int numberOfParams()
    {
        return mNumberOfParams;
    }

    public final double paramValueMin(int index)
    {
        return mParamMin[index];
    }

    public final double paramValueMax(int index)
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

    public final double paramDefaultMin(int index)
    {
        return mParamDefaultMin[index];
    }

    public final double paramDefaultMax(int index)
    {
        return mParamDefaultMax[index];
    }

    public final String paramName(int index)
    {
        return mParamName[index];
    }

    public final int numberOfVariables()
    {
        return mNumberOfVariables;
    }

    public final double variableDefault(int index)
    {
        return mVariableDefault[index];
    }

    public final double variableMin(int index)
    {
        return mVariableMin[index];
    }

    public final double variableMax(int index)
    {
        return mVariableMax[index];
    }

    public final double variableDefaultMin(int index)
    {
        return mVariableDefaultMin[index];
    }

    public final double variableDefaultMax(int index)
    {
        return mVariableDefaultMax[index];
    }

    public final boolean outOfRange()
    {
        return mOutOfRange;
    }

    // set functions
    public final void setMap()
    {
        setMap(sDefaultMap);
    }

    public final void setMap1D()
    {
        // used when we want to try to keep the same type of map
        if (numberOfVariables(sDefaultMap) == 1)
        {
            setMap(sDefaultMap);
        }
        else
        {
            setMap(LOGISTIC);
        }
    }

    public final void setMap2D()
    {
        // used when we want to try to keep the same type of map
        if (numberOfVariables(sDefaultMap) == 2)
        {
            setMap(sDefaultMap);
        }
        else
        {
            setMap(HENON);
        }
    }

    public final void setMap(int which)
    {
        // an unknown id (from an old file) gets the first map
        // Range counts an axis grid in steps from its lower limit, so each default view is chosen to
        // fall on that grid; a view that does not is widened, possibly to where orbits escape
        if (numberOfVariables(which) == 0)
        {
            which = LOGISTIC;
        }
        switch (which)
        {
        case LOGISTIC:
            mNumberOfVariables = 1;
            mParamMin[0] = 0.0;  mParamMax[0] = 4.0;  mParamValue[0] = 3.7;  mParamDefaultMin[0] = 2.8;  mParamDefaultMax[0] = 4.0;
            mVariableMin[0] = 0.0;  mVariableMax[0] = 1.0;  mVariableDefault[0] = 0.3;  mVariableDefaultMin[0] = 0.0;  mVariableDefaultMax[0] = 1.0;
            break;
        case TENT:
            mNumberOfVariables = 1;
            mParamMin[0] = 0.0;  mParamMax[0] = 2.0;  mParamValue[0] = 1.5;  mParamDefaultMin[0] = 1.0;  mParamDefaultMax[0] = 2.0;
            mVariableMin[0] = 0.0;  mVariableMax[0] = 1.0;  mVariableDefault[0] = 0.3;  mVariableDefaultMin[0] = 0.0;  mVariableDefaultMax[0] = 1.0;
            break;
        case SINE:
            mNumberOfVariables = 1;
            mParamMin[0] = 0.0;  mParamMax[0] = 1.0;  mParamValue[0] = 0.9;  mParamDefaultMin[0] = 0.6;  mParamDefaultMax[0] = 1.0;
            mVariableMin[0] = 0.0;  mVariableMax[0] = 1.0;  mVariableDefault[0] = 0.3;  mVariableDefaultMin[0] = 0.0;  mVariableDefaultMax[0] = 1.0;
            break;
        case CUBIC:
            mNumberOfVariables = 1;
            mParamMin[0] = 0.0;  mParamMax[0] = 3.0;  mParamValue[0] = 2.5;  mParamDefaultMin[0] = 1.0;  mParamDefaultMax[0] = 3.0;
            mVariableMin[0] = -2.0;  mVariableMax[0] = 2.0;  mVariableDefault[0] = 0.1;  mVariableDefaultMin[0] = -2.0;  mVariableDefaultMax[0] = 2.0;
            break;
        case QUADRATIC:
            mNumberOfVariables = 1;
            mParamMin[0] = 0.0;  mParamMax[0] = 2.0;  mParamValue[0] = 1.5;  mParamDefaultMin[0] = 0.0;  mParamDefaultMax[0] = 2.0;
            mVariableMin[0] = -2.0;  mVariableMax[0] = 2.0;  mVariableDefault[0] = 0.1;  mVariableDefaultMin[0] = -2.0;  mVariableDefaultMax[0] = 2.0;
            break;
        case EXPONENTIAL:
            mNumberOfVariables = 1;
            mParamMin[0] = 0.0;  mParamMax[0] = 4.5;  mParamValue[0] = 3.0;  mParamDefaultMin[0] = 1.5;  mParamDefaultMax[0] = 4.0;
            mVariableMin[0] = 0.0;  mVariableMax[0] = 10.0;  mVariableDefault[0] = 0.5;  mVariableDefaultMin[0] = 0.0;  mVariableDefaultMax[0] = 6.0;
            break;
        case CUSP:
            mNumberOfVariables = 1;
            mParamMin[0] = 0.0;  mParamMax[0] = 2.0;  mParamValue[0] = 1.5;  mParamDefaultMin[0] = 1.0;  mParamDefaultMax[0] = 2.0;
            mVariableMin[0] = -1.0;  mVariableMax[0] = 1.0;  mVariableDefault[0] = 0.5;  mVariableDefaultMin[0] = -1.0;  mVariableDefaultMax[0] = 1.0;
            break;
        case GAUSSIAN:
            mNumberOfVariables = 1;
            mParamMin[0] = -1.0;  mParamMax[0] = 1.0;  mParamValue[0] = -0.5;  mParamDefaultMin[0] = -1.0;  mParamDefaultMax[0] = 1.0;
            mVariableMin[0] = -1.0;  mVariableMax[0] = 2.0;  mVariableDefault[0] = 0.5;  mVariableDefaultMin[0] = -1.0;  mVariableDefaultMax[0] = 1.5;
            break;
        case HENON:
            mNumberOfVariables = 2;
            mParamMin[0] = 0.0;  mParamMax[0] = 2.0;  mParamValue[0] = 1.4;  mParamDefaultMin[0] = 0.0;  mParamDefaultMax[0] = 1.4;
            mParamMin[1] = -1.0;  mParamMax[1] = 1.0;  mParamValue[1] = 0.3;
            mVariableMin[0] = -1.5;  mVariableMax[0] = 1.5;  mVariableDefault[0] = 0.0;  mVariableDefaultMin[0] = -1.5;  mVariableDefaultMax[0] = 1.5;
            mVariableMin[1] = -0.5;  mVariableMax[1] = 0.5;  mVariableDefault[1] = 0.0;  mVariableDefaultMin[1] = -0.5;  mVariableDefaultMax[1] = 0.5;
            break;
        case LOZI:
            mNumberOfVariables = 2;
            mParamMin[0] = 0.0;  mParamMax[0] = 2.0;  mParamValue[0] = 1.7;  mParamDefaultMin[0] = 1.0;  mParamDefaultMax[0] = 1.7;
            mParamMin[1] = -1.0;  mParamMax[1] = 1.0;  mParamValue[1] = 0.5;
            mVariableMin[0] = -2.0;  mVariableMax[0] = 2.0;  mVariableDefault[0] = 0.0;  mVariableDefaultMin[0] = -2.0;  mVariableDefaultMax[0] = 2.0;
            mVariableMin[1] = -1.0;  mVariableMax[1] = 1.0;  mVariableDefault[1] = 0.0;  mVariableDefaultMin[1] = -1.0;  mVariableDefaultMax[1] = 1.0;
            break;
        case DUFFING:
            mNumberOfVariables = 2;
            mParamMin[0] = 0.0;  mParamMax[0] = 3.0;  mParamValue[0] = 2.75;  mParamDefaultMin[0] = 2.0;  mParamDefaultMax[0] = 2.7;
            mParamMin[1] = -1.0;  mParamMax[1] = 1.0;  mParamValue[1] = 0.2;
            mVariableMin[0] = -2.0;  mVariableMax[0] = 2.0;  mVariableDefault[0] = 0.1;  mVariableDefaultMin[0] = -2.0;  mVariableDefaultMax[0] = 2.0;
            mVariableMin[1] = -2.0;  mVariableMax[1] = 2.0;  mVariableDefault[1] = 0.1;  mVariableDefaultMin[1] = -2.0;  mVariableDefaultMax[1] = 2.0;
            break;
        case STANDARD:
            // x is an angle kept in [-PI, PI], with limits of 4 to keep the axis grid on whole
            // numbers; y stays within a/(1 - |b|) for |b| < 1
            mNumberOfVariables = 2;
            mParamMin[0] = 0.0;  mParamMax[0] = 10.0;  mParamValue[0] = 4.0;  mParamDefaultMin[0] = 0.0;  mParamDefaultMax[0] = 6.0;
            mParamMin[1] = -1.0;  mParamMax[1] = 1.0;  mParamValue[1] = 0.5;
            mVariableMin[0] = -4.0;  mVariableMax[0] = 4.0;  mVariableDefault[0] = 1.0;  mVariableDefaultMin[0] = -4.0;  mVariableDefaultMax[0] = 4.0;
            mVariableMin[1] = -10.0;  mVariableMax[1] = 10.0;  mVariableDefault[1] = 0.5;  mVariableDefaultMin[1] = -4.0;  mVariableDefaultMax[1] = 4.0;
            break;
        }
        mCurrentMap = which;
        // Shared by all instances: the next setMap(), setMap1D() or setMap2D() on any instance
        // starts from this map.
        sDefaultMap = mCurrentMap;
        // Two-variable maps have parameters a and b; one-variable maps have only a.
        mNumberOfParams = mNumberOfVariables;
        mParamName[0] = "a";
        mParamName[1] = "b";
        if (mNumberOfVariables == 1)
        {
            // the unused second parameter is zero; the second variable slots repeat x, since some
            // windows take the initial x of a one-variable map from index 1
            mParamMin[1] = 0.0;  mParamMax[1] = 0.0;  mParamValue[1] = 0.0;  mParamName[1] = "";
            mVariableMin[1] = mVariableMin[0];  mVariableMax[1] = mVariableMax[0];  mVariableDefault[1] = mVariableDefault[0];
            mVariableDefaultMin[1] = mVariableDefaultMin[0];  mVariableDefaultMax[1] = mVariableDefaultMax[0];
        }
        for (int i = 0; i < 2; i++)
        {
            // Ten times the largest absolute limit: the Henon map gets 15 for x and 5 for y, and
            // the standard map gets 40 and 100.
            mLimit[i] = 10.0 * Math.max(Math.abs(mVariableMin[i]), Math.abs(mVariableMax[i]));
        }
        // A new map starts with no escaped orbit.
        mOutOfRange = false;
    }

    //********************************************************************
    private double nextX(double x)
    // the returned value is the image of x under the current one-variable map
    {
        double a = mParamValue[0];
        double value = x;
        switch (mCurrentMap)
        {
        case LOGISTIC:
            value = a * x * (1.0 - x);
            break;
        case TENT:
            value = a * Math.min(x, 1.0 - x);
            break;
        case SINE:
            value = a * Math.sin(Math.PI * x);
            break;
        case CUBIC:
            value = a * x - x * x * x;
            break;
        case QUADRATIC:
            value = a - x * x;
            break;
        case EXPONENTIAL:
            value = x * Math.exp(a * (1.0 - x));
            break;
        case CUSP:
            value = 1.0 - a * Math.sqrt(Math.abs(x));
            break;
        case GAUSSIAN:
            value = Math.exp(-6.2 * x * x) + a;
            break;
        }
        return value;
    }

    //********************************************************************
    private double slope(double x)
    // the returned value is the derivative of the current one-variable map at x
    {
        double a = mParamValue[0];
        double value = 0.0;
        switch (mCurrentMap)
        {
        case LOGISTIC:
            value = a * (1.0 - 2.0 * x);
            break;
        case TENT:
            // x = 0.5 takes the right branch, with slope -a.
            value = (x < 0.5) ? a : -a;
            break;
        case SINE:
            value = a * Math.PI * Math.cos(Math.PI * x);
            break;
        case CUBIC:
            value = a - 3.0 * x * x;
            break;
        case QUADRATIC:
            value = -2.0 * x;
            break;
        case EXPONENTIAL:
            value = (1.0 - a * x) * Math.exp(a * (1.0 - x));
            break;
        case CUSP:
            // infinite at the cusp x = 0
            value = ((x >= 0.0) ? -0.5 : 0.5) * a / Math.sqrt(Math.abs(x));
            break;
        case GAUSSIAN:
            value = -12.4 * x * Math.exp(-6.2 * x * x);
            break;
        }
        return value;
    }

    //********************************************************************
    private void jacobian(double[] value, double[] matrix)
    // fills matrix with dx'/dx, dx'/dy, dy'/dx, dy'/dy of the current two-variable map at value;
    // its determinant is -b (Henon, Lozi) or b (Duffing, standard), so |det| is parameter 1
    {
        double a = mParamValue[0];
        double b = mParamValue[1];
        switch (mCurrentMap)
        {
        case HENON:
            matrix[0] = -2.0 * a * value[0];  matrix[1] = 1.0;  matrix[2] = b;  matrix[3] = 0.0;
            break;
        case LOZI:
            matrix[0] = (value[0] >= 0.0) ? -a : a;  matrix[1] = 1.0;  matrix[2] = b;  matrix[3] = 0.0;
            break;
        case DUFFING:
            matrix[0] = 0.0;  matrix[1] = 1.0;  matrix[2] = -b;  matrix[3] = a - 3.0 * value[1] * value[1];
            break;
        case STANDARD:
            // matrix[2] is set first because matrix[0] is 1 + a cos x.
            matrix[2] = a * Math.cos(value[0]);
            matrix[0] = 1.0 + matrix[2];  matrix[1] = b;  matrix[3] = b;
            break;
        }
    }

    //********************************************************************
    private boolean iterate(double[] value, int iterations)
    // the returned value is false if an iterate goes beyond ten times the variable limits or stops
    // being finite; the orbit then stops at its last point in range
    {
        double a = mParamValue[0];
        double b = mParamValue[1];
        for (int i = 0; i < iterations; i++)
        {
            double x = value[0];
            double y = value[1];
            // One-variable maps leave newY at 0, which always passes the y limit test, and their
            // value[1] is never changed.
            double newY = 0.0;
            double newX;
            switch (mCurrentMap)
            {
            case HENON:
                newX = 1.0 - a * x * x + y;
                newY = b * x;
                break;
            case LOZI:
                newX = 1.0 - a * Math.abs(x) + y;
                newY = b * x;
                break;
            case DUFFING:
                newX = y;
                newY = -b * x + a * y - y * y * y;
                break;
            case STANDARD:
                newY = b * y + a * Math.sin(x);
                newX = x + newY;
                // Wraps x into [-PI, PI): newX = 4 gives floor((4 + PI) / (2 PI)) = 1, and so 4 -
                // 2 PI, about -2.28.
                newX -= 2.0 * Math.PI * Math.floor((newX + Math.PI) / (2.0 * Math.PI));
                break;
            default:
                newX = nextX(x);
                break;
            }
            // Written as a negated <= so that a NaN iterate, for which every comparison is false,
            // also counts as out of range.
            if (!(Math.abs(newX) <= mLimit[0]) || !(Math.abs(newY) <= mLimit[1]))
            {
                return false;
            }
            value[0] = newX;
            if (mNumberOfVariables == 2)
            {
                value[1] = newY;
            }
        }
        return true;
    }

    //********************************************************************
    public final boolean calculateFunction(double[] value, int iterations)
    // the returned value is true if the orbit went out of range during this call
    // value (x, and y for two-variable maps) is replaced by its image after the iterations
    {
        mOutOfRange = !iterate(value, iterations);
        return mOutOfRange;
    }

    //********************************************************************
    public final void calculateDensity(double[] value, int iterations, double[] density, double xMin,
                        double xMax, int plotWidth)
    // adds one to density[column] for every iterate whose x falls in that column of [xMin, xMax]
    {
        double scale = plotWidth / (xMax - xMin);
        mOutOfRange = false;
        for (int i = 0; i < iterations && !mOutOfRange; i++)
        {
            mOutOfRange = !iterate(value, 1);
            if (!mOutOfRange && value[0] >= xMin && value[0] <= xMax)
            {
                // x = xMax gives index plotWidth, so density needs plotWidth + 1 entries. With
                // xMin 0, xMax 1 and plotWidth 400, x = 0.3 goes to column 120.
                density[(int)((value[0] - xMin) * scale + 0.5)] += 1.0;
            }
        }
    }

    //********************************************************************
    public final double calculateExponent(double[] value, int iterations, boolean first)
    // the returned value is the mean Lyapunov exponent per iteration over these iterations: the mean
    // of ln|f'(x)| for one-variable maps, the growth rate of a tangent vector (the largest exponent)
    // for two-variable maps; first starts a new tangent vector, otherwise the last one is continued
    {
        double[] matrix = new double[4];
        double sum = 0.0;
        int count = 0;

        if (first)
        {
            mTangentX = 1.0;  mTangentY = 0.0;
        }
        mOutOfRange = false;
        while (count < iterations && !mOutOfRange)
        {
            if (mNumberOfVariables == 1)
            {
                // Where the slope is zero, the logarithm is negative infinity, and so is the mean.
                sum += Math.log(Math.abs(slope(value[0])));
            }
            else
            {
                jacobian(value, matrix);
                double tangentX = matrix[0] * mTangentX + matrix[1] * mTangentY;
                double tangentY = matrix[2] * mTangentX + matrix[3] * mTangentY;
                double norm = Math.sqrt(tangentX * tangentX + tangentY * tangentY);
                // Renormalised each step so that the vector neither overflows nor underflows over
                // long runs; the logs of the stretches add up to the growth.
                sum += Math.log(norm);
                mTangentX = tangentX / norm;
                mTangentY = tangentY / norm;
            }
            mOutOfRange = !iterate(value, 1);
            count++;
        }
        // Zero iterations give 0.
        return (count > 0) ? sum / count : 0.0;
    }

    //********************************************************************
    private static void setBit(int[] pixels, int base, int row)
    {
        // There are 32 rows per int: row 37 sets bit 5 of pixels[base + 1].
        pixels[base + (row >> 5)] |= 1 << (row & 0x1f);
    }

    //********************************************************************
    public final int calculatePixels(double[] value, int iterations, double yMin, double yMax, int plotHeight,
                        int[] pixels, int pixelBase)
    // the returned value is the number of iterates marked
    // each iterate's x in [yMin, yMax] sets its row in the column starting at pixels[pixelBase]
    {
        // Rows run from 0 to plotHeight, so each column needs plotHeight / 32 + 1 words.
        double scale = plotHeight / (yMax - yMin);
        int count = 0;
        mOutOfRange = false;
        for (int i = 0; i < iterations && !mOutOfRange; i++)
        {
            mOutOfRange = !iterate(value, 1);
            if (!mOutOfRange && value[0] >= yMin && value[0] <= yMax)
            {
                setBit(pixels, pixelBase, (int)((value[0] - yMin) * scale + 0.5));
                count++;
            }
        }
        return count;
    }

    //********************************************************************
    public final int calculatePixels(double[] value, int iterations, double xMin, double xMax, double yMin,
                        double yMax, int plotWidth, int plotHeight, int wordsPerColumn, int[] orbitPixels)
    // the returned value is the number of iterates inside the window, each of which sets its pixel
    {
        double xScale = plotWidth / (xMax - xMin);
        double yScale = plotHeight / (yMax - yMin);
        int count = 0;
        mOutOfRange = false;
        for (int i = 0; i < iterations && !mOutOfRange; i++)
        {
            mOutOfRange = !iterate(value, 1);
            if (!mOutOfRange && value[0] >= xMin && value[0] <= xMax && value[1] >= yMin && value[1] <= yMax)
            {
                setBit(orbitPixels, (int)((value[0] - xMin) * xScale + 0.5) * wordsPerColumn,
                       (int)((value[1] - yMin) * yScale + 0.5));
                count++;
            }
        }
        return count;
    }

    //********************************************************************
    public final int calculatePixels(int maxIterations, int column, int wordsPerColumn, double xMin, double xMax,
                        double yMin, double yMax, int plotWidth, int plotHeight, boolean[] orbitNotEmpty,
                        int[][] orbitPixels, int[][] basinPixels)
    // the returned value is the number of map evaluations used
    // each pixel of the column is put in basinPixels[0] or [1] if its orbit lands on a pixel of orbit 1
    // or 2, in [2] if it goes out of range, or in [3] if neither happens within maxIterations
    {
        double xScale = plotWidth / (xMax - xMin);
        double yScale = plotHeight / (yMax - yMin);
        double[] value = new double[2];
        int base = column * wordsPerColumn;
        int work = 0;

        // Clears this column in all four basin arrays before any bit is set.
        for (int k = 0; k < wordsPerColumn; k++)
        {
            for (int i = 0; i < 4; i++)
            {
                basinPixels[i][base + k] = 0;
            }
        }

        for (int row = 0; row <= plotHeight; row++)
        {
            // Each pixel starts at its grid point: column / xScale is column * (xMax - xMin) /
            // plotWidth.
            value[0] = xMin + column / xScale;
            value[1] = yMin + row / yScale;
            int basin = 3;
            // There are maxIterations + 1 checks for maxIterations steps; the last pass checks
            // without iterating again.
            for (int k = 0; k <= maxIterations; k++)
            {
                if (value[0] >= xMin && value[0] <= xMax && value[1] >= yMin && value[1] <= yMax)
                {
                    int r = (int)((value[1] - yMin) * yScale + 0.5);
                    int word = (int)((value[0] - xMin) * xScale + 0.5) * wordsPerColumn + (r >> 5);
                    int bit = 1 << (r & 0x1f);
                    // Orbit 1 is tested first, so a pixel on both orbits counts as basin 0.
                    if (orbitNotEmpty[0] && (orbitPixels[0][word] & bit) != 0)
                    {
                        basin = 0;
                        break;
                    }
                    if (orbitNotEmpty[1] && (orbitPixels[1][word] & bit) != 0)
                    {
                        basin = 1;
                        break;
                    }
                }
                if (k < maxIterations && !iterate(value, 1))
                {
                    basin = 2;
                    break;
                }
                work++;
            }
            setBit(basinPixels[basin], base, row);
        }
        return work;
    }

    //********************************************************************
    private double displacement(double x, int period)
    // the returned value is f^period(x) - x for a one-variable map, or NaN if the orbit leaves the range
    {
        double value = x;
        for (int i = 0; i < period; i++)
        {
            value = nextX(value);
            // This is the same out-of-range test as in iterate, NaN included.
            if (!(Math.abs(value) <= mLimit[0]))
            {
                return Double.NaN;
            }
        }
        // Counted only when the orbit stayed in range.
        mWork += period;
        return value - x;
    }

    //********************************************************************
    private static boolean crosses(double g0, double g1)
    // the returned value is true if g0 and g1 are both in range and of opposite sign
    {
        // A NaN on either side makes the sum NaN, as do two infinities of opposite sign. Zero
        // counts with the negatives, so (0, 2) crosses and (0, -2) does not.
        return !Double.isNaN(g0 + g1) && (g0 <= 0.0) != (g1 <= 0.0);
    }

    //********************************************************************
    private double findRoot(double lo, double gLo, double hi, double gHi, double x, int period, boolean inParameter)
    // the returned value is the zero of f^period(x) - x between lo and hi, taken as values of x or, if
    // inParameter, of parameter 0 at the given x (which then holds the last value tried); NaN if the
    // orbit leaves the range
    // Illinois variant of regula falsi: the end that stays twice in a row has its value halved
    {
        double t = lo;
        int side = 0;
        // At most 60 steps, stopping early once the interval is within about 1e-15 of the size of
        // its ends.
        for (int i = 0; i < 60 && Math.abs(hi - lo) > 1.0e-15 * (Math.abs(lo) + Math.abs(hi)); i++)
        {
            // Secant through the two ends; the halved value of an end that stayed pulls the next
            // estimate towards it.
            t = (lo * gHi - hi * gLo) / (gHi - gLo);
            double g;
            if (inParameter)
            {
                // Overwrites parameter 0; the caller must put it back.
                mParamValue[0] = t;
                g = displacement(x, period);
            }
            else
            {
                g = displacement(t, period);
            }
            if (Double.isNaN(g))
            {
                return g;
            }
            // An exact zero ends the search at t.
            if (g == 0.0)
            {
                break;
            }
            if ((g <= 0.0) == (gLo <= 0.0))
            {
                lo = t;  gLo = g;
                if (side == -1)
                {
                    gHi *= 0.5;
                }
                side = -1;
            }
            else
            {
                hi = t;  gHi = g;
                if (side == 1)
                {
                    gLo *= 0.5;
                }
                side = 1;
            }
        }
        // If the interval is already below the limit, the loop never runs and lo itself is
        // returned.
        return t;
    }

    //********************************************************************
    private int minimalPeriod(double[] point, int period, double tolerance, double[] slope)
    // the returned value is the smallest d dividing period for which f^d(point) lies within tolerance of
    // point in each variable (period itself if there is none), or 0 if the orbit leaves the range;
    // for a one-variable map slope[0] receives the derivative of f^period at point[0]
    {
        // A copy, so point is unchanged.
        double[] value = {point[0], point[1]};
        int found = period;
        slope[0] = 1.0;
        for (int d = 1; d <= period; d++)
        {
            if (mNumberOfVariables == 1)
            {
                // Chain rule: the derivative of f^period is the product of f' along the orbit,
                // each taken before its step.
                slope[0] *= slope(value[0]);
            }
            if (!iterate(value, 1))
            {
                return 0;
            }
            // d runs upwards, so the first divisor that returns is the smallest; d < found keeps
            // it.
            if (d < found && period % d == 0 && Math.abs(value[0] - point[0]) < tolerance &&
                Math.abs(value[1] - point[1]) < tolerance)
            {
                found = d;
            }
        }
        mWork += period;
        return found;
    }

    //********************************************************************
    public final int calculatePixels(int minPeriod, int maxPeriod, int[] stablePixels, int[] unstablePixels,
                        double[][] cache, double paramMin, double paramMax, int column, int plotWidth,
                        double yMin, double yMax, int plotHeight, int wordsPerColumn)
    // the returned value is the number of map evaluations used
    // marks in this column (or the previous one) the points x of periodic orbits of period minPeriod to
    // maxPeriod, stable ones (|(f^p)'| < 1) in stablePixels and the others in unstablePixels;
    // cache[p-1][row] keeps f^p(x) - x of the last column, with -10000 in cache[0][0] if there is none
    {
        double a = mParamValue[0];
        // This is the parameter of the previous column. With paramMin 2.8, paramMax 4.0 and
        // plotWidth 600, the step is 0.002, so a = 3.7 gives 3.698.
        double previousA = a - (paramMax - paramMin) / plotWidth;
        double step = (yMax - yMin) / plotHeight;
        double tolerance = 1.0e-3 * step;
        // The cache is used only if it holds data and comes from the column just before this one.
        boolean previous = (cache[0][0] != -10000.0) && (column == mLastColumn + 1);
        double[] displacements = new double[maxPeriod + 1];
        double[] point = new double[2];
        double[] slope = new double[1];

        mWork = 0;
        for (int row = 0; row <= plotHeight; row++)
        {
            double x = yMin + row * step;
            // one orbit gives f^p(x) - x for every period
            double value = x;
            for (int p = 1; p <= maxPeriod; p++)
            {
                value = nextX(value);
                if (!(Math.abs(value) <= mLimit[0]))
                {
                    // Once the orbit escapes, nextX(NaN) keeps every longer period NaN too, so
                    // crosses rejects them.
                    value = Double.NaN;
                }
                displacements[p] = value - x;
            }
            mWork += maxPeriod;

            for (int p = minPeriod; p <= maxPeriod; p++)
            {
                double[] line = cache[p - 1];
                // line[row] still holds the previous column here; it is overwritten only below.
                if (previous && crosses(line[row], displacements[p]))
                {
                    // a curve of period p crosses this row between the last column and this one
                    point[0] = x;
                    mParamValue[0] = findRoot(previousA, line[row], a, displacements[p], x, p, true);
                    if (minimalPeriod(point, p, tolerance, slope) == p)
                    {
                        // The mark goes in whichever of the two columns is nearer the root.
                        int col = (mParamValue[0] - previousA < a - mParamValue[0]) ? column - 1 : column;
                        setBit((Math.abs(slope[0]) < 1.0) ? stablePixels : unstablePixels, col * wordsPerColumn, row);
                    }
                    mParamValue[0] = a;
                }
                // line[row - 1] already holds this column's value, written for the previous row,
                // so this compares neighbouring rows of one column.
                if (row > 0 && crosses(line[row - 1], displacements[p]))
                {
                    // a point of period p lies between the last row and this one
                    point[0] = findRoot(x - step, line[row - 1], x, displacements[p], x, p, false);
                    if (minimalPeriod(point, p, tolerance, slope) == p)
                    {
                        setBit((Math.abs(slope[0]) < 1.0) ? stablePixels : unstablePixels, column * wordsPerColumn,
                               (int)((point[0] - yMin) / step + 0.5));
                    }
                }
                line[row] = displacements[p];
            }
        }
        if (minPeriod > 1)
        {
            cache[0][0] = 0.0;  // the period 1 row is not written, so the mark of an empty cache is removed
        }
        mLastColumn = column;
        return mWork;
    }

    //********************************************************************
    private static boolean changesSign(double[] lines, int k)
    // the returned value is true if the cell corners lines[k], lines[k+2], lines[k+4] and lines[k+6]
    // are all in range and not all of one sign
    {
        // The corner at k is row j-1 of the last line, k+2 is row j-1 of the current line, and k+4
        // and k+6 are the same for row j. An even k takes the x component and an odd k the y
        // component.
        boolean positive = lines[k] > 0.0;
        return !Double.isNaN(lines[k] + lines[k + 2] + lines[k + 4] + lines[k + 6]) &&
               ((lines[k + 2] > 0.0) != positive || (lines[k + 4] > 0.0) != positive || (lines[k + 6] > 0.0) != positive);
    }

    //********************************************************************
    public final int calculatePixels(int minPeriod, int maxPeriod, double xMin, double xMax, double yMin, double yMax,
                        int plotHeight, int yHeight, double[][] cache, int[] stablePixels, int[] unstablePixels,
                        int pixelBase)
    // the returned value is the number of map evaluations used
    // scans a grid of x in [xMin, xMax] (plotHeight steps) and y in [yMin, yMax] (yHeight steps) for
    // cells where both components of f^p(x, y) - (x, y) change sign, refines them with Newton's method
    // and marks x of each point of period p in the column at pixelBase, in stablePixels if both
    // eigenvalues lie inside the unit circle and in unstablePixels otherwise
    // cache[p-minPeriod] holds for grid row j the displacement on the last x line at [4j], [4j+1] and on
    // the current one at [4j+2], [4j+3]
    {
        // x steps over plotHeight here, because the result is one column whose rows are values of
        // x.
        double dx = (xMax - xMin) / plotHeight;
        double dy = (yMax - yMin) / yHeight;
        double tolerance = 1.0e-3 * Math.min(dx, dy);
        double[] value = new double[2];
        double[] point = new double[6];
        double[] slope = new double[1];

        mWork = 0;
        for (int i = 0; i <= plotHeight; i++)
        {
            double x = xMin + i * dx;
            for (int j = 0; j <= yHeight; j++)
            {
                double y = yMin + j * dy;
                boolean inRange = true;
                value[0] = x;
                value[1] = y;
                // one orbit gives the displacements for every period
                for (int p = 1; p <= maxPeriod; p++)
                {
                    // Once this is false, iterate is no longer called, and every longer period
                    // gets NaN.
                    inRange = inRange && iterate(value, 1);
                    if (p >= minPeriod)
                    {
                        double[] lines = cache[p - minPeriod];
                        // The current line moves to the last line before the new values are
                        // written.
                        lines[4 * j] = lines[4 * j + 2];
                        lines[4 * j + 1] = lines[4 * j + 3];
                        lines[4 * j + 2] = inRange ? value[0] - x : Double.NaN;
                        lines[4 * j + 3] = inRange ? value[1] - y : Double.NaN;
                    }
                }
                mWork += maxPeriod;
            }
            // a cell needs the previous x line, so the first line only fills the cache
            for (int p = minPeriod; p <= maxPeriod && i > 0; p++)
            {
                double[] lines = cache[p - minPeriod];
                for (int j = 1; j <= yHeight; j++)
                {
                    if (changesSign(lines, 4 * j - 4) && changesSign(lines, 4 * j - 3))
                    {
                        // Newton's method from the cell centre
                        point[0] = x - 0.5 * dx;
                        point[1] = yMin + (j - 0.5) * dy;
                        int k = 0;
                        do
                        {
                            refineFixedPoint(point, p, point[0], point[1]);
                        }
                        while (!(point[5] < 1.0e-9 * (dx + dy)) && ++k < 20);
                        // k < 20 only if the loop stopped on convergence.
                        if (k < 20 && point[0] >= xMin && point[0] <= xMax &&
                            minimalPeriod(point, p, tolerance, slope) == p)
                        {
                            // both eigenvalues inside the unit circle: |det| < 1 and |trace| < 1 + det
                            double det = 0.25 * (point[2] * point[2] - point[3]);
                            boolean stable = Math.abs(det) < 1.0 && Math.abs(point[2]) < 1.0 + det;
                            setBit(stable ? stablePixels : unstablePixels, pixelBase, (int)((point[0] - xMin) / dx + 0.5));
                        }
                    }
                }
            }
        }
        return mWork;
    }

    //********************************************************************
    public final FixedPoint[] calculateFixedPoints(int composition, int column, int wordsPerColumn, double xMin,
                        double xMax, double yMin, double yMax, int plotWidth, int plotHeight,
                        int[][] zeroCurvePixels, double[] cache, FixedPoint[] list)
    // the returned value is the list of fixed points of f^composition found so far (a new list at
    // column 0); the cells where the x or y displacement f^composition(x, y) - (x, y) changes sign are
    // set in zeroCurvePixels[0] or [1]; cache holds for row j the displacement of the last column at
    // [4j], [4j+1] and of this one at [4j+2], [4j+3]
    {
        double[] candidate = new double[6];
        double[] value = new double[2];
        double xFact = (xMax - xMin) / plotWidth;
        double yFact = (yMax - yMin) / plotHeight;
        // test points sit at cell centres, half a cell in from the grid corner
        double x = xMin + (column + 0.5) * xFact;

        if (column == 0)
        {
            // Column 0 clears the whole image, all plotWidth + 1 columns.
            for (int i = 0; i < wordsPerColumn * (plotWidth + 1); i++)
            {
                zeroCurvePixels[0][i] = 0;  zeroCurvePixels[1][i] = 0;
            }
            list = new FixedPoint[0];  // blanks the fixed point vector
        }

        for (int j = 0; j <= plotHeight; j++)
        {
            // keep the previous column and calculate the displacements for the current one
            double y = yMin + (j + 0.5) * yFact;
            cache[4 * j] = cache[4 * j + 2];
            cache[4 * j + 1] = cache[4 * j + 3];
            value[0] = x;
            value[1] = y;
            // An escaped orbit gives NaN, and changesSign rejects any cell that holds one.
            boolean inRange = iterate(value, composition);
            cache[4 * j + 2] = inRange ? value[0] - x : Double.NaN;
            cache[4 * j + 3] = inRange ? value[1] - y : Double.NaN;
        }

        // a cell needs the previous column, so column 0 only fills the cache
        for (int i = 1; i <= plotHeight && column > 0; i++)
        {
            boolean crossedX = changesSign(cache, 4 * i - 4);
            boolean crossedY = changesSign(cache, 4 * i - 3);
            // a fixed point of f^composition is likely only where both displacements change sign
            if (crossedX && crossedY)
            {
                // The cell lies between the previous column of test points and this one, so its
                // centre is on grid line column and row i, half a cell either way.
                int period = FixedPoint.findFixedPoint(candidate, composition, xMin + column * xFact,
                        yMin + i * yFact, 0.5 * xFact, 0.5 * yFact, true, this);
                if (period > 0)
                {
                    // The point's pixel is its position rounded to the nearest grid line.
                    list = FixedPoint.addFixedPoint(candidate, (int)((candidate[0] - xMin) / xFact + 0.5),
                            (int)((candidate[1] - yMin) / yFact + 0.5), composition, period, list, 0.0);
                }
            }
            if (crossedX)
            {
                setBit(zeroCurvePixels[0], column * wordsPerColumn, i);
            }
            if (crossedY)
            {
                setBit(zeroCurvePixels[1], column * wordsPerColumn, i);
            }
        }
        return list;
    }

    //********************************************************************
    public void refineFixedPoint(double[] point, int period, double x, double y)
    // one Newton step for f^period(x, y) = (x, y): point[0], point[1] get the new estimate, point[2] the
    // trace and point[3] the discriminant trace^2 - 4 det of the Jacobian M of f^period at (x, y),
    // point[4] the size of the residual and point[5] the size of the correction (both infinite if the
    // orbit leaves the range)
    {
        double[] value = {x, y};
        double[] matrix = new double[4];
        double m11 = 1.0;
        double m12 = 0.0;
        double m21 = 0.0;
        double m22 = 1.0;
        boolean inRange = true;

        for (int i = 0; i < period && inRange; i++)
        {
            // M becomes J M with the Jacobian J at the current iterate
            jacobian(value, matrix);
            double t11 = matrix[0] * m11 + matrix[1] * m21;
            double t12 = matrix[0] * m12 + matrix[1] * m22;
            m21 = matrix[2] * m11 + matrix[3] * m21;
            m22 = matrix[2] * m12 + matrix[3] * m22;
            m11 = t11;
            m12 = t12;
            inRange = iterate(value, 1);
        }
        mWork += period;
        // The residual is (x, y) - f^period(x, y), the negative of the displacement.
        double xErr = x - value[0];
        double yErr = y - value[1];

        // now invert the matrix (I - M)
        double det = (1.0 - m11) * (1.0 - m22) - m12 * m21;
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
            // Newton for f^period(p) - p = 0 has Jacobian M - I, so the step solves (I - M) adjust
            // = residual. The inverse of [[1-m11, -m12], [-m21, 1-m22]] is [[1-m22, m12], [m21,
            // 1-m11]] / det.
            xAdjust = ((1.0 - m22) * xErr + m12 * yErr) / det;
            yAdjust = (m21 * xErr + (1.0 - m11) * yErr) / det;
        }

        point[0] = x - xAdjust;
        point[1] = y - yAdjust;
        point[2] = m11 + m22;
        // trace^2 - 4 det of M.
        point[3] = point[2] * point[2] - 4.0 * (m11 * m22 - m12 * m21);
        point[4] = inRange ? Math.sqrt(xErr * xErr + yErr * yErr) : Double.POSITIVE_INFINITY;
        point[5] = inRange ? Math.sqrt(xAdjust * xAdjust + yAdjust * yAdjust) : Double.POSITIVE_INFINITY;
    }

    //********************************************************************
    public final int findFixedPoint(double[] point, int composition, double tolerance)
    // the returned value is the period (smallest d dividing composition) of a point x with
    // f^composition(x) = x within ten tolerances of point[0], or 0 if none is found; point[0] then
    // holds x and point[1] the derivative of f^composition at x
    {
        double[] value = new double[2];
        double[] slope = new double[1];
        // intervals one tolerance wide, alternately right and left of the click and moving outwards
        for (int k = 0; k < 20; k++)
        {
            // k = 0, 1, 2, 3 start at point[0] + 0, -1, +1 and -2 tolerances, covering from 10
            // tolerances left to 10 right.
            double lo = point[0] + ((k % 2 == 0) ? k / 2 : -(k + 1) / 2) * tolerance;
            double gLo = displacement(lo, composition);
            double gHi = displacement(lo + tolerance, composition);
            if (crosses(gLo, gHi))
            {
                // The x argument is not used when searching in x.
                value[0] = findRoot(lo, gLo, lo + tolerance, gHi, 0.0, composition, false);
                // value[1] stays 0 for a one-variable map, so only x is compared.
                int period = minimalPeriod(value, composition, 1.0e-3 * tolerance, slope);
                if (period > 0)
                {
                    point[0] = value[0];
                    point[1] = slope[0];
                    return period;
                }
            }
        }
        return 0;
    }
}
