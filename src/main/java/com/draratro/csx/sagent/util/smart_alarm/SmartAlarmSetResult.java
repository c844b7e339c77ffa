package com.draratro.csx.sagent.util.smart_alarm;

/**
 * SmartAlarmSetResult
 * ENUMson valor de retorno al momento de establecer una alarme inteligente.
 *
 */
public enum SmartAlarmSetResult {
    /**
     * Exito al asignar la alarma
     */
    SUCCESS(1),
    /**
     * Fallo al asignar la alarma en el momento que sea muy temprano
     */
    FAILED_TOO_EARLY(2),
    /**
     * Fallo al asignar la alarma en el momento que sea muy tarde
     */
    FAILED_TOO_LATE(3),
    /**
     * Fallo al asignar la alarma en el momento que exista un conflicto con otra alarma
     */
    FAILED_CONFLICT(4),
    /**
     * Fallo al asignar la alarma en el momento que no exista mas ninguna alarrma disponible
     */
    FAILED_FULL(5);

    /**
     * These are the codes 1 to 5, in declaration order. fromCode matches on this value, so codes
     * must stay unique.
     */
    private int mCode;

    SmartAlarmSetResult(int code) {
        this.mCode = code;
    }

    public int getCode() {
        return this.mCode;
    }

    /**
     * Returns null for any code that no constant carries, for example 0 or 6. Callers must handle
     * that case.
     */
    public static SmartAlarmSetResult fromCode(int code) {
        for (SmartAlarmSetResult e : SmartAlarmSetResult.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }


}
