/*
 * Serializes and deserializes objects as JSON with Gson, adding three type adapter factories: one
 * writes Class values as their names, one writes SAgentExternalizable objects as a JSON array of
 * the values they emit, and one wraps values whose declared type is vague or differs from the
 * runtime class in an object holding the class name, an optional version and the data. serialize
 * and deserialize build a new Gson from one shared builder on each call, and map the no-type mark
 * or Object to the private Hook type so the tagging adapter handles the value. Class names read
 * back are resolved by classForName.
 */
package com.draratro.csx.sagent.fw.serialize.spi.impl;

import com.google.common.primitives.Primitives;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.serialize.SerializedName;
import com.draratro.csx.sagent.fw.serialize.SerializedVersion;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DefaultSpec#JSON_1} に対応するデフォルトのシリアライザ。
 */
public class SAgentDefaultJsonSerializer extends SAgentCharacterBasedSerializer {

    /**
     * Passed to the base class together with the charset in the constructor.
     */
    private static final SAgentSerializationSpec SPEC = DefaultSpec.JSON_1;

    private static final Logger LOGGER = LoggerFactory.getLogger(SAgentDefaultJsonSerializer.class);

    private static final Charset CHARSET = Charset.forName("utf-8");

    /**
     * Uses the value of the SerializedName annotation when it is present and not blank, otherwise
     * the Java field name; a field count annotated with "cnt" is written as "cnt", while one
     * annotated with "  " stays "count".
     */
    private static final FieldNamingStrategy SAGENT_SERIALIZED_NAME_REPLACEMENT = new FieldNamingStrategy() {

        @Override
        public String translateName(Field field) {
            SerializedName annotation = field.getAnnotation(SerializedName.class);
            return annotation != null && StringUtils.isNotBlank(annotation.value()) ? annotation.value() : field.getName();
        }
    };

    /**
     * Maps primitive names such as "int" to int.class, because Class.forName cannot resolve
     * primitive names; filled once in the static block and read-only afterwards.
     */
    private static final Map<String, Class<?>> PRIMITIVE_CLASSES_MAP;

