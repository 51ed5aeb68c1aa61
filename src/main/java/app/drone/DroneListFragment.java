/*
 * Builds a list of the current user's drones from the local SQLite table and adds new drones
 * through a dialog. On every resume it asks the drone server for each listed drone's status and
 * warranty dates, then writes the answer to SQLite, Firestore and the in-memory list. The add
 * dialog checks SSID uniqueness in Firestore as the user types. On OK it validates the form and an
 * auth key derived from the SSID, then uploads the invoice; only after a successful upload is the
 * drone stored locally, in Firestore and in the list. Phone verification runs through
 * PhoneVerificationCallback and showOtpDialog and ends in linkPhoneCredential. The drones list
 * object is shared with DroneAdapter, so every change to it is followed by an adapter
 * notification.
 */
package app.drone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.controller.R;
import com.ixtera.controller.data.IxteraAviationContentProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import app.data.DatabaseManager;
import app.data.Drone;

import com.ixtera.controller.multiwiiremote.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import app.device.FileUtils;

/**
 * The drones tab: the pilot's registered drones with their warranty status, and adding one by its
 * WiFi name, checked against the drones already registered in the cloud.
 */
public class DroneListFragment extends Fragment {

    /**
     * Backs DroneAdapter: the adapter holds this same list object, so it is cleared and refilled
     * in place; assigning a new list would leave the adapter showing the old one.
     */
    private List drones;
    /**
     * Read when the fragment is constructed, so a signed-in user is a precondition; every server
     * path and Firestore document below is keyed by this uid.
     */
    String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
    /**
     * Set by the invoice picker result and reset to null each time the add dialog opens; the OK
     * handler refuses to submit while it is null.
     */
    private Uri invoiceUri = null;
    /**
     * Points at the name label of the most recently opened add dialog, so the picker result is
     * shown in that dialog.
     */
    private TextView invoiceNameView;
    TextView emptyView;
    /**
     * Registered in onCreateView and launched by the dialog's upload button.
     */
    private ActivityResultLauncher<Intent> invoicePicker;

    /**
     * Assigned in onCreateView; every mutation of drones here is followed by a notify call on it.
     */
    private DroneAdapter droneAdapter;
    /**
     * Set in onCreateView and read by the upload thread, by the listeners here and directly by
     * PhoneVerificationCallback.
     */
    FirebaseAnalytics analytics;


    // Default: pending
    String defaultStatus = "PENDING";

    /**
     * Asks Firestore whether any user's drones collection already holds a document with this ssid
     * (a collection-group query). An empty result means available and a failed query reports
     * unavailable. A value equal to the last one checked returns without calling the callback, so
     * the error view keeps the previous answer.
     */
    private void checkSsidAvailable(String ssid, SsidCheckCallback callback) {
        if (ssid.equals(lastSsid)) return; // no need for re-check
        lastSsid = ssid;

        // Only three-part names are looked up. For example "PlutoX_" splits into the single part
        // "PlutoX" because Java drops trailing empty parts, so it is passed as available without a
        // query.
        if (ssid.split("_").length != 3) {
            callback.onResult(true); // don't block invalid ones here
            return;
        }

        FirebaseFirestore.getInstance()
                .collectionGroup("drones")
                .whereEqualTo("ssid", ssid)
                .get()
                .addOnCompleteListener(task -> {
                    // Task listeners run on the main thread, so the callback may touch views
                    // directly.
                    if (task.isSuccessful()) {
                        boolean available = task.getResult().isEmpty();
                        Log.d("SSID_CHECK", "✅ SSID available: " + available);
                        callback.onResult(available);
                    } else {
                        callback.onResult(false);
                        Log.e("SSID_CHECK", "❌ Error checking SSID", task.getException());
                    }
                });
    }


    interface InvoiceUploadCallback {
        void onResult(boolean success);
    }
    interface SsidCheckCallback {
        void onResult(boolean available);
    }

