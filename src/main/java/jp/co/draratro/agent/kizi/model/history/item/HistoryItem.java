package jp.co.draratro.agent.kizi.model.history.item;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A class to serialize Object.
 *
 * @param <T>  type of the object to hold.
 */
public class HistoryItem<T> implements Serializable {

    /**
     * The object is kept as Gson JSON plus its class name, so it need not be Serializable. Only
     * the state Gson writes survives a round trip.
     */
    private final String mClassObject;

    private final String mClassName;

    private static final long serialVersionUID = -5L;

    /**
     * constructor.
     *
     * @param original   the object to hold.
     */
    public HistoryItem(T original) {
        // A null original leaves both fields null, and getHistoryItem() then returns null.
        if (original == null) {
            mClassName = null;
            mClassObject = null;
        } else {
            // The runtime class is recorded, not T, so subclasses are restored as their own type.
            mClassName = original.getClass().getName();
            Gson gson = new Gson();
            mClassObject = gson.toJson(original);
        }
    }

    /**
     * return the object held in this instance of {@link HistoryItem}.
     *
     * @return Returns the object held in this instance of {@link HistoryItem}.
     */
    @SuppressWarnings("unchecked")
    public T getHistoryItem() {
        if (mClassName == null || mClassObject == null) {
            return null;
        }
        T dialogItem = null;

        Class<T> className =  getClassName(mClassName);

        if (className != null) {
            dialogItem = (T) getObject(mClassObject, className);
        }

        return dialogItem;
    }

    /**
     * Get classname from a string.
     * @param str class name in string format.
     * @return returns Class class.
     */
    private Class<T> getClassName(String str) {
        Class<T> clazz = null;
        try {
            // An unknown class name is swallowed here and makes getHistoryItem() return null.
            clazz = (Class<T>)Class.forName(mClassName);
        } catch (ClassNotFoundException e) {
        }
        return clazz;
    }

    /**
     * decode json data and return object.
     * @param jsonString  json.
     * @param clazz       decoding class.
     * @return returns the object held in this instance of {@link HistoryItem}.
     */
    private Object getObject(@NonNull String jsonString, @NonNull Class<?> clazz) {

        Gson gson = new Gson();
        return gson.fromJson(jsonString, clazz);
    }
}