    static {
        Map<String, Class<?>> map = new HashMap<>();
        for (Class<?> primitive : Primitives.allPrimitiveTypes()) {
            map.put(primitive.getName(), primitive);
        }
        PRIMITIVE_CLASSES_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Configured once in the constructor; each serialize and deserialize call creates its own Gson
     * from it.
     */
    private GsonBuilder mGsonBuilder;

    public SAgentDefaultJsonSerializer() {
        super(SPEC, CHARSET);
        mGsonBuilder = createGsonBuilder();
    }

    @Override
    public void serialize(Object obj, Writer out, Type typeOfT) throws IOException {
        try {
            // JsonIOException becomes an IOException, either its own IOException cause or a new
            // IOException wrapping it.
            mGsonBuilder.create().toJson(obj, resolveApiTypeToGsonType(typeOfT), out);
        } catch (JsonIOException jsonIoException) {
            throw GsonExceptionConverter.convertException(jsonIoException);
        }
    }

    @Override
    public Object deserialize(Reader in, Type typeOfT) throws IOException {
        try {
            return mGsonBuilder.create().fromJson(in, resolveApiTypeToGsonType(typeOfT));
        } catch (JsonParseException jsonParseException) {
            // handle either returns an IOException, which is thrown here, or throws a
            // serialization exception itself for syntax and other parse errors.
            throw GsonExceptionConverter.handle(jsonParseException, LOGGER);
        }
    }

    @Override
    protected Type resolveNotSpecifiedMark() {
        // Object is then turned into Hook by resolveApiTypeToGsonType, so untyped calls always go
        // through the type-tagging adapter.
        return Object.class;
    }

    /**
     * API の typeOfT を gson 用の型に変換する。
     * <pre>
     * TYPE_NOT_SPECIFIED_MARK または {@link Object} の場合、{@link AllTypeAdapter.Hook} 型に変換し、
     * AllTypeAdapter により実行時の型情報付きで扱われるようにする。
     * それ以外の型は変換しない。
     * </pre>
     *
     * @param typeOfT API の type 引数
     * @return typeOfT に対応する gson 用の型
     */
    private Type resolveApiTypeToGsonType(Type typeOfT) {
        // Hook makes needsWriteRuntimeClassName true, so the value is written with "@c" and "@d"
        // and can be rebuilt on read from "@c" alone.
        return TYPE_NOT_SPECIFIED_MARK == typeOfT || typeOfT == Object.class ? AllTypeAdapter.Hook.class : typeOfT;
    }

    private GsonBuilder createGsonBuilder() {
        // Each adapter that delegates uses getDelegateAdapter with its own factory, which skips
        // that factory, so the other factories and Gson's built-in adapters still apply below it.
        return new GsonBuilder() //
                .registerTypeAdapterFactory(ClassAdapter.FACTORY) //
                .registerTypeAdapterFactory(ExternalizableTypeAdaptor.FACTORY) //
                .registerTypeAdapterFactory(AllTypeAdapter.FACTORY) //
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ") //
                .setLongSerializationPolicy(LongSerializationPolicy.DEFAULT) //
                .setFieldNamingStrategy(SAGENT_SERIALIZED_NAME_REPLACEMENT);
    }

    /**
     * クラスを ClassLoader で解決する。
     * プリミティブの場合は、クラス（java.lang.Integer など）ではなく、プリミティブ（java.lang.Integer.TYPE）を返却する。
     *
     * @param className クラス名称
     * @return クラス
     */
    private static <T> Class<T> classForName(final String className) {
        // Primitive names are checked first because Class.forName would throw
        // ClassNotFoundException for them.
        if (PRIMITIVE_CLASSES_MAP.containsKey(className)) {
            return (Class<T>) PRIMITIVE_CLASSES_MAP.get(className);
        } else {
            ClassLoader classLoader = SAgentDefaultJsonSerializer.class.getClassLoader();
            if (classLoader == null) {
                throw new SAgentSerializationException("classLoader is null");
            }

            // The true argument initializes the loaded class, so its static initializers run when
            // a name is read.
            try {
                return (Class<T>) Class.forName(className, true, classLoader);
            } catch (ClassNotFoundException cnf) {
                // Wrapped because callers of read only expect IOException or unchecked exceptions.
                throw new SAgentSerializationException(cnf);
            }
        }
    }

    // to string
    private static final class ClassAdapter extends TypeAdapter<Class<?>> {

        /**
         * nullSafe writes JSON null for a null Class and returns null when reading JSON null, so
         * write and read never see null.
         */
        static final TypeAdapter<Class<?>> INSTANCE = new ClassAdapter().nullSafe();

        static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

            @Override
            public <ANY> TypeAdapter<ANY> create(Gson gson, TypeToken<ANY> type) {
                if (Class.class.isAssignableFrom(type.getRawType())) {
                    return (TypeAdapter<ANY>) INSTANCE;
                } else {
                    return null;
                }
            }
        };

        @Override
        public void write(JsonWriter out, Class<?> value) throws IOException {
            // String.class is written as "java.lang.String" and int.class as "int"; both are read
            // back through classForName.
            out.value(value.getName());
        }

        @Override
        public Class<?> read(JsonReader in) throws IOException {
            return classForName(in.nextString());
        }

    }

    /**
     * Writes an SAgentExternalizable as a JSON array of the values its writeTo emits, and rebuilds
     * it by letting readFrom pull the same values back in order.
     */
    private static final class ExternalizableTypeAdaptor<T> extends TypeAdapter<T> {

        final static TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

