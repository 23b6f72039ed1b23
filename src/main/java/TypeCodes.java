/**
 * TYPE_C equals TYPE_3 at 3, TYPE_B and TYPE_A follow TYPE_11 as 12 and 13, and TYPE_B_0 to
 * TYPE_B_2 repeat 0 to 2.
 */
interface TypeCodes {

   //@formatter:off
   int TYPE_A = 13;
   int TYPE_B = 12;
   int TYPE_C = 3;

   int TYPE_0 = 0;
   int TYPE_1 = 1;
   int TYPE_2 = 2;
   int TYPE_3 = 3;
   int TYPE_4 = 4;
   int TYPE_5 = 5;
   int TYPE_6 = 6;
   int TYPE_7 = 7;
   int TYPE_8 = 8;
   int TYPE_9 = 9;
   int TYPE_10 = 10;
   int TYPE_11 = 11;

   int TYPE_B_0 = 0;
   int TYPE_B_1 = 1;
   int TYPE_B_2 = 2;
   //@formatter:on

}
