/*
 * Holds static int arrays of ids and, after some of them, int constants that name positions inside
 * the array declared just before. A reader takes an array, then picks an element with one of those
 * constants, so a constant only means something against its own array. The same id often sits at
 * different positions in different arrays. In every array the ids rise strictly, with values near
 * 16.8 million ahead of those above 2.13 billion. Only static initialization runs here, and the
 * class is abstract, so it is used through its name rather than through instances.
 */
package app.resources;

/**
 * Styleable attribute id arrays, each followed by the indices of its entries.
 */
public abstract class StyleableIds {

  /**
   * Holds 29 ids at positions 0 to 28, and no position constants follow, so any reader indexes it
   * with literal numbers. Five of the six ids in attrsChipE recur here at other positions:
   * 2130903849 sits at 26 here and at 4 in attrsChipE. A position that is valid for one array
   * therefore cannot be reused on another.
   */
  public static final int[] attrsGroupA = {
      2130903100, 2130903107, 2130903108, 2130903272, 2130903273, 2130903274, 2130903275, 2130903276,
      2130903277, 2130903315, 2130903331, 2130903332, 2130903359, 2130903444, 2130903451, 2130903457,
      2130903458, 2130903461, 2130903474, 2130903492, 2130903612, 2130903678, 2130903737, 2130903744,
      2130903745, 2130903846, 2130903849, 2130903939, 2130903949
  };

  /**
   * A one-element array whose only entry, 16842931, is also the first entry of attrsFontH1 and of
   * attrsFontH1b. The three are separate array objects, so a write into one would not show in the
   * others.
   */
  public static final int[] attrsSwitchB = {
      16842931
  };

  /**
   * Like every array here, this field is final only as a reference: its element can still be
   * overwritten at run time. Because the array is shared through a static field, such a write
   * would change what every other reader sees. Its id 16843071 also appears at position 0 of
   * attrsR, 11 of attrsFontC1 and attrsFontF1, and 3 of attrsTabD4.
   */
  public static final int[] attrsSpinnerC = {
      16843071
  };

  /**
   * Has length zero, so a loop over it runs no times. Reading any element, even index 0, throws
   * ArrayIndexOutOfBoundsException, so code that picks elements by position must test the length
   * first.
   */
  public static final int[] attrsEmptyD = {};

  /**
   * Six ids with no position constants. All but 2130903220 also occur in attrsGroupA, which
   * matters when the two are kept in step, because each shared id has a different position in each
   * array.
   */
  public static final int[] attrsChipE = {
      2130903100, 2130903107, 2130903220, 2130903444, 2130903849, 2130903949
  };

  /**
   * Two ids at positions 0 and 1; no constant in the class names either position.
   */
  public static final int[] attrsButtonF = {
      2130903378, 2130903480
  };

  /**
   * Eight ids. Only the first, 16842994, lies in the smaller value range, and it is also at
   * position 1 of attrsTabA4 and of attrsTabH4.
   */
  public static final int[] attrsTextG = {
      16842994, 2130903154, 2130903155, 2130903601, 2130903602, 2130903674, 2130903810, 2130903812
  };

  /**
   * Its six values match attrsTabP3b entry for entry, yet the two are distinct objects: == between
   * them is false while java.util.Arrays.equals is true. Any code comparing these arrays has to
   * compare contents.
   */
  public static final int[] attrsFrameH = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  /**
   * Two ids. The 16843161 at position 1 here is at position 0 of attrsTabJ and is the sole entry
   * of attrsTabQ3b.
   */
  public static final int[] attrsLabelI = {
      16842960, 16843161
  };

  /**
   * Four ids rising from 16843161, with the last three consecutive values 16843849 to 16843851.
   */
  public static final int[] attrsTabJ = {
      16843161, 16843849, 16843850, 16843851
  };

  /**
   * Eight ids, three of them from the smaller range first. The 2130903359 at position 3 recurs in
   * many arrays: at 12 in attrsGroupA, 1 in attrsSeekbarB and 6 in attrsTabM4.
   */
  public static final int[] attrsViewK = {
      16842964, 16843919, 16844096, 2130903359, 2130903379, 2130903591, 2130903592, 2130903840
  };

  /**
   * Four ids in two consecutive pairs, 2130903834 and 2130903835, then 2130903837 and 2130903838,
   * read by literal positions 0 to 3.
   */
  public static final int[] attrsImageL = {
      2130903834, 2130903835, 2130903837, 2130903838
  };

  /**
   * Two consecutive ids with no position constants.
   */
  public static final int[] attrsProgressM = {
      2130903588, 2130903589
  };

  /**
   * Four ids with no constants following; position 0 holds 16843033 and position 3 holds
   * 2130903938.
   */
  public static final int[] attrsMenuN = {
      16843033, 2130903825, 2130903937, 2130903938
  };

  /**
   * Four ids, the last three consecutive from 2130903933 to 2130903935.
   */
  public static final int[] attrsCardO = {
      16843074, 2130903933, 2130903934, 2130903935
  };

  /**
   * Seven ids, all from the smaller range. The 16842804 at position 0 also leads attrsToolbarQ,
   * attrsCheckS, attrsTabC5, attrsTabD4 and attrsFontA1b.
   */
  public static final int[] attrsDialogP = {
      16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };

  /**
   * Twenty-one ids at positions 0 to 20. The ids 2130903426, 2130903434, 2130903889 and 2130903917
   * sit at positions 15, 16, 19 and 20 here and at 12 to 15 of attrsTabB4.
   */
  public static final int[] attrsToolbarQ = {
      16842804, 2130903094, 2130903095, 2130903096, 2130903097, 2130903098, 2130903343, 2130903344,
      2130903345, 2130903346, 2130903348, 2130903349, 2130903350, 2130903351, 2130903402, 2130903426,
      2130903434, 2130903515, 2130903594, 2130903889, 2130903917
  };

