/*
 * Renders a chat message that carries a display card as a sideways-scrolling list of elements,
 * each with an image, a title, a formatted subtitle and a vertical list of action rows. bind
 * counts the visible actions of every element into maxActions, then installs an ElementAdapter,
 * which creates one ActionAdapter per element that has actions. URL actions open their link.
 * Client actions go to the registered custom action handler, and their pending or finished state
 * lives in ActionStorage as a list of single-entry Hashtables keyed by message id. An entry is
 * matched on element id, client action name, label and action name. An ActionTimer counts down a
 * pending action and reports back through onFinish, which stores a timeout result.
 */
package app.chat.cards;

import app.chat.listeners.CardActionListener;

import ui.LinkMovementHelper;
import app.support.ThemeColors;

import dimens.SizeUtils;

import customactions.ActionStorage;
import customactions.ActionTimer;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.InputStateStore;

import com.zoho.livechat.android.ActionEntry;
import com.zoho.livechat.android.CustomActionData;
import com.zoho.livechat.android.InputCardStrings;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.ThemeAttributes;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.listeners.LoaderTimerListener;
import com.zoho.livechat.android.listeners.SalesIQCustomActionListener;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DisplayCardHolder extends BaseMessageViewHolder {

    /**
     * Receives element image clicks, with the element position read at click time.
     */
    private CardActionListener listener;
    private ConstraintLayout elementsContainer;
    private LinearLayoutManager elementsLayoutManager;
    /**
     * Replaced each time an element with actions is bound, so it holds the manager of the most
     * recently bound element.
     */
    private LinearLayoutManager actionsLayoutManager;
    private ElementAdapter elementsAdapter;
    /**
     * Holds the adapter of the most recently bound element with actions; the result callbacks
     * refresh whichever adapter this field holds when they run.
     */
    private ActionAdapter actionsAdapter;
    private ConstraintLayout secondaryContainer;
    /**
     * This value is recomputed on each bind. It is shared by every ActionAdapter this holder
     * creates.
     */
    private int maxActions=0;

    /**
     * Gives both the card container and the secondary container the theme's card background with
     * the shared corner radius. It also gives the element list a horizontal layout manager so
     * elements sit side by side.
     */
    public DisplayCardHolder(View view, ConstraintLayout layout, CardActionListener listener)
    {
        super(view);
        super.setMessageLayout(layout);
        this.listener = listener;

        elementsContainer = view.findViewById(ViewIds.cardLayout);
        elementsContainer.setBackground(ThemeColors.createBackground(0, ThemeColors.getColor(elementsContainer.getContext(), ThemeAttributes.cardBackgroundColor), BaseMessageViewHolder.getCornerRadius(),0,0));
        elementsLayoutManager = new LinearLayoutManager(getItemContext(), RecyclerView.HORIZONTAL, false);
        getCardsList().setLayoutManager(elementsLayoutManager);

        secondaryContainer = view.findViewById(ViewIds.cardSecondaryLayout);
        secondaryContainer.setBackground(ThemeColors.createBackground(0, ThemeColors.getColor(secondaryContainer.getContext(), ThemeAttributes.cardBackgroundColor), BaseMessageViewHolder.getCornerRadius(),0,0));
    }

    @Override
    public void bind(SalesIQChat chat, Message message)
    {
        // The base bind runs first so the message text view and formatting flag are set up before
        // the text is written.
        super.bind(chat,message);
        InputStateStore.setCardMessageText(this.getMessageTextView(),message.getContent(),message,this.isFormattingEnabled());
        if(message.getMeta() != null && message.getMeta().getDisplayCard() != null) {
            List<Message.Meta.DisplayCard.Element> elements = message.getMeta().getDisplayCard().getElements();
            // A null or empty element list hides the card list rather than showing an empty strip.
            if(elements != null && elements.size() > 0)
            {
                // maxActions keeps the largest count of shown actions, so every action list gets the same number of rows
                maxActions = 0;
                for (int i = 0; i < elements.size(); i++) {
                    ArrayList<Message.Meta.DisplayCard.Action> list = (ArrayList<Message.Meta.DisplayCard.Action>) elements.get(i).getActions();
                    if (list != null){
                        int mmAction = 0;
                        for (int j = 0; j < list.size(); j++) {
                            Message.Meta.DisplayCard.Action mAction = (Message.Meta.DisplayCard.Action) list.get(j);
                            // The same rule as bindElement's filter: client actions whose name is
                            // not registered are not counted. Example: one element has a url
                            // action, a registered client action and an unregistered one, so it
                            // counts 2; another has three url actions and counts 3; maxActions
                            // ends at 3.
                            if ("client_action".equalsIgnoreCase(LiveChatUtil.getString(mAction.getType()))) {
                                if(!ZohoLiveChat.CustomActionRegistry.getClientActionNames().contains(mAction.getClientActionName())) {
                                    continue;
                                }
                            }
                            mmAction++;

                        }
                        if (maxActions < mmAction)
                            maxActions = mmAction;
                    }
                }
                getCardsList().setVisibility(View.VISIBLE);
                // A new adapter is built on every bind, so a recycled holder never keeps the
                // previous message's elements.
                elementsAdapter = new ElementAdapter(elements,message);
                getCardsList().setAdapter(elementsAdapter);
                elementsAdapter.notifyDataSetChanged();
            }
            else
            {
                getCardsList().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies one item per card element and binds its image, texts and its own ActionAdapter.
     */
    public class ElementAdapter extends RecyclerView.Adapter {

        private final List elements;
        private final Message message;

        ElementAdapter(List elements, Message message) {
            this.elements = elements;
            this.message = message;
        }

        @Override
        public ElementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            ElementHolder elementHolder = new ElementHolder(layoutInflater.inflate(LayoutIds.displayCardElementItem, parent, false));
            // Lets links inside the formatted subtitle respond to taps.
            elementHolder.subtitleView.setMovementMethod(LinkMovementHelper.getInstance());
            return elementHolder;
        }

        public void bindElement(ElementHolder holder, int position) {
            // Only the first element shows the spacer view, so the first card lines up with the
            // message while later cards follow directly. The spacer is 52 dp wide when
            // hasWideStartMargin is true and otherwise takes the base start spacer width.
            if(holder.getBindingAdapterPosition() == 0)
            {
                ViewGroup.LayoutParams layoutParams = holder.actionsContainer.getLayoutParams();
                if(hasWideStartMargin()) {
                    int margin = DisplayUtil.dpToPx(52.0f);
                    layoutParams.width = margin;
                }
                else
                {
                    layoutParams.width = BaseMessageViewHolder.getStartSpacerWidth();
                }
                holder.actionsContainer.setLayoutParams(layoutParams);
                holder.actionsContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.actionsContainer.setVisibility(View.GONE);
            }
            // Elements are kept as a raw List, so each item is cast back to the card element type.
            Message.Meta.DisplayCard.Element element = (Message.Meta.DisplayCard.Element) elements.get(position);
            if(element.getImage() != null) {
                ImageLoader.loadImage(holder.elementImage, element.getImage());
            }
            holder.titleView.setText(element.getTitle());
            InputStateStore.setFormattedText(holder.subtitleView,element.getSubTitle(),message,true,false,true);
            List<Message.Meta.DisplayCard.Action> actions = element.getActions();
            // Clears any adapter left from a recycled row, so an element whose actions are all
            // filtered out shows no rows.
            holder.actionsList.setAdapter(null);
            if(actions!=null) {
                // Walks backwards so that removing an item does not shift the next one to be
                // checked. Unregistered client actions are removed from the element's own list,
                // which matches what bind counted into maxActions.
                for(int i = actions.size()-1;i>=0;i--){
                    Message.Meta.DisplayCard.Action mAction = actions.get(i);
                    if (mAction != null){
                        if("client_action".equalsIgnoreCase(LiveChatUtil.getString(mAction.getType()))) {
                            if(!ZohoLiveChat.CustomActionRegistry.getClientActionNames().contains(mAction.getClientActionName()))
                                actions.remove(mAction);
                        }
                    }

                }
                if(actions.size() > 0) {
                    // The default LinearLayoutManager orientation is vertical, so actions stack in
                    // rows.
                    actionsLayoutManager = new LinearLayoutManager(holder.actionsList.getContext());
                    holder.actionsList.setLayoutManager(actionsLayoutManager);
                    // The element id is passed so that stored action entries can be matched to
                    // this element.
                    actionsAdapter = new ActionAdapter(element.getId(),actions,message);
                    holder.actionsList.setAdapter(actionsAdapter);
                }
            }
            // The position is read when the click happens, so it stays correct after items move.
            holder.elementImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onElementImageClicked(message, holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null element list counts as no items.
            if(elements==null)
                return 0;
            return elements.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindElement((ElementHolder) holder, position);
        }

        /**
         * Holds the views of one card element and sizes the card when the holder is created.
         */
        class ElementHolder extends RecyclerView.ViewHolder {
            private LinearLayout elementContainer;
            private LinearLayout actionsContainer;
            private ImageView elementImage;
            private TextView titleView;
            private TextView subtitleView;
            private RecyclerView actionsList;

            ElementHolder(View view) {
                super(view);
                elementContainer = view.findViewById(ViewIds.elementLayout);
                int margin;
                if(hasWideStartMargin()) {
                    margin = SizeUtils.dpToPx(52);
                }
                else
                {
                    margin = SizeUtils.dpToPx(16);
                }
                // Card width is the parent width minus the start offset and the 52 or 16 dp
                // margin. Example: parent 1080 px, offset 100 px, 16 dp at density 3 gives 48 px,
                // so the card is 932 px wide, plus an 8 dp end margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getParentWidth()-(getStartOffset()+margin), LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,0, DisplayUtil.dpToPx(8.0f), 0);
                elementContainer.setLayoutParams(params);
                elementContainer.setBackground(ThemeColors.createBackground(0, ThemeColors.getColor(elementContainer.getContext(), ThemeAttributes.cardBackgroundColor), BaseMessageViewHolder.getCornerRadius(),0,0));
                actionsContainer = view.findViewById(ViewIds.elementSpacer);
                elementImage = view.findViewById(ViewIds.cardImage);
                titleView = view.findViewById(ViewIds.elementTitle);
                titleView.setTypeface(DisplayUtil.getRegularTypeface());
                subtitleView = view.findViewById(ViewIds.elementSubtitle);
                subtitleView.setTypeface(DisplayUtil.getSubtitleTypeface());
                actionsList = view.findViewById(ViewIds.elementActions);
                // SRC_ATOP tints only the drawn pixels of the existing background, so its shape is
                // kept while the color comes from the theme.
                actionsList.getBackground().setColorFilter(ThemeColors.getColor(actionsList.getContext(), ThemeAttributes.actionsBackgroundColor), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Binds the action rows of one element, padding shorter lists with blank leading rows up to
     * the shared maxActions. It also receives ActionTimer callbacks for pending client actions.
     */
    public class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {

        private String elementId;
        private List actions;
        private Message message;
        /**
         * The countdown started or restored during the latest bind. A new one cancels the previous
         * one first, so this adapter runs at most one timer.
         */
        private ActionTimer timer;

        ActionAdapter(String elementId, List actions, Message message) {
            this.elementId = elementId;
            this.actions = actions;
            this.message = message;
        }

        /**
         * Finds the first stored table whose entry under the given entry's message id matches on
         * the four fields. It removes that table and appends htbl at the end, then saves the list.
         * Nothing is saved when history is null or no entry matches.
         */
        private void replaceStoredEntry(Hashtable htbl, ActionEntry entry) {
            ArrayList history = ActionStorage.load();
            if (history != null) {
                for (int i = 0; i < history.size(); i++) {
                    Hashtable hashtable = (Hashtable) history.get(i);
                    if (hashtable != null) {
                        ActionEntry currentEntry = (ActionEntry) hashtable.get(entry.messageId);
                        if (currentEntry != null && currentEntry.elementId.equals(entry.elementId) && currentEntry.clientActionName.equals(entry.clientActionName) && currentEntry.label.equals(entry.label) && currentEntry.actionName.equals(entry.actionName)) {
                            history.remove(i);
                            history.add(htbl);
                            ActionStorage.save(history);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Builds a finished entry: not pending, with the given status and message, timestamp 0 and
         * no timer. It then replaces the stored one. With timestamp 0, bindAction starts no
         * countdown, and with a status set, the next bind shows the result.
         */
        private void saveActionResult(Message message, CustomActionData data, String status, String message1) {
            long j = 0;
            ActionEntry actionEntry = new ActionEntry(LiveChatUtil.getString(message.getId()), data.elementId, data.actionName, data.label, data.clientActionName, false, status, message1, j, null);
            Hashtable htbl = new Hashtable();
            htbl.put(LiveChatUtil.getString(message.getId()), actionEntry);
            updateStoredEntry(htbl, message, data.elementId, data.actionName, data.label, data.clientActionName, false);
            actionsAdapter.notifyDataSetChanged();
        }

        /**
         * Same matching as replaceStoredEntry, but keyed by message.getId(). Only the first match
         * is touched. With isRemove the match is dropped without adding entryTbl; otherwise
         * entryTbl goes to the end of the list.
         */
        private void updateStoredEntry(Hashtable entryTbl, Message message, String elementId, String actionName, String label, String clientActionName, boolean isRemove) {
            ArrayList history = ActionStorage.load();
            for (int i = 0; i < history.size(); i++) {
                Hashtable hashTable = (Hashtable) history.get(i);
                if (hashTable != null) {
                    ActionEntry historyActionEntry = (ActionEntry) hashTable.get(message.getId());
                    if (historyActionEntry != null && historyActionEntry.elementId.equals(elementId) && historyActionEntry.clientActionName.equals(clientActionName) && historyActionEntry.label.equals(label) && historyActionEntry.actionName.equals(actionName)) {
                        history.remove(i);
                        if (!isRemove) {
                            history.add(entryTbl);
                        }
                        ActionStorage.save(history);
                        return;
                    }
                }
            }
        }
        
        /**
         * The stored "timeout" preference is in milliseconds and defaults to 30000, giving 30
         * seconds. Example: started 12.4 s ago gives 30 - 12 = 18. A startTime of 0 or less
         * returns 0.
         */
        public int remainingSeconds(long startTime) {
            int timeout = (int) DisplayUtil.getPreferences().getLong("timeout", 30000L)/1000;
            if (startTime > 0) {
                return  timeout - (int) ((TimeUtil.now() - startTime)/1000);
            }
            return 0;
        }
        
        public void bindAction(ActionHolder holder, int index) {
            try {
                    // Leading rows pad shorter action lists up to maxActions
                    if(holder.getBindingAdapterPosition() >= maxActions - actions.size()) {
                    // Example: maxActions 3 and 1 action give an offset of 2, so rows 0 and 1 take
                    // the blank branch and row 2 shows action index 0.
                    int offSet = maxActions - actions.size();
                    int actionIndex = index - offSet;
                    Message.Meta.DisplayCard.Action action = (Message.Meta.DisplayCard.Action) this.actions.get(actionIndex);
                    boolean showProgress = false;
                    String actionLabel = action.getLabel();
                    String actionName = action.getName();
                    String elementId = this.elementId;
                    // Label, color and progress are reset first because recycled holders may still
                    // show another action's state.
                    holder.labelView.setText(actionLabel);
                    holder.labelView.setVisibility(View.VISIBLE);
                    holder.labelView.setTextColor(ThemeColors.getColor(holder.labelView.getContext(), androidx.appcompat.R.attr.colorAccent));
                    holder.progressBar.setVisibility(View.GONE);
                    if("url".equalsIgnoreCase(action.getType())) {
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LiveChatUtil.handleUri(v.getContext(),action.getLink());
                            }
                        });
                    }
                    else if("client_action".equalsIgnoreCase(action.getType())) {
                        String clientActionName = action.getClientActionName();
                        // Looks for a stored entry for this message and action, to restore a
                        // pending countdown or show a stored result.
                        ArrayList storedData = ActionStorage.load();
                        if (storedData != null && storedData.size() > 0) {
                            int index1 = 0;
                            while (true) {
                                if (index1 >= storedData.size()) {
                                    break;
                                }
                                Hashtable hashtable = (Hashtable) storedData.get(index1);
                                if (hashtable != null) {
                                    ActionEntry entry = (ActionEntry) hashtable.get(message.getId());
                                    if (entry != null && entry.elementId.equals(elementId) && entry.clientActionName.equals(clientActionName) && entry.label.equals(actionLabel) && entry.actionName.equals(actionName)) {
                                        timer = entry.timer;
                                        // Resume the countdown of an action still waiting for its result
                                        if (entry.timestamp != 0) {
                                            int remainingTime = remainingSeconds(entry.timestamp);
                                            // While time remains the row shows progress, and the
                                            // countdown restarts with the remaining time in
                                            // milliseconds and a 1000 ms tick.
                                            if (remainingTime != 0) {
                                                showProgress = true;
                                                if (this.timer != null) {
                                                    this.timer.cancel();
                                                }
                                                this.timer = new ActionTimer((long) (remainingTime * 1000), 1000, entry);
                                                this.timer.setListener(this);
                                                this.timer.start();
                                            }
                                        }
                                        // A non-null status means a result was stored. A message
                                        // of "Timeout" shows the localized timeout text; success
                                        // is drawn green, and failure or timeout in the other
                                        // fixed color. The matching entry is then deleted through
                                        // updateStoredEntry with isRemove set. The result is shown
                                        // once, and after that a click can send the action again.
                                        if (entry.status != null) {
                                            holder.labelView.setVisibility(View.VISIBLE);
                                            if (entry.message != null) {
                                                if (entry.message.equalsIgnoreCase("Timeout")) {
                                                    holder.labelView.setText(holder.labelView.getContext().getResources().getString(InputCardStrings.actionTimeoutMessage));
                                                } else {
                                                    holder.labelView.setText(entry.message);
                                                }
                                                if (entry.status.equalsIgnoreCase("success")) {
                                                    holder.labelView.setTextColor(Color.GREEN);
                                                } else if (entry.status.equalsIgnoreCase("failure") || entry.status.equalsIgnoreCase("timeout")) {
                                                    holder.labelView.setTextColor(-65536);
                                                }
                                            }
                                            ActionEntry actionEntry = new ActionEntry(message.getId(), elementId, actionName, actionLabel, clientActionName, false, null, null, 0, showProgress ? timer : null);
                                            Hashtable hashtable1 = new Hashtable();
                                            hashtable1.put(message.getId(), actionEntry);
                                            updateStoredEntry(hashtable1, message, elementId, actionName, actionLabel, clientActionName, true);
                                        } else {
                                            // A stored entry without status is still pending, so
                                            // only the progress bar shows.
                                            holder.progressBar.setVisibility(View.VISIBLE);
                                            holder.labelView.setVisibility(View.GONE);
                                        }
                                        break;
                                    } else {
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                                index1++;
                            }
                        }
                            // Storage is reloaded at click time, because results may have changed
                            // it since the bind.
                            holder.container.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    boolean exists = false;
                                    ArrayList storedData = ActionStorage.load();
                                    if (storedData != null && storedData.size() > 0) {
                                        for (int i = 0; i < storedData.size(); i++) {
                                            Hashtable hashtable = (Hashtable) storedData.get(i);
                                            if (hashtable != null) {
                                                ActionEntry historyActionEntry = (ActionEntry) hashtable.get(message.getId());
                                                if (historyActionEntry != null && historyActionEntry.elementId.equals(elementId) && historyActionEntry.clientActionName.equals(clientActionName) && historyActionEntry.label.equals(actionLabel) && historyActionEntry.actionName.equals(actionName)) {
                                                    exists = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // An action already stored is pending or done, so it is not sent again
                                    if(!exists) {
                                        // With no handler registered the click does nothing and
                                        // nothing is stored.
                                        if (ZohoLiveChat.CustomActionRegistry.getCustomActionHandler() != null) {

                                            // The pending entry, stamped with the current time, is
                                            // saved before the handler runs. A rebind during
                                            // handling therefore resumes the countdown, and
                                            // further clicks find the entry and are ignored.
                                            ActionEntry currentEntry = new ActionEntry(message.getId(), elementId, actionName, actionLabel, clientActionName, true, null, null, TimeUtil.now(), null);
                                            if (storedData == null) {
                                                storedData = new ArrayList();
                                            }
                                            Hashtable entryTable = new Hashtable();
                                            entryTable.put(message.getId(), currentEntry);
                                            storedData.add(entryTable);
                                            ActionStorage.save(storedData);

                                            CustomActionData data = new CustomActionData(elementId, actionName, actionLabel, clientActionName);
                                        try {
                                            ZohoLiveChat.CustomActionRegistry.getCustomActionHandler().handleCustomAction(data, new SalesIQCustomActionListener() {
                                                @Override
                                                public void onFailure() {
                                                    // Each outcome stores its result through
                                                    // saveActionResult and then refreshes both lists so
                                                    // the row shows it.
                                                    saveActionResult(message, data, "failure", null);
                                                    actionsAdapter.notifyDataSetChanged();
                                                    elementsAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    saveActionResult(message, data, "success", null);
                                                    actionsAdapter.notifyDataSetChanged();
                                                    elementsAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFailure(String responseMessage) {
                                                    saveActionResult(message, data, "failure", responseMessage);
                                                    actionsAdapter.notifyDataSetChanged();
                                                    elementsAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onSuccess(String responseMessage) {
                                                    saveActionResult(message, data, "success", responseMessage);
                                                    actionsAdapter.notifyDataSetChanged();
                                                    elementsAdapter.notifyDataSetChanged();
                                                }
                                            });
                                            // Rebinds the elements right away so the newly stored
                                            // pending entry shows its progress bar.
                                            elementsAdapter.notifyDataSetChanged();
                                        }catch (Exception e){
                                            LiveChatUtil.log(e);
                                        }
                                    }
                                    }

                                }
                            });
                    }
                    // The divider is hidden under the last row only.
                    if(index == getItemCount() - 1) {
                        holder.divider.setVisibility(View.GONE);
                    }
                    else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Blank padding row: nothing shown, no click handler, card background so it
                    // blends into the card.
                    holder.divider.setVisibility(View.GONE);
                    holder.labelView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.container.setOnClickListener(null);
                    holder.container.setBackgroundColor(ThemeColors.getColor(holder.container.getContext(), ThemeAttributes.cardBackgroundColor));
                }
            }catch (Exception e){
                // An exception while binding a row is logged, and the row keeps whatever was set
                // before it.
                LiveChatUtil.log(e);
            }

        }

        @Override
        public ActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new ActionHolder(layoutInflater.inflate(LayoutIds.displayCardActionItem, parent, false));
        }

        @Override
        public int getItemCount() {
            if(actions==null)
                return 0;

            // Every element's list reports maxActions rows whatever its own size, so all cards get
            // the same height; a null list has none.
            return maxActions;
        }

        @Override
        public void onTick(int millisUntilFinished) {

        }

        @Override
        public void onFinish(ActionEntry actionEntry) {
            actionEntry.pending = false;
            actionEntry.status = "timeout";
            actionEntry.message = "Timeout";
            actionEntry.timestamp = 0;
            Hashtable hashtable = new Hashtable();
            hashtable.put(actionEntry.messageId, actionEntry);
            replaceStoredEntry(hashtable, actionEntry);
            elementsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAction((ActionHolder) holder, position);
        }

        /**
         * Holds the views of one action row.
         */
        class ActionHolder extends RecyclerView.ViewHolder {
            private LinearLayout container;
            private TextView labelView;
            private View divider;
            private ProgressBar progressBar;

            ActionHolder(View view) {
                super(view);
                container = view.findViewById(ViewIds.actionLayout);
                labelView = view.findViewById(ViewIds.actionLabel);
                labelView.setTypeface(DisplayUtil.getRegularTypeface());
                divider = view.findViewById(ViewIds.actionDivider);
                progressBar = view.findViewById(ViewIds.actionProgress);
            }
        }
    }
}
