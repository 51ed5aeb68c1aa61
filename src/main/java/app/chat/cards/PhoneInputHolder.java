/*
 * Renders a chat message that may carry a phone input card: its text, an optional image and, only
 * for the last message of a chat whose status is 2, 5 or 6 with an input card, a number field
 * beside a country dial-code picker. The number and the displayed dial code are kept together in
 * the shared InputStateStore under "value" and "ccode". The TextWatcher callbacks write them on
 * typing, and the picker dialog's selection callback writes "ccode". bindMessage restores both
 * values from the store, else from the card, else from a detected dial code. Submit joins code and
 * number, checks them with one regex and sends "code number" to the ChatCallback.
 */
package app.chat.cards;

import app.support.CountryUtils;
import app.support.ThemeColors;

import app.chat.listeners.CardActionListener;
import app.chat.listeners.ChatCallback;

import adapters.InputStateStore;

import app.dialogs.DialogBuilder;

import app.common.DisplayUtil;

import imageloader.ImageLoader;

import theme.ColorAttrs;

import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.models.Country;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The holder is its own TextWatcher for the number field, registered only through attachWatcher.
 * The nested adapter and interface serve the country picker dialog.
 */
public class PhoneInputHolder extends BaseMessageViewHolder implements TextWatcher {

    private LinearLayout inputContainer, countryPicker;
    private RelativeLayout submitButton;
    private EditText phoneInput;
    /**
     * Receives the submitted phone string. Inside CountryAdapter, the name listener instead refers
     * to the adapter's own CountrySelectListener field.
     */
    private ChatCallback listener;
    /**
     * Holds the in-progress "value" and "ccode", so both survive rebinding and are shared with
     * submit and the picker.
     */
    private InputStateStore chatController;
    private TextView errorText;
    private TextView countryCodeText;
    private ImageView iconView;
    private ImageView displayImage;
    private TextView timeView;

    /**
     * All child views are looked up and styled once, so bindMessage only changes content,
     * visibility and listeners.
     */
    public PhoneInputHolder(View itemView, ConstraintLayout layoutMessageOption, ChatCallback listener, InputStateStore chatController, CardActionListener cardListener) {
        super(itemView, cardListener);
        super.setMessageOptionLayout(layoutMessageOption);
        this.listener = listener;
        this.chatController=chatController;
        displayImage = itemView.findViewById(R.id.image_view);
        countryPicker = itemView.findViewById(R.id.country_picker);
        countryCodeText = itemView.findViewById(R.id.country_code_text);
        countryCodeText.setTypeface(DisplayUtil.getRegularTypeface());
        iconView = itemView.findViewById(R.id.icon_view);
        phoneInput = itemView.findViewById(R.id.chatinput);
        phoneInput.setBackground(ThemeColors.createBackground(
                Color.TRANSPARENT, ThemeColors.resolveColor(phoneInput.getContext(), ThemeAttributes.inputBackgroundColor), DisplayUtil.dpToPx(4), 0, 0));
        phoneInput.setTypeface(DisplayUtil.getRegularTypeface());
        applyInputStyle(phoneInput);
        inputContainer = itemView.findViewById(R.id.input_container);
        submitButton = itemView.findViewById(R.id.send_button);
        errorText = itemView.findViewById(R.id.error_view);
        errorText.setTypeface(DisplayUtil.getRegularTypeface());
        timeView = itemView.findViewById(R.id.time_view);
        timeView.setTypeface(DisplayUtil.getRegularTypeface());
    }

    /**
     * Uses the network country first and falls back to the configured locale's country only when
     * that lookup returns null or an empty string. Any exception is logged, and the code found so
     * far, which may still be null, is passed to CountryUtils.getDialCode.
     */
    private String detectCountryCode() {
        String countryCode = null;
        try {
            TelephonyManager tm = (TelephonyManager) phoneInput.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryCode = tm.getNetworkCountryIso();
            }
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = phoneInput.getContext().getResources().getConfiguration().locale.getCountry();
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return CountryUtils.getDialCode(countryCode);
    }

