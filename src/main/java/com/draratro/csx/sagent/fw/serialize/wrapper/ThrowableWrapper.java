/*
 * Carries a Throwable across serialization and rebuilds an equivalent one on the other side. If
 * the throwable is SAgentSerializable, the constructor records it as is; otherwise it records the
 * class plus the code (for a CodeProvider) or the message, and wraps the cause chain recursively.
 * get returns the live instance while it is cached. After deserialization the transient cache is
 * empty, so get rebuilds the cause first and then has a Step try a fixed sequence of public
 * constructors of the recorded class until one yields an instance.
 */
package com.draratro.csx.sagent.fw.serialize.wrapper;

import com.draratro.csx.sagent.fw.common.CodeProvider;
import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SerializedName;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.reflect.ConstructorUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThrowableWrapper extends ValueObject implements SAgentSerializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThrowableWrapper.class);

    @SerializedName("cn")
    private Class<? extends Throwable> mClass;
    @SerializedName("m")
    private String mMessage;
    @SerializedName("code")
    private String mCode;
    @SerializedName("nested")
    private ThrowableWrapper mCause;
    @SerializedName("exception")
    private SAgentSerializable mSerializable;
    /**
     * Transient, so it is null after deserialization; get fills it once and reuses it.
     */
    private transient Throwable mCache;

    public ThrowableWrapper(final Throwable thrown) {
        this(thrown, new HashSet<Throwable>());
    }

    /**
     * arrivaled holds the throwables already wrapped on this chain, so a cause cycle stops instead
     * of recursing forever.
     */
    private ThrowableWrapper(final Throwable thrown, final Set<Throwable> arrivaled) {
        super();

        mCache = Assertions.notNull(thrown, "thrown");

        if (thrown instanceof SAgentSerializable) {
            mSerializable = (SAgentSerializable) thrown;
        } else {
            mClass = thrown.getClass();

            // A CodeProvider keeps only its code and no message; rebuilding passes the code as the
            // String constructor argument.
            if (thrown instanceof CodeProvider) {
                mCode = ((CodeProvider) thrown).getCode();
            } else {
                mMessage = thrown.getMessage();
            }

            // Example: A is caused by B, which is caused by A. Wrapping A adds A to the set and
            // recurses into B; B's cause A is already present, so B gets no nested wrapper.
            if (thrown.getCause() != null && !arrivaled.contains(thrown.getCause())) {
                arrivaled.add(thrown);
                mCause = new ThrowableWrapper(thrown.getCause(), arrivaled);
            }
        }
    }

    public Throwable get() {
        if (mCache != null) {
            return mCache;
        }

        // SAgentSerializable throwables were serialized whole, so the deserialized object is used
        // directly.
        if (mSerializable != null) {
            mCache = (Throwable) mSerializable;
        } else {
            mCache = loadException();
        }

        return mCache;
    }

    private Throwable loadException() {
        // The cause is rebuilt first, recursively, so it can be passed to this level's
        // constructor.
        final Throwable cause = mCause == null ? null : mCause.get();

        final Step step = mCode == null ? loadForException(cause) : loadForCodeProvidingException(cause);

        return step.execute();
    }

    private Step loadForException(final Throwable cause) {
        final Step step = new Step();

        // Exactly one of the four message/cause combinations applies, and each queues four
        // attempts in preference order. Example: message "boom" with no cause tries (String), then
        // (String, Throwable) with a null cause, then (), then (Throwable) with null.
        if (cause == null && mMessage == null) {
            step.tryNew().tryNew((String) null).tryNew((Throwable) null).tryNew(null, null);
        }

        if (cause == null && mMessage != null) {
            step.tryNew(mMessage).tryNew(mMessage, null).tryNew().tryNew((Throwable) null);
        }

        if (cause != null && mMessage == null) {
            step.tryNew(cause).tryNew(null, cause).tryNew().tryNew((String) null);
        }

        if (cause != null && mMessage != null) {
            step.tryNew(mMessage, cause).tryNew(cause).tryNew(mMessage).tryNew();
        }

        return step;
    }

    private Step loadForCodeProvidingException(final Throwable cause) {
        final Step step = new Step();

        // Without a cause, (String) is preferred and (String, Throwable) with a null cause is the
        // fallback; with a cause, the two-argument form comes first.
        if (cause == null) {
            step.tryNew(mCode).tryNew(mCode, null);
        } else {
            step.tryNew(mCode, cause).tryNew(mCode);
        }

        return step;
    }

    /**
     * This is an inner class, so its commands read the enclosing wrapper's mClass; they run in the
     * order they were added.
     */
    class Step {

        private List<Command> mCommands = new ArrayList<Command>();

        Step tryNew(final Throwable cause) {
            mCommands.add(new Command() {

                @Override
                Throwable run() {
                    return getMatching(getMatchingClass(cause)).newInstance(cause);
                }
            });

            return this;
        }

        Step tryNew(final String message, final Throwable cause) {
            mCommands.add(new Command() {

                @Override
                Throwable run() {
                    return getMatching(String.class, getMatchingClass(cause)).newInstance(message, cause);
                }
            });

            return this;
        }

        Step tryNew(final String message) {
            mCommands.add(new Command() {

                @Override
                Throwable run() {
                    return getMatching(String.class).newInstance(message);
                }
            });

            return this;
        }

        Step tryNew() {
            mCommands.add(new Command() {

                @Override
                Throwable run() {
                    return getMatching().newInstance();
                }
            });

            return this;
        }

        /**
         * The first non-null result wins. A command returns null when no matching public
         * constructor exists; it throws SAgentSerializationException when one exists but fails,
         * and that error is queued. If every command falls through, each queued error is logged
         * before the final exception is thrown.
         */
        Throwable execute() {
            final Queue<SAgentSerializationException> errors = new LinkedList<SAgentSerializationException>();

            for (final Command command : mCommands) {
                try {
                    final Throwable result = command.run();

                    if (result != null) {
                        return result;
                    }
                } catch (final SAgentSerializationException e) {
                    errors.add(e);
                }
            }

            LOGGER.error("Can't find public constractor for {}", mClass);
            while (true) {
                final SAgentSerializationException e = errors.poll();
                if (e == null) {
                    break;
                }

                LOGGER.error("", e);
            }

            throw new SAgentSerializationException(
                    "Implementation class of CodeProvider to be instantiate must be public, and define (at least one) public constructor with one argument typed String.");
        }

        private abstract class Command {

            abstract Throwable run();

            /**
             * ConstructorUtils.getMatchingAccessibleConstructor returns a public constructor whose
             * parameters accept the given types, or null when none does.
             */
            MaybeMatch getMatching(final Class<?>... types) {
                return new MaybeMatch(ConstructorUtils.getMatchingAccessibleConstructor(mClass, types));
            }

            Class<?> getMatchingClass(final Throwable cause) {
                // A null cause is looked up as RuntimeException, so a constructor taking Throwable
                // or Exception still matches; the argument actually passed stays null.
                return cause == null ? RuntimeException.class : cause.getClass();
            }

            class MaybeMatch {

                private Constructor<? extends Throwable> mNullableConstructor;

                MaybeMatch(final Constructor<? extends Throwable> nullableConstructor) {
                    mNullableConstructor = nullableConstructor;
                }

                Throwable newInstance(final Object... args) {
                    // No constructor matched, so returning null tells execute to move on to the
                    // next command.
                    if (mNullableConstructor == null) {
                        return null;
                    }

                    try {
                        return mNullableConstructor.newInstance(args);
                    } catch (final IllegalAccessException e) {
                        throw new SAgentSerializationException("Internal Error", e);
                    } catch (final IllegalArgumentException e) {
                        throw new SAgentSerializationException("Internal Error", e);
                    } catch (final InstantiationException e) {
                        // Reflective failures, including an exception thrown by the constructor
                        // itself, become SAgentSerializationException so execute can record them
                        // and continue.
                        throw new SAgentSerializationException("Failed to instantiate: " + mClass, e);
                    } catch (final InvocationTargetException e) {
                        throw new SAgentSerializationException("Failed to instantiate: " + mClass, e);
                    }
                }
            }
        }
    }
}