  /**
   * Holds 125 ids at positions 0 to 124, and only the first two come from the smaller range. No
   * position constants follow, so an insertion anywhere shifts every later literal position a
   * reader may be using.
   */
  public static final int[] attrsPreferenceR = {
      16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
      2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
      2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
      2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070,
      2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903093, 2130903130, 2130903147,
      2130903148, 2130903149, 2130903150, 2130903151, 2130903157, 2130903158, 2130903170, 2130903179,
      2130903228, 2130903229, 2130903230, 2130903231, 2130903232, 2130903233, 2130903234, 2130903241,
      2130903242, 2130903249, 2130903287, 2130903328, 2130903329, 2130903330, 2130903336, 2130903338,
      2130903353, 2130903354, 2130903356, 2130903357, 2130903358, 2130903457, 2130903472, 2130903597,
      2130903598, 2130903599, 2130903600, 2130903603, 2130903604, 2130903605, 2130903606, 2130903607,
      2130903608, 2130903609, 2130903610, 2130903611, 2130903699, 2130903700, 2130903701, 2130903736,
      2130903738, 2130903748, 2130903750, 2130903751, 2130903752, 2130903769, 2130903770, 2130903771,
      2130903772, 2130903822, 2130903823, 2130903856, 2130903900, 2130903902, 2130903903, 2130903904,
      2130903906, 2130903907, 2130903908, 2130903909, 2130903912, 2130903913, 2130903951, 2130903952,
      2130903953, 2130903954, 2130903982, 2130903991, 2130903992, 2130903993, 2130903994, 2130903995,
      2130903996, 2130903997, 2130903998, 2130903999, 2130904000
  };

  /**
   * Seven ids. The seven constants after it cover positions 0 to 6, so every entry has a name and
   * Index6 equals the length minus one.
   */
  public static final int[] attrsSliderS = {
      2130903101, 2130903111, 2130903113, 2130903459, 2130903645, 2130903682, 2130903981
  };

  /**
   * Each constant equals its own suffix and is a compile-time constant, so its number is copied
   * into the code that reads it when that code is built. Reordering attrsSliderS without
   * rebuilding that code would make it read a different id.
   */
  public static final int attrsSliderSIndex0 = 0;
  public static final int attrsSliderSIndex1 = 1;
  public static final int attrsSliderSIndex2 = 2;
  public static final int attrsSliderSIndex3 = 3;
  public static final int attrsSliderSIndex4 = 4;
  public static final int attrsSliderSIndex5 = 5;
  public static final int attrsSliderSIndex6 = 6;

  /**
   * Nine ids. The 2130903961 at position 6 also appears at position 18 of attrsTabK2.
   */
  public static final int[] attrsRatingA = {
      16843065, 2130903449, 2130903475, 2130903655, 2130903800, 2130903802, 2130903961, 2130903964,
      2130903966
  };

  /**
   * Eleven ids. Its final three, 2130903693, 2130903695 and 2130903696 at positions 8 to 10, make
   * up all of attrsFontW1 at positions 0 to 2.
   */
  public static final int[] attrsSeekbarB = {
      2130903109, 2130903359, 2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903452,
      2130903693, 2130903695, 2130903696
  };

  /**
   * Twelve ids. Its first two, 2130903109 and 2130903359, also open attrsSeekbarB, so positions 0
   * and 1 hold the same ids in both arrays while the later positions do not match.
   */
  public static final int[] attrsDrawerC = {
      2130903109, 2130903359, 2130903484, 2130903487, 2130903489, 2130903490, 2130903493, 2130903505,
      2130903506, 2130903507, 2130903514, 2130903653
  };

  /**
   * Thirteen ids. The constants below run from 0 to 11, so position 12, which holds 2130903778,
   * has no named constant and can be read only by the literal 12 or by the length minus one.
   */
  public static final int[] attrsSearchD = {
      16843840, 2130903109, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124, 2130903126,
      2130903127, 2130903128, 2130903439, 2130903775, 2130903778
  };

  /**
   * Index0 selects 16843840, the only smaller-range id here, and Index11 selects 2130903775.
   */
  public static final int attrsSearchDIndex0 = 0;
  public static final int attrsSearchDIndex1 = 1;
  public static final int attrsSearchDIndex2 = 2;
  public static final int attrsSearchDIndex3 = 3;
  public static final int attrsSearchDIndex4 = 4;
  public static final int attrsSearchDIndex5 = 5;
  public static final int attrsSearchDIndex6 = 6;
  public static final int attrsSearchDIndex7 = 7;
  public static final int attrsSearchDIndex8 = 8;
  public static final int attrsSearchDIndex9 = 9;
  public static final int attrsSearchDIndex10 = 10;
  public static final int attrsSearchDIndex11 = 11;

  /**
   * A one-element array with no position constant, so reading it means index 0.
   */
  public static final int[] attrsAppbarQ = {
      2130903081
  };

  /**
   * Thirteen ids: two from the smaller range, then 2130903161 to 2130903167 without 2130903164,
   * then five ids that attrsTabD3b also holds.
   */
  public static final int[] attrsR = {
      16843071, 16843072, 2130903161, 2130903162, 2130903163, 2130903165, 2130903166, 2130903167,
      2130903278, 2130903279, 2130903281, 2130903282, 2130903284
  };

  /**
   * Forty-two ids at positions 0 to 41, the first seven from the smaller range.
   */
  public static final int[] attrsCheckS = {
      16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903173, 2130903174,
      2130903177, 2130903178, 2130903180, 2130903181, 2130903182, 2130903184, 2130903185, 2130903186,
      2130903187, 2130903188, 2130903189, 2130903190, 2130903195, 2130903196, 2130903197, 2130903199,
      2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903218, 2130903219, 2130903370,
      2130903450, 2130903462, 2130903466, 2130903759, 2130903775, 2130903778, 2130903807, 2130903914,
      2130903918
  };

  /**
   * Constants name positions 0 to 37 and 39 to 41. No constant names position 38, which holds
   * 2130903778, while Index37 selects the 2130903775 just before it.
   */
  public static final int attrsCheckSIndex0 = 0;
  public static final int attrsCheckSIndex1 = 1;
  public static final int attrsCheckSIndex2 = 2;
  public static final int attrsCheckSIndex3 = 3;
  public static final int attrsCheckSIndex4 = 4;
  public static final int attrsCheckSIndex5 = 5;
  public static final int attrsCheckSIndex6 = 6;
  public static final int attrsCheckSIndex7 = 7;
  public static final int attrsCheckSIndex8 = 8;
  public static final int attrsCheckSIndex9 = 9;
  public static final int attrsCheckSIndex10 = 10;
  public static final int attrsCheckSIndex11 = 11;
  public static final int attrsCheckSIndex12 = 12;
  public static final int attrsCheckSIndex13 = 13;
  public static final int attrsCheckSIndex14 = 14;
  public static final int attrsCheckSIndex15 = 15;
  public static final int attrsCheckSIndex16 = 16;
  public static final int attrsCheckSIndex17 = 17;
  public static final int attrsCheckSIndex18 = 18;
  public static final int attrsCheckSIndex19 = 19;
  public static final int attrsCheckSIndex20 = 20;
  public static final int attrsCheckSIndex21 = 21;
  public static final int attrsCheckSIndex22 = 22;
  public static final int attrsCheckSIndex23 = 23;
  public static final int attrsCheckSIndex24 = 24;
  public static final int attrsCheckSIndex25 = 25;
  public static final int attrsCheckSIndex26 = 26;
  public static final int attrsCheckSIndex27 = 27;
  public static final int attrsCheckSIndex28 = 28;
  public static final int attrsCheckSIndex29 = 29;
  public static final int attrsCheckSIndex30 = 30;
  public static final int attrsCheckSIndex31 = 31;
  public static final int attrsCheckSIndex32 = 32;
  public static final int attrsCheckSIndex33 = 33;
  public static final int attrsCheckSIndex34 = 34;
  public static final int attrsCheckSIndex35 = 35;
  public static final int attrsCheckSIndex36 = 36;
  public static final int attrsCheckSIndex37 = 37;
  public static final int attrsCheckSIndex39 = 39;
  public static final int attrsCheckSIndex40 = 40;
  public static final int attrsCheckSIndex41 = 41;