    /**
     * Shows the card's first error, or the default invalid-phone text when that list is null or
     * empty. Without an input card, the view is made visible with its previous text.
     */
    private void showPhoneError(boolean show, Message.Meta meta) {
        if (show) {
            errorText.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> errors = meta.getInputCard().getError();
                if (errors != null && errors.size() > 0) {
                    errorText.setText(String.valueOf(errors.get(0)));
                } else {
                    errorText.setText(InputCardStrings.invalid_phone_error);
                }
            }
        } else {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * While attached, the setText calls in bindMessage also pass through onTextChanged and rewrite
     * the store.
     */
    public void detachWatcher() {
        phoneInput.removeTextChangedListener(this);
    }

    public void attachWatcher() {
        phoneInput.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The existing table is updated in place rather than replaced, so a "ccode" chosen in the
        // picker survives typing.
        Hashtable<String, String> data = this.chatController.getInputData();
        if(data==null){
            data = new Hashtable<>();
        }
        data.put("value", s.toString());
        // The dial code shown is stored on every keystroke. For example, typing with "+91"
        // displayed stores ccode "+91" next to the number.
        data.put("ccode", countryCodeText.getText().toString());
        this.chatController.setInputData(data);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides a shown error. Validation in bindMessage runs after its setText calls, so
        // this does not undo it.
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message message) {
        super.bindMessage(chat, message);
        InputStateStore.renderMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(), !message.isLastMessage());
        iconView.setColorFilter(ThemeColors.resolveColor(iconView.getContext(), ThemeAttributes.inputIconTint));
        boolean hideImage = true;
        // noCardContent becomes true only when neither the image nor the input is shown, and it is
        // passed to bindTimeView.
        boolean noCardContent = false;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            displayImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(displayImage, message.getMeta().getDisplayCard().getImage(), 10);
            hideImage = false;
        } else {
            displayImage.setVisibility(View.GONE);
        }
        // Set on every bind, even when the image is hidden, so a recycled holder always points at
        // the current message.
        displayImage.setOnClickListener((view) -> getItemClickListener().onImageClick(message));
        // the input is only offered on the last message while the chat is in one of these states
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            phoneInput.setHint(message.getMeta().getInputCard().getPlaceholder());
            Hashtable<String, String> hashtable = chatController.getInputData();
            String phoneNumber = null, countryCode = null;
            if (hashtable != null) {
                phoneNumber = hashtable.get("value");
                countryCode = hashtable.get("ccode");
            }
            // Fetched once per bind and captured by the picker's adapter as its initial list.
            ArrayList<Country> countries = CountryUtils.getCountries();
            // A stored number wins. Its stored code is shown as is, and a missing code leaves the
            // label empty.
            if(phoneNumber!=null && phoneNumber.length()>0){
                phoneInput.setText(phoneNumber);
                phoneInput.setSelection(phoneInput.getText().toString().length());
                countryCodeText.setText(countryCode);
            }else if(message.getMeta()!=null && message.getMeta().getInputCard()!=null && (message.getMeta().getInputCard().getValue()!=null || message.getMeta().getInputCard().getCountryCode()!=null)){
                Hashtable<String,String> data = new Hashtable<>();
                String value = message.getMeta().getInputCard().getValue();
                String ccode;
                if(value!=null){
                    // Strips the card's code from its value. For example, value "+919876543210"
                    // with code "+91" becomes "9876543210". String.replace removes every
                    // occurrence of the code, not only a leading one.
                    if(message.getMeta().getInputCard().getCountryCode()!=null && value.contains(message.getMeta().getInputCard().getCountryCode())){
                        value = value.replace(message.getMeta().getInputCard().getCountryCode(),"");
                    }
                    data.put("value",value);
                }
                // A detected code is displayed and also stored, so an unedited submit can use it.
                if(message.getMeta().getInputCard().getCountryCode()!=null){
                    data.put("ccode",message.getMeta().getInputCard().getCountryCode());
                    ccode = message.getMeta().getInputCard().getCountryCode();
                }else{
                    // With no code on the card, a detected dial code is used; it is stored only
                    // when not null.
                    ccode = detectCountryCode();
                    if(ccode!=null){
                        data.put("ccode",ccode);
                    }
                }
                // A card-derived table replaces the store, so an unedited submit sends exactly
                // what is displayed.
                chatController.setInputData(data);
                phoneInput.setText(value);
                phoneInput.setSelection(phoneInput.getText().toString().length());
                countryCodeText.setText(ccode);
            }else{
                // Clears leftover text from a previous message and shows a detected dial code,
                // which is not stored until the user types or picks a country.
                phoneInput.setText(null);
                countryCodeText.setText(detectCountryCode());
            }

