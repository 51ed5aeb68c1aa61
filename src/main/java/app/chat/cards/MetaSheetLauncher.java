/*
 * Opens an action sheet for an action card after the card's button is clicked. It serializes the
 * current message's meta to JSON under "data", adds the sheet over the activity content with
 * back-stack support, and forwards the sheet's action to the holder's callback when one is set.
 */
package app.chat.cards;

import fragments.ActionSheetFragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import api.ApiHelper;

class MetaSheetLauncher implements Runnable {
    final ActionCardViewHolder actionCardViewHolder;

    MetaSheetLauncher(ActionCardViewHolder actionCardViewHolder) {
        this.actionCardViewHolder = actionCardViewHolder;
    }

    @Override
    public void run() {
        // The cast requires the button's context to be an AppCompatActivity.
        FragmentManager fm = ((AppCompatActivity) actionCardViewHolder.actionButton.getContext()).getSupportFragmentManager();
        ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
        actionSheetFragment.setOnActionListener((o1, o2, o3, o4) -> {
            if (actionCardViewHolder.callback != null) {
                actionCardViewHolder.callback.onAction(o1, o2, o3, o4);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("data", ApiHelper.getJsonConverter().toJson(actionCardViewHolder.getCurrentMessage().getMeta()));
        actionSheetFragment.setArguments(bundle);
        fm.beginTransaction().add(android.R.id.content, actionSheetFragment).addToBackStack(null).commit();
    }
}
