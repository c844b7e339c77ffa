/*
 * Holds one shared constant, a slash with one space on each side.
 */
package jp.co.draratro.agent.kizi.utils;

public final class WordingUtil {

    public static final String SEPALATOR = " / ";
}