            // Posted so focus and keyboard are requested after this bind returns, once the
            // container shown above is in place.
            phoneInput.post(new Runnable() {
                @Override
                public void run() {
                    phoneInput.requestFocus();
                    LiveChatUtil.showKeyboard(phoneInput);
                }
            });
            // Only the number, without its code, is checked here; an empty field shows no error.
            // For example, "9876543210" matches as three, three and four digits, while "12ab"
            // shows the error.
            String v = phoneInput.getText().toString().trim();
            boolean showError = false;
            if (v.length() > 0) {
                Pattern ePattern = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
                Matcher m = ePattern.matcher(v);
                showError = !m.matches();
            }
            showPhoneError(showError, message.getMeta());
            setActiveInput(phoneInput);
            applyRoundedBackground(submitButton, DisplayUtil.dpToPx(3), ColorAttrs.submitButtonColor);
            applyRoundedBackground(phoneInput, DisplayUtil.dpToPx(3), ThemeAttributes.inputBackgroundColor);
            applyRoundedBackground(countryPicker, DisplayUtil.dpToPx(3), ThemeAttributes.inputBackgroundColor);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the store, not the views, so a code shown but never stored counts as
                    // missing and the submit fails.
                    Hashtable<String, String> hashtable = chatController.getInputData();
                    String phoneNumber = null, countryCode = null;
                    if (hashtable != null) {
                        phoneNumber = hashtable.get("value");
                        countryCode = hashtable.get("ccode");
                    }
                    boolean isValid = false;
                    // Both parts must be present. The code and number are joined before matching.
                    // For example, "+91" and "9876543210" give "+919876543210": the optional
                    // prefix takes "+91" and the rest splits as 987, 654 and 3210, so it is valid.
                    if (phoneNumber != null && phoneNumber.trim().length() > 0 && countryCode != null) {
                        Pattern ePattern = Pattern.compile("((?:\\+?\\d{1,3}[-. ]*)?(?:[(]?\\d{3}[-. )]*\\d{3}[-. ]*\\d{4,5}(?: *x\\d+)?|\\d{8,11}))");
                        Matcher m2 = ePattern.matcher(countryCode.trim()+phoneNumber.trim());
                        isValid = m2.matches();
                    }
                    if (isValid) {
                        // Sent with a space between the parts, e.g. "+91 9876543210", and the
                        // store is then cleared so the next bind starts from the card.
                        String phone=countryCode.trim()+" "+phoneNumber.trim();
                        listener.submitInput(phone, Message.Type.WidgetInputTelephone, phone, null);
                        chatController.setInputData(null);
                    } else {
                        showPhoneError(true, message.getMeta());
                    }
                }
            });
            countryPicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context must be an AppCompatActivity, or these casts throw
                    // ClassCastException.
                    AlertDialog.Builder builder = DialogBuilder.createBuilder((AppCompatActivity) v.getContext());
                    LayoutInflater inflater = ((AppCompatActivity) v.getContext()).getLayoutInflater();
                    View rootView = inflater.inflate(LayoutIds.country_picker_dialog, null);
                    builder.setView(rootView);
                    EditText searchView = rootView.findViewById(R.id.search_view);
                    searchView.setTypeface(DisplayUtil.getRegularTypeface());
                    searchView.requestFocus();
                    applyInputStyle(searchView);
                    RecyclerView countryListView = rootView.findViewById(R.id.listview);
                    // The dialog is created before the adapter, so the selection callback can
                    // dismiss it.
                    AlertDialog dialog = builder.create();
                    CountryAdapter adapter = new CountryAdapter(countries, new CountrySelectListener() {
                        @Override
                        public void onCountrySelected(Country country) {
                            // Changing the code label does not go through the number field's
                            // watcher, so "ccode" is written to the store here explicitly, and the
                            // existing "value" is kept.
                            countryCodeText.setText(country.getDialCode());
                            Hashtable<String, String> hashtable = chatController.getInputData();
                            if(hashtable==null){
                                hashtable=new Hashtable<>();
                            }
                            hashtable.put("ccode",country.getDialCode());
                            chatController.setInputData(hashtable);
                            dialog.dismiss();
                        }
                    });
                    countryListView.setAdapter(adapter);
                    countryListView.setHasFixedSize(true);
                    countryListView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                    searchView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A blank query restores the full list. Otherwise the adapter shows
                            // the results of CountryUtils.searchCountries for the trimmed text.
                            if (s.toString().trim().length() > 0) {
                                ArrayList<Country> temp = CountryUtils.searchCountries(s.toString().trim());
                                adapter.setItems(temp);
                            } else {
                                adapter.setItems(CountryUtils.getCountries());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    // The dialog is pinned to the top of the window, and the soft keyboard is
                    // forced on after show for the focused search field.
                    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                    p.gravity = Gravity.TOP;
                    dialog.getWindow().setAttributes(p);
                    dialog.show();
                    InputMethodManager imm = (InputMethodManager) countryCodeText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });
        } else {
            inputContainer.setVisibility(View.GONE);
            noCardContent = hideImage;
        }
        bindTimeView(message, noCardContent, timeView);
    }

    interface CountrySelectListener {
        void onCountrySelected(Country country);
    }

    /**
     * Holds the country list currently shown in the picker. setItems swaps the whole list and
     * redraws it.
     */
    class CountryAdapter extends RecyclerView.Adapter {

        ArrayList<Country> items;
        CountrySelectListener listener;

        CountryAdapter(ArrayList<Country> items, CountrySelectListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CountryViewHolder holder = new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.country_list_item, parent, false));
            return holder;
        }

        public void setItems(ArrayList<Country> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((CountryViewHolder) holder, position);
        }

        public void bindItem(CountryViewHolder holder, int position) {
            Country country = items.get(position);
            holder.nameText.setText(country.getName() + " (" + country.getDialCode() + ")");
            // Each bind sets a new click listener that captures the country at this position, so
            // recycled rows report their current country.
            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCountrySelected(country);
                }
            });
        }

        public class CountryViewHolder extends RecyclerView.ViewHolder {

            LinearLayout itemContainer;
            TextView nameText;

            /**
             * The row text color is resolved from the theme once per created row.
             */
            public CountryViewHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.country_container);
                nameText = itemView.findViewById(R.id.country);
                nameText.setTypeface(DisplayUtil.getRegularTypeface());
                nameText.setTextColor(ThemeColors.resolveColor(nameText.getContext(), ThemeAttributes.countryTextColor));
            }
        }
    }
}
