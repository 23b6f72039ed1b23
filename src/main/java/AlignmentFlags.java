interface AlignmentFlags {
    /**
     * Each flag is one distinct bit, so a horizontal and a vertical flag combine the same way with
     * | or +. The horizontal bits OR to 13 and the vertical bits OR to 50.
     */
    static final int LEFT = 4;
    static final int HCENTER = 1;
    static final int RIGHT = 8;
    static final int TOP = 16;
    static final int VCENTER = 2;
    static final int BOTTOM = 32;
    
    /**
     * Each combination is the sum of its two flags, for example 4 + 16 = 20.
     */
    static final int AlignCombo20 = 20;     // LEFT, TOP
    static final int AlignCombo6 = 6;     // LEFT, VCENTER
    static final int AlignCombo36 = 36;     // LEFT, BOTTOM
    static final int AlignCombo17 = 17;     // HCENTER, TOP
    static final int AlignCombo3 = 3;     // HCENTER, VCENTER
    static final int AlignCombo33 = 33;     // HCENTER, BOTTOM
    static final int AlignCombo24 = 24;     // RIGHT, TOP
    static final int AlignCombo10 = 10;     // RIGHT, VCENTER
    static final int AlignCombo40 = 40;     // RIGHT, BOTTOM
}
