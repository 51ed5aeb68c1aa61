/*
 * Builds a support screen that initialises the SalesIQ chat SDK and wires two buttons. One logs an
 * analytics event and opens the chat window; the other logs a contact event and opens the phone
 * dialer prefilled with a support number.
 */
package ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtera.controller.R;
import com.zoho.salesiqembed.ZohoSalesIQ;

public class SupportFragment extends Fragment {
    View rootView;
    Button plubo_button;
    FirebaseAnalytics firebaseAnalytics;
    public SupportFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_support, container, false);

        // This flag is set on the host activity's window, so the keyboard stays hidden for the
        // whole activity, not only while this fragment is shown.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        // Runs on every onCreateView, so recreating the view initialises the SDK again.
        ZohoSalesIQ.init(requireActivity().getApplication(), "YOUR_SALESIQ_APP_KEY", "YOUR_SALESIQ_ACCESS_KEY");

        plubo_button = rootView.findViewById(R.id.invokePlubo);

        plubo_button.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("plubo", "Plubo Open Button");
            //Sending Data to Firebase Analytics
            firebaseAnalytics.logEvent("Plubo_open_button", bundle);
            ZohoSalesIQ.Visitor.setName("");
            ZohoSalesIQ.Visitor.setEmail("");
            ZohoSalesIQ.Chat.show();
        });


        rootView.findViewById(R.id.contact_support_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+10000000000"));

                Bundle bundle = new Bundle();
                bundle.putString("contact_Support", "Call us button pressed");
                //Sending Data to Firebase Analytics
                firebaseAnalytics.logEvent("contact_Support", bundle);

                // The event is logged before the dialer starts, so it is recorded even if the
                // activity launch fails.
                startActivity(intent);
            }
        });
        return rootView;
    }


}
