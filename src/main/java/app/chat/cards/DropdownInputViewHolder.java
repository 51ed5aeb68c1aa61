/*
 * Renders a chat message that carries a dropdown input card: the message text, an optional card
 * image, the sent time, and an input row that appears only on the last message of a chat with
 * status 2, 5 or 6. Tapping that row builds a dialog with a searchable RecyclerView of the card's
 * options, a strip of chips for the current picks, a clear button and a submit label. The holder
 * and its inner OptionsAdapter share the fields options, selectedValues, selectedValue, multiple,
 * maxSelection and minSelection. Each click in the adapter changes selectedValues and then calls
 * the SelectionListener, which redraws the chips. Submitting hands the picks to
 * ChatCallback.submitInput.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import app.support.ThemeColors;

import app.common.DisplayUtil;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zoho.livechat.android.DrawableIds;
import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ui.customviews.FlowLayout;
import com.zoho.livechat.android.utils.LiveChatUtil;

import app.chat.listeners.ChatCallback;

import app.dialogs.DialogBuilder;

import imageloader.ImageLoader;

import adapters.InputStateStore;

import theme.ColorAttrs;

import api.ApiHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class DropdownInputViewHolder extends BaseMessageViewHolder {


    /**
     * Option objects of the card most recently bound with its input shown. This is null when that
     * card has no options. The adapter and the search filter both read it.
     */
    JsonArray options = new JsonArray();
    private String selectLabel;
    /**
     * Raw list of Message.RespondedMessage.Value picks made in the open dialog. The chips, the
     * adapter's checkboxes and the submit handler all share it. It is cleared when a dialog opens,
     * on clear and after submit. Its contains and remove calls rely on Value's equals.
     */
    ArrayList selectedValues =new ArrayList();
    OptionsAdapter adapter = null;
    /**
     * When true, several picks are allowed, capped by maxSelection. When false, each tap replaces
     * the single pick.
     */
    boolean multiple = true;
    ChatCallback inputActions;
    /**
     * A value of 0 means no upper limit in the adapter's checks. minSelection is checked only when
     * the user submits.
     */
    int maxSelection = 0;
    int minSelection = 0;
    /**
     * The option flagged "selected" in the card JSON, found during bind. If several are flagged,
     * the last one wins. It is reset to null when the user deselects it or, in single mode, taps
     * any row.
     */
    Message.RespondedMessage.Value selectedValue = null;

    private ImageView cardImage;
    private TextView placeholderText;
    private LinearLayout inputContainer;
    private RelativeLayout openButton;
    private ImageView arrowIcon;
    private TextView timeText;
    private CardActionListener actionListener;

    /**
     * Looks up the card's child views once and styles them. The placeholder gets a 4 dp rounded
     * background in the card color, the arrow gets the icon tint, and the text views get the
     * regular typeface. The listener receives image taps, and inputActions receives submissions.
     */
    public DropdownInputViewHolder(View itemView, ConstraintLayout container, ChatCallback inputActions, CardActionListener listener) {
        super(itemView);
        setContainer(container);
        this.actionListener = listener;
        this.inputActions = inputActions;

        cardImage = itemView.findViewById(ViewIds.CARD_IMAGE);
        placeholderText = itemView.findViewById(ViewIds.PLACEHOLDER_TEXT);
        placeholderText.setBackground(ThemeColors.createBackground(0, ThemeColors.resolveColor(placeholderText.getContext(), ThemeAttributes.CARD_BACKGROUND), DisplayUtil.dpToPx(4.0f), 0, 0));
        placeholderText.setTypeface(DisplayUtil.getRegularTypeface());
        inputContainer = itemView.findViewById(ViewIds.INPUT_CONTAINER);
        openButton = itemView.findViewById(ViewIds.OPEN_BUTTON);
        arrowIcon = itemView.findViewById(ViewIds.ARROW_ICON);
        arrowIcon.setColorFilter(ThemeColors.resolveColor(arrowIcon.getContext(), ThemeAttributes.ICON_TINT), PorterDuff.Mode.SRC_ATOP);
        timeText = itemView.findViewById(ViewIds.TIME_TEXT);
        timeText.setTypeface(DisplayUtil.getRegularTypeface());
    }

    /**
     * Builds a Value from the "value" and "label" strings of an option object. Both keys must be
     * present, because Gson's get returns null for a missing key and the getAsString call would
     * then fail.
     */
    private Message.RespondedMessage.Value parseOption(JsonObject object) {

        String value = object.get("value").getAsString();
        String label = object.get("label").getAsString();
        Message.RespondedMessage.Value item = new Message.RespondedMessage.Value(value, label);
        return item;
    }

    /**
     * Redraws every option row of the adapter made by the latest dialog. The adapter is null until
     * a dialog has been opened once.
     */
    final void notifyAdapter()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new array holding the object options whose label contains filter as a literal,
     * case-insensitive substring. Pattern.quote keeps characters such as "." or "(" from acting as
     * regex syntax. Example: filter "ap" keeps "Apple" and "Grape" but not "Pear". Entries that
     * are not objects, or that lack a label key, are skipped.
     */
    public JsonArray filterOptions(CharSequence filter, JsonArray options) {

        JsonArray newoptions = new JsonArray();
        for (int iterator = 0; iterator < options.size(); iterator++) {

            JsonElement item = options.get(iterator);
            if (item.isJsonObject()) {

                JsonObject object = item.getAsJsonObject();
                if (object.get("label") != null && object.get("label").getAsString() != null) {
                    Pattern p = Pattern.compile(Pattern.quote(filter.toString()), Pattern.CASE_INSENSITIVE);
                    if (p.matcher(object.get("label").getAsString()).find()) {
                        newoptions.add(object);
                    }
                }
            }
        }
        return newoptions;
    }

    /**
     * Receives the current pick list and the listener itself, so a chip's remove button can pass
     * the listener on when it asks for a redraw.
     */
    interface SelectionListener {
        void onSelectionChanged(ArrayList selectedItem, DropdownInputViewHolder.SelectionListener listener);
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);

        InputStateStore.bindText(getMessageTextView(), message.getContent(), message, true, !message.isLastMessage());

        // noImage records that there is no card image. noImageWithoutInput copies it only when the
        // input row is hidden, and bindTimeText receives that flag at the end of bind.
        boolean noImage = false;
        boolean noImageWithoutInput = false;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, message.getMeta().getDisplayCard().getImage(), 10.0f);
        } else {
            cardImage.setVisibility(View.GONE);
            noImage = true;
        }

        // A tap on the image hands the whole message to the CardActionListener.
        cardImage.setOnClickListener(v -> {
            actionListener.onCardClicked(message);
        });

        // The input row needs all of the following: this is the last message, its meta has an
        // input card, the chat is non-null, and the chat status is 2, 5 or 6. Otherwise the row is
        // hidden.
        if (message.isLastMessage() && message.getMeta() != null && message.getMeta().getInputCard() != null && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5)) {
            inputContainer.setVisibility(View.VISIBLE);
            placeholderText.setText(message.getMeta().getInputCard().getPlaceholder());

            // Options come from the card's options element. getAsJsonArray throws if that element
            // is not an array.
            options = message.getMeta().getInputCard().getOptions() != null ? message.getMeta().getInputCard().getOptions().getAsJsonArray() : null;

            // Reset before scanning so that a reused holder does not keep the flagged pick of a
            // message bound earlier.
            selectedValue = null;
            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    JsonElement option = options.get(i);
                    if (option.isJsonObject()) {
                        JsonObject item = option.getAsJsonObject();
                        // Only object entries whose "selected" is true count. Because the scan
                        // keeps going, a later flagged entry replaces an earlier one.
                        if (item.has("selected") && Boolean.TRUE.equals(item.get("selected").getAsBoolean())) {
                            selectedValue = parseOption(item);
                        }
                    }
                }
            }

            // isMultiple may be null. Null and false both give single-pick mode.
            multiple = message.getMeta().getInputCard().isMultiple() != null && Boolean.TRUE.equals(message.getMeta().getInputCard().isMultiple()) ? true : false;
            maxSelection = message.getMeta().getInputCard().getMaximumSelection();
            minSelection = message.getMeta().getInputCard().getMinimumSelection();
            selectLabel = message.getMeta().getInputCard().getSelectLabel();

            // Freezes the flagged option as it stood at bind time. Each opening of the dialog
            // seeds it again, even after an earlier dialog cleared selectedValue.
            Message.RespondedMessage.Value initialSelectedValue = selectedValue;

            // One handler serves both the arrow button and the whole input row. Each click builds
            // a fresh dialog and a fresh adapter, so only the shared fields carry state between
            // openings.
            View.OnClickListener onClickListener = v -> {
                selectedValues.clear();

                AlertDialog.Builder builder = DialogBuilder.createBuilder(v.getContext());
                // The cast requires the view's context to be an AppCompatActivity; any other
                // context type throws ClassCastException.
                View dialogView = ((AppCompatActivity) v.getContext()).getLayoutInflater().inflate(LayoutIds.DROPDOWN_DIALOG, null);
                builder.setView(dialogView);

                View selectPlaceholder = dialogView.findViewById(ViewIds.SELECT_PLACEHOLDER);
                FlowLayout selectedContainer = dialogView.findViewById(ViewIds.SELECTED_CONTAINER);
                TextView selectLabelText = dialogView.findViewById(ViewIds.SELECT_LABEL);
                // A null or empty selectLabel leaves the layout's own text on the submit label.
                if (selectLabel != null && selectLabel.length() > 0) {
                    selectLabelText.setText(selectLabel);
                }

                selectLabelText.setTypeface(DisplayUtil.getMediumTypeface());
                selectLabelText.setTextColor(ThemeColors.resolveColor(selectLabelText.getContext(), android.R.attr.textColorTertiary));
                TextView clearButton = dialogView.findViewById(ViewIds.CLEAR_BUTTON);
                clearButton.setTypeface(DisplayUtil.getMediumTypeface());
                clearButton.setTextColor(ThemeColors.resolveColor(clearButton.getContext(), android.R.attr.textColorTertiary));
                clearButton.setPadding(BaseMessageViewHolder.getHorizontalPadding(), BaseMessageViewHolder.getVerticalPadding(), BaseMessageViewHolder.getHorizontalPadding(), BaseMessageViewHolder.getVerticalPadding());
                selectLabelText.setPadding(BaseMessageViewHolder.getHorizontalPadding(), BaseMessageViewHolder.getVerticalPadding(), BaseMessageViewHolder.getHorizontalPadding(), BaseMessageViewHolder.getVerticalPadding());

                LiveChatUtil.applySelectableItemBackground(clearButton);
                LiveChatUtil.applySelectableItemBackground(selectLabelText);

                EditText searchEdit = dialogView.findViewById(ViewIds.SEARCH_EDIT);
                searchEdit.setTypeface(DisplayUtil.getRegularTypeface());
                RelativeLayout searchContainer = dialogView.findViewById(ViewIds.SEARCH_CONTAINER);

                searchContainer.getBackground().setColorFilter(ThemeColors.resolveColor(searchContainer.getContext(), ThemeAttributes.SURFACE_COLOR), PorterDuff.Mode.SRC_ATOP);
                TextView emptyListText = dialogView.findViewById(ViewIds.NO_RESULTS_TEXT);
                emptyListText.setVisibility(View.GONE);

                RecyclerView listView = dialogView.findViewById(ViewIds.OPTIONS_LIST);
                // The dialog is created before the submit and clear listeners below so that both
                // can dismiss it.
                final AlertDialog dialog = builder.create();

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(DrawableIds.DIALOG_BACKGROUND);
                }

                // Seeds the picks with the flagged option when its label is non-empty. The
                // contains check keeps it from being added twice.
                if (initialSelectedValue != null && initialSelectedValue.getLabel() != null && initialSelectedValue.getLabel().length() > 0) {
                    if (!selectedValues.contains(initialSelectedValue))
                        selectedValues.add(initialSelectedValue);
                }

                // This listener rebuilds the chip strip from scratch on every change. It empties
                // the FlowLayout, shows the placeholder with the tertiary color, and then adds one
                // chip per pick. Its selectedValues parameter hides the field, but every caller
                // passes that same field list.
                adapter = new OptionsAdapter(options, (selectedValues, listener) -> {
                    // Reads selectedValue at call time, not at bind time. Once the user deselects
                    // the flagged option, the field is null, so the option is not re-added here.
                    Message.RespondedMessage.Value finalSelectedValue = selectedValue;
                    selectedContainer.removeAllViews();

                    selectPlaceholder.setVisibility(View.VISIBLE);
                    selectedContainer.setVisibility(View.GONE);
                    selectLabelText.setTextColor(ThemeColors.resolveColor(selectLabelText.getContext(), android.R.attr.textColorTertiary));
                    // Taken when the flagged option is set but missing from the list. It is
                    // appended, a chip is drawn for it, and the listener then calls itself again.
                    // Example: "Red" is flagged and the user picks "Blue" in multi mode, giving
                    // the list [Blue]. Red is appended, and the second call clears the strip and
                    // draws both chips in the loop below.
                    if (finalSelectedValue != null && finalSelectedValue.getLabel() != null && finalSelectedValue.getLabel().length() > 0 && !selectedValues.contains(finalSelectedValue)) {
                        selectedValues.add(finalSelectedValue);
                        selectLabelText.setTextColor(ThemeColors.resolveColor(selectLabelText.getContext(), ColorAttrs.SELECTED_TEXT));
                        View chiplayout = LayoutInflater.from(itemView.getContext()).inflate(LayoutIds.SELECTED_CHIP, null);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout chipContainer = chiplayout.findViewById(ViewIds.CHIP_CONTAINER);
                        chipContainer.setLayoutParams(layoutParams);
                        chipContainer.setBackground(ThemeColors.createBackground(0, ThemeColors.resolveColor(chipContainer.getContext(), ThemeAttributes.SURFACE_COLOR), DisplayUtil.dpToPx(20.0f), DisplayUtil.dpToPx(1.5f), ThemeColors.resolveColor(chipContainer.getContext(), ThemeAttributes.BORDER_COLOR)));
                        ImageView removeChip = chiplayout.findViewById(ViewIds.CHIP_REMOVE);
                        removeChip.setColorFilter(ThemeColors.resolveColor(removeChip.getContext(), ThemeAttributes.CHIP_ICON_COLOR));
                        TextView chipLabel = chiplayout.findViewById(ViewIds.CHIP_LABEL);
                        chipLabel.setTextColor(ThemeColors.resolveColor(chipLabel.getContext(), android.R.attr.textColorPrimary));
                        chipLabel.setTypeface(DisplayUtil.getRegularTypeface());
                        chipLabel.setText(finalSelectedValue.getLabel());
                        selectPlaceholder.setVisibility(View.INVISIBLE);
                        selectedContainer.setVisibility(View.VISIBLE);
                        selectedContainer.addView(chiplayout);
                        // This chip's remove button takes the flagged option out of the list. If
                        // the list is then empty, it also clears selectedValue so later redraws do
                        // not bring the option back.
                        removeChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                notifyAdapter();
                                if (!selectedValues.contains(finalSelectedValue)) {
                                    selectedValues.add(finalSelectedValue);
                                } else {
                                    selectedValues.remove(finalSelectedValue);
                                }
                                if (selectedValues.isEmpty()) {
                                    selectedValue = null;
                                }
                            }
                        });
                        // Re-enters with the list now holding the flagged option, so this branch
                        // is skipped and the loop draws a chip for every pick.
                        listener.onSelectionChanged(selectedValues, listener);
                        return;
                    }
                    // Draws one chip per pick in list order. Any pick turns the submit label to
                    // the selected-text color and hides the placeholder.
                    for (int iterator = 0; iterator < selectedValues.size(); iterator++) {
                        // The position is captured per chip, so its remove button looks up the
                        // entry at that index when it is clicked.
                        final int index = iterator;
                        selectLabelText.setTextColor(ThemeColors.resolveColor(selectLabelText.getContext(), ColorAttrs.SELECTED_TEXT));
                        View chiplayout = LayoutInflater.from(itemView.getContext()).inflate(LayoutIds.SELECTED_CHIP, null);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout chipContainer = chiplayout.findViewById(ViewIds.CHIP_CONTAINER);
                        chipContainer.setLayoutParams(layoutParams);
                        chipContainer.setBackground(ThemeColors.createBackground(0, ThemeColors.resolveColor(chipContainer.getContext(), ThemeAttributes.SURFACE_COLOR), DisplayUtil.dpToPx(20.0f), DisplayUtil.dpToPx(1.5f), ThemeColors.resolveColor(chipContainer.getContext(), ThemeAttributes.BORDER_COLOR)));
                        ImageView removeChip = chiplayout.findViewById(ViewIds.CHIP_REMOVE);
                        removeChip.setColorFilter(ThemeColors.resolveColor(removeChip.getContext(), ThemeAttributes.CHIP_ICON_COLOR));
                        TextView chipLabel = chiplayout.findViewById(ViewIds.CHIP_LABEL);
                        chipLabel.setTextColor(ThemeColors.resolveColor(chipLabel.getContext(), android.R.attr.textColorPrimary));
                        chipLabel.setTypeface(DisplayUtil.getRegularTypeface());
                        chipLabel.setText(((Message.RespondedMessage.Value) selectedValues.get(index)).getLabel());
                        selectPlaceholder.setVisibility(View.INVISIBLE);
                        selectedContainer.setVisibility(View.VISIBLE);
                        selectedContainer.addView(chiplayout);
                        removeChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Schedules a refresh of the option rows. Each checkbox reads
                                // selectedValues again when its row is rebound.
                                notifyAdapter();
                                Message.RespondedMessage.Value value = (Message.RespondedMessage.Value) selectedValues.get(index);
                                if (!selectedValues.contains(value)) {
                                    selectedValues.add(value);
                                } else {
                                    selectedValues.remove(value);
                                }
                                // Removing the flagged option, or removing the last pick, clears
                                // selectedValue so the next redraw does not append the flagged
                                // option again.
                                if (selectedValues.isEmpty() || value.equals(selectedValue)) {
                                    selectedValue = null;
                                }
                                listener.onSelectionChanged(selectedValues, listener);
                            }
                        });
                    }
                });
                listView.setAdapter(adapter);
                listView.setHasFixedSize(true);
                listView.setLayoutManager(new LinearLayoutManager(v.getContext()));
                // Non-blank text filters the options by label and shows the no-results text when
                // nothing matches. Blank text gives the adapter the full list back.
                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // trim() only decides whether the text counts as blank. Non-blank text is
                        // matched untrimmed, so "ap " does not match "Apple".
                        if (s.toString().trim().length() > 0 && options != null) {
                            JsonArray filteredOptions = filterOptions(s, options);
                            if (filteredOptions.size() == 0) {
                                emptyListText.setVisibility(View.VISIBLE);
                            } else {
                                emptyListText.setVisibility(View.GONE);
                            }
                            // Only the adapter's list is replaced. The options field keeps the
                            // full list, so each new search starts from every option.
                            adapter.updateOptions(filterOptions(s, options));
                        } else {
                            adapter.updateOptions(options);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                // With at least one pick, fewer picks than minSelection show a toast and keep the
                // dialog open. Otherwise the dialog is dismissed and submitInput is called. The
                // text is the picked labels joined with ", ", the type is WidgetInputDropdown, and
                // the data is the picks serialized through ApiHelper. With no picks, the
                // minimum-selection error is shown instead. Example: picks Red and Blue with
                // minSelection 3 give the toast; with minSelection 2, "Red, Blue" is submitted.
                selectLabelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedValues.size() > 0) {
                            int selection = selectedValues.size();
                            if (selection < minSelection) {
                                Toast.makeText(itemView.getContext(), itemView.getContext().getString(InputCardStrings.MIN_SELECTION_FORMAT, minSelection), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            dialog.dismiss();
                            inputActions.submitInput(TextUtils.join(", ", Message.RespondedMessage.Value.getLabels(selectedValues)), Message.Type.WidgetInputDropdown, ApiHelper.getInstance().toJson(selectedValues), null);
                            selectedValues.clear();
                        } else {
                            showMinimumSelectionError(minSelection);
                        }
                    }
                });

                // Empties the picks and closes the dialog without submitting. selectedValue is
                // left as it is.
                clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedValues.clear();
                        dialog.dismiss();
                    }
                });
                dialog.show();

                // The size is applied after show(): the screen's width and height, each reduced by
                // 50 dp.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(50.0f), DisplayUtil.getScreenHeight() - DisplayUtil.dpToPx(50.0f));
                }

            };

            // Both views open the same dialog through the shared handler.
            openButton.setOnClickListener(onClickListener);
            inputContainer.setOnClickListener(onClickListener);
        } else {
            inputContainer.setVisibility(View.GONE);
            // The time layout is told there is no image only when the input row is hidden as well.
            noImageWithoutInput = noImage;
        }

        bindTimeText(message, noImageWithoutInput, timeText);
    }

    /**
     * Shows each option object as a row with a checkbox and a label. It reads and changes the
     * outer holder's selectedValues, selectedValue, multiple and maxSelection, and reports each
     * change through the SelectionListener.
     */
    class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {


        /**
         * May be null when the card has no options; getItemCount then reports zero rows.
         */
        JsonArray options;
        SelectionListener listener;

        public class OptionViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout itemContainer;
            AppCompatCheckBox checkBox;
            TextView labelText;

            public OptionViewHolder(View itemView) {
                super(itemView);
                this.itemContainer = itemView.findViewById(ViewIds.OPTION_CONTAINER);
                this.checkBox = itemView.findViewById(ViewIds.OPTION_CHECKBOX);
                this.labelText = itemView.findViewById(ViewIds.OPTION_LABEL);
                this.labelText.setTypeface(DisplayUtil.getRegularTypeface());
                this.labelText.setTextColor(ThemeColors.resolveColor(labelText.getContext(), ThemeAttributes.OPTION_TEXT_COLOR));
            }
        }

        OptionsAdapter(JsonArray options, SelectionListener listener) {
            this.options = options;
            this.listener = listener;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.OPTION_ITEM, parent, false));
        }

        /**
         * Swaps in a filtered or full list and redraws all rows. The array passed in is stored and
         * used directly.
         */
        public void updateOptions(JsonArray options) {
            this.options = options;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }

        /**
         * Ticks the checkbox when the parsed option is in selectedValues, compared with Value's
         * equals. It then attaches the row and checkbox click handlers, which capture this option
         * and its label.
         */
        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            final String optionLabel;

            JsonElement option = options.get(position);
            if (option.isJsonObject()) {
                JsonObject jsonOption = option.getAsJsonObject();
                optionLabel = jsonOption.get("label").isJsonNull() == false ? jsonOption.get("label").getAsString() : null;
                Message.RespondedMessage.Value selectedOption = parseOption(jsonOption);
                holder.labelText.setText(optionLabel);

                if (!selectedValues.contains(selectedOption)) {
                    holder.checkBox.setChecked(false);
                } else {
                    holder.checkBox.setChecked(true);
                    // A ticked row asks for a chip redraw while binding, so the chips follow the
                    // list whenever rows are rebound.
                    listener.onSelectionChanged(DropdownInputViewHolder.this.selectedValues,listener);
                }

                // Multi mode: an unpicked option is added unless maxSelection is non-zero and
                // already reached, which shows a toast instead. A picked option is removed, and if
                // its label matches selectedValue's label, ignoring case, the flagged pick is
                // cleared. Example: with maxSelection 2 and picks [A, B], tapping C shows the
                // toast and leaves the list unchanged. Single mode: selectedValue is cleared
                // first. The tapped option then becomes the only pick, or tapping the current pick
                // empties the list.
                holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (multiple) {
                            if (!selectedValues.contains(selectedOption)) {
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.itemContainer.getContext(), InputCardStrings.MAX_SELECTION_TOAST, Toast.LENGTH_SHORT).show();
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(selectedOption);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(selectedOption);
                                if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(optionLabel)) {
                                    selectedValue = null;
                                }
                            }
                        } else {
                            selectedValue = null;
                            if (!selectedValues.contains(selectedOption)) {
                                selectedValues.clear();
                                selectedValues.add(selectedOption);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                            }

                            // Redraws every row so that in single mode only the new pick's
                            // checkbox stays ticked.
                            adapter.notifyDataSetChanged();
                        }
                        // Every tap, including one refused at the cap, triggers a chip redraw.
                        listener.onSelectionChanged(selectedValues, listener);
                    }
                });

                // Follows the row tap, with two differences. The checkbox has already toggled
                // itself before this runs, so at the cap it is set back to unchecked. In single
                // mode, selectedValue is cleared only when the unticked option's label matches it,
                // not on every tap.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (multiple) {
                            if (!selectedValues.contains(selectedOption)) {
                                if (maxSelection != 0 && selectedValues.size() == maxSelection) {
                                    Toast.makeText(holder.itemContainer.getContext(), InputCardStrings.MAX_SELECTION_TOAST, Toast.LENGTH_SHORT).show();
                                    holder.checkBox.setChecked(false);
                                } else {
                                    holder.checkBox.setChecked(true);
                                    selectedValues.add(selectedOption);
                                }
                            } else {
                                holder.checkBox.setChecked(false);
                                selectedValues.remove(selectedOption);
                                if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(optionLabel)) {
                                    selectedValue = null;
                                }
                            }
                        } else {
                            if (!selectedValues.contains(selectedOption)) {
                                selectedValues.clear();
                                selectedValues.add(selectedOption);
                                holder.checkBox.setChecked(true);
                            } else {
                                selectedValues.clear();
                                holder.checkBox.setChecked(false);
                                if (selectedValue != null && selectedValue.getLabel() != null && selectedValue.getLabel().equalsIgnoreCase(optionLabel)) {
                                    selectedValue = null;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Reports the change so the chip strip matches the list after each
                        // checkbox tap.
                        listener.onSelectionChanged(selectedValues, listener);
                    }
                });

            }
        }
    }

}
