/*
 * Describes a non-empty set of speech recognizer engine types and converts between the engine enum
 * and integer codes. EngineType gives each constant a fixed int code, and the array helpers
 * convert element by element in the same order. getType maps unknown codes to GOOGLE, so
 * converting codes to types and back does not keep unknown values. The outer class keeps the array
 * passed to its constructor and answers membership with a linear scan.
 */
package com.draratro.csx.sagent.client.api.speechrecognizer;

import com.google.common.base.Preconditions;

public class AvailableSpeechRecognizerEngine {

    public enum EngineType {
        GOOGLE(0),
        NUANCE(1);

        private final int mCode;

        private EngineType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        // Unknown codes fall back to GOOGLE.
        public static EngineType getType(int code) {
            EngineType ret = GOOGLE;
            for (EngineType type : values()) {
                if (code == type.getCode()) {
                    ret = type;
                    break;
                }
            }
            return ret;
        }

        /**
         * Codes come out in input order, so {NUANCE, GOOGLE} gives {1, 0}; a null element fails
         * with NullPointerException at getCode().
         */
        public static int[] getCodeArray(EngineType types[]) {
            Preconditions.checkNotNull(types);
            EngineType typeArray[] = types;
            int length = typeArray.length;
            int codeArray[] = new int[length];
            for (int index = 0; index < length; index++) {
                EngineType type = typeArray[index];
                codeArray[index] = type.getCode();
            }

            return codeArray;
        }

        /**
         * Each code goes through getType, so {1, 7} gives {NUANCE, GOOGLE}; an empty array gives
         * an empty array.
         */
        public static EngineType[] getTypeArray(int codeArray[]) {
            Preconditions.checkNotNull(codeArray);
            EngineType[] typeArray = new EngineType[codeArray.length];
            for (int index = 0; index < codeArray.length; index++) {
                typeArray[index] = EngineType.getType(codeArray[index]);
            }

            return typeArray;
        }
    }

    private AvailableSpeechRecognizerEngine.EngineType mAvailableTypes[];

    public AvailableSpeechRecognizerEngine(AvailableSpeechRecognizerEngine.EngineType... availableTypes) {
        // A varargs call with no arguments fails here with IllegalArgumentException, so every
        // instance holds at least one type.
        Preconditions.checkArgument(availableTypes.length > 0);
        mAvailableTypes = availableTypes;
    }

    /**
     * Compares with equals and returns true at the first match; duplicates in the array do not
     * change the result.
     */
    public boolean contain(AvailableSpeechRecognizerEngine.EngineType target) {
        Preconditions.checkNotNull(target);
        AvailableSpeechRecognizerEngine.EngineType types[] = mAvailableTypes;
        int length = types.length;

        boolean ret;
        for (int index = 0; index < length; index++) {
            AvailableSpeechRecognizerEngine.EngineType type = types[index];
            if (!target.equals(type)) {
                continue;
            }

            ret = true;
            return ret;
        }

        ret = false;
        return ret;
    }

    public AvailableSpeechRecognizerEngine.EngineType[] getAvailableTypes() {
        return mAvailableTypes;
    }

}
