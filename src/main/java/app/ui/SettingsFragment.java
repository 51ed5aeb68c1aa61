/*
 * Inflates the settings layout and links each of its buttons to an activity, which starts when the
 * button is tapped. There is no other state or logic.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.R;
import com.ixtera.controller.helpers.ARBuildActivity;
import com.ixtera.controller.settings.DeveloperSettings;
import com.ixtera.controller.settings.FirmwareFlasher;
import com.ixtera.controller.settings.GalleryActivity;
import com.lorraTec.Tutorial.TutorialsActivity;

/**
 * The settings hub's Settings tab: opens the app's other settings screens.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        opens(view, R.id.settings_firmware, FirmwareFlasher.class);
        opens(view, R.id.settings_gallery, GalleryActivity.class);
        opens(view, R.id.settings_tutorials, TutorialsActivity.class);
        opens(view, R.id.settings_ar_build, ARBuildActivity.class);
        opens(view, R.id.settings_developer, DeveloperSettings.class);
        return view;
    }

    /**
     * Each buttonId must exist in the inflated layout, since the result of findViewById is used
     * without a null check.
     */
    private void opens(View view, int buttonId, final Class<?> screen) {
        view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The context is taken at tap time, so requireContext throws if the fragment is no
                // longer attached.
                startActivity(new Intent(requireContext(), screen));
            }
        });
    }
}
