// Stand-in for the support-chat SDK's visitor-tracking helper, which isn't served here: it keeps,
// for each bot, the custom actions that the bot's trigger waits on and the state of each.
package com.zoho.salesiqembed.android.tracking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Custom actions of bot triggers. A bot's actions are listed with a state; performing an action
 * marks it performed for every bot that lists it.
 */
public final class UTSUtil {
    /** Where a bot-triggered custom action stands. */
    public enum ActionState {
        /** The trigger timed out before the action was performed. */
        Delayed,
        /** The app performed the action. */
        Performed
    }

    private static final Map<String, Map<String, ActionState>> botActions = new LinkedHashMap<>();

    private UTSUtil() {
    }

    /** The names of the custom actions kept for the bot, in the order they were listed. */
    public static synchronized List<String> getCustomActions(String botId) {
        Map<String, ActionState> actions = botActions.get(botId);
        return actions != null ? new ArrayList<>(actions.keySet()) : new ArrayList<>();
    }

    /** Sets the state of the given actions of the bot, listing the ones not kept yet. */
    public static synchronized void updateBotTriggeredActionsList(String botId, ActionState state, List<String> actionNames) {
        if (botId == null || actionNames == null) {
            return;
        }
        Map<String, ActionState> actions = botActions.get(botId);
        if (actions == null) {
            actions = new LinkedHashMap<>();
            botActions.put(botId, actions);
        }
        for (String name : actionNames) {
            actions.put(name, state);
        }
    }

    /** Marks the custom action performed for every bot that lists it. */
    public static synchronized void performCustomAction(String actionName) {
        if (actionName == null) {
            return;
        }
        for (Map<String, ActionState> actions : botActions.values()) {
            if (actions.containsKey(actionName)) {
                actions.put(actionName, ActionState.Performed);
            }
        }
    }

    /** A bot that a trigger goes to. */
    public static final class Bot {
        private final String id;

        public Bot(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * The bot that receives a trigger of {@code triggerType}: for "custom_actions", the first bot
     * that lists the custom action {@code eventName}; other triggers (widget interaction) need the
     * service's bot list, which isn't here, so null.
     */
    public static synchronized Bot getBot(String triggerType, String eventName) {
        if ("custom_actions".equals(triggerType) && eventName != null) {
            for (Map.Entry<String, Map<String, ActionState>> bot : botActions.entrySet()) {
                if (bot.getValue().containsKey(eventName)) {
                    return new Bot(bot.getKey());
                }
            }
        }
        return null;
    }
}
