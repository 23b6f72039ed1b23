/**
 * VALUE_B and VALUE_C both equal 5, and STATE_k and STATE_ALT_k share the values 0 to 4.
 */
interface StateCodes3 {
   int VALUE_A = 2;
   int VALUE_B = 5;
   int VALUE_C = 5;

   int STATE_0 = 0;
   int STATE_1 = 1;
   int STATE_2 = 2;
   int STATE_3 = 3;
   int STATE_4 = 4;

   int STATE_ALT_0 = 0;
   int STATE_ALT_1 = 1;
   int STATE_ALT_2 = 2;
   int STATE_ALT_3 = 3;
   int STATE_ALT_4 = 4;
}
