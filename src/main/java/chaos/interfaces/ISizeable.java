package chaos.interfaces;

//==============================================================================
// the interface to request the preferred size of an object
//==============================================================================

   public interface ISizeable {
   /**
    * Returns the preferred size as an int array; its layout is defined by each implementer.
    */
   public abstract int[] prefSize();
   }
