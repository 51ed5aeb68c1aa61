/*
 * Renders a chat message that carries a display card. The card has a horizontally paged carousel
 * of image elements, an optional title and subtitle, and a vertical list of action rows. Each bind
 * builds a fresh ElementAdapter and ActionAdapter. The two adapters share the holder's
 * elementPosition: the carousel's scroll listener writes it, and the actions read it to pick the
 * element id they report. URL actions open their link, while client actions go to the app's
 * registered custom action handler and track their progress through entries in CachedActionStore,
 * keyed by message id and matched on name, label and client action name.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import app.support.ThemeColors;

import customactions.ActionCountDownTimer;
import customactions.CachedActionStore;

import app.common.DisplayUtil;
import app.core.TimeUtil;

import imageloader.ImageLoader;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.InputStateStore;

import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.livechat.android.CustomActionRequest;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.CachedAction;
import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DisplayCardHolder2 extends MessageViewHolder {

    private RecyclerView elementsRecycler;
    private ElementAdapter elementAdapter;

    private LinearLayoutManager elementsLayoutManager;
    private LinearLayoutManager actionsLayoutManager;
    private TextView titleView;
    private TextView subtitleView;

    private RecyclerView actionsRecycler;

    /**
     * Index of the carousel element currently in view. Each bind resets it to 0, and it is updated
     * when a carousel scroll comes to rest. Action rows read it to choose the element whose id
     * goes into a custom action request.
     */
    private int elementPosition = 0;
    private CardActionListener cardListener;
    private ConstraintLayout cardLayout;
    private LinearLayout elementsLayout;
    private LinearLayout footerLayout;

    /**
     * Time label inside the card. It is shown instead of the base holder's time view whenever the
     * card has a title or a subtitle.
     */
    private TextView timeView;

    public DisplayCardHolder2(View row, ConstraintLayout oppositeView, CardActionListener listener) {
        super(row);
        this.setOppositeLayout(oppositeView);
        cardListener = listener;
        cardLayout = row.findViewById(ViewIds.siq_carousel_cardlayout);
        // The card, its elements area and its footer each get a rounded themed background built
        // from the holder's shared corner radius, in the card or footer colour.
        cardLayout.setBackground(ThemeColors.createRoundedBackground(0, ThemeColors.getColor(cardLayout.getContext(), ThemeAttributes.siq_card_color), getCornerRadius(), 0, 0));
        elementsLayout = row.findViewById(ViewIds.siq_display_card_elements_layout);
        elementsLayout.setBackground(ThemeColors.createRoundedBackground(0, ThemeColors.getColor(elementsLayout.getContext(), ThemeAttributes.siq_card_color), getCornerRadius(), 0, 0));
        footerLayout = row.findViewById(ViewIds.sim_display_card_footer);
        footerLayout.setBackground(ThemeColors.createRoundedBackground(0, ThemeColors.getColor(footerLayout.getContext(), ThemeAttributes.siq_card_footer_color), getCornerRadius(), 0, 0));
        elementsRecycler = elementsLayout.findViewById(ViewIds.siq_display_card_elements);
        // Horizontal, non-reversed layout. The PagerSnapHelper makes every fling settle on a
        // single element, so the first visible position after scrolling is the element being
        // shown.
        elementsLayoutManager = new LinearLayoutManager(elementsRecycler.getContext(), RecyclerView.HORIZONTAL, false);
        androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        snapHelper.attachToRecyclerView(elementsRecycler);
        titleView = row.findViewById(ViewIds.siq_display_card_title);
        titleView.setTypeface(DisplayUtil.getTypeface());
        subtitleView = row.findViewById(ViewIds.siq_display_card_subtitle);
        actionsRecycler = row.findViewById(ViewIds.siq_display_card_actions);
        // Tints the list's existing background drawable instead of replacing it. SRC_ATOP paints
        // the colour only where the drawable is opaque, so its shape is kept.
        actionsRecycler.getBackground().setColorFilter(ThemeColors.getColor(actionsRecycler.getContext(), ThemeAttributes.siq_card_actions_background_color), PorterDuff.Mode.SRC_ATOP);
        // The default LinearLayoutManager orientation is vertical, so actions stack one per row.
        actionsLayoutManager = new LinearLayoutManager(actionsRecycler.getContext());
        this.configureTextView(subtitleView);
        timeView = row.findViewById(ViewIds.siq_display_card_time);
    }

    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        InputStateStore.applyMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(), false);
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            // A recycled holder may still hold the previous card's index, so it starts over here,
            // and the list is scrolled back to the first element below.
            elementPosition = 0;
            List<Message.Meta.DisplayCard.Element> elements = message.getMeta().getDisplayCard().getElements();
            if (elements != null && !elements.isEmpty()) {
                elementsRecycler.setLayoutManager(elementsLayoutManager);
                // A new adapter is made for each bind. When the card has no elements, the recycler
                // keeps whatever adapter and layout manager it already had.
                elementAdapter = new ElementAdapter(message.getMeta().getDisplayCard(), message);
                elementsRecycler.setAdapter(elementAdapter);
                elementsRecycler.scrollToPosition(0);

                PagerScrollingIndicator pagerScrollingIndicator = itemView.findViewById(ViewIds.siq_display_card_scrollIndicator);
                // In right-to-left layouts the indicator is mirrored by a 180 degree Y rotation.
                // The else branch resets the rotation because a recycled view may still be
                // rotated.
                if (MobilistenUtil.isRtl()) {
                    pagerScrollingIndicator.setRotationY(180);
                } else {
                    pagerScrollingIndicator.setRotationY(0);
                }
                pagerScrollingIndicator.attachToRecyclerView(elementsRecycler);
            }
            String title = message.getMeta().getDisplayCard().getTitle();
            if (title != null) {
                titleView.setVisibility(View.VISIBLE);
                InputStateStore.applyFormattedText(titleView, title, message, true, false, true);
            } else {
                titleView.setVisibility(View.GONE);
            }
            String subtitle = message.getMeta().getDisplayCard().getSubTitle();
            if (subtitle != null) {
                subtitleView.setVisibility(View.VISIBLE);
                InputStateStore.applyFormattedText(subtitleView, subtitle, message, true, true, true);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // With neither a title nor a subtitle, the base holder's time view is shown and the
            // card's own time label is hidden; otherwise the two swap, so one of them is visible.
            if (title == null && subtitle == null) {
                getTimeTextView().setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
            } else {
                getTimeTextView().setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
            }
            List<Message.Meta.DisplayCard.Action> actions = message.getMeta().getDisplayCard().getActions();
            // The adapter is cleared first, so a recycled holder does not keep the previous
            // message's actions when this card has none or all of them are filtered out.
            actionsRecycler.setAdapter(null);
            if (actions != null) {
                // The copy is filtered while the received list is only read. The loop walks the
                // original list from its end and removes the same index from the copy, which keeps
                // earlier indices aligned. Example: for [url, client A (unregistered), client B
                // (registered)], index 2 (B) is kept and index 1 is removed, leaving [url, B]. A
                // client action whose client action name is null is kept.
                List<Message.Meta.DisplayCard.Action> mActions = new ArrayList<>(actions);
                // Drop client actions that the app has not registered
                for (int i = actions.size() - 1; i >= 0; i--) {
                    Message.Meta.DisplayCard.Action action = actions.get(i);
                    if ("client_action".equalsIgnoreCase(LiveChatUtil.getString(action.getType()))) {
                        if (action.getClientActionName() != null && !ZohoLiveChat.CustomActions.getActionNames().contains(action.getClientActionName())) {
                            mActions.remove(i);
                        }
                    }
                }
                // An adapter and layout manager are attached only when at least one action
                // survives the filter.
                if (mActions.size() > 0) {
                    actionsRecycler.setLayoutManager(actionsLayoutManager);
                    actionAdapter = new ActionAdapter(mActions, message.getMeta().getDisplayCard(), message);
                    actionsRecycler.setAdapter(actionAdapter);
                }
            }
        }
        // The time text is set even when the message has no display card.
        timeView.setText(message.getFormattedClientTime());
    }

    /**
     * The holder's current action adapter, replaced on each bind that has actions. Result
     * callbacks and the timeout handler refresh through this field, not through the adapter that
     * issued the request, so they redraw whichever adapter the holder has at that moment.
     */
    ActionAdapter actionAdapter;
    public class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
        private List<Message.Meta.DisplayCard.Action> actions;
        private Message.Meta.DisplayCard displayCard;
        Message message;
        /**
         * One countdown per adapter. Starting a new countdown cancels the old one, and any
         * arriving result cancels it too.
         */
        private ActionCountDownTimer countDownTimer;

        ActionAdapter(List<Message.Meta.DisplayCard.Action> actions, Message.Meta.DisplayCard displayCard,  Message message) {
            this.actions = actions;
            this.displayCard = displayCard;
            this.message = message;
        }

        @NonNull
        @Override
        public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_item_display_card_action, parent, false);
            return new ActionViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindActionView((ActionViewHolder) holder, position);
        }

        class ActionViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout container;
            private TextView labelView;
            private View dividerView;
            private ProgressBar progressBar;

            ActionViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(ViewIds.siq_action_container);
                labelView = itemView.findViewById(ViewIds.siq_action_text);
                labelView.setTypeface(DisplayUtil.getTypeface());
                dividerView = itemView.findViewById(ViewIds.siq_action_divider_line);
                progressBar = itemView.findViewById(ViewIds.siq_action_loader);

            }
        }

        @Override
        public int getItemCount() {
            if (actions == null) {
                return 0;
            }
            return actions.size();
        }

        /**
         * Called by the custom action callbacks. It builds a record holding the status and
         * optional message, keyed by the message id as a string. That record takes the place of
         * the pending entry that matches on name, label and client action name. If no entry
         * matches, the store is left unchanged.
         */
        final void saveActionResult(Message message, CustomActionRequest request, String status, String message1) {
            // The result has come, so the countdown must not mark it timed out later.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            CachedAction action = new CachedAction(LiveChatUtil.getString(message.getId()), request.elementId, request.name, request.label, request.clientActionName, false, status, message1, 0, null);
            Hashtable<String, CachedAction> table = new Hashtable<>();
            table.put(LiveChatUtil.getString(message.getId()), action);
            updateCachedAction(table, message, request.name, request.label, request.clientActionName, false);
            actionAdapter.notifyDataSetChanged();
        }

        /**
         * Used by the timeout path. It finds the first entry whose record under the same message
         * id matches on client action name, label and name, removes it, and appends the
         * replacement at the end of the list. The list is saved whether or not a match was found.
         */
        private void replaceCachedAction(Hashtable<String, CachedAction> action, CachedAction cachedAction) {
            ArrayList<Hashtable<String, CachedAction>> list = CachedActionStore.getActions();
            if (list!=null) {
                for (int i = 0; i < list.size(); i++) {
                    Hashtable<String, CachedAction> action1 = list.get(i);
                    if (action1 != null) {
                        CachedAction ca = action1.get(cachedAction.messageId);
                        boolean isMatched = (ca != null && ca.clientActionName.equals(cachedAction.clientActionName) && ca.label.equals(cachedAction.label) && ca.name.equals(cachedAction.name));
                        if (isMatched) {
                            list.remove(i);
                            list.add(action);
                            break;
                        }
                    }
                }
            }

            CachedActionStore.saveActions(list);
        }

        /**
         * Finds the first entry that matches on message id, name, label and client action name,
         * and removes it. With isTimerStarted false, the given table is appended in its place;
         * with true, the entry is only removed and the table is not used. The store is saved only
         * when a match is found.
         */
        private void updateCachedAction(Hashtable<String, CachedAction> action, Message message, String displayCardName, String displayCardLabel, String actionName, boolean isTimerStarted) {
            ArrayList<Hashtable<String, CachedAction>> list = CachedActionStore.getActions();
            for (int i = 0; i < list.size(); i++) {
                Hashtable<String, CachedAction> action1 = list.get(i);
                if (action1 != null) {
                    CachedAction ca = action1.get(message.getId());
                    boolean isMatched = (ca != null && ca.clientActionName.equals(actionName) && ca.label.equals(displayCardLabel) && ca.name.equals(displayCardName));
                    if (isMatched) {
                        list.remove(i);
                        if (!isTimerStarted) {
                            list.add(action);
                        }
                        CachedActionStore.saveActions(list);
                        return;
                    }
                }
            }
        }

        /**
         * Returns the seconds left of the configured timeout for a request started at currentTime,
         * or 0 when no start time is set. The timeout comes from the preference "timeout" in
         * milliseconds and defaults to 30000. Example: a request started 12.5 s ago under the
         * default gives 30 - 12 = 18, because elapsed time is truncated to whole seconds.
         */
        public int getRemainingTimeout(long currentTime) {
            int timeoutInSecs = (int) (DisplayUtil.getPreferences().getLong("timeout", (30 * 1000))) / 1000;
            if (currentTime > 0) {
                long elapsedMillisecs = ((TimeUtil.currentTime() - currentTime));
                return timeoutInSecs - (int) (elapsedMillisecs / 1000);
            } else {
                return 0;
            }
        }

        /**
         * Rows are recycled, so every visual state is reset first: the label shows the action's
         * text in the accent colour and the progress bar is hidden. The type-specific branch then
         * changes them. Any exception is logged, and the row stays as far as binding got.
         */
        public void bindActionView(ActionViewHolder viewHolder, int position) {
            try {
                Message.Meta.DisplayCard.Action action = actions.get(position);
                String actionLabel = action.getLabel();
                String displayCardName = action.getName();
                // The element currently in view, or null when the card has no element list.
                Message.Meta.DisplayCard.Element element = displayCard.getElements() != null ? displayCard.getElements().get(elementPosition) : null;
                viewHolder.labelView.setText(actionLabel);
                viewHolder.labelView.setVisibility(View.VISIBLE);
                viewHolder.labelView.setTextColor(ThemeColors.getColor(viewHolder.labelView.getContext(), androidx.appcompat.R.attr.colorAccent));
                viewHolder.progressBar.setVisibility(View.GONE);

                if (action.getType().equalsIgnoreCase("url")) {

                    String link = action.getLink();
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiveChatUtil.handleUri(v.getContext(), link);
                        }
                    });
                } else if (action.getType().equalsIgnoreCase("client_action")) {
                    String actionName = action.getClientActionName();
                    // Restores the state of an earlier request for this same action from the
                    // store. The loop stops at the first matching entry.
                    ArrayList<Hashtable<String, CachedAction>> list = CachedActionStore.getActions();
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Hashtable<String, CachedAction> action1 = list.get(i);
                            if (action1 != null) {
                                CachedAction ca = action1.get(message.getId());
                                boolean isMatched = (ca != null && ca.clientActionName.equals(actionName) && ca.label.equals(actionLabel) && ca.name.equals(displayCardName));
                                if (isMatched) {
                                    boolean isTimerStarted = false;
                                    // Records come back from the store without their timer, so
                                    // the adapter keeps the one that it started.
                                    if (ca.timer != null) {
                                        countDownTimer = ca.timer;
                                    }
                                    // Resume the countdown of an action that is still waiting for its result
                                    if (ca.startTime != 0) {
                                        // Example: with 18 s left, an 18000 ms timer ticking every
                                        // 1000 ms is started for this record, and it reports
                                        // through onFinish. This is also how a fresh click gets
                                        // its countdown: the click stores a start time and
                                        // refreshes the list, and the resulting rebind starts the
                                        // timer here.
                                        int timeout = getRemainingTimeout(ca.startTime);
                                        if (timeout != 0) {
                                            if (countDownTimer != null) {
                                                countDownTimer.cancel();
                                            }
                                            countDownTimer = new ActionCountDownTimer(timeout * 1000, 1000, ca);
                                            countDownTimer.setTimerListener(this);
                                            countDownTimer.start();
                                            isTimerStarted = true;
                                        }
                                    }
                                    // A status means a result or a timeout has been recorded. The
                                    // label then shows the status message, and the stored
                                    // "Timeout" text is mapped to the localized string. The colour
                                    // is green for success and red for failure or timeout. A
                                    // status without a message keeps the action's own label and
                                    // accent colour.
                                    if (ca.status != null) {
                                        viewHolder.labelView.setVisibility(View.VISIBLE);
                                        if (ca.statusMessage != null) {
                                            if (ca.statusMessage.equalsIgnoreCase("Timeout")) {
                                                viewHolder.labelView.setText(viewHolder.labelView.getContext().getResources().getString(InputCardStrings.siq_action_timeout));
                                            } else {
                                                viewHolder.labelView.setText(ca.statusMessage);
                                            }
                                            if (ca.status.equalsIgnoreCase("success")) {
                                                viewHolder.labelView.setTextColor(Color.GREEN);
                                            } else if (ca.status.equalsIgnoreCase("failure") || ca.status.equalsIgnoreCase("timeout")) {
                                                viewHolder.labelView.setTextColor(Color.RED);
                                            }
                                        }
                                        // After the status has been shown, the entry is dropped
                                        // from the store, because updateCachedAction with true
                                        // only removes it. The next bind therefore shows the plain
                                        // label again, and the action can be clicked again. The
                                        // record built here is not stored.
                                        if (element != null) {
                                            CachedAction action2 = new CachedAction(message.getId(), element.getId(), displayCardName, actionLabel, actionName, false, null, null, 0, isTimerStarted ? countDownTimer : null);
                                            Hashtable<String, CachedAction> table = new Hashtable<>();
                                            table.put(message.getId(), action2);
                                            updateCachedAction(table, message, displayCardName, actionLabel, actionName, true);
                                        }
                                    } else {
                                        // No status yet means the request is still pending, so a
                                        // spinner replaces the label.
                                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                                        viewHolder.labelView.setVisibility(View.GONE);
                                    }
                                    break;
                                } else {
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // Any stored entry for this action, pending or finished, turns the click into
                    // a no-op. This allows at most one request per action at a time.
                    viewHolder.container.setOnClickListener(view -> {
                        ArrayList<Hashtable<String, CachedAction>> list1 = CachedActionStore.getActions();
                        if (list1 != null && list1.size() > 0) {
                            for (int i = 0; i < list1.size(); i++) {
                                Hashtable<String, CachedAction> action1 = list1.get(i);
                                if (action1 != null) {
                                    CachedAction ca = action1.get(message.getId());
                                    boolean isMatched = (ca != null && ca.clientActionName.equals(actionName) && ca.label.equals(actionLabel) && ca.name.equals(displayCardName));
                                    if (isMatched) {
                                        return;
                                    }
                                }
                            }
                        }

                        // Without a registered handler the click does nothing. Otherwise a pending
                        // record, with the current time as its start, is appended and saved before
                        // the handler is called. This way a handler that answers at once finds an
                        // entry for saveActionResult to replace.
                        if (ZohoLiveChat.CustomActions.getActionListener() != null) {
                            // Uses the element in view at click time, not the one in view when the
                            // row was bound.
                            Message.Meta.DisplayCard.Element element1 = displayCard.getElements().get(elementPosition);
                            CachedAction action2 = new CachedAction(message.getId(), element1.getId(), displayCardName, actionLabel, actionName, true, null, null, TimeUtil.currentTime(), null);
                            if (list1 == null) {
                                list1 = new ArrayList<>();
                            }
                            Hashtable<String, CachedAction> table = new Hashtable<>();
                            table.put(message.getId(), action2);
                            list1.add(table);
                            CachedActionStore.saveActions(list1);

                            CustomActionRequest request = new CustomActionRequest(element1.getId(), displayCardName, actionLabel, actionName);
                            try {
                                ZohoLiveChat.CustomActions.getActionListener().handleCustomAction(request, new SalesIQCustomActionListener() {
                                    @Override
                                    public void onFailure() {
                                        // Every callback variant stores its result and redraws;
                                        // saveActionResult also cancels the countdown. Variants
                                        // without a message keep the action's label.
                                        saveActionResult(message, request, "failure", null);
                                        actionAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        saveActionResult(message, request, "success", null);
                                        actionAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        saveActionResult(message, request, "failure", errorMessage);
                                        actionAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onSuccess(String successMessage) {
                                        saveActionResult(message, request, "success", successMessage);
                                        actionAdapter.notifyDataSetChanged();
                                    }
                                });
                                // Redraws right away so the row shows its spinner. The rebind also
                                // finds the stored start time and starts the countdown.
                                actionAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                LiveChatUtil.log(e);
                            }
                        }
                    });
                }

                // The divider only separates rows, so the last row has none.
                if (position == (getItemCount() - 1)) {
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
        }

        /**
         * Per-second ticks are not shown.
         */
        @Override
        public void onTick(int seconds) {

        }

        /**
         * Runs when the countdown ends without a result. The record is marked not in progress,
         * with status "timeout" and the "Timeout" message that bindActionView turns into localized
         * text. Its start time is cleared so a later rebind does not restart the timer. The record
         * then replaces the pending entry in the store.
         */
        @Override
        public void onFinish(CachedAction cachedAction) {
            cachedAction.inProgress = false;
            cachedAction.status = "timeout";
            cachedAction.statusMessage = "Timeout";
            cachedAction.startTime = 0;
            Hashtable<String, CachedAction> table = new Hashtable<>();
            table.put(cachedAction.messageId, cachedAction);
            replaceCachedAction(table, cachedAction);
            actionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Pages of the carousel, one per card element. The list is taken directly from the card, and a
     * null list gives zero pages.
     */
    public class ElementAdapter extends RecyclerView.Adapter {
        private List<Message.Meta.DisplayCard.Element> elements;
        private Message.Meta.DisplayCard displayCard;
        private Message message;

        ElementAdapter(Message.Meta.DisplayCard displayCard, Message message) {
            this.displayCard = displayCard;
            this.elements = displayCard.getElements();
            this.message = message;
        }

        @NonNull
        @Override
        public ElementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.siq_item_display_card_element, parent, false);
            return new ElementViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            bindElementView((ElementViewHolder) holder, position);
        }

        class ElementViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            private CardView cardView;
            private LinearLayout container;

            ElementViewHolder(@NonNull View itemView) {
                super(itemView);
                container = itemView.findViewById(ViewIds.siq_element_container);
                container.setBackgroundColor(ThemeColors.getColor(container.getContext(), ThemeAttributes.siq_card_element_background_color));
                cardView = itemView.findViewById(ViewIds.siq_display_card_cardview);
                cardView.getBackground().setColorFilter(ThemeColors.getColor(cardView.getContext(), ThemeAttributes.siq_card_color), PorterDuff.Mode.SRC_ATOP);
                imageView = itemView.findViewById(ViewIds.siq_display_card_image);
            }
        }

        public void bindElementView(final ElementViewHolder viewHolder, final int position) {
            try {
                // Uses the holder's current adapter position instead of the position argument.
                Message.Meta.DisplayCard.Element element = elements.get(viewHolder.getBindingAdapterPosition());
                viewHolder.imageView.setVisibility(View.VISIBLE);
                if (element.getImage() != null) {
                    ImageLoader.loadImage(viewHolder.imageView, element.getImage());
                }
                // Remember which element is shown once scrolling stops
                elementsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Only the idle state is used, so the position is read after the snap
                        // helper has settled on one page.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            elementPosition = ((LinearLayoutManager) elementsRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                        }
                    }
                });
            } catch (Exception e) {
                LiveChatUtil.log(e);
            }
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the image is tapped, so it reflects the element's
                    // place in the list at that moment.
                    cardListener.onImageClick(message, viewHolder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            if (elements == null) {
                return 0;
            }
            return elements.size();
        }
    }
}
