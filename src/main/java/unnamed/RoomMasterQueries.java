package unnamed;

public class RoomMasterQueries {
    /**
     * Builds the statement that stores the identity hash in the {@code room_master_table}.
     */
    public static String insertIdentityHashSql(String identityHash) {
        // Doubling single quotes keeps the hash inside one SQL literal; the row id is always 42.
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                + " VALUES(42, '" + identityHash.replace("'", "''") + "')";
    }
}
