/*
 * Carries an ordered list of payload objects plus a MetaData record. The record holds the message
 * id and type, feature flags, string attributes and one class per payload element. writeTo and
 * readFrom have the subclass write or read its MetaData first, then handle each payload element
 * with the type recorded at the same index. The metadata's type list therefore decides how many
 * elements are read back. Impl, built by of, takes that type list from the payload's runtime
 * classes at construction.
 */
package com.draratro.csx.sagent.fw.messaging;

import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SerializedName;
import com.draratro.csx.sagent.fw.serialize.SerializedVersion;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * SAgentのメッセージ。<br />
 * SAgentのメッセージの先頭に置かれるObject群がメタデータとして読み込まれる。<br />
 */
@SerializedVersion(1)
public abstract class SAgentMessage extends ValueObject implements SAgentExternalizable, Serializable {

	/**
	 * メッセージのメタデータ。<br />
	 */
	@SerializedVersion(1)
	public static class MetaData extends ValueObject implements SAgentSerializable, Serializable {

		private static final long serialVersionUID = -3119861493744818580L;

		@SerializedName("mid")
		private String mMessageId;

		@SerializedName("mt")
		private String mMessageType;

		@SerializedName("features")
		private EnumSet<Feature> mFeatures;

		/**
		 * データのクラスタイプ。<br />
		 */
		@SerializedName("types")
		private Class<?>[] mClassArray;

		/**
		 * attributes
		 */
		@SerializedName("attr")
		private Map<String, String> mAttributes;

		/**
		 * Leaves every field null; the getters then report empty features, types and attributes.
		 */
		protected MetaData() {
		}

		/**
		 * Records each element's runtime class; for example, data ("a", 1) gives [String.class,
		 * Integer.class].
		 */
		MetaData(Object... data) {
			mClassArray = ClassUtils.toClass(data);
		}

		public String getMessageId() {
			return mMessageId;
		}

		protected void setMessageId(String messageId) {
			mMessageId = messageId;
		}

		public String getMessageType() {
			return mMessageType;
		}

		protected void setMessageType(String messageType) {
			mMessageType = messageType;
		}

		public Set<Feature> getFeatures() {

			// Returns a copy, so callers cannot change the stored flags.
			return mFeatures == null ? EnumSet.noneOf(Feature.class) : EnumSet.copyOf(mFeatures);
		}

		protected void setFeatures(Collection<Feature> features) {
			// A null argument throws NullPointerException. An empty collection that is not an
			// EnumSet makes EnumSet.copyOf throw IllegalArgumentException.
			mFeatures = EnumSet.copyOf(features);
		}

		protected List<Type> getDataTypes() {
			// A null array reads as no types, so readFrom then reads no payload.
			return mClassArray == null ? Collections.<Type> emptyList() : Arrays.<Type> asList(mClassArray);
		}

		protected void setDataType(List<Type> types) {

			// An empty list is stored as null, which getDataTypes reports as an empty list.
			if (Assertions.notNull(types, "dataType").isEmpty()) {
				mClassArray = null;
			} else {
				List<Class<?>> classes = new ArrayList<Class<?>>();
				for (Type type : types) {
					// Parameterized types are reduced to their raw class, so List<String> is
					// recorded as List.class.
					classes.add(TypeUtils.getRawType(type, null));
				}
				mClassArray = classes.toArray(ArrayUtils.EMPTY_CLASS_ARRAY);
			}
		}

		public Map<String, String> getAttributes() {

			// A read-only view; writes go through setAttribute, which uses getMutableAttributes.
			return mAttributes == null ? Collections.<String, String> emptyMap() : Collections.<String, String> unmodifiableMap(mAttributes);
		}

		/**
		 * Returns the backing map, or null, so setAttribute can change it in place.
		 */
		Map<String, String> getMutableAttributes() {

			return mAttributes;
		}

		void setMutableAttributes(Map<String, String> attr) {

			mAttributes = attr;
		}

		public void setAttributes(Map<String, String> attr) {

			// Null or empty input is stored as null. Other maps are copied, so later changes to
			// the caller's map have no effect.
			if (attr == null || attr.isEmpty()) {
				mAttributes = null;
			} else {
				mAttributes = new HashMap<String, String>(attr);
			}
		}
	}

	public enum Feature {
		/**
		 * リードオンリーのフラグ。<br />
		 */
		READ_ONLY,

