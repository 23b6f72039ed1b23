/**
 * VALUE_2 is 1 + 1 = 2, VALUE_3 aliases VALUE_0 as 0, and VALUE_225_B aliases VALUE_225_A.
 */
interface TimingConstants2 {

   //@formatter:off
   int VALUE_0 = 0;
   int VALUE_1 = VALUE_0 + 1;
   int VALUE_2 = VALUE_1 + VALUE_1;
   int VALUE_3 = VALUE_0;
   int VALUE_90 = 90;
   int VALUE_120 = 120;
   int VALUE_225_A = 225;
   int VALUE_225_B = VALUE_225_A;
   int VALUE_300 = 300;
   int VALUE_135 = 135;
   int VALUE_1000 = 1000;
   int VALUE_2000 = 2000;
   //@formatter:on

}
