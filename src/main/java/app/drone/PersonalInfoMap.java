/*
 * Holds the five personal-info values under fixed keys so one Firestore set call can write them.
 */
package app.drone;

import java.util.HashMap;

class PersonalInfoMap extends HashMap<String, String> {
    PersonalInfoMap(String email, String name, String phone, String dob, String institute) {
        put("email", email);
        put("name", name);
        put("phone", phone);
        put("dob", dob);
        put("institute", institute);
    }
}
