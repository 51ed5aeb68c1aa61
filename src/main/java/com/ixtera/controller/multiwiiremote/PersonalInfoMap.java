/*
 * Packs a pilot's five personal-info strings into a map under fixed keys, so they can be written
 * as one Firestore document.
 */
package com.ixtera.controller.multiwiiremote;

import java.util.HashMap;

class PersonalInfoMap extends HashMap<String, Object> {
    PersonalInfoMap(String email, String name, String phone, String dob, String institute) {
        put("email", email);
        put("name", name);
        put("phone", phone);
        put("dob", dob);
        put("institute", institute);
    }
}
