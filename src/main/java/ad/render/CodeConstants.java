/*
 * Builds long key values from integer key codes when the class loads, and provides a helper that
 * compares two such values. The static block runs keyOf and createKeys over a long series of codes
 * but keeps only ten results, one for each named field. Each createKeys call takes five codes.
 */
package ad.render;

public abstract class CodeConstants {
    /**
     * This is a compile-time constant, so other classes inline it, and reading it does not run the
     * static block.
     */
    public static final int codeZero = 0;
    /**
     * Each key field is static final and is assigned exactly once in the static block, so Java
     * rejects the class if an assignment is removed or repeated.
     */
    public static final long keyBack;
    public static final long keyDirectionUp;
    public static final long keyDirectionDown;
    public static final long keyDirectionLeft;
    public static final long keyDirectionRight;
    public static final long keyDirectionCenter;
    public static final long keyTab;
    public static final long keyEnter;
    public static final long keyEscape;
    public static final long keyNumPadEnter;

    // Builds key values from Android key codes; only some of them are kept.
    static {
        // Calls whose results are dropped still run at class load and in this order, so deleting
        // them drops whatever work keyOf does for those codes.
        KeyValues.keyOf(0);
        KeyValues.keyOf(1);
        KeyValues.keyOf(2);
        KeyValues.keyOf(3);
        // keyBack is the first result kept, and the four keyOf calls before it only run.
        keyBack = KeyValues.keyOf(4);
        // createKeys takes five codes at a time, and its result is discarded here and in every
        // later createKeys call.
        CommonUtils.createKeys(259, 260, 261, 262, 263);
        CommonUtils.createKeys(280, 281, 282, 283, 5);
        KeyValues.keyOf(6);
        keyDirectionUp = KeyValues.keyOf(19);
        keyDirectionDown = KeyValues.keyOf(20);
        keyDirectionLeft = KeyValues.keyOf(21);
        keyDirectionRight = KeyValues.keyOf(22);
        keyDirectionCenter = KeyValues.keyOf(23);
        CommonUtils.createKeys(268, 269, 270, 271, 24);
        CommonUtils.createKeys(25, 26, 27, 28, 7);
        CommonUtils.createKeys(8, 9, 10, 11, 12);
        CommonUtils.createKeys(13, 14, 15, 16, 81);
        CommonUtils.createKeys(69, 17, 70, 18, 29);
        CommonUtils.createKeys(30, 31, 32, 33, 34);
        CommonUtils.createKeys(35, 36, 37, 38, 39);
        CommonUtils.createKeys(40, 41, 42, 43, 44);
        CommonUtils.createKeys(45, 46, 47, 48, 49);
        CommonUtils.createKeys(50, 51, 52, 53, 54);
        CommonUtils.createKeys(55, 56, 57, 58, 59);
        KeyValues.keyOf(60);
        keyTab = KeyValues.keyOf(61);
        KeyValues.keyOf(62);
        KeyValues.keyOf(63);
        KeyValues.keyOf(64);
        KeyValues.keyOf(65);
        keyEnter = KeyValues.keyOf(66);
        KeyValues.keyOf(67);
        KeyValues.keyOf(112);
        keyEscape = KeyValues.keyOf(111);
        CommonUtils.createKeys(113, 114, 115, 116, 117);
        CommonUtils.createKeys(118, 119, 120, 121, 122);
        CommonUtils.createKeys(123, 124, 277, 278, 279);
        CommonUtils.createKeys(68, 71, 72, 76, 73);
        CommonUtils.createKeys(74, 75, 77, 78, 79);
        CommonUtils.createKeys(80, 82, 83, 84, 92);
        CommonUtils.createKeys(93, 94, 95, 96, 97);
        CommonUtils.createKeys(98, 99, 100, 101, 102);
        CommonUtils.createKeys(103, 104, 105, 106, 107);
        CommonUtils.createKeys(108, 109, 110, 188, 189);
        CommonUtils.createKeys(190, 191, 192, 193, 194);
        CommonUtils.createKeys(195, 196, 197, 198, 199);
        CommonUtils.createKeys(200, 201, 202, 203, 125);
        CommonUtils.createKeys(131, 132, 133, 134, 135);
        CommonUtils.createKeys(136, 137, 138, 139, 140);
        CommonUtils.createKeys(141, 142, 143, 144, 145);
        CommonUtils.createKeys(146, 147, 148, 149, 150);
        CommonUtils.createKeys(151, 152, 153, 154, 155);
        KeyValues.keyOf(156);
        KeyValues.keyOf(157);
        KeyValues.keyOf(158);
        KeyValues.keyOf(159);
        // keyNumPadEnter is the last field assigned; the keyOf(288) call after it ends the block
        // with another discarded result.
        keyNumPadEnter = KeyValues.keyOf(160);
        CommonUtils.createKeys(161, 162, 163, 126, 127);
        CommonUtils.createKeys(85, 86, 130, 87, 88);
        CommonUtils.createKeys(89, 90, 128, 222, 129);
        CommonUtils.createKeys(226, 272, 273, 274, 275);
        CommonUtils.createKeys(91, 164, 165, 166, 167);
        CommonUtils.createKeys(168, 169, 170, 171, 172);
        CommonUtils.createKeys(173, 174, 175, 176, 177);
        CommonUtils.createKeys(178, 179, 180, 181, 182);
        CommonUtils.createKeys(183, 184, 185, 186, 187);
        CommonUtils.createKeys(204, 205, 206, 207, 208);
        CommonUtils.createKeys(209, 210, 211, 212, 213);
        CommonUtils.createKeys(214, 215, 216, 217, 218);
        CommonUtils.createKeys(219, 220, 221, 223, 224);
        CommonUtils.createKeys(276, 225, 229, 230, 231);
        CommonUtils.createKeys(232, 233, 234, 235, 236);
        CommonUtils.createKeys(237, 238, 239, 240, 241);
        CommonUtils.createKeys(242, 243, 244, 245, 246);
        CommonUtils.createKeys(247, 248, 249, 250, 251);
        CommonUtils.createKeys(252, 253, 254, 255, 256);
        CommonUtils.createKeys(257, 258, 264, 265, 266);
        CommonUtils.createKeys(267, 284, 285, 286, 287);
        KeyValues.keyOf(288);
    }

    /**
     * Uses plain long equality, so two keys match only when keyOf produced the same number for
     * both; the codes they came from are not compared.
     */
    public static final boolean sameValue(long a, long b) {
        return a == b;
    }
}
