/*
 * Shows a typing indicator as three dots that pulse one after another inside a chat list item. The
 * constructor finds the dots and gives all three one shared theme-tinted shape background. In
 * portrait it also sets a capitalized label. Each call to bind builds a new looping animator set.
 * The pulseAnimator field is shared by bind, resetScales and the animator's listener. bind cancels
 * and resets a set that is still running before replacing it, and the listener restarts the set
 * after each end that did not come from a cancel. resetScales may only run after bind has created
 * pulseAnimator.
 */
package app.chat.cards;

import app.support.ThemeColors;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.ViewIds;
import com.zoho.livechat.android.InputCardStrings;

public class BouncingDotsViewHolder extends BaseMessageViewHolder {

    private View dotOne;
    private View dotTwo;
    private View dotThree;
    private TextView labelText;

    private AnimatorSet pulseAnimator;

    public BouncingDotsViewHolder(View itemView, ViewGroup parent) {
        super(itemView);
        setContainer(parent);
        dotOne = itemView.findViewById(ViewIds.typingDotOne);
        dotTwo = itemView.findViewById(ViewIds.typingDotTwo);
        dotThree = itemView.findViewById(ViewIds.typingDotThree);
        // One drawable instance backs all three dots, so any change made to it shows on every dot;
        // its color comes from the theme's tertiary text color.
        GradientDrawable gradientDrawable = ThemeColors.createShapeDrawable(1, ThemeColors.getColorFromAttr(dotOne.getContext(), android.R.attr.textColorTertiary));
        dotOne.setBackground(gradientDrawable);
        dotTwo.setBackground(gradientDrawable);
        dotThree.setBackground(gradientDrawable);
        // labelText is only looked up and set in portrait, so in other orientations the field
        // stays null.
        if (ThemeColors.getOrientation(dotOne.getContext()) == Configuration.ORIENTATION_PORTRAIT) {
            labelText = itemView.findViewById(ViewIds.typingLabel);
            String str = getContext().getResources().getString(InputCardStrings.typingLabel);
            // Uppercases just the first character, so "typing" becomes "Typing"; the resource
            // string must be non-empty for substring(0, 1).
            labelText.setText(str.substring(0, 1).toUpperCase() + str.substring(1));
        }
    }


    public void resetScales() {
        // Cancelling first sets the listener's cancelled flag, so the end that follows does not
        // restart the set; the scales are then put back to 1 so no dot is left mid-pulse.
        pulseAnimator.cancel();
        dotOne.setScaleX(1);
        dotOne.setScaleY(1);
        dotTwo.setScaleX(1);
        dotTwo.setScaleY(1);
        dotThree.setScaleX(1);
        dotThree.setScaleY(1);
    }


    @Override
    public void bind(SalesIQChat chat, Message message) {
        super.bind(chat, message);
        // Only a running set is stopped and reset; a new set is built on every bind either way.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            resetScales();
        }
        // Each dot grows to 1.6 times its size and back to 1 on both axes at once.
        final ObjectAnimator so = ObjectAnimator.ofFloat(dotOne, "scaleX", 1f, 1.6f, 1f);
        final ObjectAnimator kat = ObjectAnimator.ofFloat(dotOne, "scaleY", 1f, 1.6f, 1f);
        final AnimatorSet s1Set = new AnimatorSet();
        s1Set.playTogether(so, kat);
        final ObjectAnimator so1 = ObjectAnimator.ofFloat(dotTwo, "scaleX", 1f, 1.6f, 1f);
        final ObjectAnimator kat1 = ObjectAnimator.ofFloat(dotTwo, "scaleY", 1f, 1.6f, 1f);
        final AnimatorSet s2Set = new AnimatorSet();
        s2Set.playTogether(so1, kat1);
        // Staggering gives the wave: dot two starts 250 ms after dot one, and dot three 500 ms
        // after.
        s2Set.setStartDelay(250);
        final ObjectAnimator so2 = ObjectAnimator.ofFloat(dotThree, "scaleX", 1f, 1.6f, 1f);
        final ObjectAnimator kat2 = ObjectAnimator.ofFloat(dotThree, "scaleY", 1f, 1.6f, 1f);
        final AnimatorSet s3Set = new AnimatorSet();
        s3Set.playTogether(so2, kat2);
        s3Set.setStartDelay(500);
        pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(s1Set, s2Set, s3Set);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // AnimatorSet.setDuration applies to its child animations, so each pulse lasts 500 ms and
        // one cycle ends when dot three finishes at 500 + 500 = 1000 ms.
        pulseAnimator.setDuration(500);
        pulseAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                // Restarting through start() fires onAnimationStart again, which clears the flag
                // for the new cycle.
                cancelled = false;
            }

            // Restart on end so the dots keep pulsing, unless the end came from a cancel
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    pulseAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationCancel before onAnimationEnd, so this flag is already
                // set when the end callback checks it.
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        pulseAnimator.start();
    }


}