		/**
		 * キャッシュ機能のフラグ。<br />
		 */
		CHACHEABLE,

		/**
		 * ストリーミング機能のフラグ。<br />
		 */
		STREAMING,

		/**
		 * リモートアクセス機能のフラグ。<br />
		 */
		REMOTE_ACCESS,
	}

	static class Impl extends SAgentMessage {

		private static final long serialVersionUID = 618737161980199744L;

		private SAgentMessage.MetaData mMeta;

		Impl(List<Object> data) {
			super(data);
			// The types come from the same list at construction; setData replaces only the
			// payload, not these types.
			mMeta = new MetaData(data.toArray());
		}

		@Override
		protected SAgentMessage.MetaData getMetaData() {
			return mMeta;
		}

		@Override
		protected void writeMetaDataTo(SAgentExternalizable.SAgentObjectOutput output) {
			output.write(mMeta, MetaData.class);
		}

		@Override
		protected void readMetaDataFrom(SAgentExternalizable.SAgentObjectInput input) {
			// Replaces the metadata object before readFrom reads payload types from it.
			mMeta = input.read(MetaData.class);
		}
	}

	private static final long serialVersionUID = 8712892992041269121L;

	private List<Object> mData;

	protected SAgentMessage(List<Object> data) {
		mData = Assertions.notNull(data, "data");
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the caller's varargs array.
	 */
	public static SAgentMessage of(Object... data) {
		return new SAgentMessage.Impl(Arrays.<Object> asList(data));
	}

	protected abstract MetaData getMetaData();

	/**
	 * SAgentMessage固有のMetaDataを出力先に書き出す。<br />
	 */
	protected abstract void writeMetaDataTo(SAgentExternalizable.SAgentObjectOutput output);

	/**
	 * SAgentMessage固有のMetaDataを入力元から読み込む。<br />
	 */
	protected abstract void readMetaDataFrom(SAgentExternalizable.SAgentObjectInput input);

	public List<Object> getData() {
		// An unmodifiable view of the current list, not a copy.
		return Collections.unmodifiableList(mData);
	}

	protected void setData(List<Object> data) {
		mData = Assertions.notNull(data, "data");
	}

	public boolean isEmpty() {

		return this.getData().isEmpty();
	}

	public Object getData(int index) {
		return this.getData().get(index);
	}

	/**
	 * Indexes the metadata's type list, not the payload.
	 */
	public Type getDataType(int index) {

		return this.getDataType().get(index);
	}

	public final List<Type> getDataType() {

		return this.getMetaData().getDataTypes();
	}

	public String getAttribute(String attrName) {

		// Returns null when the name is absent, including when no attributes were ever set.
		return this.getMetaData().getAttributes().get(Assertions.notNull(attrName, "name"));
	}

	public void setAttribute(String attrName, String attrValue) {

		Assertions.notNull(attrName, "name");
		Map<String, String> attrs = this.getMetaData().getMutableAttributes();

		// A null value removes the entry; when there is no map, there is nothing to remove.
		if (attrValue == null) {
			if (attrs != null) {
				attrs.remove(attrName);
			}
		} else {
			if (attrs == null) {
				// Created lazily; LinkedHashMap keeps insertion order, so setting "a" and then "b"
				// iterates a before b.
				attrs = new LinkedHashMap<String, String>();
			}

			attrs.put(attrName, attrValue);
			// Stores the map back so a newly created map becomes the metadata's; an existing map
			// is the same object.
			this.getMetaData().setMutableAttributes(attrs);
		}
	}

	@Override
	public void writeTo(SAgentExternalizable.SAgentObjectOutput output) {
		// Metadata goes first because readFrom needs the type list before it can read the payload.
		this.writeMetaDataTo(output);
		int i = 0;
		for (Type type : this.getDataType()) {
			// Pairs the i-th data element with the i-th type, so the data needs at least as many
			// elements as there are types.
			output.write(this.getData(i++), type);
		}
	}

	@Override
	public void readFrom(SAgentExternalizable.SAgentObjectInput input) {

		this.readMetaDataFrom(input);

		// A new mutable ArrayList replaces whatever list the message held before.
		mData = new ArrayList<Object>();
		for (Type type : this.getMetaData().getDataTypes()) {
			mData.add(input.read(type));
		}
	}
}
