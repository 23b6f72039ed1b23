/**
 * Names int codes in two runs, 0 to 14 without 5, then 0 to 4; MENU_1 = 15 and MENU_2 = 5 each sit
 * one past a run's top.
 */
interface MenuCodes
{
int MENU_0 = 41;
int MENU_1 = 15;
int MENU_2 = 5;
int MENU_3 = 0;
int MENU_4 = 1;
int MENU_5 = 2;
int MENU_6 = 3;
int MENU_7 = 4;
int MENU_8 = 6;
int MENU_9 = 7;
int MENU_10 = 8;
int MENU_11 = 9;
int MENU_12 = 10;
int MENU_13 = 11;
int MENU_14 = 12;
int MENU_15 = 13;
int MENU_16 = 14;
int MENU_17 = 0;
int MENU_18 = 1;
int MENU_19 = 2;
int MENU_20 = 3;
int MENU_21 = 4;
}
