package app.drone;

import androidx.fragment.app.Fragment;

/**
 * Build placeholder: the first commit's DroneListFragment (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class DroneListFragment extends Fragment {
}
