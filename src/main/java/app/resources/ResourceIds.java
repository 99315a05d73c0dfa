/*
 * Holds two kinds of fixed data: int fields that count up from zero in several short, interleaved
 * runs, and int arrays whose entries are in strictly ascending order, so no array repeats a value.
 * Every member is a public static final field set where it is declared, and nothing here is
 * computed or changed at run time. The int fields are compile-time constants, which Java copies
 * into each class that reads them, so a new value here reaches those classes only after they are
 * recompiled. The arrays are not copied that way; each field refers to one array object that every
 * reader shares. A value may sit in several arrays at once, and each array is its own object, so
 * editing one array leaves the others unchanged.
 */
package app.resources;

/**
 * The class is final, so no subclass can add to or hide these fields, and every member is static,
 * so callers reach them through the class name without an instance.
 */
public final class ResourceIds {
    /**
     * indexB0 is 0 on its own; the next field is also 0 and starts a different run, so a bare
     * number cannot tell which field it came from.
     */
    public static final int indexB0 = 0;

    /**
     * indexF0, indexG0 and indexH0 form the run 0, 1, 2 with no gap.
     */
    public static final int indexF0 = 0;

    public static final int indexG0 = 1;

    public static final int indexH0 = 2;

    /**
     * indexL stands alone at 0, after which indexL0, indexM0 and indexN0 count 0 to 2 again.
     */
    public static final int indexL = 0;

    public static final int indexL0 = 0;

    public static final int indexM0 = 1;

    public static final int indexN0 = 2;

    /**
     * indexP0 opens the longest run: indexP0, indexQ0 through indexZ0, then indexA1 through
     * indexN1 rise by one per field to 24, giving 25 values, the same count as the entries in
     * idListO0.
     */
    public static final int indexP0 = 0;

    /**
     * From here two runs alternate in declaration order: indexQ, indexR and indexS give 0, 1, 2,
     * while the fields ending in 0 continue the run from indexP0, so indexR is 1 but indexR0 is 2.
     */
    public static final int indexQ = 0;

    public static final int indexQ0 = 1;

    public static final int indexR = 1;

    public static final int indexR0 = 2;

    public static final int indexS = 2;

    public static final int indexS0 = 3;

    public static final int indexT0 = 4;

    public static final int indexU0 = 5;

    public static final int indexV0 = 6;

    public static final int indexW0 = 7;

    /**
     * indexX restarts at 0, and with indexY, indexZ, indexA0 and the fields through indexM0Lower
     * it counts to 15, making 16 values; the suffix alone does not show the run, since indexA0 is
     * 3 here while indexX0 is 8 in the run from indexP0.
     */
    public static final int indexX = 0;

    public static final int indexX0 = 8;

    public static final int indexY = 1;

    public static final int indexY0 = 9;

    public static final int indexZ = 2;

    public static final int indexZ0 = 10;

    public static final int indexA0 = 3;

    public static final int indexA1 = 11;

    /**
     * The Lower suffix separates this field from indexB0 above: indexB0 is 0, but indexB0Lower is
     * 4, the fifth step of the run from indexX.
     */
    public static final int indexB0Lower = 4;

    public static final int indexB1 = 12;

    public static final int indexC0 = 5;

    public static final int indexC1 = 13;

    public static final int indexD0 = 6;

    public static final int indexD1 = 14;

    /**
     * The two alternating runs pair up by letter at a distance of eight: indexE0 is 7 and indexE1
     * is 15, and in the same way indexF0Lower is 8 and indexF1 is 16.
     */
    public static final int indexE0 = 7;

    public static final int indexE1 = 15;

    public static final int indexF0Lower = 8;

    public static final int indexF1 = 16;

    public static final int indexG0Lower = 9;

    public static final int indexG1 = 17;

    public static final int indexH0Lower = 10;

    public static final int indexH1 = 18;

    public static final int indexI0 = 11;

    public static final int indexI1 = 19;

