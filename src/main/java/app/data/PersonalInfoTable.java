/*
 * Builds the SQL that creates the user_personal table, whose user_id references user(user_id), so
 * deleting or changing that user row deletes or updates the matching rows here.
 */
package app.data;

import android.provider.BaseColumns;

public abstract class PersonalInfoTable implements BaseColumns {

    public static String getCreateSql() {
        return buildCreateTable("user_personal");
    }

    public static String buildCreateTable(String tableName) {
        return "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT," +
                " email TEXT, name TEXT, phone TEXT, dob TEXT, institution TEXT, " +
                "FOREIGN KEY(user_id) REFERENCES user(user_id) ON DELETE CASCADE ON UPDATE CASCADE);";
    }


}
