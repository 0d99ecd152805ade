/*
 * Holds recording constants and cannot be instantiated. It defines three recording-state codes,
 * minimum and maximum durations for reading, speech and answer recordings, and preformatted
 * duration labels.
 */
package com.zalravia.qiuruisi;

public class RecordTool {

    private RecordTool() {
    }

    /**
     * RECORD_NO is 0, RECORD_ING is 1 and RECORD_ED is 2. Numeric order is not the order they are
     * declared in, so compare against the constants rather than literals.
     */
    public static final int RECORD_ING = 1;
    public static final int RECORD_NO = 0;
    public static final int RECORD_ED = 2;

    /**
     * Each MAX/MIN pair bounds one kind of recording. For example, answers run from 1 to 15.
     */
    public final static int MAX_TIME_READING = 300;
    public final static int MIN_TIME_READING = 22;
    public final static int MAX_TIME_SPEECH = 300;
    public final static int MIN_TIME_SPEECH = 10;
    public final static int MAX_TIME_ANSWER = 15;
    public final static int MIN_TIME_ANSWER = 1;

    /**
     * These labels are display text ending in the seconds character, not numbers to compute with.
     */
    public static final String JUNIOR_TOPIC = "67秒";

    public static final String SENIOR_TOPIC = "80秒";

    public static final String SENIOR_CIR_A = "3秒";

    public static final String SENIOR_CIR_B = "3秒";

    public static final String SENIOR_CIR_C = "3秒";

    public static final String SENIOR_CIR_D = "4秒";

    public static final String SENIOR_CIR_E = "3秒";

    public static final String JUNIOR_CIR_A = "3秒";

    public static final String JUNIOR_CIR_B = "3秒";

    public static final String JUNIOR_CIR_C = "4秒";

    public static final String JUNIOR_CIR_D = "3秒";

    public static final String JUNIOR_CIR_E = "5秒";

}
