/**
 * Names nine int codes; BUTTON_0 and BUTTON_6 are both 5, and BUTTON_3 and BUTTON_8 are both 0.
 */
interface ButtonStates
{
int BUTTON_0 = 5;
int BUTTON_1 = 11;
int BUTTON_2 = 1;
int BUTTON_3 = 0;
int BUTTON_4 = 2;
int BUTTON_5 = 4;
int BUTTON_6 = 5;
int BUTTON_7 = 6;
int BUTTON_8 = 0;
}