  /**
   * Seven ids, all named by the constants that follow. The ids 2130903773 and 2130903814 are at
   * positions 4 and 6 here but at 1 and 2 in attrsFontO1b.
   */
  public static final int[] attrsRadioI0 = {
      2130903172, 2130903191, 2130903192, 2130903193, 2130903773, 2130903813, 2130903814
  };

  public static final int attrsRadioI0Index0 = 0;
  public static final int attrsRadioI0Index1 = 1;
  public static final int attrsRadioI0Index2 = 2;
  public static final int attrsRadioI0Index3 = 3;
  public static final int attrsRadioI0Index4 = 4;
  public static final int attrsRadioI0Index5 = 5;
  public static final int attrsRadioI0Index6 = 6;

  /**
   * Three ids with no constants; 2130903476, 2130903478 and 2130903479 are read by the literal
   * positions 0 to 2.
   */
  public static final int[] attrsRadioQ0 = {
      2130903476, 2130903478, 2130903479
  };

  /**
   * Two ids, both named by the constants below.
   */
  public static final int[] attrsRadioR0 = {
      2130903209, 2130903212
  };

  public static final int attrsRadioR0Index0 = 0;
  public static final int attrsRadioR0Index1 = 1;

  /**
   * Three ids. The 2130903637 at position 1 is also the only entry of attrsFontS1c, where the
   * constant for it is 0, not 1.
   */
  public static final int[] attrsNavU0 = {
      2130903210, 2130903637, 2130903774
  };

  public static final int attrsNavU0Index0 = 0;
  public static final int attrsNavU0Index1 = 1;
  public static final int attrsNavU0Index2 = 2;

  /**
   * Seventeen ids at positions 0 to 16. The 2130903939 at position 14 also appears at position 27
   * of attrsGroupA.
   */
  public static final int[] attrsMenuY0 = {
      2130903224, 2130903225, 2130903285, 2130903381, 2130903382, 2130903383, 2130903384, 2130903385,
      2130903386, 2130903387, 2130903649, 2130903764, 2130903766, 2130903841, 2130903939, 2130903940,
      2130903950
  };

  /**
   * Two consecutive ids with no constants.
   */
  public static final int[] attrsMenuZ0 = {
      2130903524, 2130903525
  };

  /**
   * Three ids. The 16843173 at position 0 also leads attrsFontU1.
   */
  public static final int[] attrsBadgeA1 = {
      16843173, 16843551, 2130903082
  };

  /**
   * Four ids. The 2130903159 at position 2 is the first entry of both attrsFontS1b and
   * attrsFontU1b.
   */
  public static final int[] attrsBadgeB1 = {
      16843015, 2130903152, 2130903159, 2130903160
  };

