package app.drone;

import androidx.fragment.app.Fragment;

/**
 * Build placeholder: the first commit's FlightLogFragment (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class FlightLogFragment extends Fragment {
}
