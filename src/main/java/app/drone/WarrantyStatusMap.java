/*
 * A raw HashMap prefilled with status, warrantyStart and warrantyEnd under those keys.
 * fetchDroneStatus passes it to Firestore's update, so only these three fields of the drone
 * document change.
 */
package app.drone;

import java.util.HashMap;

class WarrantyStatusMap extends HashMap {
    final DroneListFragment fragment;
    final String status;
    final String warrantyStart;
    final String warrantyEnd;

    WarrantyStatusMap(DroneListFragment fragment, String status, String warrantyStart, String warrantyEnd) {
        this.fragment = fragment;
        this.status = status;
        this.warrantyStart = warrantyStart;
        this.warrantyEnd = warrantyEnd;
        this.put("status", status);
        this.put("warrantyStart", warrantyStart);
        this.put("warrantyEnd", warrantyEnd);
    }
}
