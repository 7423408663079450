/*
 * Groups four int arrays of attribute IDs, each in ascending order, with constants giving
 * positions within the first three. Several IDs appear in more than one array at different
 * positions, so an index constant is valid only for the array its name carries. Adding or removing
 * an ID shifts every later position, and the matching constants must move with them.
 */
package app.resid;

/**
 * Styleable attribute arrays and the index of each attribute within them.
 */
public final class AttrIds {

    /**
     * 32 entries, indices 0 to 31. IDs run from 2130903761 to 2130903793 with 2130903782 absent,
     * so mainAttrs[i] is 2130903761 + i up to i = 20 and 2130903762 + i from 21 on.
     */
    public static final int[] mainAttrs =
        {2130903761, 2130903762, 2130903763, 2130903764, 2130903765,
         2130903766, 2130903767, 2130903768, 2130903769, 2130903770,
         2130903771, 2130903772, 2130903773, 2130903774, 2130903775,
         2130903776, 2130903777, 2130903778, 2130903779, 2130903780,
         2130903781, 2130903783, 2130903784, 2130903785, 2130903786,
         2130903787, 2130903788, 2130903789, 2130903790, 2130903791,
         2130903792, 2130903793};

    /**
     * Six consecutive IDs, so groupAttrs[i] is 2130903455 + i.
     */
    public static final int[] groupAttrs =
        {2130903455, 2130903456, 2130903457, 2130903458, 2130903459, 2130903460};

    /**
     * 24 entries. 2130903761 sits at position 3 here but at 0 in mainAttrs, so mainAttrIndex0
     * addresses 2130903758 in this array.
     */
    public static final int[] modeAttrs =
        {2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763,
         2130903769, 2130903770, 2130903771, 2130903772, 2130903773, 2130903775,
         2130903776, 2130903777, 2130903778, 2130903779, 2130903783, 2130903784,
         2130903785, 2130903786, 2130903787, 2130903788, 2130903789, 2130903790};

    /**
     * 25 entries. Unlike mainAttrs it includes 2130903782, at position 13, and after 2130903763 it
     * jumps to 2130903772.
     */
    public static final int[] stateAttrs =
        {2130903761, 2130903762, 2130903763, 2130903772, 2130903773, 2130903774,
         2130903775, 2130903776, 2130903777, 2130903778, 2130903779, 2130903780,
         2130903781, 2130903782, 2130903783, 2130903784, 2130903785, 2130903786,
         2130903787, 2130903788, 2130903789, 2130903790, 2130903791, 2130903792,
         2130903793};

    // ----- Indices into mainAttrs ----------------------------------------------

    public static final int mainAttrIndex0 = 0;
    public static final int mainAttrIndex1 = 1;
    public static final int mainAttrIndex2 = 2;
    public static final int mainAttrIndex3 = 3;
    public static final int mainAttrIndex4 = 4;
    public static final int mainAttrIndex5 = 5;
    public static final int mainAttrIndex6 = 6;
    public static final int mainAttrIndex7 = 7;
    public static final int mainAttrIndex8 = 8;
    public static final int mainAttrIndex9 = 9;
    public static final int mainAttrIndex10 = 10;
    public static final int mainAttrIndex11 = 11;
    public static final int mainAttrIndex12 = 12;
    public static final int mainAttrIndex13 = 13;
    public static final int mainAttrIndex14 = 14;
    public static final int mainAttrIndex15 = 15;
    public static final int mainAttrIndex16 = 16;
    public static final int mainAttrIndex17 = 17;
    public static final int mainAttrIndex18 = 18;
    public static final int mainAttrIndex19 = 19;
    public static final int mainAttrIndex20 = 20;
    /**
     * First index past the gap: mainAttrs[21] is 2130903783, one above what the earlier pattern
     * gives.
     */
    public static final int mainAttrIndex21 = 21;
    public static final int mainAttrIndex22 = 22;
    public static final int mainAttrIndex23 = 23;
    public static final int mainAttrIndex24 = 24;
    public static final int mainAttrIndex25 = 25;
    public static final int mainAttrIndex26 = 26;
    public static final int mainAttrIndex27 = 27;
    public static final int mainAttrIndex28 = 28;
    public static final int mainAttrIndex29 = 29;
    public static final int mainAttrIndex30 = 30;
    /**
     * Last valid index; mainAttrs[31] is 2130903793.
     */
    public static final int mainAttrIndex31 = 31;

    // ----- Indices into groupAttrs ---------------------------------------------

    public static final int groupAttrIndex0 = 0;
    public static final int groupAttrIndex1 = 1;
    public static final int groupAttrIndex2 = 2;
    public static final int groupAttrIndex3 = 3;
    public static final int groupAttrIndex4 = 4;
    /**
     * Last valid index; groupAttrs[5] is 2130903460.
     */
    public static final int groupAttrIndex5 = 5;

    // ----- Indices into modeAttrs ----------------------------------------------

    public static final int modeAttrIndex0 = 0;
    public static final int modeAttrIndex1 = 1;
    public static final int modeAttrIndex2 = 2;
    public static final int modeAttrIndex3 = 3;
    public static final int modeAttrIndex4 = 4;
    public static final int modeAttrIndex5 = 5;
    /**
     * modeAttrs jumps here, from 2130903763 at position 5 to 2130903769 at position 6.
     */
    public static final int modeAttrIndex6 = 6;
    public static final int modeAttrIndex7 = 7;
    public static final int modeAttrIndex8 = 8;
    public static final int modeAttrIndex9 = 9;
    public static final int modeAttrIndex10 = 10;
    /**
     * modeAttrs[11] is 2130903775 because 2130903774 is absent.
     */
    public static final int modeAttrIndex11 = 11;
    public static final int modeAttrIndex12 = 12;
    public static final int modeAttrIndex13 = 13;
    public static final int modeAttrIndex14 = 14;
    public static final int modeAttrIndex15 = 15;
    /**
     * modeAttrs[16] is 2130903783, after the jump from 2130903779.
     */
    public static final int modeAttrIndex16 = 16;
    public static final int modeAttrIndex17 = 17;
    public static final int modeAttrIndex18 = 18;
    public static final int modeAttrIndex19 = 19;
    public static final int modeAttrIndex20 = 20;
    public static final int modeAttrIndex21 = 21;
    public static final int modeAttrIndex22 = 22;
    /**
     * Last valid index; modeAttrs[23] is 2130903790.
     */
    public static final int modeAttrIndex23 = 23;
}
