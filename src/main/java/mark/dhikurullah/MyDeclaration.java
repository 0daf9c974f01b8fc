/*
 * Holds constants shared across the app, the most common being ZERO and ONE, which MyAdapter uses
 * as the STATUS values of an alarm. Interface fields are implicitly public static final, so these
 * are compile-time constants. The view-id arrays come in two families: six groups of five buttons,
 * and four parallel arrays of six ids each.
 */
package mark.dhikurullah;

public interface MyDeclaration {
  int ZERO = 0;
  int ONE = 1;
  /**
   * Minute values matching the id suffixes of the BUTTON_ arrays below.
   */
  int FIVE = 5;
  int FIFTEEN = 15;
  int THIRTY = 30;
  int FORTY_FIVE = 45;
  int SIXTY = 60;
  String DUA = "Dua";
  String REPORTER = "Reporter";

  // Comma-separated audio ids for each dua list.
  String SOUND_AFTERSALAM = "A.16.11.1,A.16.11.2,A.16.11.3,A.16.11.4,A.16.11.5,A.16.11.6";
  /**
   * Entries are positional, and some positions hold 0 instead of an id.
   */
  String SOUND_BEFORESLEEP = "A.28.1.1,A.28.1.2,A.28.1.3,A.28.1.4,A.28.1.5,A.28.1.6,A.28.1.7,0,A.28.1.9,A.28.1.10,A.28.1.11,0,A.28.1.13";
  String SOUND_FORGIVE = "A.129.1.1,0,A.129.1.3,A.129.1.4,A.129.1.5,A.129.1.6,0";
  String SOUND_MORNINGDUA = "A.29.1.1,A.29.1.2,A.29.1.3,A.29.1.4,A.29.1.5,A.29.1.6,A.29.1.7,A.29.1.8,A.29.1.9,A.29.1.10,A.29.1.12,A.29.1.13,A.29.1.14,A.29.1.15,A.29.1.16,A.29.1.17,A.29.1.18,A.29.1.19,A.29.1.20,A.29.1.21,A.29.1.22,A.29.1.23";
  String SOUND_REMEMBRANCE = "A.129.2.1,A.129.2.2,A.129.2.3,A.129.2.4,A.129.2.5,A.129.2.6,A.129.2.7,A.129.2.8,A.129.2.9,0,A.129.2.11,0,0";
  String SOUND_WHENWAKINGUP = "A.1.1.1,A.1.1.2,A.1.1.3,A.1.1.4";

  /**
   * Each group is ordered by the id suffixes 5, 15, 30, 45 and 60, the same order as FIVE through
   * SIXTY.
   */
  int[] BUTTON_A = {R.id.lay1btn_a5, R.id.lay1btn_a15, R.id.lay1btn_a30, R.id.lay1btn_a45, R.id.lay1btn_a60};
  int[] BUTTON_B = {R.id.lay1btn_b5, R.id.lay1btn_b15, R.id.lay1btn_b30, R.id.lay1btn_b45, R.id.lay1btn_b60};
  int[] BUTTON_C = {R.id.lay1btn_c5, R.id.lay1btn_c15, R.id.lay1btn_c30, R.id.lay1btn_c45, R.id.lay1btn_c60};
  int[] BUTTON_D = {R.id.lay1btn_d5, R.id.lay1btn_d15, R.id.lay1btn_d30, R.id.lay1btn_d45, R.id.lay1btn_d60};
  int[] BUTTON_E = {R.id.lay1btn_e5, R.id.lay1btn_e15, R.id.lay1btn_e30, R.id.lay1btn_e45, R.id.lay1btn_e60};
  int[] BUTTON_F = {R.id.lay1btn_f5, R.id.lay1btn_f15, R.id.lay1btn_f30, R.id.lay1btn_f45, R.id.lay1btn_f60};

  /**
   * These four arrays are indexed alike, with entry i of each belonging to the same group.
   */
  int[] BUTTON_TOGGLE = {R.id.switch1,R.id.switch2,R.id.switch3,R.id.switch4,R.id.switch5,R.id.switch6};
  int[] ALARM_HEADER = {R.id.alarm_header1,R.id.alarm_header2,R.id.alarm_header3,R.id.alarm_header4,R.id.alarm_header5,R.id.alarm_header6};
  int[] MIN_HEADER = {R.id.min1,R.id.min2,R.id.min3,R.id.min4,R.id.min5,R.id.min6};
  int[] REPEAT_HEADER = {R.id.repeat1,R.id.repeat2,R.id.repeat3,R.id.repeat4,R.id.repeat5,R.id.repeat6};

  /**
   * 30 seconds in milliseconds, which is 30000.
   */
  public static final int ADD_30_SECONDS = 30*1000;

}
