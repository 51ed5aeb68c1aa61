/*
 * Builds the sheet in code: a dimmed full-screen frame holding a bottom-aligned list of rows, one
 * per option that readOptions extracts from the argument. Tapping a row calls the listener, if one
 * is set, and then close. Tapping the frame outside the sheet only closes it. readOptions and its
 * helpers array and text are static and touch no fragment state.
 */
package fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.ArrayList;
import java.util.List;

import app.support.ThemeColors;

/**
 * A sheet over the screen's content that lists the options of an action card: the message's meta,
 * as JSON under the argument "data" (its input card's options, else its display card's buttons).
 * Picking one hands it to the action listener as a text message and closes the sheet; a tap
 * beside the sheet closes it.
 */
public class ActionSheetFragment extends Fragment {

    /** Hears the option picked: its text, the type of message it is sent as, its value and an extra. */
    public interface OnActionListener {
        void onAction(String message, Message.Type type, Object value, String extra);
    }

    /**
     * May stay null; rows then only close the sheet.
     */
    private OnActionListener actionListener;

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A translucent dark scrim behind the sheet.
        root.setBackgroundColor(0x66000000);
        root.setClickable(true);
        root.setOnClickListener(v -> close());
        LinearLayout sheet = new LinearLayout(inflater.getContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(ThemeColors.getColor(inflater.getContext(), android.R.attr.colorBackground));
        // Clickable, so taps on the sheet's padding stop here instead of reaching the frame and
        // closing it.
        sheet.setClickable(true);
        int padding = dp(16);
        sheet.setPadding(0, padding / 2, 0, padding / 2);
        // Without arguments or a data string the list is empty, and the sheet shows only its
        // padding.
        for (String[] option : readOptions(getArguments() != null ? getArguments().getString("data") : null)) {
            TextView row = new TextView(inflater.getContext());
            row.setText(option[0]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(ThemeColors.getColor(inflater.getContext(), android.R.attr.textColorPrimary));
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                if (actionListener != null) {
                    // The label becomes the message text and the value goes along with it; the
                    // extra is always null.
                    actionListener.onAction(option[0], Message.Type.Text, option[1], null);
                }
                close();
            });
            sheet.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Bottom gravity anchors the sheet to the foot of the screen.
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    /** The sheet's options as {label, value}, read from the meta JSON [data]. */
    static List<String[]> readOptions(String data) {
        List<String[]> options = new ArrayList<>();
        if (data == null) {
            return options;
        }
        // Malformed JSON throws from parseString, and JSON that is not an object throws from
        // getAsJsonObject; neither is caught here.
        JsonObject meta = JsonParser.parseString(data).getAsJsonObject();
        JsonArray items = array(meta, "inputCard", "options");
        // Display-card actions are read only when the input card has no options array. Example:
        // {"inputCard":{"options":["Yes",{"label":"No","value":"n"}]}} gives {Yes, Yes} and {No,
        // n}.
        if (items == null) {
            items = array(meta, "displayCard", "actions");
        }
        if (items == null) {
            return options;
        }
        for (JsonElement item : items) {
            if (item.isJsonPrimitive()) {
                // A bare string, number or boolean serves as both label and value.
                options.add(new String[]{item.getAsString(), item.getAsString()});
            } else if (item.isJsonObject()) {
                JsonObject object = item.getAsJsonObject();
                // The label prefers label, then text, then name; an object with none of them is
                // skipped.
                String label = text(object, "label", text(object, "text", text(object, "name", null)));
                if (label != null) {
                    // Without a value, the label doubles as the value.
                    options.add(new String[]{label, text(object, "value", label)});
                }
            }
        }
        return options;
    }

    private static JsonArray array(JsonObject meta, String card, String name) {
        JsonElement element = meta.get(card);
        // A missing card, or one that is not an object, counts as no list.
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonElement items = element.getAsJsonObject().get(name);
        return items != null && items.isJsonArray() ? items.getAsJsonArray() : null;
    }

    private static String text(JsonObject object, String name, String fallback) {
        JsonElement value = object.get(name);
        // JSON null and nested objects are not primitives, so they fall back; numbers come out as
        // their text.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : fallback;
    }

    private void close() {
        // Guards against a tap after the fragment has left, when it has no fragment manager.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 16 at density 1.33125 is 21.3,
        // giving 21.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
