/*
 * Static helpers that look up chat departments and choose which ones a visitor may pick.
 * Department data comes from the current channel held by ServiceLocator or from the raw channel
 * Hashtable returned by LiveChatUtil. Per-chat trigger departments are kept in shared preferences
 * as one JSON object under "trigger_departments", a map from chat id to a serialized list of
 * department ids. The save, remove and read methods share that shape, and getAvailableDepartments
 * combines it with the channel list, conversation attributes and the SDK's department names.
 */
package app.support;

import util.CollectionUtils;
import util.GsonHelper;

import app.common.DisplayUtil;

import app.locator.ServiceLocator;
import api.ApiHelper;

import android.content.SharedPreferences;

import com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import json.JsonConverter;
import mapper.ConversationAttributesMapper;
import entity.ConversationAttributes;
import livechat.ui.ChatLoggerHelper;

public abstract class DepartmentHelper {
    /**
     * Read-modify-write of the whole map: the stored JSON is parsed, this chat's entry is replaced
     * (a second save for the same chat overwrites it), and the map is written back. With no stored
     * value, a fresh map holding only this chat is written; nothing happens when preferences are
     * unavailable.
     */
    public static void saveTriggerDepartments(String chatId, List<String> departments) {
        if (DisplayUtil.getPreferences() != null) {
            SharedPreferences.Editor edit = DisplayUtil.getPreferences().edit();
            String s = DisplayUtil.getPreferences().getString("trigger_departments", null);
            HashMap map = GsonHelper.fromJson(ApiHelper.getGson(), s, HashMap.class);
            if (map == null) {
                map = new HashMap();
            }
            map.put(chatId, JsonConverter.serialize(departments));
            edit.putString("trigger_departments", ApiHelper.getGson().toJson(map));
            edit.apply();
        }
    }

    public static void removeTriggerDepartments(String chatId) {
        if (DisplayUtil.getPreferences() != null) {
            SharedPreferences.Editor edit = DisplayUtil.getPreferences().edit();
            String s = DisplayUtil.getPreferences().getString("trigger_departments", null);
            HashMap map = GsonHelper.fromJson(ApiHelper.getGson(), s, HashMap.class);
            // When nothing is stored there is no entry to remove, so preferences are left
            // unwritten.
            if (map != null) {
                map.remove(chatId);
                edit.putString("trigger_departments", ApiHelper.getGson().toJson(map));
                edit.apply();
            }
        }
    }

    /**
     * Returns null, not an empty list, when no channel is current.
     */
    public static List<Channel.Department> getChatDepartments2() {
        if (ServiceLocator.getCurrentChannel() != null) {
            return ServiceLocator.getCurrentChannel().getChatDepartments();
        }
        return null;
    }

    public static Channel.Department findDepartmentById(String id) {
        Channel channel = ServiceLocator.getCurrentChannel();
        if (channel == null || channel.getChatDepartments() == null) {
            return null;
        }
        // Null departments and departments without an id are skipped, and the result is null when
        // nothing matches.
        return CollectionUtils.find(channel.getChatDepartments(), department -> department != null && department.getId() != null && department.getId().equals(id));
    }