    /**
     * indexJLower and indexKLower form their own run 0, 1, declared between fields of the other
     * two runs; indexJ0 is 12 and indexK0 is 13 in the run from indexX.
     */
    public static final int indexJLower = 0;

    public static final int indexJ0 = 12;

    public static final int indexJ1 = 20;

    public static final int indexKLower = 1;

    public static final int indexK0 = 13;

    public static final int indexK1 = 21;

    public static final int indexL0Lower = 14;

    public static final int indexL1 = 22;

    /**
     * indexM0Lower is 15, the last and largest value of the run from indexX.
     */
    public static final int indexM0Lower = 15;

    public static final int indexM1 = 23;

    /**
     * indexN1 is 24, the last and largest value of the run that began at indexP0; no later field
     * continues it.
     */
    public static final int indexN1 = 24;

    /**
     * indexO0 and indexP0Lower give the short run 0, 1.
     */
    public static final int indexO0 = 0;

    public static final int indexP0Lower = 1;

    /**
     * indexR1, indexS1 and indexT1 count 0, 1, 2, while indexTLower through indexWLower count 0 to
     * 3, the two runs interleaved; indexT1 is 2 where indexTLower is 0.
     */
    public static final int indexR1 = 0;

    public static final int indexS1 = 1;

    public static final int indexTLower = 0;

    public static final int indexT1 = 2;

    public static final int indexULower = 1;

    public static final int indexVLower = 2;

    public static final int indexWLower = 3;

    /**
     * Holds 29 entries; the six values 2130903223 to 2130903228 are consecutive and also appear
     * together in idListLowerU1.
     */
    public static final int[] idListLowerA = {
            2130903091,
            2130903092,
            2130903093,
            2130903223,
            2130903224,
            2130903225,
            2130903226,
            2130903227,
            2130903228,
            2130903242,
            2130903247,
            2130903248,
            2130903267,
            2130903314,
            2130903319,
            2130903324,
            2130903325,
            2130903327,
            2130903339,
            2130903349,
            2130903454,
            2130903541,
            2130903559,
            2130903563,
            2130903564,
            2130903624,
            2130903627,
            2130903697,
            2130903707
    };

    /**
     * Holds one value, 16842931, which is also the first entry of idListG and idListU.
     */
    public static final int[] idListLowerB = {
            16842931
    };

    /**
     * Holds one value, 16843071, which is also the first entry of idListLowerY.
     */
    public static final int[] idListLowerC = {
            16843071
    };

    /**
     * Of its six entries, five are also in idListLowerA; only 2130903186 is not.
     */
    public static final int[] idListLowerD = {
            2130903091,
            2130903092,
            2130903186,
            2130903314,
            2130903627,
            2130903707
    };

    public static final int[] idListLowerE = {
            2130903273,
            2130903340
    };

    /**
     * Holds 8 entries with one smaller value first; 16842994 also appears in idListK0 and
     * idListLowerX1.
     */
    public static final int[] idListLowerF = {
            16842994,
            2130903127,
            2130903128,
            2130903442,
            2130903443,
            2130903538,
            2130903599,
            2130903600
    };

    /**
     * Its first entry, 16842964, is also the first entry of idListLowerU0 and idListLowerW1.
     */
    public static final int[] idListLowerG = {
            16842964,
            16843919,
            16844096,
            2130903267,
            2130903277,
            2130903435
    };

    /**
     * The four values 2130903614 to 2130903617 are consecutive with no gap.
     */
    public static final int[] idListLowerH = {
            2130903614,
            2130903615,
            2130903616,
            2130903617
    };

    public static final int[] idListLowerI = {
            2130903432,
            2130903433
    };

    /**
     * Its last two values, 2130903695 and 2130903696, follow directly after the last three of
     * idListLowerM, so the two arrays together cover 2130903692 to 2130903696.
     */
    public static final int[] idListLowerL = {
            16843033,
            2130903611,
            2130903695,
            2130903696
    };

