/*
 * Shows a layout with one child forced visible. On API 28 and later, it also shifts another child
 * right by the width of the display cutout. The cutout is read inside a global layout listener on
 * that child rather than directly in onCreateView. The listener removes itself once it has applied
 * the margin.
 */
package app.joystick.ui;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

public class CutoutFragment extends Fragment {

    public static Fragment newInstance() {
        return new CutoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(2131558717, container, false);

        // Forces this child visible whatever its state in the inflated layout.
        view.findViewById(2131362765).setVisibility(View.VISIBLE);

        // DisplayCutout and getDisplayCutout exist only from API 28 (Android P), so older devices
        // keep the layout as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            View cutoutView = view.findViewById(2131362773);
            cutoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {

                    // Reads insets from the activity's decor view, so the fragment must still be
                    // attached when a layout pass runs; requireActivity throws otherwise.
                    DisplayCutout cutout = requireActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    // Only the first bounding rectangle is used. If there is no cutout, the
                    // listener stays registered and runs again on every later layout pass.
                    if (cutout != null && cutout.getBoundingRects().size() > 0)
                    {
                        Rect cutoutRect = cutout.getBoundingRects().get(0);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // The left margin equals the cutout rectangle's width; for example, an 80
                        // px wide cutout moves the view 80 px to the right.
                        layoutParams.setMargins(cutoutRect.width(), 0, 0, 0);
                        cutoutView.setLayoutParams(layoutParams);
                        // Apply the margin only once
                        cutoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });

        }

        return view;

    }
}
