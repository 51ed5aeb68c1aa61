/*
 * Holds the SQL that builds, seeds and migrates the database for DatabaseHelper's create and
 * upgrade callbacks. Table DDL comes from each record class's create-SQL method. upgrade picks its
 * steps by target version, and some paths drop and rebuild tables.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

abstract class DatabaseSchema {

    /**
     * Runs on a fresh database and in the version 3 and 4 rebuild paths.
     */
    static void createTables(SQLiteDatabase db) {
        db.execSQL(User.getCreateSql());
        db.execSQL(ControllerConfig.getCreateTableSql());
        db.execSQL(WifiCredentials.getCreateSql());
        db.execSQL(GamingProgress.getCreateTableSql());
        db.execSQL(UserSettings.getCreateSql());
        db.execSQL(PersonalInfoTable.getCreateSql());
        db.execSQL(Drone.getCreateTableSql());
    }

    /**
     * Drops only these three tables; every other table keeps its rows.
     */
    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS pluto_wifi");
        db.execSQL("DROP TABLE IF EXISTS game_controller");
    }

    /**
     * Seeds the guest with one row each in user, user_settings and gaming: vibrate and sounds on
     * (1), other settings 0, theme 'theme_001', and level 1 with zero time and points. The context
     * argument is not read.
     */
    static void insertDefaultUser(Context context, SQLiteDatabase db) {
        db.execSQL("INSERT INTO user (user_id, user_name, user_profile_path, is_developer) VALUES ('PLUTO_DEFAULT_USER', 'Guest User', NULL, 0);");

        db.execSQL("INSERT INTO user_settings (user_id, flight_control, flight_mode, flight_sensitivity, head_free_mode, swipe_control, vibrate, sounds, theme_id) VALUES ('PLUTO_DEFAULT_USER', 0, 0, 0, 0, 0, 1, 1, 'theme_001');");

        db.execSQL("INSERT INTO gaming (user_id, level_no, total_flight_time, best_time, points) VALUES ('PLUTO_DEFAULT_USER', 1, 0, 0, 0);");
    }

    /**
     * The branch is picked by newVersion alone. SQLiteOpenHelper calls this once with the target
     * version; for databases older than 5 the version 6 branch runs the version 5 steps, whose new
     * tables already hold the version 6 columns.
     */
    static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 3) {
            dropTables(db);
            createTables(db);
        } else if (newVersion == 4) {
            // From 3 to 4 only game_controller is recreated, so its rows are lost while other
            // tables keep theirs.
            if(oldVersion == 3){
                db.execSQL("DROP TABLE IF EXISTS game_controller");
                db.execSQL(ControllerConfig.getCreateTableSql());
            } else {
                dropTables(db);
                createTables(db);
            }
        } else if (newVersion == 5) {
            // Adds the personal info and drones tables, then the institute column on user.
            if(oldVersion < 5) {
                db.execSQL(PersonalInfoTable.getCreateSql());
                db.execSQL(Drone.getCreateTableSql());
                db.execSQL("ALTER TABLE user ADD COLUMN institute TEXT");
                // ADD COLUMN leaves existing rows NULL; this sets them to the four-letter text
                // 'null', not SQL NULL.
                db.execSQL("UPDATE user SET institute = 'null' WHERE institute IS NULL");
            }
        } else if (newVersion == 6) {
            // Example: 5 to 6 skips this branch and runs only the four ALTERs below; 4 to 6 runs
            // the version 5 steps instead and skips those ALTERs.
            if (oldVersion < 5) {
                upgrade(context, db, oldVersion, 5);
            } else if (oldVersion < 6) { // Only run if user is coming from version < 6
                db.execSQL("ALTER TABLE drones ADD COLUMN auth_key TEXT;");
                db.execSQL("ALTER TABLE drones ADD COLUMN vendor TEXT;");
                db.execSQL("ALTER TABLE drones ADD COLUMN status TEXT;");
                db.execSQL("ALTER TABLE user_personal ADD COLUMN name TEXT;");
            }
        }
    }
}
