package com.draratro.csx.sagent.recipe.core.dialog;

/**
 * Keys are DialogSlot values, a method-less type, so any enum or object implementing it can serve
 * as a key. Values are stored as plain Object.
 */
public interface Slots {

    /**
     * put any object into slot
     *
     * @param slotKey
     * @param value
     */
    public void put(DialogSlot slotKey, Object value);

    /**
     * get any object from slot
     *
     * @param slotKey
     * @return
     */
    public Object get(DialogSlot slotKey);

    /**
     * get string object from slot
     *
     * @param slotKey
     * @return
     */
    public String getString(DialogSlot slotKey);

    /**
     * get int object from slot
     *
     * @param slotKey
     * @param initialValue
     * @return
     */
    public int getInt(DialogSlot slotKey, int initialValue);

    /**
     * check whether given {@link DialogSlot} is null or empty("")
     *
     * @param slotKey
     * @return
     */
    public boolean isNotEmpty(DialogSlot slotKey);

    /**
     * remove object from slot
     *
     * @param slotKey
     */
    public void remove(DialogSlot slotKey);
}
