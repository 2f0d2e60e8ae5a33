package chaos.calculation;

// Class BitArray manages a 256 x 256 array of bits. If a bit stored by
//   method store() has already been set TRUE, no action is taken.
public class BitArray
{
  private       int[][]  mBitMap = null;            // Binary array
   private static int[]    sBits   = null;           // For all two powers

   public BitArray(
                               )
   {
      // Create local array of 32 two powers, if need be; the lock keeps a second box-count
      //   thread from seeing the table before it is filled
      synchronized (BitArray.class)
      {
         if (sBits == null)
         {
            // The two-power table is shared by every instance and filled once; sBits[31] is the
            // int sign bit, which the AND test still handles.
            sBits = new int[32];
            sBits[0] = 1;
            for (int i = 1; i < 32; i++)
            {
               sBits[i] = sBits[i - 1] << 1;
            }
         }
      }

      // Create array of row pointers
      mBitMap = new int[64][];
      // All rows start empty; store() assumes a null row means no bit in that tile has been set
      // yet.
      for (int i = 0; i < 64; i++)
      {
         mBitMap[i] = null;
      }
   }

   protected final boolean store( // Returns true if bit not already set
         int x, int y               // In ranges [0,255]
   )
   {
      // Each row pointer covers a 32 x 32 tile: 8 tiles across (x >> 5) and 8 down, so 64 tiles
      // hold the whole 256 x 256 map.
      int xBlock = x >> 5;          // Block within an array row
      int xBit   = x & 0x1F;        // Bit within a block
      int yBlock = y >> 5;          // Array row
      int yBit   = y & 0x1F;        // Bit within a block
      // Tile index is xBlock + 8 * yBlock; e.g. x = 100, y = 70 gives xBlock 3, yBlock 2, index
      // 19, and bit 4 of word 6 in that tile.
      int index  = xBlock + (yBlock << 3); // Array index

      // If need be, create a new array row
      if (mBitMap[index] == null)
      {
         // Tiles are allocated only on first use, so sparse orbits touch only a few of the 64
         // tiles.
         mBitMap[index] = new int[32];
         for (int k = 0; k < 32; k++)
         {
            mBitMap[index][k] = 0;  // Clear new array row
         }
      }

      // If bit already set ?
      if ((mBitMap[index][yBit] & sBits[xBit]) == 0)
      {
         mBitMap[index][yBit] |= sBits[xBit];
         return true;   // Bit just set
      }
      else
      {
         return false;   // Already set
      }
   }
}