    /**
     * Its smaller value, 16843074, also appears in idListJ0.
     */
    public static final int[] idListLowerM = {
            16843074,
            2130903692,
            2130903693,
            2130903694
    };

    /**
     * Every one of its 7 entries is in the smaller band near 16.8 million; 16842804 also opens
     * idListLowerO, idListLowerZ and idListLowerQ1.
     */
    public static final int[] idListLowerN = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };

    /**
     * Holds 21 entries; its last four, 2130903299, 2130903308, 2130903659 and 2130903685, are also
     * the last four of idListLowerO1.
     */
    public static final int[] idListLowerO = {
            16842804,
            2130903086,
            2130903087,
            2130903088,
            2130903089,
            2130903090,
            2130903252,
            2130903253,
            2130903254,
            2130903255,
            2130903257,
            2130903258,
            2130903259,
            2130903260,
            2130903296,
            2130903299,
            2130903308,
            2130903358,
            2130903436,
            2130903659,
            2130903685
    };

    /**
     * The largest array, with 125 entries: two smaller values, then 123 larger ones with gaps; for
     * example 2130903053 is skipped between 2130903052 and 2130903054 and appears instead in
     * idListLowerS0.
     */
    public static final int[] idListLowerP = {
            16842839,
            16842926,
            2130903040,
            2130903041,
            2130903042,
            2130903043,
            2130903044,
            2130903045,
            2130903046,
            2130903047,
            2130903048,
            2130903049,
            2130903050,
            2130903051,
            2130903052,
            2130903054,
            2130903055,
            2130903056,
            2130903057,
            2130903058,
            2130903059,
            2130903060,
            2130903061,
            2130903062,
            2130903063,
            2130903064,
            2130903065,
            2130903066,
            2130903067,
            2130903068,
            2130903069,
            2130903070,
            2130903073,
            2130903074,
            2130903075,
            2130903076,
            2130903077,
            2130903085,
            2130903106,
            2130903120,
            2130903121,
            2130903122,
            2130903123,
            2130903124,
            2130903130,
            2130903131,
            2130903149,
            2130903154,
            2130903192,
            2130903193,
            2130903194,
            2130903195,
            2130903196,
            2130903197,
            2130903198,
            2130903199,
            2130903200,
            2130903203,
            2130903235,
            2130903244,
            2130903245,
            2130903246,
            2130903249,
            2130903251,
            2130903262,
            2130903263,
            2130903264,
            2130903265,
            2130903266,
            2130903324,
            2130903338,
            2130903438,
            2130903439,
            2130903440,
            2130903441,
            2130903444,
            2130903445,
            2130903446,
            2130903447,
            2130903448,
            2130903449,
            2130903450,
            2130903451,
            2130903452,
            2130903550,
            2130903551,
            2130903552,
            2130903558,
            2130903560,
            2130903568,
            2130903570,
            2130903571,
            2130903572,
            2130903589,
            2130903590,
            2130903591,
            2130903592,
            2130903608,
            2130903609,
            2130903631,
            2130903670,
            2130903671,
            2130903672,
            2130903673,
            2130903675,
            2130903676,
            2130903677,
            2130903678,
            2130903681,
            2130903682,
            2130903709,
            2130903710,
            2130903711,
            2130903712,
            2130903741,
            2130903743,
            2130903744,
            2130903745,
            2130903746,
            2130903747,
            2130903748,
            2130903749,
            2130903750,
            2130903751,
            2130903752
    };

    /**
     * Holds 6 entries; 2130903094 also appears in idListJ, idListW and idListLowerW1.
     */
    public static final int[] idListLowerQ = {
            2130903094,
            2130903285,
            2130903286,
            2130903287,
            2130903288,
            2130903320
    };

    /**
     * Holds 10 entries, five of which, 2130903267, 2130903343, 2130903348, 2130903354 and
     * 2130903493, are also in idListLowerU0.
     */
    public static final int[] idListLowerR = {
            2130903267,
            2130903343,
            2130903345,
            2130903347,
            2130903348,
            2130903352,
            2130903353,
            2130903354,
            2130903357,
            2130903493
    };

    /**
     * Its four entries skip 2130903102, which is the single entry of idListA0.
     */
    public static final int[] idListLowerS = {
            2130903100,
            2130903101,
            2130903103,
            2130903104
    };

    public static final int[] idListLowerX = {
            2130903078
    };

    /**
     * Holds 13 entries; 16843072 also appears in idListLowerU1.
     */
    public static final int[] idListLowerY = {
            16843071,
            16843072,
            2130903141,
            2130903142,
            2130903143,
            2130903144,
            2130903145,
            2130903146,
            2130903229,
            2130903230,
            2130903231,
            2130903232,
            2130903233
    };

    /**
     * Holds 34 entries, five from the smaller band first; 2130903179 also appears in idListC0.
     */
    public static final int[] idListLowerZ = {
            16842804,
            16842923,
            16843039,
            16843087,
            16843237,
            2130903151,
            2130903152,
            2130903153,
            2130903155,
            2130903156,
            2130903157,
            2130903159,
            2130903160,
            2130903161,
            2130903162,
            2130903163,
            2130903164,
            2130903169,
            2130903170,
            2130903171,
            2130903179,
            2130903180,
            2130903181,
            2130903182,
            2130903183,
            2130903184,
            2130903185,
            2130903318,
            2130903328,
            2130903332,
            2130903577,
            2130903597,
            2130903683,
            2130903686
    };

    public static final int[] idListA = {
            2130903150,
            2130903165,
            2130903166,
            2130903167,
            2130903601,
            2130903602
    };

    /**
     * Holds 16 entries; 2130903697 also appears in idListLowerA and idListLowerU1.
     */
    public static final int[] idListB = {
            2130903189,
            2130903190,
            2130903234,
            2130903278,
            2130903279,
            2130903280,
            2130903281,
            2130903282,
            2130903283,
            2130903284,
            2130903584,
            2130903586,
            2130903619,
            2130903697,
            2130903698,
            2130903708
    };

    /**
     * Holds the two consecutive values 2130903369 and 2130903370.
     */
    public static final int[] idListC = {
            2130903369,
            2130903370
    };

    /**
     * Three smaller values come before two larger ones, as the ascending order requires.
     */
    public static final int[] idListD = {
            16843173,
            16843551,
            16844359,
            2130903079,
            2130903356
    };

    public static final int[] idListE = {
            16843015,
            2130903125,
            2130903132,
            2130903133
    };

    public static final int[] idListF = {
            2130903355,
            2130903618
    };

    /**
     * Starts with 16842931, the same value as the single entry of idListLowerB.
     */
    public static final int[] idListG = {
            16842931,
            2130903365,
            2130903366,
            2130903368,
            2130903412,
            2130903422,
            2130903423
    };

    /**
     * Its two entries equal the first two entries of idListLowerQ0.
     */
    public static final int[] idListH = {
            2130903109,
            2130903110
    };

    public static final int[] idListI = {
            2130903083,
            2130903084,
            2130903096,
            2130903191,
            2130903256,
            2130903311,
            2130903607,
            2130903688
    };

    /**
     * Holds 13 entries; 2130903318, 2130903577 and 2130903597 also appear in idListLowerZ.
     */
    public static final int[] idListJ = {
            2130903094,
            2130903095,
            2130903105,
            2130903267,
            2130903289,
            2130903290,
            2130903318,
            2130903326,
            2130903462,
            2130903562,
            2130903577,
            2130903597,
            2130903738
    };

    public static final int[] idListK = {
            2130903099
    };

    public static final int[] idListM = {
            2130903350,
            2130903437
    };

    /**
     * Holds the seven consecutive values 2130903300 to 2130903306 with no gap.
     */
    public static final int[] idListN = {
            2130903300,
            2130903301,
            2130903302,
            2130903303,
            2130903304,
            2130903305,
            2130903306
    };

    /**
     * Holds 10 entries; 2130903308 also appears in idListLowerO and idListLowerO1.
     */
    public static final int[] idListO = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903298,
            2130903307,
            2130903308,
            2130903309,
            2130903717
    };

    public static final int[] idListP = {
            16843017,
            16843264,
            2130903310
    };

    /**
     * Holds 9 entries; 16842948 also appears in idListLowerY0.
     */
    public static final int[] idListT = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130903248,
            2130903250,
            2130903492,
            2130903596
    };

    /**
     * All four entries are in the smaller band.
     */
    public static final int[] idListU = {
            16842931,
            16842996,
            16842997,
            16843137
    };

    /**
     * Holds the two consecutive values 16843436 and 16843437.
     */
    public static final int[] idListV = {
            16843436,
            16843437
    };

    /**
     * Holds 16 entries, whose last two, 2130903620 and 2130903621, form all of idListLowerN0.
     */
    public static final int[] idListW = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130903094,
            2130903095,
            2130903237,
            2130903327,
            2130903329,
            2130903330,
            2130903331,
            2130903333,
            2130903334,
            2130903577,
            2130903620,
            2130903621
    };

    /**
     * Same values as the last two entries of idListW, kept in a separate array object.
     */
    public static final int[] idListLowerN0 = {
            2130903620,
            2130903621
    };

    /**
     * Holds 32 entries, all in the larger band; 2130903655 is here and is the value skipped in
     * idListO0.
     */
    public static final int[] idListLowerQ0 = {
            2130903109,
            2130903110,
            2130903158,
            2130903168,
            2130903172,
            2130903192,
            2130903193,
            2130903199,
            2130903200,
            2130903202,
            2130903266,
            2130903297,
            2130903457,
            2130903458,
            2130903542,
            2130903585,
            2130903603,
            2130903655,
            2130903660,
            2130903661,
            2130903662,
            2130903663,
            2130903664,
            2130903665,
            2130903666,
            2130903667,
            2130903668,
            2130903669,
            2130903674,
            2130903679,
            2130903680,
            2130903684
    };

    /**
     * Five of its six entries are also in idListLowerS0; 16843232 is not, since that array jumps
     * from 16843231 to 16843233.
     */
    public static final int[] idListLowerR0 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };

    /**
     * Holds 23 entries: 13 from the smaller band, then 10 from the larger.
     */
    public static final int[] idListLowerS0 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130903053,
            2130903071,
            2130903072,
            2130903080,
            2130903222,
            2130903333,
            2130903334,
            2130903544,
            2130903594,
            2130903713
    };

    /**
     * Holds 9 entries, with the six values 16843052 to 16843057 consecutive.
     */
    public static final int[] idListLowerT0 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130903561,
            2130903622
    };

    /**
     * Holds 12 entries; 16843039 also appears in idListLowerZ, idListC0 and idListE0.
     */
    public static final int[] idListLowerU0 = {
            16842964,
            16842973,
            16843039,
            2130903267,
            2130903313,
            2130903343,
            2130903344,
            2130903346,
            2130903348,
            2130903351,
            2130903354,
            2130903493
    };

    /**
     * Its first entry, 16843126, also appears in idListI0.
     */
    public static final int[] idListLowerV0 = {
            16843126,
            16843465,
            2130903545
    };

    public static final int[] idListLowerW0 = {
            2130903613
    };

    public static final int[] idListLowerX0 = {
            2130903546,
            2130903549
    };

    public static final int[] idListLowerY0 = {
            16842948,
            16842993,
            2130903291,
            2130903292,
            2130903293,
            2130903294,
            2130903295,
            2130903364,
            2130903576,
            2130903606,
            2130903612
    };

    public static final int[] idListLowerZ0 = {
            2130903341
    };

    /**
     * Its single value, 2130903102, is the one skipped inside idListLowerS.
     */
    public static final int[] idListA0 = {
            2130903102
    };

    /**
     * Holds 17 entries: four from the smaller band, then 13 from the larger.
     */
    public static final int[] idListC0 = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130903179,
            2130903218,
            2130903243,
            2130903312,
            2130903335,
            2130903363,
            2130903565,
            2130903566,
            2130903587,
            2130903588,
            2130903623,
            2130903628,
            2130903742
    };

    /**
     * Holds the consecutive values 2130903603 and 2130903604; the first also appears in
     * idListLowerQ0.
     */
    public static final int[] idListD0 = {
            2130903603,
            2130903604
    };

    public static final int[] idListE0 = {
            16843039,
            2130903267,
            2130903459
    };

    public static final int[] idListI0 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130903559
    };

    /**
     * Holds 14 entries; 16843074 is shared with idListLowerM.
     */
    public static final int[] idListJ0 = {
            16843044,
            16843045,
            16843074,
            2130903598,
            2130903610,
            2130903629,
            2130903630,
            2130903632,
            2130903689,
            2130903690,
            2130903691,
            2130903714,
            2130903715,
            2130903716
    };

    /**
     * All three entries are in the smaller band, each also found in other arrays: 16842754 in
     * idListLowerS0, 16842994 in idListLowerF, 16843087 in idListLowerZ.
     */
    public static final int[] idListK0 = {
            16842754,
            16842994,
            16843087
    };

    /**
     * Holds 25 entries running from 2130903633 to 2130903654 without a gap, then 2130903656 to
     * 2130903658, skipping 2130903655.
     */
    public static final int[] idListO0 = {
            2130903633,
            2130903634,
            2130903635,
            2130903636,
            2130903637,
            2130903638,
            2130903639,
            2130903640,
            2130903641,
            2130903642,
            2130903643,
            2130903644,
            2130903645,
            2130903646,
            2130903647,
            2130903648,
            2130903649,
            2130903650,
            2130903651,
            2130903652,
            2130903653,
            2130903654,
            2130903656,
            2130903657,
            2130903658
    };

    /**
     * Holds 16 entries: twelve from the smaller band, then four from the larger.
     */
    public static final int[] idListLowerO1 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130903299,
            2130903308,
            2130903659,
            2130903685
    };

    /**
     * Holds 28 entries, with the nine values 2130903111 to 2130903119 consecutive.
     */
    public static final int[] idListLowerP1 = {
            16842906,
            16843088,
            2130903111,
            2130903112,
            2130903113,
            2130903114,
            2130903115,
            2130903116,
            2130903117,
            2130903118,
            2130903119,
            2130903238,
            2130903239,
            2130903240,
            2130903241,
            2130903271,
            2130903272,
            2130903315,
            2130903316,
            2130903317,
            2130903321,
            2130903322,
            2130903323,
            2130903553,
            2130903554,
            2130903555,
            2130903556,
            2130903557
    };

    public static final int[] idListLowerQ1 = {
            16842804,
            2130903269,
            2130903270
    };

    /**
     * Holds 30 entries; 2130903699 to 2130903706 form a run of eight consecutive values.
     */
    public static final int[] idListLowerU1 = {
            16842927,
            16843072,
            2130903126,
            2130903187,
            2130903188,
            2130903223,
            2130903224,
            2130903225,
            2130903226,
            2130903227,
            2130903228,
            2130903454,
            2130903455,
            2130903460,
            2130903493,
            2130903539,
            2130903540,
            2130903559,
            2130903624,
            2130903625,
            2130903626,
            2130903697,
            2130903699,
            2130903700,
            2130903701,
            2130903702,
            2130903703,
            2130903704,
            2130903705,
            2130903706
    };

    /**
     * Its first entry, 16842752, is the smallest value in any array here.
     */
    public static final int[] idListLowerV1 = {
            16842752,
            16842970,
            2130903547,
            2130903548,
            2130903687
    };

    public static final int[] idListLowerW1 = {
            16842964,
            2130903094,
            2130903095
    };

    /**
     * All three entries are in the smaller band, with 16842994 and 16842995 consecutive.
     */
    public static final int[] idListLowerX1 = {
            16842960,
            16842994,
            16842995
    };
}
