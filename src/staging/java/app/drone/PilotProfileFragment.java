package app.drone;

import androidx.fragment.app.Fragment;

/**
 * Build placeholder: the first commit's PilotProfileFragment (src/main/java) doesn't compile yet. Its issue
 * brings that in and deletes this file.
 */
public class PilotProfileFragment extends Fragment {
}