  /**
   * Its first 27 entries come from the smaller range, and a long larger-range run follows.
   * attrsFontF1 holds the same ids except that it drops 2130903983 and adds 16843189, 16843190 and
   * 2130903327. Its length is therefore this one's plus two, and 16843551 moves from position 13
   * here to 15 there.
   */
  public static final int[] attrsFontC1 = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
      16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903085, 2130903115,
      2130903116, 2130903117, 2130903169, 2130903268, 2130903342, 2130903406, 2130903407, 2130903408,
      2130903409, 2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903416,
      2130903417, 2130903418, 2130903420, 2130903421, 2130903422, 2130903423, 2130903424, 2130903526,
      2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534,
      2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542,
      2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550,
      2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558,
      2130903559, 2130903560, 2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566,
      2130903567, 2130903569, 2130903570, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578,
      2130903579, 2130903668, 2130903669, 2130903707, 2130903730, 2130903970, 2130903972, 2130903983
  };

  /**
   * Ninety ids, fourteen of them from the smaller range. It shares the run from 2130903526 upward
   * with attrsFontC1, but its earlier entries differ, so its positions do not line up with that
   * array's.
   */
  public static final int[] attrsFontD1 = {
      16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040,
      16843071, 16843072, 16843699, 16843700, 16843840, 2130903115, 2130903116, 2130903117, 2130903169,
      2130903265, 2130903268, 2130903406, 2130903407, 2130903408, 2130903409, 2130903410, 2130903411,
      2130903412, 2130903413, 2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903420,
      2130903421, 2130903422, 2130903423, 2130903424, 2130903517, 2130903526, 2130903527, 2130903528,
      2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536,
      2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544,
      2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552,
      2130903553, 2130903554, 2130903555, 2130903556, 2130903557, 2130903558, 2130903559, 2130903560,
      2130903561, 2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903569,
      2130903570, 2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903586
  };

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontE1 = {
      2130903270, 2130903734
  };

  /**
   * Its first 29 entries come from the smaller range, against 27 in attrsFontC1, which is why the
   * shared ids after them sit two positions later here. It ends at 2130903972 where attrsFontC1
   * goes on to 2130903983.
   */
  public static final int[] attrsFontF1 = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
      16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
      2130903085, 2130903115, 2130903116, 2130903117, 2130903169, 2130903268, 2130903327, 2130903342,
      2130903406, 2130903407, 2130903408, 2130903409, 2130903410, 2130903411, 2130903412, 2130903413,
      2130903414, 2130903415, 2130903416, 2130903417, 2130903418, 2130903420, 2130903421, 2130903422,
      2130903423, 2130903424, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531,
      2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539,
      2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903547,
      2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555,
      2130903556, 2130903557, 2130903558, 2130903559, 2130903560, 2130903561, 2130903562, 2130903563,
      2130903564, 2130903565, 2130903566, 2130903567, 2130903569, 2130903570, 2130903574, 2130903575,
      2130903576, 2130903577, 2130903578, 2130903579, 2130903668, 2130903669, 2130903707, 2130903730,
      2130903970, 2130903972
  };

  /**
   * Two ids read by literal positions 0 and 1.
   */
  public static final int[] attrsFontG1 = {
      2130903511, 2130903839
  };

  /**
   * Seven ids. Position 0 holds 16842931, the only entry of attrsSwitchB, and positions 1 to 3
   * hold the consecutive run 2130903521 to 2130903523.
   */
  public static final int[] attrsFontH1 = {
      16842931, 2130903521, 2130903522, 2130903523, 2130903568, 2130903580, 2130903581
  };

  /**
   * Nine ids, of which positions 1 to 6 hold the consecutive run 2130903309 to 2130903314.
   */
  public static final int[] attrsFontI1 = {
      2130903092, 2130903309, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314, 2130903316,
      2130903317
  };

  /**
   * Eight ids, none of which has a constant.
   */
  public static final int[] attrsFontJ1 = {
      2130903090, 2130903091, 2130903114, 2130903227, 2130903347, 2130903438, 2130903821, 2130903921
  };

  /**
   * Six ids, with 2130903359 at position 1.
   */
  public static final int[] attrsFontK1 = {
      2130903223, 2130903359, 2130903388, 2130903450, 2130903807, 2130903811
  };

  /**
   * Two consecutive ids, both named below. Its first, 2130903118, is also the only entry of
   * attrsFontN1 and sits at position 0 in both.
   */
  public static final int[] attrsFontL1 = {
      2130903118, 2130903119
  };

  public static final int attrsFontL1Index0 = 0;
  public static final int attrsFontL1Index1 = 1;

  /**
   * Seventeen ids; 16842766 at position 0 is the only smaller-range one.
   */
  public static final int[] attrsFontM1 = {
      16842766, 2130903109, 2130903110, 2130903129, 2130903359, 2130903370, 2130903395, 2130903396,
      2130903450, 2130903460, 2130903647, 2130903743, 2130903759, 2130903775, 2130903778, 2130903807,
      2130903978
  };

  /**
   * A single id, named by the Index0 constant below.
   */
  public static final int[] attrsFontN1 = {
      2130903118
  };

  public static final int attrsFontN1Index0 = 0;

  /**
   * Two ids, each named by a constant below.
   */
  public static final int[] attrsFontO1 = {
      2130903501, 2130903595
  };

  public static final int attrsFontO1Index0 = 0;
  public static final int attrsFontO1Index1 = 1;

  /**
   * Six consecutive ids, 2130903427 through 2130903432, read by positions 0 to 5.
   */
  public static final int[] attrsFontP1 = {
      2130903427, 2130903428, 2130903429, 2130903430, 2130903431, 2130903432
  };

  /**
   * Ten ids, the first five from the smaller range. The 2130903434 at position 7 also appears in
   * attrsToolbarQ and attrsTabB4.
   */
  public static final int[] attrsFontQ1 = {
      16844082, 16844083, 16844095, 16844143, 16844144, 2130903425, 2130903433, 2130903434, 2130903435,
      2130903977
  };

  /**
   * Three ids, each named by a constant below.
   */
  public static final int[] attrsFontR1 = {
      16843017, 16843264, 2130903436
  };

  public static final int attrsFontR1Index0 = 0;
  public static final int attrsFontR1Index1 = 1;
  public static final int attrsFontR1Index2 = 2;

  /**
   * Twelve ids, all from the smaller range, and no constants follow.
   */
  public static final int[] attrsFontS1 = {
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
      16844049, 16844050, 16844051
  };

  /**
   * Two ids, both from the smaller range.
   */
  public static final int[] attrsFontU1 = {
      16843173, 16844052
  };

  /**
   * Nine ids with no constants.
   */
  public static final int[] attrsFontV1 = {
      2130903084, 2130903146, 2130903286, 2130903306, 2130903691, 2130903760, 2130903761, 2130903762,
      2130903985
  };

  /**
   * Three ids read by the literal positions 0 to 2.
   */
  public static final int[] attrsFontW1 = {
      2130903693, 2130903695, 2130903696
  };

  /**
   * Eighteen ids. Unlike attrsFontB1 and attrsFontD1b, it keeps 16843552 and 16843553 at positions
   * 1 and 2.
   */
  public static final int[] attrsFontA1 = {
      16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
      16843560, 16843770, 16843840, 2130903308, 2130903437, 2130903668, 2130903670, 2130903970, 2130903972
  };

  /**
   * Twenty ids whose first sixteen equal those of attrsFontD1b. This array then ends with
   * 2130903987 to 2130903990, while that one ends with 2130903986 to 2130903989, so 2130903987 is
   * at 16 here and at 17 there.
   */
  public static final int[] attrsFontB1 = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
      16843840, 2130903308, 2130903437, 2130903668, 2130903670, 2130903970, 2130903972, 2130903987,
      2130903988, 2130903989, 2130903990
  };

  /**
   * Twelve ids with no constants; 2130903709 to 2130903712 at positions 7 to 10 are consecutive.
   */
  public static final int[] attrsFontC1b = {
      2130903308, 2130903342, 2130903437, 2130903509, 2130903670, 2130903707, 2130903709, 2130903710,
      2130903711, 2130903712, 2130903815, 2130903970
  };

  /**
   * Twenty ids. The last four, at positions 16 to 19, are the consecutive run 2130903986 to
   * 2130903989.
   */
  public static final int[] attrsFontD1b = {
      16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
      16843840, 2130903308, 2130903437, 2130903668, 2130903670, 2130903970, 2130903972, 2130903986,
      2130903987, 2130903988, 2130903989
  };

  /**
   * Ten ids; 2130903670 to 2130903672 at positions 1 to 3 are consecutive.
   */
  public static final int[] attrsFontE1b = {
      2130903437, 2130903670, 2130903671, 2130903672, 2130903684, 2130903686, 2130903687, 2130903974,
      2130903975, 2130903976
  };

  /**
   * Sixty-seven ids, nine from the smaller range first, and no constants follow.
   */
  public static final int[] attrsFontF1b = {
      16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
      2130903115, 2130903116, 2130903117, 2130903169, 2130903268, 2130903526, 2130903527, 2130903528,
      2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536,
      2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544,
      2130903545, 2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552,
      2130903553, 2130903554, 2130903555, 2130903556, 2130903558, 2130903559, 2130903560, 2130903561,
      2130903562, 2130903563, 2130903564, 2130903565, 2130903566, 2130903567, 2130903569, 2130903570,
      2130903574, 2130903575, 2130903576, 2130903577, 2130903578, 2130903579, 2130903646, 2130903651,
      2130903654, 2130903658
  };

  /**
   * Nine ids: five from the smaller range, then four larger ones.
   */
  public static final int[] attrsFontG1b = {
      16842927, 16842948, 16843046, 16843047, 16843048, 2130903332, 2130903337, 2130903652, 2130903806
  };

  /**
   * Four ids, all from the smaller range, none with a constant.
   */
  public static final int[] attrsFontH1b = {
      16842931, 16842996, 16842997, 16843137
  };

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontI1b = {
      2130903473, 2130903477
  };

  /**
   * Two consecutive smaller-range ids.
   */
  public static final int[] attrsFontJ1b = {
      16843436, 16843437
  };

  /**
   * Four consecutive ids, 2130903102 to 2130903105.
   */
  public static final int[] attrsFontK1b = {
      2130903102, 2130903103, 2130903104, 2130903105
  };

  /**
   * Five consecutive ids, 2130903614 to 2130903618.
   */
  public static final int[] attrsFontL1b = {
      2130903614, 2130903615, 2130903616, 2130903617, 2130903618
  };

  /**
   * A single id, named by the Index0 constant below.
   */
  public static final int[] attrsFontM1b = {
      16843296
  };

  public static final int attrsFontM1bIndex0 = 0;

  /**
   * Twenty-one ids at positions 0 to 20.
   */
  public static final int[] attrsFontN1b = {
      16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903109, 2130903110, 2130903294,
      2130903359, 2130903461, 2130903463, 2130903464, 2130903465, 2130903467, 2130903468, 2130903759,
      2130903775, 2130903778, 2130903842, 2130903843
  };

  /**
   * Constants cover positions 0 to 16, 19 and 20. Positions 17 and 18, holding 2130903775 and
   * 2130903778, have none, unlike attrsCheckS, where 2130903775 is named.
   */
  public static final int attrsFontN1bIndex0 = 0;
  public static final int attrsFontN1bIndex1 = 1;
  public static final int attrsFontN1bIndex2 = 2;
  public static final int attrsFontN1bIndex3 = 3;
  public static final int attrsFontN1bIndex4 = 4;
  public static final int attrsFontN1bIndex5 = 5;
  public static final int attrsFontN1bIndex6 = 6;
  public static final int attrsFontN1bIndex7 = 7;
  public static final int attrsFontN1bIndex8 = 8;
  public static final int attrsFontN1bIndex9 = 9;
  public static final int attrsFontN1bIndex10 = 10;
  public static final int attrsFontN1bIndex11 = 11;
  public static final int attrsFontN1bIndex12 = 12;
  public static final int attrsFontN1bIndex13 = 13;
  public static final int attrsFontN1bIndex14 = 14;
  public static final int attrsFontN1bIndex15 = 15;
  public static final int attrsFontN1bIndex16 = 16;
  public static final int attrsFontN1bIndex19 = 19;
  public static final int attrsFontN1bIndex20 = 20;

  /**
   * Three ids, each named by a constant below.
   */
  public static final int[] attrsFontO1b = {
      2130903171, 2130903773, 2130903814
  };

  public static final int attrsFontO1bIndex0 = 0;
  public static final int attrsFontO1bIndex1 = 1;
  public static final int attrsFontO1bIndex2 = 2;

  /**
   * Ten ids at positions 0 to 9.
   */
  public static final int[] attrsFontP1b = {
      16843277, 2130903318, 2130903319, 2130903320, 2130903321, 2130903681, 2130903749, 2130904001,
      2130904002, 2130904003
  };

  /**
   * Constants exist only for positions 1 to 4 and 6 to 9. Positions 0 (16843277) and 5
   * (2130903749) have none, so the first constant here is Index1, not Index0.
   */
  public static final int attrsFontP1bIndex1 = 1;
  public static final int attrsFontP1bIndex2 = 2;
  public static final int attrsFontP1bIndex3 = 3;
  public static final int attrsFontP1bIndex4 = 4;
  public static final int attrsFontP1bIndex6 = 6;
  public static final int attrsFontP1bIndex7 = 7;
  public static final int attrsFontP1bIndex8 = 8;
  public static final int attrsFontP1bIndex9 = 9;

  /**
   * Ten ids, every position named below. Its first four, 16843191 to 16843194, are also at
   * positions 1 to 4 of attrsFontN1b.
   */
  public static final int[] attrsFontQ1b = {
      16843191, 16843192, 16843193, 16843194, 2130903485, 2130903494, 2130903495, 2130903502,
      2130903503, 2130903507
  };

  public static final int attrsFontQ1bIndex0 = 0;
  public static final int attrsFontQ1bIndex1 = 1;
  public static final int attrsFontQ1bIndex2 = 2;
  public static final int attrsFontQ1bIndex3 = 3;
  public static final int attrsFontQ1bIndex4 = 4;
  public static final int attrsFontQ1bIndex5 = 5;
  public static final int attrsFontQ1bIndex6 = 6;
  public static final int attrsFontQ1bIndex7 = 7;
  public static final int attrsFontQ1bIndex8 = 8;
  public static final int attrsFontQ1bIndex9 = 9;

  /**
   * Twelve ids with no constants.
   */
  public static final int[] attrsFontR1b = {
      16843237, 2130903164, 2130903173, 2130903175, 2130903176, 2130903177, 2130903759, 2130903775,
      2130903778, 2130903836, 2130903842, 2130903843
  };

  /**
   * Holds the same two ids, in the same order, as attrsFontU1b but is a separate object. Each
   * array has its own Index0 and Index1 with equal values, so the two pairs agree only while the
   * contents match.
   */
  public static final int[] attrsFontS1b = {
      2130903159, 2130903979
  };

  public static final int attrsFontS1bIndex0 = 0;
  public static final int attrsFontS1bIndex1 = 1;

  /**
   * Its second id, 2130903979, is the only entry of attrsTabY2.
   */
  public static final int[] attrsFontU1b = {
      2130903159, 2130903979
  };

  public static final int attrsFontU1bIndex0 = 0;
  public static final int attrsFontU1bIndex1 = 1;

  /**
   * The pair 2130903775 and 2130903778 at positions 0 and 1. The same pair appears at 11 and 12 of
   * attrsSearchD and at 37 and 38 of attrsCheckS.
   */
  public static final int[] attrsFontV1b = {
      2130903775, 2130903778
  };

  public static final int attrsFontV1bIndex0 = 0;
  public static final int attrsFontV1bIndex1 = 1;

  /**
   * Differs from attrsFontA1b only at position 0, 16843958 against 16842804; positions 1 and 2
   * hold the same ids in both.
   */
  public static final int[] attrsFontW1b = {
      16843958, 16844159, 2130903594
  };

  public static final int attrsFontW1bIndex0 = 0;
  public static final int attrsFontW1bIndex1 = 1;
  public static final int attrsFontW1bIndex2 = 2;

  /**
   * Three named ids. The 2130903594 at position 2 is also at position 18 of attrsToolbarQ.
   */
  public static final int[] attrsFontA1b = {
      16842804, 16844159, 2130903594
  };

  public static final int attrsFontA1bIndex0 = 0;
  public static final int attrsFontA1bIndex1 = 1;
  public static final int attrsFontA1bIndex2 = 2;

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontB1b = {
      2130903211, 2130903510
  };

  /**
   * A single id, named by the Index0 constant below.
   */
  public static final int[] attrsFontC1c = {
      2130903677
  };

  public static final int attrsFontC1cIndex0 = 0;

  /**
   * Six ids, all from the smaller range; all but the last recur in attrsFontE1c.
   */
  public static final int[] attrsFontD1c = {
      16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };

  /**
   * Twenty-three ids, thirteen of them from the smaller range, with no constants.
   */
  public static final int[] attrsFontE1c = {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
      16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903073, 2130903083, 2130903271,
      2130903467, 2130903468, 2130903683, 2130903801, 2130903956
  };

  /**
   * Nine ids; 16843052 to 16843057 at positions 1 to 6 are consecutive.
   */
  public static final int[] attrsFontF1c = {
      16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903742, 2130903844
  };

  /**
   * Six consecutive ids, 2130903659 to 2130903664.
   */
  public static final int[] attrsFontG1c = {
      2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664
  };

  /**
   * Six ids with no constants.
   */
  public static final int[] attrsFontH1c = {
      2130903085, 2130903342, 2130903667, 2130903669, 2130903707, 2130903970
  };

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontI1c = {
      2130903685, 2130903688
  };

  /**
   * Six ids read by literal positions.
   */
  public static final int[] attrsFontJ1c = {
      2130903088, 2130903307, 2130903517, 2130903665, 2130903668, 2130903808
  };

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontK1c = {
      2130903322, 2130903518
  };

  /**
   * Three consecutive ids, 2130903886 to 2130903888.
   */
  public static final int[] attrsFontL1c = {
      2130903886, 2130903887, 2130903888
  };

  /**
   * Twenty-three ids ending in the pair 2130903775 and 2130903778 at positions 21 and 22.
   */
  public static final int[] attrsFontM1c = {
      16842964, 16842973, 16843039, 2130903359, 2130903443, 2130903484, 2130903486, 2130903488,
      2130903489, 2130903490, 2130903491, 2130903494, 2130903495, 2130903496, 2130903497, 2130903498,
      2130903499, 2130903500, 2130903504, 2130903507, 2130903653, 2130903775, 2130903778
  };

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontN1c = {
      2130903208, 2130903885
  };

  /**
   * Twelve ids, the last three consecutive.
   */
  public static final int[] attrsFontO1c = {
      2130903339, 2130903340, 2130903341, 2130903593, 2130903642, 2130903650, 2130903673, 2130903680,
      2130903689, 2130903957, 2130903958, 2130903959
  };

  /**
   * Three ids: two from the smaller range, then 2130903690.
   */
  public static final int[] attrsFontP1c = {
      16843126, 16843465, 2130903690
  };

  /**
   * A one-element array, read at index 0.
   */
  public static final int[] attrsFontQ1c = {
      2130903833
  };

  /**
   * Five ids, two from the smaller range first.
   */
  public static final int[] attrsFontR1c = {
      16842972, 16843551, 2130903557, 2130903668, 2130903983
  };

  /**
   * A single id, named by the Index0 constant below.
   */
  public static final int[] attrsFontS1c = {
      2130903637
  };

  public static final int attrsFontS1cIndex0 = 0;

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontU1c = {
      2130903656, 2130903980
  };

  /**
   * Two ids with no constants.
   */
  public static final int[] attrsFontV1c = {
      2130903692, 2130903698
  };

  /**
   * Twelve ids, with 2130903397 to 2130903401 at positions 3 to 7 consecutive.
   */
  public static final int[] attrsFontW1c = {
      16842948, 16842987, 16842993, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401,
      2130903519, 2130903758, 2130903820, 2130903826
  };

  /**
   * A one-element array with no constant.
   */
  public static final int[] attrsFontA1c = {
      2130903481
  };

  /**
   * A single id, named by the Index0 constant below.
   */
  public static final int[] attrsFontB1c = {
      2130903125
  };

  public static final int attrsFontB1cIndex0 = 0;

  /**
   * Seventeen ids, four from the smaller range first.
   */
  public static final int[] attrsTabA3 = {
      16842970, 16843039, 16843296, 16843364, 2130903213, 2130903264, 2130903323, 2130903440,
      2130903469, 2130903516, 2130903746, 2130903747, 2130903767, 2130903768, 2130903845, 2130903853,
      2130903984
  };

  /**
   * Ten ids, each named below.
   */
  public static final int[] attrsTabC3b = {
      2130903289, 2130903290, 2130903291, 2130903292, 2130903293, 2130903295, 2130903296, 2130903297,
      2130903298, 2130903299
  };

  /**
   * Index0 to Index4 give 2130903289 to 2130903293 and Index5 to Index9 give 2130903295 to
   * 2130903299. From Index5 on, the id is the first id plus the index plus one; Index7, for
   * example, gives 2130903289 + 7 + 1 = 2130903297.
   */
  public static final int attrsTabC3bIndex0 = 0;
  public static final int attrsTabC3bIndex1 = 1;
  public static final int attrsTabC3bIndex2 = 2;
  public static final int attrsTabC3bIndex3 = 3;
  public static final int attrsTabC3bIndex4 = 4;
  public static final int attrsTabC3bIndex5 = 5;
  public static final int attrsTabC3bIndex6 = 6;
  public static final int attrsTabC3bIndex7 = 7;
  public static final int attrsTabC3bIndex8 = 8;
  public static final int attrsTabC3bIndex9 = 9;

  /**
   * Eleven ids; its first seven, 2130903278 to 2130903284, cover the five larger ids of attrsR
   * plus 2130903280 and 2130903283.
   */
  public static final int[] attrsTabD3b = {
      2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903283, 2130903284, 2130903775,
      2130903778, 2130903842, 2130903843
  };

  /**
   * Twenty-two ids at positions 0 to 21, five of them from the smaller range.
   */
  public static final int[] attrsTabK2 = {
      16842766, 16842788, 16843078, 16843486, 16843487, 2130903441, 2130903442, 2130903512, 2130903513,
      2130903922, 2130903923, 2130903924, 2130903925, 2130903926, 2130903930, 2130903931, 2130903932,
      2130903936, 2130903961, 2130903962, 2130903963, 2130903965
  };

  /**
   * Three consecutive ids, 2130903817 to 2130903819.
   */
  public static final int[] attrsTabL2 = {
      2130903817, 2130903818, 2130903819
  };

  /**
   * Eight ids, each named below.
   */
  public static final int[] attrsTabM4 = {
      16843039, 2130903072, 2130903086, 2130903106, 2130903109, 2130903110, 2130903359, 2130903643
  };

  /**
   * Index0 selects 16843039, the only smaller-range entry, and Index6 selects 2130903359.
   */
  public static final int attrsTabM4Index0 = 0;
  public static final int attrsTabM4Index1 = 1;
  public static final int attrsTabM4Index2 = 2;
  public static final int attrsTabM4Index3 = 3;
  public static final int attrsTabM4Index4 = 4;
  public static final int attrsTabM4Index5 = 5;
  public static final int attrsTabM4Index6 = 6;
  public static final int attrsTabM4Index7 = 7;

  /**
   * Five ids, four of them from the smaller range.
   */
  public static final int[] attrsTabO2 = {
      16842930, 16843126, 16843131, 16843362, 2130903737
  };

  /**
   * Two ids. The 2130903269 at position 1 is also at position 0 of attrsTabF4.
   */
  public static final int[] attrsTabO3b = {
      16842960, 2130903269
  };

  /**
   * Each position from 0 to 5 holds the same id as in attrsFrameH, so a literal position means the
   * same entry in both arrays.
   */
  public static final int[] attrsTabP3b = {
      16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };

  /**
   * A one-element array, read at index 0.
   */
  public static final int[] attrsTabQ3b = {
      16843161
  };

  /**
   * A one-element array with no constant.
   */
  public static final int[] attrsTabR3b = {
      2130903324
  };

  /**
   * Fourteen ids, three from the smaller range first.
   */
  public static final int[] attrsTabU2 = {
      16843044, 16843045, 16843074, 2130903809, 2130903824, 2130903854, 2130903855, 2130903857,
      2130903927, 2130903928, 2130903929, 2130903960, 2130903967, 2130903968
  };

  /**
   * A one-element array, read at index 0.
   */
  public static final int[] attrsTabY2 = {
      2130903979
  };

  /**
   * Three smaller-range ids, each named below.
   */
  public static final int[] attrsTabA4 = {
      16842754, 16842994, 16843087
  };

  public static final int attrsTabA4Index0 = 0;
  public static final int attrsTabA4Index1 = 1;
  public static final int attrsTabA4Index2 = 2;

  /**
   * Twenty-six ids from 2130903858 to 2130903884 without 2130903881. Index0 to Index22 therefore
   * map to 2130903858 plus the index, and Index23 to Index25 map to that plus one more, so Index24
   * gives 2130903883.
   */
  public static final int[] attrsTabA5 = {
      2130903858, 2130903859, 2130903860, 2130903861, 2130903862, 2130903863, 2130903864, 2130903865,
      2130903866, 2130903867, 2130903868, 2130903869, 2130903870, 2130903871, 2130903872, 2130903873,
      2130903874, 2130903875, 2130903876, 2130903877, 2130903878, 2130903879, 2130903880, 2130903882,
      2130903883, 2130903884
  };

  public static final int attrsTabA5Index0 = 0;
  public static final int attrsTabA5Index1 = 1;
  public static final int attrsTabA5Index2 = 2;
  public static final int attrsTabA5Index3 = 3;
  public static final int attrsTabA5Index4 = 4;
  public static final int attrsTabA5Index5 = 5;
  public static final int attrsTabA5Index6 = 6;
  public static final int attrsTabA5Index7 = 7;
  public static final int attrsTabA5Index8 = 8;
  public static final int attrsTabA5Index9 = 9;
  public static final int attrsTabA5Index10 = 10;
  public static final int attrsTabA5Index11 = 11;
  public static final int attrsTabA5Index12 = 12;
  public static final int attrsTabA5Index13 = 13;
  public static final int attrsTabA5Index14 = 14;
  public static final int attrsTabA5Index15 = 15;
  public static final int attrsTabA5Index16 = 16;
  public static final int attrsTabA5Index17 = 17;
  public static final int attrsTabA5Index18 = 18;
  public static final int attrsTabA5Index19 = 19;
  public static final int attrsTabA5Index20 = 20;
  public static final int attrsTabA5Index21 = 21;
  public static final int attrsTabA5Index22 = 22;
  public static final int attrsTabA5Index23 = 23;
  public static final int attrsTabA5Index24 = 24;
  public static final int attrsTabA5Index25 = 25;

  /**
   * Sixteen ids, twelve of them from the smaller range.
   */
  public static final int[] attrsTabB4 = {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
      16843108, 16843692, 16844165, 2130903426, 2130903434, 2130903889, 2130903917
  };

  /**
   * Constants name positions 0 to 10, 12 and 14. Positions 11 (16844165), 13 (2130903434) and 15
   * (2130903917) have none.
   */
  public static final int attrsTabB4Index0 = 0;
  public static final int attrsTabB4Index1 = 1;
  public static final int attrsTabB4Index2 = 2;
  public static final int attrsTabB4Index3 = 3;
  public static final int attrsTabB4Index4 = 4;
  public static final int attrsTabB4Index5 = 5;
  public static final int attrsTabB4Index6 = 6;
  public static final int attrsTabB4Index7 = 7;
  public static final int attrsTabB4Index8 = 8;
  public static final int attrsTabB4Index9 = 9;
  public static final int attrsTabB4Index10 = 10;
  public static final int attrsTabB4Index12 = 12;
  public static final int attrsTabB4Index14 = 14;

  /**
   * A single id, named by the Index0 constant below.
   */
  public static final int[] attrsTabC3 = {
      2130903915
  };

  public static final int attrsTabC3Index0 = 0;

  /**
   * Sixty-three ids at positions 0 to 62, the first three from the smaller range.
   */
  public static final int[] attrsTabC4 = {
      16842766, 16842906, 16843088, 2130903135, 2130903136, 2130903137, 2130903138, 2130903139,
      2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903300, 2130903301,
      2130903302, 2130903303, 2130903304, 2130903305, 2130903362, 2130903363, 2130903364, 2130903365,
      2130903366, 2130903367, 2130903371, 2130903372, 2130903373, 2130903374, 2130903375, 2130903376,
      2130903377, 2130903380, 2130903445, 2130903446, 2130903447, 2130903448, 2130903453, 2130903454,
      2130903455, 2130903456, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903731,
      2130903732, 2130903733, 2130903739, 2130903740, 2130903741, 2130903775, 2130903778, 2130903828,
      2130903829, 2130903830, 2130903831, 2130903832, 2130903850, 2130903851, 2130903852
  };

  /**
   * Constants run from 0 to 52 and from 55 to 62. Positions 53 and 54, holding 2130903775 and
   * 2130903778, have no constant, the same pair that is left unnamed in attrsFontN1b.
   */
  public static final int attrsTabC4Index0 = 0;
  public static final int attrsTabC4Index1 = 1;
  public static final int attrsTabC4Index2 = 2;
  public static final int attrsTabC4Index3 = 3;
  public static final int attrsTabC4Index4 = 4;
  public static final int attrsTabC4Index5 = 5;
  public static final int attrsTabC4Index6 = 6;
  public static final int attrsTabC4Index7 = 7;
  public static final int attrsTabC4Index8 = 8;
  public static final int attrsTabC4Index9 = 9;
  public static final int attrsTabC4Index10 = 10;
  public static final int attrsTabC4Index11 = 11;
  public static final int attrsTabC4Index12 = 12;
  public static final int attrsTabC4Index13 = 13;
  public static final int attrsTabC4Index14 = 14;
  public static final int attrsTabC4Index15 = 15;
  public static final int attrsTabC4Index16 = 16;
  public static final int attrsTabC4Index17 = 17;
  public static final int attrsTabC4Index18 = 18;
  public static final int attrsTabC4Index19 = 19;
  public static final int attrsTabC4Index20 = 20;
  public static final int attrsTabC4Index21 = 21;
  public static final int attrsTabC4Index22 = 22;
  public static final int attrsTabC4Index23 = 23;
  public static final int attrsTabC4Index24 = 24;
  public static final int attrsTabC4Index25 = 25;
  public static final int attrsTabC4Index26 = 26;
  public static final int attrsTabC4Index27 = 27;
  public static final int attrsTabC4Index28 = 28;
  public static final int attrsTabC4Index29 = 29;
  public static final int attrsTabC4Index30 = 30;
  public static final int attrsTabC4Index31 = 31;
  public static final int attrsTabC4Index32 = 32;
  public static final int attrsTabC4Index33 = 33;
  public static final int attrsTabC4Index34 = 34;
  public static final int attrsTabC4Index35 = 35;
  public static final int attrsTabC4Index36 = 36;
  public static final int attrsTabC4Index37 = 37;
  public static final int attrsTabC4Index38 = 38;
  public static final int attrsTabC4Index39 = 39;
  public static final int attrsTabC4Index40 = 40;
  public static final int attrsTabC4Index41 = 41;
  public static final int attrsTabC4Index42 = 42;
  public static final int attrsTabC4Index43 = 43;
  public static final int attrsTabC4Index44 = 44;
  public static final int attrsTabC4Index45 = 45;
  public static final int attrsTabC4Index46 = 46;
  public static final int attrsTabC4Index47 = 47;
  public static final int attrsTabC4Index48 = 48;
  public static final int attrsTabC4Index49 = 49;
  public static final int attrsTabC4Index50 = 50;
  public static final int attrsTabC4Index51 = 51;
  public static final int attrsTabC4Index52 = 52;
  public static final int attrsTabC4Index55 = 55;
  public static final int attrsTabC4Index56 = 56;
  public static final int attrsTabC4Index57 = 57;
  public static final int attrsTabC4Index58 = 58;
  public static final int attrsTabC4Index59 = 59;
  public static final int attrsTabC4Index60 = 60;
  public static final int attrsTabC4Index61 = 61;
  public static final int attrsTabC4Index62 = 62;

  /**
   * Three ids, each named below.
   */
  public static final int[] attrsTabC5 = {
      16842804, 2130903368, 2130903369
  };

  public static final int attrsTabC5Index0 = 0;
  public static final int attrsTabC5Index1 = 1;
  public static final int attrsTabC5Index2 = 2;

  /**
   * Thirty ids. The ids 2130903272 to 2130903277 at positions 5 to 10 also appear at positions 3
   * to 8 of attrsGroupA.
   */
  public static final int[] attrsTabD3 = {
      16842927, 16843072, 2130903153, 2130903221, 2130903222, 2130903272, 2130903273, 2130903274,
      2130903275, 2130903276, 2130903277, 2130903612, 2130903613, 2130903644, 2130903653, 2130903675,
      2130903676, 2130903737, 2130903846, 2130903847, 2130903848, 2130903939, 2130903941, 2130903942,
      2130903943, 2130903944, 2130903945, 2130903946, 2130903947, 2130903948
  };

  /**
   * Seven ids, all but the last from the smaller range.
   */
  public static final int[] attrsTabD4 = {
      16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903109
  };

  /**
   * Eleven smaller-range ids, the same ids as positions 1 to 11 of attrsFontA1, so each position
   * here is one less than in that array.
   */
  public static final int[] attrsTabE4 = {
      16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
      16843770, 16843840
  };

  /**
   * Eleven ids with no constants.
   */
  public static final int[] attrsTabF3 = {
      16842960, 2130903099, 2130903266, 2130903267, 2130903355, 2130903518, 2130903666, 2130903707,
      2130903827, 2130903969, 2130903971
  };

  /**
   * Five ids; positions 1 to 4 hold the consecutive run 2130903754 to 2130903757.
   */
  public static final int[] attrsTabF4 = {
      2130903269, 2130903754, 2130903755, 2130903756, 2130903757
  };

  /**
   * Five ids, two from the smaller range first.
   */
  public static final int[] attrsTabG3 = {
      16842752, 16842970, 2130903694, 2130903697, 2130903919
  };

  /**
   * Three ids. Positions 1 and 2 hold the same ids as in attrsFontM1.
   */
  public static final int[] attrsTabG4 = {
      16842964, 2130903109, 2130903110
  };

  /**
   * A one-element array, read at index 0.
   */
  public static final int[] attrsTabH3 = {
      16842948
  };

  /**
   * Three smaller-range ids; 16842994 at position 1 matches position 1 of attrsTabA4.
   */
  public static final int[] attrsTabH4 = {
      16842960, 16842994, 16842995
  };
}