            @Override
            public <ANY> TypeAdapter<ANY> create(Gson gson, TypeToken<ANY> type) {
                if (SAgentExternalizable.class.isAssignableFrom(type.getRawType())) {
                    // A new adaptor is created per requested type and wrapped so null values
                    // bypass write and read.
                    return new ExternalizableTypeAdaptor<ANY>(gson, type).nullSafe();
                } else {
                    return null;
                }
            }

        };

        private final Gson mGson;

        private final TypeToken<T> mType;

        ExternalizableTypeAdaptor(Gson gson, TypeToken<T> type) {
            Assertions.isTrue(SAgentExternalizable.class.isAssignableFrom(type.getRawType()));

            mGson = gson;
            mType = type;
        }

        @Override
        public void write(final JsonWriter out, T value) throws IOException {
            // The nullSafe wrapper already handles null, so a null here means the adaptor was used
            // without it.
            Assertions.notNull(value, "value");

            if (!mType.getRawType().isInstance(value)) {
                throw new SAgentSerializationException("Given value " + value + " is not instanceof " + mType.getRawType());
            } else {
                // Each write call made by writeTo becomes one array element in call order; writing
                // "a" as String and then null gives ["a",null].
                out.beginArray();
                ((SAgentExternalizable) value).writeTo(new SAgentExternalizable.SAgentObjectOutput() {

                    @Override
                    public void write(Object object, Type type) {
                        if (object == null) {
                            try {
                                // The overriding write declares no checked exceptions, so the
                                // IOException has to be wrapped in an unchecked one.
                                out.nullValue();
                            } catch (IOException io) {
                                throw new SAgentSerializationException(io);
                            }
                        } else {
                            // Nested values go through the full Gson, so type tagging by
                            // AllTypeAdapter applies to each element.
                            mGson.toJson(object, type, out);
                        }
                    }

                });
                out.endArray();
            }
        }

