/*
 * Moves Android Bundles to and from text and plain maps: serialize writes a Bundle into a Parcel
 * and hands the raw bytes to StringUtils.encode, and deserialize reverses this with
 * StringUtils.decode and a Parcel read. toBundle builds a Bundle from a String-keyed map of
 * supported value types, and toMap copies a Bundle's entries back into a MessageBundle.
 */
package app.util2;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.messagebus.MessageBundle;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BundleSerializer {
  private static final Logger logger = LoggerFactory.getLogger(BundleSerializer.class);

	private BundleSerializer() {}

	/**
	 * Null or empty input yields an empty Bundle rather than null, so deserialize always has a
	 * Bundle to return.
	 */
	private static Bundle unmarshal(Context ctx, byte[] bytes) {
		Bundle bundle;

		if (bytes != null && bytes.length != 0) {
			Parcel parcel = Parcel.obtain();
			try {
			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the read position at the end of the data; rewinding to 0 lets
			// readBundle start from the first byte.
			parcel.setDataPosition(0);
			bundle = parcel.readBundle();
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				// Setting the context's class loader lets Parcelable values of app classes be
				// rebuilt when the Bundle is unpacked.
				bundle.setClassLoader(ctx.getClassLoader());
			}

			} finally {
				parcel.recycle();
			}
		} else {
			bundle = new Bundle();
		}
		return bundle;
	}

	public static Optional<Bundle> deserialize(Context context, String data) {
		Optional<byte[]> decoded = StringUtils.decode(data);
		if (decoded.isPresent()) {
			try {
				Bundle bundle1 = unmarshal(context, decoded.get());
				bundle1.size();//access to bundle map, force EagerInit
				return Optional.of(bundle1);
			} catch (RuntimeException e) {
				logger.error("Failed to deserialize Bundle!", e);
			}
		}
		return Optional.absent();
	}

	public static Bundle toBundle(Map<String, Object> data) {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			// A null value carries no type to store by, so it is logged and left out of the
			// Bundle.
			if (value == null) {
				logger.error("Ignoring null value for key {}", key);
				continue;
			}
			// index of the first matching type: String, Long, Integer, Boolean, Parcelable, Float, Double, List
			switch (ObjectTypes.findParcelTypeIndex(value, 0)) {
				case 0:
					bundle.putString(key, (String) value);
					break;
				case 1:
					bundle.putLong(key, (Long) value);
					break;
				case 2:
					bundle.putInt(key, (Integer) value);
					break;
				case 3:
					bundle.putBoolean(key, (Boolean) value);
					break;
				case 5:
					bundle.putFloat(key, (Float) value);
					break;
				case 6:
					bundle.putDouble(key, (Double) value);
					break;
				case 4:
					bundle.putParcelable(key, (Parcelable) value);
					break;
				case 7:
					List<?> list = (List<?>) value;
					// Only a non-empty ArrayList whose first element is Parcelable is stored;
					// empty lists and other lists fall through to the exception below.
					if (!list.isEmpty() && list instanceof ArrayList && list.get(0) instanceof Parcelable) {
						bundle.putParcelableArrayList(key, (ArrayList<? extends Parcelable>)value);
						break;
					}
					// any other list is unsupported
				default:
					throw new IllegalArgumentException(String.format("Bundle does not support data of type %s", value.getClass()));
			}
		}

		return bundle;
	}

	private static byte[] marshal(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(bundle);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	public static String serialize(Bundle source) {
		byte[] bytes = marshal(source);
		return StringUtils.encode(bytes);
	}

	public static MessageBundle toMap(Bundle bundle) {
		MessageBundle data = new MessageBundle();

		if (bundle != null) {
			for (String key : bundle.keySet()) {
				data.put(key, bundle.get(key));
			}
		}

		return data;
	}
}
