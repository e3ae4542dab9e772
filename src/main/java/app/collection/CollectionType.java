/*
 * Enumerates the collected value types, each with a fixed numeric id that is stored alongside
 * payloads and mapped back with fromId.
 */
package app.collection;

/**
 * List of available collected item types
 *
 */
public enum CollectionType {
	COLLECTION_TYPE_STRING(0),
	COLLECTION_TYPE_FLOAT(1),
	COLLECTION_TYPE_INT(2),
	COLLECTION_TYPE_BYTE(3),
	COLLECTION_TYPE_SMALLINT(4),
	COLLECTION_TYPE_BIGINT(5),
	COLLECTION_TYPE_LATITUDE_LONGITUDE(6),
	COLLECTION_TYPE_LOCATION(7),
	COLLECTION_TYPE_NET_TRAFFIC(8),
	COLLECTION_TYPE_UNSIGNED_INT(9),
	COLLECTION_TYPE_CALL_LOG(10);

	private final int typeId;

	CollectionType(int id) {
		typeId = id;
	}

	/**
	 * Linear scan over values(). For example, fromId(9) returns COLLECTION_TYPE_UNSIGNED_INT,
	 * while an id outside 0 to 10 throws IllegalStateException.
	 */
	public static CollectionType fromId(int requestCode) {
		for(CollectionType type : values()) {
			if(type.id() == requestCode) {
				return type;
			}
		}

		throw new IllegalStateException("Unsupported id " + requestCode);
	}

	public int id() {
		return typeId;
	}

	@Override
	public String toString() {
		return "CollectedItemType{" +
				"typeId=" + typeId +
				'}';
	}
}
