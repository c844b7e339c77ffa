/*
 * Offers the default serializers, keyed by the spec each one implements. The constructor walks the
 * Supported constants in declaration order and keeps only the first constant for each spec, so if
 * two share a spec the earlier one wins. doCreate looks up the constant for the spec and has it
 * build a serializer, and getSupported exposes the keys.
 */
package com.draratro.csx.sagent.fw.serialize.spi.impl;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSpec;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializer;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentSerializerProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * デフォルトのシリアライザを提供する {@link SAgentSerializerProvider}。
 * <p/>
 * 同じ SPEC に対応する Serializer が複数定義されている場合、先に定義されたものを優先して使用する。
 */
public class SAgentDefaultSerializerProvider extends SAgentSerializerProvider {

    /**
     * LinkedHashMap keeps the enum's declaration order, so getSupported lists specs in that order.
     */
    private final Map<SAgentSerializationSpec, Supported> mSuppoted = new LinkedHashMap<SAgentSerializationSpec, Supported>();

    public SAgentDefaultSerializerProvider() {
        for (Supported s : SAgentDefaultSerializerProvider.Supported.values()) {
            if (!mSuppoted.containsKey(s.getSpec())) {
                mSuppoted.put(s.getSpec(), s);
            }
        }
    }

    @Override
    protected SAgentSerializer doCreate(SAgentSerializationSpec spec) {
        // Each call builds a new serializer instance from the matching constant.
        return mSuppoted.get(spec).create();
    }

    @Override
    public Set<SAgentSerializationSpec> getSupported() {
        // Returns a view backed by the map, not a copy.
        return mSuppoted.keySet();
    }

    /**
     * The order of the constants decides which one is kept when specs repeat.
     */
    private static enum Supported {

        JSON_1(DefaultSpec.JSON_1) {

            @Override
            SAgentSerializer create() {
                return new SAgentDefaultJsonSerializer();
            }

        },

        SIMPLEJSON_1(DefaultSpec.SIMPLEJSON_1) {

            @Override
            SAgentSerializer create() {
                return new SimpleJsonSerializer();
            }

        };

        private final SAgentSerializationSpec mSpec;

        private Supported(SAgentSerializationSpec spec) {
            mSpec = spec;
        }

        SAgentSerializationSpec getSpec() {
            return mSpec;
        }

        abstract SAgentSerializer create();

    }
}