    /**
     * Matching ignores case and the first department whose name matches wins; a missing or
     * mis-typed "departments" entry throws and is logged, giving null.
     */
    public static String getDepartmentIdByName(String name) {
        try {
            Hashtable hashtable = LiveChatUtil.getAndroidChannel();
            if (hashtable != null) {
                ArrayList arrayList = (ArrayList) hashtable.get("departments");
                for (int i = 0; i < arrayList.size(); i++) {
                    Hashtable dept = (Hashtable) arrayList.get(i);
                    if (name.equalsIgnoreCase(LiveChatUtil.getString(dept.get("name")))) {
                        return LiveChatUtil.getString(dept.get("id"));
                    }
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            LiveChatUtil.log(e);
            return null;
        }
    }

    /**
     * Reverse of getDepartmentIdByName: the id is compared ignoring case and the first match's
     * name is returned, with null when none matches or the channel data cannot be read.
     */
    public static String getDepartmentNameById(String id) {
        String str = null;
        try {
            Hashtable hashtable = LiveChatUtil.getAndroidChannel();
            if (hashtable != null) {
                try {
                    ArrayList arrayList = (ArrayList) hashtable.get("departments");
                    for (int i = 0; i < arrayList.size(); i++) {
                        Hashtable dept = (Hashtable) arrayList.get(i);
                        if (id.equalsIgnoreCase(LiveChatUtil.getString(dept.get("id")))) {
                            return LiveChatUtil.getString(dept.get("name"));
                        }
                    }
                    return str;
                } catch (Exception e) {
                    LiveChatUtil.log(e);
                }
            }
        } catch (Exception e2) {
            LiveChatUtil.log(e2);
        }
        return str;
    }

    public static List<String> getTriggerDepartments(String chatId) {
        if (DisplayUtil.getPreferences() != null && chatId != null) {
            String triggerDepartments = DisplayUtil.getPreferences().getString("trigger_departments", null);
            HashMap<String, String> map = GsonHelper.fromJson(ApiHelper.getGson(), triggerDepartments, HashMap.class);
            // Each chat's value is the serialized string written by saveTriggerDepartments, turned
            // back into a list here; null is returned when chatId is null or nothing is stored.
            if (map != null) {
                return (List<String>) JsonConverter.deserialize(map.get(chatId));
            }
        }
        return null;
    }

    /**
     * Narrows the channel's departments in steps, each step keeping the previous list when it
     * would leave nothing. Example: channel A, B, C; trigger ids for the chat B, C; SDK names C;
     * triggerDeptId B. Triggers give B, C, the names give C, and B is no longer present, so C
     * alone is returned.
     */
    public static List<Channel.Department> getAvailableDepartments(boolean isFromPreChat, String triggerDeptId, String chatId) {
        List<Channel.Department> availableDepartments;
        if (ServiceLocator.getCurrentChannel() != null && ServiceLocator.getCurrentChannel().getChatDepartments() != null) {
            availableDepartments = ServiceLocator.getCurrentChannel().getChatDepartments();
        } else {
            availableDepartments = new ArrayList<>();
        }
        // Trigger filtering applies only on the pre-chat path and only once the trigger map exists
        // in preferences.
        if (isFromPreChat && DisplayUtil.getPreferences() != null && DisplayUtil.getPreferences().getString("trigger_departments", null) != null) {
            List<String> triggerDepartments = getTriggerDepartments(chatId);
            List<Channel.Department> temp = new ArrayList<>();
            for (Channel.Department department : availableDepartments) {
                if (triggerDepartments != null && triggerDepartments.contains(department.getId())) {
                    temp.add(department);
                }
            }
            if (!temp.isEmpty()) {
                availableDepartments = temp;
            }
        }
        ConversationAttributes conversationAttributes = ChatLoggerHelper.getConversationAttributes(chatId);
        if (conversationAttributes != null) {
            SalesIQConversationAttributes attributes = ConversationAttributesMapper.toSalesIQAttributes(conversationAttributes);
            // When the conversation's attributes name departments, their filter decides the result
            // and the SDK-name and trigger-id steps below are skipped.
            if (attributes.getDepartments() != null && !attributes.getDepartments().isEmpty()) {
                availableDepartments = conversationAttributes.filterDepartments(availableDepartments);
                return availableDepartments;
            }
        }
        List<Channel.Department> selectedDepartments = new ArrayList<>();
        if (ZohoSalesIQ.Chat.getDepts() != null) {
            ArrayList<String> depts = ZohoSalesIQ.Chat.getDepts();
            for (Channel.Department department : availableDepartments) {
                // Departments are matched to the SDK list by name, and a blank id excludes a
                // department even when its name matches.
                if (depts.contains(department.getName()) && department.getId() != null && !department.getId().trim().isEmpty()) {
                    selectedDepartments.add(department);
                }
            }
            if (!selectedDepartments.isEmpty()) {
                availableDepartments = selectedDepartments;
            }
        }
        // A department whose id equals triggerDeptId is returned as a one-item list; if earlier
        // steps filtered it out, the narrowed list is returned instead.
        if (triggerDeptId != null) {
            for (Channel.Department department : availableDepartments) {
                if (department.getId() != null && department.getId().equals(triggerDeptId)) {
                    List<Channel.Department> matched = new ArrayList<>();
                    matched.add(department);
                    return matched;
                }
            }
        }
        return availableDepartments;
    }
}
