/**
 * Names int codes in runs 0 to 11 and 0 to 3; PANEL_1 = 12 and PANEL_2 = 4 each sit one past a
 * run's end.
 */
interface PanelCodes
{
int PANEL_0 = 10;
int PANEL_1 = 12;
int PANEL_2 = 4;
int PANEL_3 = 0;
int PANEL_4 = 1;
int PANEL_5 = 2;
int PANEL_6 = 3;
int PANEL_7 = 4;
int PANEL_8 = 5;
int PANEL_9 = 6;
int PANEL_10 = 7;
int PANEL_11 = 8;
int PANEL_12 = 9;
int PANEL_13 = 10;
int PANEL_14 = 11;
int PANEL_15 = 0;
int PANEL_16 = 1;
int PANEL_17 = 2;
int PANEL_18 = 3;
}