        @Override
        public T read(final JsonReader in) throws IOException {
            if (SAgentExternalizable.class.isAssignableFrom(mType.getRawType())) {
                // An empty instance is made by having the next adapter after this factory parse
                // "{}", and readFrom then fills it from the array.
                T ext = mGson.getDelegateAdapter(FACTORY, mType).fromJson("{}");

                in.beginArray();

                try {
                    ((SAgentExternalizable) ext).readFrom(new SAgentExternalizable.SAgentObjectInput() {

                        @Override
                        public <ANY> ANY read(Type type) {
                            // Each read consumes exactly the next array element, so readFrom must
                            // read in the same order and with the same types as writeTo wrote.
                            return mGson.fromJson(in, type);
                        }

                    });
                } catch (ClassNotFoundException cnf) {
                    throw new SAgentSerializationException(cnf);
                }

                // readFrom must consume every element written, otherwise endArray does not find
                // the end of the array.
                in.endArray();

                return ext;
            } else {
                return mGson.getDelegateAdapter(FACTORY, mType).read(in);
            }
        }

    }

    /**
     * 型情報付きで読み書きする TypeAdapter。
     *
     * 仕様：
     * 1、宣言型が Hook、インターフェース、抽象クラス、例外クラスの場合、または実行時の型と異なる場合、include type object を生成する
     * （{ "@c": type value, "@d": data object }）
     * 2、かつ、SerializedVersion というアノテーションがついている場合は、version 情報を含んで include type object を生成する（{ "@c": type value, "@v": version, "@d": data object }）。
     * 3、読み込み時、include type object の version が一致しない場合は例外とする。
     * 4、1 に該当しない場合、指定された type の TypeAdapter に任せる。
     */
    private static final class AllTypeAdapter<T> extends TypeAdapter<T> {

        /**
         * Covers every type not excluded by isSkipType, wrapped with nullSafe so null values never
         * reach write and read.
         */
        static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
                return isSkipType(typeToken.getRawType()) ? null : new AllTypeAdapter<T>(gson, typeToken).nullSafe();
            }

            // String, Boolean, Collection, Map, 配列は対象外とする
            public boolean isSkipType(Class<?> type) {
                // Hook is checked before the skip list so untyped values are always tagged.
                if (type == Hook.class) {
                    return false;
                } else
                    if (String.class == type //
                                || Boolean.class == type //
                                || Collection.class.isAssignableFrom(type) //
                                || Map.class.isAssignableFrom(type) //
                                || type.isArray()) {
                    return true;
                } else {
                    return false;
                }
            }

        };

        private Gson mGson;

        private TypeToken<T> mType;

        /**
         * Marker type with no members, used only as the declared type when the caller gave none.
         */
        private static class Hook {
        }

        private AllTypeAdapter(Gson gson, TypeToken<T> type) {
            mGson = gson;
            mType = type;
        }

        /**
         * runtimeType holds the declared raw type from mType, and it is compared against the
         * value's actual class.
         */
        private boolean needsWriteRuntimeClassName(T value) {
            // 不透明型、または実行時と既知の型が異なるケースでは、読み込み側で型を復元できるよう型情報を書き込む

            Class<? super T> runtimeType = mType.getRawType();

            // With declared type Number and an Integer value, Number is abstract, so the value is
            // tagged; with declared Foo and a Foo value nothing is tagged, but a subclass value of
            // Foo is.
            if (runtimeType == Hook.class //
                        || runtimeType.isInterface() //
                        || Modifier.isAbstract(runtimeType.getModifiers()) //
                        || runtimeType != value.getClass() //
                        || Exception.class.isAssignableFrom(runtimeType) //
                        ) {

                return true;
            } else {
                return false;
            }
        }

        @Override
        public void write(final JsonWriter out, T value) throws IOException {
            if (needsWriteRuntimeClassName(value)) {
                out.beginObject();

                out.name("@c");
                Class clazz = value.getClass();
                out.value(clazz.getName());

                // "@v" is written only when the value's class carries SerializedVersion.
                SerializedVersion version = (SerializedVersion) clazz.getAnnotation(SerializedVersion.class);
                if (version != null) {
                    out.name("@v");
                    out.value(version.value());
                }

                out.name("@d");

                // The adapter for the value's actual class is used, so fields that only a subclass
                // declares are written too.
                mGson.getDelegateAdapter(FACTORY, TypeToken.get(clazz)).write(out, value);

                out.endObject();
            } else {
                mGson.getDelegateAdapter(FACTORY, mType).write(out, value);
            }
        }

        @Override
        public T read(final JsonReader in) throws IOException {
            // The whole value is read into a tree first, so "@c" and "@d" can be inspected before
            // an adapter is chosen.
            JsonElement json = mGson.fromJson(in, JsonElement.class);

            if (json.isJsonObject()) {
                JsonObject element = json.getAsJsonObject();
                // Both keys are required; an object with only one of them is parsed as the
                // declared type below.
                if (element.has("@c") && element.has("@d")) {
                    Class<T> valueClass = classForName(element.get("@c").getAsString());

                    if (valueClass.isAnnotationPresent(SerializedVersion.class)) {
                        // A missing "@v" counts as 1, so a class annotated with version 2 fails
                        // against JSON without "@v"; classes without the annotation ignore "@v".
                        int value = element.has("@v") ? element.get("@v").getAsInt() : 1;
                        if (valueClass.getAnnotation(SerializedVersion.class).value() != value) {
                            throw new SAgentSerializationException("Inconvertible version");
                        }
                    }

                    JsonElement data = element.get("@d");

                    // Parses "@d" with the adapter for the class named in "@c", not the declared
                    // type.
                    return mGson.getDelegateAdapter(FACTORY, TypeToken.get(valueClass)).fromJsonTree(data);
                }
            }

            // Untagged JSON, and any value that is not an object, is parsed with the declared
            // type's adapter.
            return mGson.getDelegateAdapter(FACTORY, mType).fromJsonTree(json);
        }
    }
}
