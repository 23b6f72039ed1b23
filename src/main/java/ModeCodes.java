/**
 * Mode constants; MODE_0 aliases MODE_C, so both are 0.
 */
interface ModeCodes {

   //@formatter:off
   int MODE_A = 6;
   int MODE_B = 1;
   int MODE_C = 0;
   int MODE_0 = MODE_C;
   //@formatter:on

}
