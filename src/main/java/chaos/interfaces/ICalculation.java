/*
 * Declares a constant for pi and a single operation that takes a point array, a period and two
 * tolerances to refine a fixed point of that period.
 */
package chaos.interfaces;

public interface ICalculation {

   public static final double const_Pi = 3.141592653589793;

   //===========================================================================
   // refine a fixed point of the given period
   //===========================================================================
   public abstract void refineFixedPoint(double[] point, int period,
                                            double eps, double eps2);

}