    /**
     * Fetches one drone's metadata from the drone server on a new thread, then applies it on the
     * UI thread. The server base comes from the droneServer preference, with a built-in fallback.
     * A non-2xx response or a missing body is ignored. A missing status field makes getString
     * throw, which the catch only prints, so nothing is updated. statusButton may be null, as
     * refreshDroneStatuses passes it.
     */
    private void fetchDroneStatus(String userId, String droneSsid, Button statusButton) {
        OkHttpClient client = new OkHttpClient();

        // Path segments are encoded so user input cannot alter the request path
        String url = App.getInstance().prefs.getString("droneServer", "http://203.0.113.10:8080") + "/api/users/" + Uri.encode(userId) + "/drones/" + Uri.encode(droneSsid) + "/metadata";

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        new Thread(() -> {
            try (Response response = client.newCall(request).execute()) {
                // Only a successful response with a body is parsed; every other outcome leaves the
                // stored status unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    String responseBody = response.body().string();
                    JSONObject json = new JSONObject(responseBody);
                    String status = json.getString("status");
                    // Warranty dates are optional and default to empty strings; onBindViewHolder
                    // cannot parse those and shows them raw when the status is VERIFIED.
                    String warrantyStart = json.optString("warrantyStart", "");
                    String warrantyEnd = json.optString("warrantyEnd", "");

                    // Writes and view updates happen on the UI thread because the adapter must be
                    // notified there. If the fragment has detached by now, requireActivity throws
                    // and the surrounding catch swallows it.
                    requireActivity().runOnUiThread(() -> {


                        // ✅ 1. Update SQLite
                        ContentValues values = new ContentValues();
                        values.put("status", status);
                        values.put("warranty_start", warrantyStart);
                        values.put("warranty_end", warrantyEnd);

                        // The row is selected by SSID, so the local row and the Firestore document
                        // below share one key.
                        DatabaseManager.getInstance(requireContext()).updateDrone(values, droneSsid);


                        // ✅ 2. Update Firestore
                        FirebaseFirestore.getInstance()
                                .collection("users")
                                .document(userId)
                                .collection("userLoginInfo")
                                .document("userDroneInfo")
                                .collection("drones")
                                .document(droneSsid)
                                .update(new WarrantyStatusMap(this, status, warrantyStart, warrantyEnd));

                        // ✅ 3. Update in-memory + UI refresh
                        for (Drone drone : (List<Drone>) drones) {
                            // Only the status is copied into the list entry; new warranty dates
                            // appear in the list after the next loadDronesFromDb.
                            if (drone.getSsid().equals(droneSsid)) {
                                drone.setStatus(status);
                                break;
                            }
                        }

                        // Refreshes the whole list because the matching position is not tracked;
                        // it runs even when no SSID matched.
                        droneAdapter.notifyDataSetChanged();  // Refresh RecyclerView
                        if (statusButton != null) {
                            statusButton.setText(status);
                        }

                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Set by the saved-phone lookup in showAddDroneDialog: true when a non-blank phone was found
     * for the default user.
     */
    private boolean phoneLinked = false;


    /**
     * Turns each Drone into a card. It owns no data: it reads the list the fragment passes in, so
     * the fragment decides when to notify.
     */
    public static class DroneAdapter extends RecyclerView.Adapter<DroneAdapter.DroneViewHolder> {

        private List drones;

        public DroneAdapter(List drones) {
            this.drones = (List) drones;
        }

        @Override
        public DroneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(2131558514, parent, false);
            return new DroneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DroneViewHolder holder, int position) {
            // The password label is rewritten masked on every bind, so a recycled holder does not
            // keep another drone's revealed password.
            Drone drone = (Drone) drones.get(position);
            holder.nameText.setText(drone.getName());
            holder.ssidText.setText("SSID: " + drone.getSsid());
            holder.passwordText.setText("Password: *******");

            // ✅ Always show warranty if verified
            if ("VERIFIED".equalsIgnoreCase(drone.getStatus())) {
                // Server timestamps in the input pattern are reformatted to day, short month and
                // year in the device locale. If either date fails to parse, including an empty or
                // null value, the catch shows the raw strings.
                try {
                    SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                    SimpleDateFormat out = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

                    String start = out.format(in.parse(drone.getWarrantyStart()));
                    String end = out.format(in.parse(drone.getWarrantyEnd()));
                    holder.warrantyText.setText("Warranty: " + start + " → " + end);
                } catch (Exception e) {
                    holder.warrantyText.setText("Warranty: " + drone.getWarrantyStart() + " → " + drone.getWarrantyEnd());
                }
            }else {
                holder.warrantyText.setText("Warranty Unverified");
            }
            // A null status is treated as PENDING for the colour choice.
            String currentStatus = drone.getStatus();
            if (currentStatus == null) currentStatus = "PENDING"; // default for null cases

            holder.statusButton.setText(currentStatus);

            // 🎨 Set background color based on status

            int color;
            // Matching is case-insensitive through toUpperCase, so "under-review" gets the amber
            // tint; any other value gets the pending colour.
            switch (currentStatus.toUpperCase()) {
                case "VERIFIED":
                    color = Color.parseColor("#4CAF50"); // Green
                    break;
                case "UNVERIFIED":
                    color = Color.parseColor("#F44336"); // Red
                    break;
                case "UNDER-REVIEW":
                    color = Color.parseColor("#FFC107"); // Amber
                    break;
                default:
                    color = Color.parseColor("#2196F3"); // Default: pending
                    break;
            }

            // A tint recolours the button's existing background drawable instead of replacing it.
            holder.statusButton.setBackgroundTintList(ColorStateList.valueOf(color));
            holder.statusButton.setText(drone.getStatus());

            // The listener is replaced on every bind, so the callback captures this position's
            // holder and drone. Strong biometrics or the device lock-screen credential are
            // accepted; PasswordAuthCallback does the reveal or hide on success.
            holder.toggleButton.setOnClickListener(v -> {
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("Authenticate to view password")
                        .setSubtitle("Use your phone's lock screen")
                        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                        .build();

                // Requires the item view's context to be a FragmentActivity; the cast fails
                // otherwise.
                BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) holder.itemView.getContext(),
                        ContextCompat.getMainExecutor(holder.itemView.getContext()),
                        new PasswordAuthCallback(this, holder, drone));

                biometricPrompt.authenticate(promptInfo);
            });
            // Try setting the image safely
            try {
                holder.droneImage.setImageResource(drone.getImageResId());
            } catch (Resources.NotFoundException e) {
                Log.e("IMAGE_RES", "Invalid image resource ID: " + drone.getImageResId(), e);

                // Fallback placeholder image
                holder.droneImage.setImageResource(R.drawable.pluto_drone);
            }

        }

        @Override
        public int getItemCount() {
            return drones.size();
        }

        /**
         * Looks up the card's views once per inflated item, so binding does no further lookups.
         */
        public static class DroneViewHolder extends RecyclerView.ViewHolder {
            TextView nameText, ssidText, passwordText, toggleButton, warrantyText;

            ImageView droneImage;;
            Button statusButton;
            public DroneViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.drone_name);
                ssidText = itemView.findViewById(R.id.drone_ssid);
                passwordText = itemView.findViewById(R.id.drone_password);
                toggleButton = itemView.findViewById(R.id.toggle_password);
                warrantyText = itemView.findViewById(R.id.drone_warranty);
                statusButton= itemView.findViewById(R.id.drone_status_button);
                droneImage = itemView.findViewById(R.id.drone_image);

            }
        }
    }



    /**
     * True only when an active network reports connected; this says nothing about whether the
     * drone server answers.
     */
    private boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Attaches the phone credential to the current Firebase user and reports each outcome with a
     * toast and an analytics event. It is reached from the OTP dialog and from automatic
     * verification in PhoneVerificationCallback; toasts use the activity passed in, not the
     * fragment's context.
     */
    final void linkPhoneCredential(PhoneAuthCredential credential, Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Toast.makeText(activity, "No authenticated user", Toast.LENGTH_SHORT).show();
            return;
        }


        user.linkWithCredential(credential)
                .addOnSuccessListener(result -> {
                    Toast.makeText(activity, "Phone linked successfully!", Toast.LENGTH_SHORT).show();
                    analytics.logEvent("phone_linked", null);
                })
                .addOnFailureListener(e -> {
                    Toast.makeText(activity, "Failed to link phone: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.e("LINK_PHONE", "Link failed", e);
                    analytics.logEvent("phone_link_failed", null);
                });
    }




    /**
     * Prefers the provider's display name for the picked document. It falls back to the URI's last
     * path segment when the query returns no cursor, no display-name column or no rows.
     */
    private String getFileName(Uri uri) {
        Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(nameIndex);
                }
            } finally {
                // The finally block closes the cursor even when the name is returned from inside
                // the try.
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View view = inflater.inflate(2131558517, container, false);

        emptyView = view.findViewById(R.id.empty_view);

        analytics = FirebaseAnalytics.getInstance(requireContext());
        // Registered here, before the fragment starts, as the Activity Result API requires. The
        // handler only records the URI and shows its name; validation waits for OK. A cancelled
        // pick leaves invoiceUri as it was.
        invoicePicker = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) {
                            invoiceUri = uri;

                            // get file name
                            String fileName = getFileName(uri);
                            if (invoiceNameView != null) {
                                invoiceNameView.setText(fileName); // Show file name
                            }
                        }
                    }
                }
        );


        Button addDroneButton = view.findViewById(R.id.add_drone_button);
        addDroneButton.setOnClickListener(v -> showAddDroneDialog());



        // The list is created before the adapter, and loadDronesFromDb fills this same object.
        drones = new ArrayList<>();
        droneAdapter = new DroneAdapter((ArrayList) drones);

        RecyclerView recyclerView = view.findViewById(R.id.drone_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        droneAdapter = new DroneAdapter(drones);
        recyclerView.setAdapter(droneAdapter);

        // Runs after the adapter is attached, so its notify call reaches the RecyclerView;
        // onResume then refreshes these drones from the server.
        loadDronesFromDb();


        return view;
    }

    /**
     * Replaces the list contents with every row of the local drones table (no selection filter),
     * then toggles the empty-state view. Clearing first means a reload never duplicates entries.
     */
    private void loadDronesFromDb() {
        DatabaseManager db = DatabaseManager.getInstance(requireContext());
        Cursor cursor = db.queryDrones(null);
        drones.clear();

        // A null cursor or an empty table leaves the list empty, and the empty view is shown.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Drone drone = Drone.fromCursor(cursor);
                String TAG = "DATABASE";
                Log.d(TAG, "Loaded drone: " + drone.getName() + "\nLoaded SSID: " + drone.getSsid() + "\nLoaded password: *******"+"\nLoaded phoneNo: " + drone.getPhoneNo()+"\nLoaded purchaseDate: " + drone.getPurchaseDate()+"\nLoaded warrenty start and end: " + drone.getWarrantyStart()+ " to "+ drone.getWarrantyEnd());


                drones.add(drone);
            } while (cursor.moveToNext());
            cursor.close();
        }

        // Notify adapter that data changed
        droneAdapter.notifyDataSetChanged();


        if (drones.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
    /**
     * Last value passed to checkSsidAvailable. It starts empty, and empty input never reaches the
     * check, so the first real SSID is always looked up. It lives as long as the fragment, so
     * reopening the dialog with the same SSID skips the lookup.
     */
    private String lastSsid = "";

    /**
     * Runs on every return to this screen, after onCreateView has loaded the list.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Refresh statuses from the server
        refreshDroneStatuses();
    }

    /**
     * Starts one background request per listed drone. They complete in any order and each updates
     * only its own drone; an empty list sends nothing.
     */
    private void refreshDroneStatuses() {

        for (Drone drone : (List<Drone>) drones) {
            fetchDroneStatus(userId, drone.getSsid(), null);
        }
    }

    /**
     * Builds and shows the add-drone dialog: views are wired first, and button handlers are
     * attached in the show listener. The dialog is not cancelable and its buttons are layout
     * views, not dialog buttons. It therefore closes only through close, cancel or a successful
     * OK, and failed validation leaves it open with error labels shown.
     */
    private void showAddDroneDialog() {
        // Inflate layout
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(2131558501, null);

        // Overlay progress bar
        ProgressBar progressBarOverlay = new ProgressBar(getActivity());
        progressBarOverlay.setIndeterminate(true);
        progressBarOverlay.setVisibility(View.GONE);
        FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        progressBarOverlay.setLayoutParams(progressLp);

        // Wrap dialog view with overlay
        FrameLayout rootLayout = new FrameLayout(getActivity());
        // The form and the centered spinner share one FrameLayout; the spinner is added second, so
        // it draws on top of the form during the upload.
        rootLayout.addView(dialogView);
        rootLayout.addView(progressBarOverlay);

        // Views
        Spinner aircraftSpinner = dialogView.findViewById(R.id.aircraft_spinner);
        EditText ssidInput = dialogView.findViewById(R.id.ssid_input);
        EditText passwordInput = dialogView.findViewById(R.id.password_input);
        EditText phoneNoInput = dialogView.findViewById(R.id.phone_input);
        TextView verifyPhoneBtn = dialogView.findViewById(R.id.verify_phone_btn);

        // A small spinner is inserted just after the verify button in the same parent and stays
        // visible while an OTP request is in flight.
        ProgressBar otpProgressSmall = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
        otpProgressSmall.setIndeterminate(true);
        otpProgressSmall.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) verifyPhoneBtn.getParent();
        // The cast below needs the parent's default layout params to be MarginLayoutParams; the
        // margin is set after insertion because addView supplies those params.
        parent.addView(otpProgressSmall, parent.indexOfChild(verifyPhoneBtn) + 1);
        ((ViewGroup.MarginLayoutParams) otpProgressSmall.getLayoutParams()).setMargins(16, 0, 0, 0);
        // Setting the params again triggers a layout request, so the changed margin takes effect.
        otpProgressSmall.setLayoutParams(otpProgressSmall.getLayoutParams());
        // Stays hidden until the saved-phone lookup below decides whether verification is needed.
        verifyPhoneBtn.setVisibility(View.GONE);


        EditText purchaseInput = dialogView.findViewById(R.id.purchase_date_input);
        Button okButton = dialogView.findViewById(R.id.ok_button);
        Button cancelButton = dialogView.findViewById(R.id.cancel_button);
        ImageButton closeButton = dialogView.findViewById(R.id.close_button);

        ImageButton uploadInvoiceBtn = dialogView.findViewById(R.id.upload_invoice_button);

        TextView invoiceErrorView = dialogView.findViewById(R.id.invoice_error_view);
        TextView phoneErrorView = dialogView.findViewById(R.id.phone_error_view);
        TextView ssidErrorView = dialogView.findViewById(R.id.ssid_error_view);
        TextView authKeyErrorView = dialogView.findViewById(R.id.auth_key_error_view);
        TextView purchaseDateErrorView = dialogView.findViewById(R.id.purchase_date_error_view);
        EditText authKeyInput = dialogView.findViewById(R.id.auth_key_input);

        Spinner vendorSpinner = dialogView.findViewById(R.id.vendor_spinner);

        // Error labels start hidden; the invoice label keeps the visibility from the layout.
        authKeyErrorView.setVisibility(View.GONE);
        phoneErrorView.setVisibility(View.GONE);
        ssidErrorView.setVisibility(View.GONE);
        purchaseDateErrorView.setVisibility(View.GONE);

        // Every change, including the prefix written by the aircraft spinner, asks for a
        // uniqueness check; checkSsidAvailable filters repeats and names that are not in three
        // parts.
        ssidInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String ssid = s.toString().trim();

                // Clearing the field hides the error without a lookup and leaves lastSsid
                // unchanged.
                if (ssid.isEmpty()) {
                    ssidErrorView.setVisibility(View.GONE);
                    return;
                }

                checkSsidAvailable(ssid, available -> {
                    if (!available) {
                        ssidErrorView.setVisibility(View.VISIBLE);
                        ssidErrorView.setText("❌ SSID already registered.");
                        ssidInput.setTextColor(Color.RED);
                    } else {
                        ssidErrorView.setVisibility(View.GONE);
                        ssidInput.setTextColor(Color.BLACK);
                    }
                });
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        // Shared with the date picker: it opens on today the first time and on the last chosen
        // date afterwards.
        Calendar calendar = Calendar.getInstance();

        // Spinner for Aircraft
        String[] aircraftTypes = {"PlutoX", "Pluto 1.2"};
        ArrayAdapter<String> aircraftAdapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_spinner_item, aircraftTypes);
        aircraftAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        aircraftSpinner.setAdapter(aircraftAdapter);

        // Spinner for Vendor
        String[] vendorTypes = {"Website", "Amazon", "Other"};
        ArrayAdapter<String> vendorAdapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_spinner_item, vendorTypes);
        vendorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vendorSpinner.setAdapter(vendorAdapter);


        // Check if phone is saved in DB
        final String currentUserId = "PLUTO_DEFAULT_USER";

        // Looks up a saved phone for the fixed default user id, not the Firebase uid. A non-blank
        // value fills the field and hides the verify button; a blank value, no row or no cursor
        // shows the button.
        Cursor cursor = requireContext().getContentResolver().query(
                IxteraAviationContentProvider.userPersonalUri,
                null,
                "user_id = ?",
                new String[]{ currentUserId },
                null
        );

        String savedPhone = null;
        if (cursor != null && cursor.moveToFirst()) {
            savedPhone = cursor.getString(cursor.getColumnIndex("phone"));
            if (savedPhone != null && !savedPhone.trim().isEmpty()) {
                phoneNoInput.setText(savedPhone);
                phoneLinked = true;
                verifyPhoneBtn.setVisibility(View.GONE);
            } else {
                phoneLinked = false;
                verifyPhoneBtn.setVisibility(View.VISIBLE);
            }
            cursor.close();
        } else {
            // fallback
            phoneLinked = false;
            verifyPhoneBtn.setVisibility(View.VISIBLE);
        }

        // The chosen date is shown as day-month-year with dashes; the OK handler checks only that
        // the field is non-empty.
        purchaseInput.setOnClickListener(v -> {
            new DatePickerDialog(getActivity(), (DatePicker view, int year, int month, int dayOfMonth) -> {
                calendar.set(year, month, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                purchaseInput.setText(sdf.format(calendar.getTime()));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // Picking a model overwrites the SSID with that model's prefix and puts placeholder text
        // in the password field, discarding what was typed.
        aircraftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedModel = aircraftTypes[position];
                if (selectedModel.equals("PlutoX")) {
                    ssidInput.setText("PlutoX_");
                } else {
                    ssidInput.setText("Pluto_");
                }
                passwordInput.setText("Will be generated...");
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });



        // Reset on every open, so an invoice picked in an earlier dialog cannot satisfy this
        // dialog's check.
        invoiceUri = null;
        invoiceNameView = dialogView.findViewById(R.id.invoice_name_view);
        // Any MIME type is accepted; the openable category limits the chooser to content that can
        // be opened as a stream.
        uploadInvoiceBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            invoicePicker.launch(Intent.createChooser(intent, "Select Invoice File"));
        });

        // Create dialog

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(rootLayout)
                .setCancelable(false)
                .create();

        // A transparent window lets the layout's own background show instead of the dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.setOnShowListener(d -> {
            closeButton.setOnClickListener(v -> dialog.dismiss());

            // Starts Firebase phone verification with a 60-second timeout.
            // PhoneVerificationCallback handles each outcome and sends a delivered code to
            // showOtpDialog; an empty field stops here with a toast.
            verifyPhoneBtn.setOnClickListener(v -> {
                String phone = phoneNoInput.getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(getActivity(),"Please enter a phone number first",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Add +91 if not already added
                if (!phone.startsWith("+")) {
                    phone = "+91" + phone; // default India
                }

                Log.d("OTP_VERIFY", "Sending OTP to: " + phone);

                otpProgressSmall.setVisibility(View.VISIBLE); // show progress

                PhoneAuthOptions options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                        .setPhoneNumber(phone)
                        .setTimeout(60L, TimeUnit.SECONDS)
                        .setActivity(requireActivity())
                        .setCallbacks(new PhoneVerificationCallback(this, otpProgressSmall))
                        .build();

                PhoneAuthProvider.verifyPhoneNumber(options);
            });

            // Validation runs in a fixed order and stops at the first failure: connectivity, auth
            // key present, phone present, SSID format, purchase date, invoice, then the auth key
            // value. Nothing is stored until the invoice upload succeeds.
            okButton.setOnClickListener(v -> {
                String selectedModel = aircraftSpinner.getSelectedItem().toString();
                String ssid = ssidInput.getText().toString().trim();
                String phoneNo = phoneNoInput.getText().toString().trim();
                String purchaseDate = purchaseInput.getText().toString().trim();
                String authKey = authKeyInput.getText().toString().trim();
                String purchaseSource = vendorSpinner.getSelectedItem().toString();

                if (!hasInternet()) {
                    Toast.makeText(getActivity(), "No internet connection. Please try again later.", Toast.LENGTH_LONG).show();
                    return;
                }

                if (authKey.isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter Auth Key", Toast.LENGTH_SHORT).show();
                    authKeyErrorView.setVisibility(View.VISIBLE);
                    authKeyErrorView.setText("Please enter Auth Key");
                    return;
                }

                if (phoneNo.isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter phone number", Toast.LENGTH_SHORT).show();
                    phoneErrorView.setVisibility(View.VISIBLE);
                    phoneErrorView.setText("Please enter phone number");
                    return;
                }

                // The whole SSID must end in an underscore, four digits, an underscore and three
                // to five digits: Pluto_1234_567 passes, Pluto_123_4567 does not.
                String ssidPattern = ".*_(\\d{4})_(\\d{3,5})";
                if (!ssid.matches(ssidPattern)) {
                    Toast.makeText(getActivity(), "Invalid SSID format. Use format like Pluto_XXXX_XXXX", Toast.LENGTH_SHORT).show();
                    ssidErrorView.setVisibility(View.VISIBLE);
                    ssidErrorView.setText("Invalid SSID format. Use format like Pluto_XXXX_XXXX");
                    return;
                }

                if (purchaseDate.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select purchase date", Toast.LENGTH_SHORT).show();
                    purchaseDateErrorView.setVisibility(View.VISIBLE);
                    purchaseDateErrorView.setText("Please select purchase date");
                    return;
                }

                // The invoice error label is the only one without a toast; the user sees just the
                // label.
                if (invoiceUri == null) {
                    invoiceErrorView.setVisibility(View.VISIBLE);
                    invoiceErrorView.setText("Please upload the invoice file.");
                    return;
                } else {
                    invoiceErrorView.setVisibility(View.GONE);
                }

                invoiceErrorView.setVisibility(View.GONE);

                Map<String, String> metadataMap = new HashMap<>();
                metadataMap.put("ssid", ssid);
                metadataMap.put("purchaseDate", purchaseDate);
                metadataMap.put("phoneNo", phoneNo);
                metadataMap.put("authKey", authKey);
                metadataMap.put("vendor", purchaseSource);
                metadataMap.put("status", "PENDING");

                // Serialised before the auth key check but sent only after it passes; the status
                // is always PENDING at submission.
                String metadataJson = new Gson().toJson(metadataMap);

                // The expected auth key is the sum of the two numeric SSID parts: Pluto_1234_567
                // gives 1234 + 567 = 1801. The digit limits in the pattern keep the sum far inside
                // int range.
                String[] ssidParts = ssid.split("_");
                int correctAuthKey = Integer.parseInt(ssidParts[1]) + Integer.parseInt(ssidParts[2]);

                try {
                    // Compared as integers, so leading zeros are accepted (01801 equals 1801);
                    // input that is not a number goes to the catch.
                    int enteredKey = Integer.parseInt(authKey);
                    if (enteredKey != correctAuthKey) {
                        authKeyErrorView.setVisibility(View.VISIBLE);
                        authKeyErrorView.setText("Incorrect Auth Key.");
                        Toast.makeText(getActivity(), "Incorrect Auth Key", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        authKeyErrorView.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException e) {
                    authKeyErrorView.setVisibility(View.VISIBLE);
                    authKeyErrorView.setText("Auth Key must be a valid number.");
                    Toast.makeText(getActivity(), "Auth Key must be a number", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The model goes before the key when the key is even and after it when the key is
                // odd: 1801 with Pluto 1.2 gives "1801pluto", and 1200 with PlutoX gives
                // "plutox1200".
                String model = selectedModel.equals("PlutoX") ? "plutox" : "pluto";
                String droneName = (correctAuthKey % 2 == 0)
                        ? model + correctAuthKey
                        : correctAuthKey + model;

                int imageResId = selectedModel.equals("PlutoX")
                        ? R.drawable.pluto_x_drone
                        : R.drawable.plutodrone;

                // The overlay spinner stays visible until the upload callback hides it, whatever
                // the outcome.
                progressBarOverlay.setVisibility(View.VISIBLE);
                // uploadInvoice reports on its worker thread, so the result is moved to the UI
                // thread before any view or the list is touched.
                uploadInvoice(userId, ssid, invoiceUri, metadataJson, success -> {
                    requireActivity().runOnUiThread(() -> {
                        if (success) {
                            progressBarOverlay.setVisibility(View.GONE);
                            // A new drone starts with defaultStatus and empty warranty dates; the
                            // next server refresh in onResume fills them in.
                            Drone drone = new Drone(selectedModel, ssid, droneName,
                                    purchaseDate, phoneNo, authKey, purchaseSource, defaultStatus, "", "", imageResId);

                            // ✅ LOG 1: WHAT IS BEING CREATED
                            Log.d("DroneDataCheck", "Saving: "
                                    + "name=" + drone.getName()
                                    + ", ssid=" + drone.getSsid()
                                    + ", phoneNo=" + drone.getPhoneNo()
                                    + ", purchaseDate=" + drone.getPurchaseDate()
                                    + ", password=*******"
                                    + ", status=" + drone.getStatus()
                                    + ", warrantyStart=" + drone.getWarrantyStart()
                                    + ", warrantyEnd=" + drone.getWarrantyEnd()
                                    + ", imageResId=" + drone.getImageResId()
                                    + ", authKey=*******"
                                    + ", vendor=" + drone.getVendor());


                            ContentValues values = Drone.toContentValues(
                                    drone.getName(),
                                    drone.getSsid(),
                                    drone.getPurchaseDate(),
                                    drone.getPhoneNo(),
                                    drone.getPassword(),
                                    drone.getAuthKey(),
                                    drone.getVendor(),
                                    drone.getStatus(),
                                    drone.getWarrantyStart(),
                                    drone.getWarrantyEnd(),
                                    drone.getImageResId()
                            );


                            DatabaseManager db = DatabaseManager.getInstance(requireContext());
                            // The local insert happens first. The Firestore write below is
                            // asynchronous and a failure is only logged, so the local row stays
                            // either way.
                            db.insertDrone(values);



                            // 🔥 Firestore: Add Drone
                            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                            Map<String, Object> droneMap = new HashMap<>();
                            droneMap.put("name", drone.getName());
                            droneMap.put("ssid", drone.getSsid());
                            droneMap.put("purchaseDate", drone.getPurchaseDate());
                            droneMap.put("password", drone.getPassword());
                            droneMap.put("phoneNo", drone.getPhoneNo());
                            droneMap.put("authKey", drone.getAuthKey());
                            droneMap.put("vendor", drone.getVendor());
                            droneMap.put("warrantyStart", drone.getWarrantyStart());
                            droneMap.put("warrantyEnd", drone.getWarrantyEnd());
                            droneMap.put("imageResId", drone.getImageResId());

                            // set writes the whole document, keyed by SSID, and replaces any
                            // earlier document with that id for this user.
                            firestore.collection("users").document(userId).collection("userLoginInfo").document("userDroneInfo").collection("drones").document(drone.getSsid()).set(droneMap).addOnSuccessListener(aVoid -> Log.d("FIRESTORE", "Drone added to Firestore")).addOnFailureListener(e -> Log.e("FIRESTORE", "Error adding drone", e));


                            analytics.logEvent("drone_added", null);

                            // The drone is appended at the end, so notifyItemInserted gets the
                            // last index and only this row is animated in.
                            drones.add(drone);
                            droneAdapter.notifyItemInserted(drones.size() - 1);
                            dialog.dismiss();
                        } else {
                            // On failure the dialog stays open with its inputs, so the user can
                            // retry the upload.
                            progressBarOverlay.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Upload failed. Try again.", Toast.LENGTH_LONG).show();
                            analytics.logEvent("invoice_upload_failed", null);
                        }
                    });
                });

            });

            cancelButton.setOnClickListener(v -> dialog.dismiss());
        });

        dialog.show();
    }

    /**
     * Asks for the SMS code in a simple dialog and combines it with verificationId into a
     * credential for linkPhoneCredential. An empty code only shows a toast; the dialog closes on
     * Verify either way, so another attempt needs a new verification request.
     */
    final void showOtpDialog(Activity activity, String verificationId) {
        EditText otpInput = new EditText(activity);
        otpInput.setHint("Enter OTP");

        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Verify Phone")
                .setMessage("Enter the OTP sent to your phone")
                .setView(otpInput)
                .setPositiveButton("Verify", (dialog, which) -> {
                    String otpCode = otpInput.getText().toString().trim();
                    if (!otpCode.isEmpty()) {
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpCode);
                        linkPhoneCredential(credential, activity);
                    } else {
                        Toast.makeText(activity, "OTP is empty", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Posts the invoice file and the metadata JSON as a multipart form to the drone server on a
     * new thread. Success means any 2xx response code; any exception, from reading the file or
     * from the network, reports false. The callback always runs on this worker thread.
     */
    private void uploadInvoice(String userId, String ssid, Uri invoiceUri, String metadataJson, InvoiceUploadCallback callback) {
        new Thread(() -> {
            try {
                // FileUtils turns the content URI into a File, whose name becomes the file name of
                // the invoice part.
                File file = FileUtils.getFileFromUri(requireContext(), invoiceUri);
                OkHttpClient client = new OkHttpClient();

                // Prepare file part
                RequestBody fileBody = RequestBody.create(file,
                        MediaType.get("application/octet-stream")
                );

                // Prepare JSON metadata part
                RequestBody metadataBody = RequestBody.create(
                        metadataJson, MediaType.get("application/json"));

                // Build Multipart Body
                RequestBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("invoice", file.getName(), fileBody) // file part
                        .addFormDataPart("metadata", metadataJson) // metadata part
                        .build();

                // Build request; path segments are encoded so user input cannot alter the request path
                Request request = new Request.Builder()
                        .url(App.getInstance().prefs.getString("droneServer", "http://203.0.113.10:8080") + "/api/users/" + Uri.encode(userId) + "/drones/" + Uri.encode(ssid) + "/invoices")
                        .post(multipartBody)
                        .build();

                // Execute
                Response response = client.newCall(request).execute();
                try {
                    callback.onResult(response.isSuccessful());
                    analytics.logEvent("invoice_upload", null);
                } finally {
                    // The finally block closes the response body even if the callback throws.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(false);
                analytics.logEvent("invoice_upload_failed", null);
            }
        }).start();
    }

}
