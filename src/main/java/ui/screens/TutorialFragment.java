/*
 * Shows four expandable tutorial cards, an info icon and a line of text with a tappable playlist
 * link. Tapping a card toggles its content panel between gone and visible, swaps its arrow icon to
 * match, and fades the panel in when it opens; the info icon opens a small dialog closed by its OK
 * button. The view fields are filled in onCreateView and only then read by setupListeners.
 */
package ui.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixtera.controller.R;

public class TutorialFragment extends Fragment {

    /**
     * Public and filled only by onCreateView; they stay null until that runs.
     */
    public CardView firstCard,secondCard,thirdCard,fourthCard;
    public LinearLayout firstContent,secondContent,thirdContent,fourthContent;
    public ImageView firstArrow,secondArrow,thirdArrow,fourthArrow,infoIcon;

    public TutorialFragment() {

    }

    public static Fragment newInstance() {

        return new TutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tutorial, container, false);
        TextView pointsTextView = root.findViewById(R.id.tutorialPlaylistTextView);
        TextView titleTextView = root.findViewById(R.id.titleTV);

        firstCard = root.findViewById(R.id.firstCard);
        secondCard = root.findViewById(R.id.secondCard);
        thirdCard = root.findViewById(R.id.thirdCard);
        fourthCard = root.findViewById(R.id.fourthCard);

        firstContent = root.findViewById(R.id.firstContent);
        secondContent=(LinearLayout)root.findViewById(R.id.secondContent);
        thirdContent=(LinearLayout)root.findViewById(R.id.thirdContent);
        fourthContent=(LinearLayout)root.findViewById(R.id.fourthContent);

        firstArrow=(ImageView)root.findViewById(R.id.firstArrow);
        secondArrow=(ImageView)root.findViewById(R.id.secondArrow);
        thirdArrow=(ImageView)root.findViewById(R.id.thirdArrow);
        fourthArrow=(ImageView)root.findViewById(R.id.fourthArrow);

        infoIcon=(ImageView)root.findViewById(R.id.tutorial_info_icon);
        //listeners for each card :)
        setupListeners();
        // Without LinkMovementMethod the anchor in the HTML below would render as link text but
        // not respond to taps.
        pointsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        pointsTextView.setText(Html.fromHtml("All Pluto Tutorials are available on our YouTube <a href='https://www.youtube.com/playlist?list=PLmchdkS6advEBLLz0ygo83trlnUhX-o-N'>playlist</a>"));

        return root;
    }

    private void setupListeners() {

        // One animation from fully transparent to opaque over 800 ms, shared by all four cards;
        // collapsing uses no animation.
        Animation fadeAnim = new AlphaAnimation(0, 1);
        fadeAnim.setDuration(800);


        infoIcon.setOnClickListener(v -> {
            // A new dialog is built on each tap, with the title bar removed before the content
            // view is set, as requestWindowFeature must precede setContentView.
            final Dialog dialog = new Dialog(requireContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_tutorial_info_dialog);
            Button button = dialog.findViewById(R.id.okBtn);
            button.setOnClickListener(v1 -> dialog.dismiss());

            dialog.show();
        });

        firstCard.setOnClickListener(v -> {
            // Only GONE counts as collapsed, so a panel that starts VISIBLE or INVISIBLE in the
            // layout collapses to GONE on the first tap.
            if (firstContent.getVisibility() == View.GONE) {

                firstContent.setVisibility(View.VISIBLE);
                //fade animation
                firstArrow.setImageResource(R.drawable.ic_arrow_up);
                // The fade runs after the panel becomes visible, so the panel appears from
                // transparent instead of popping in.
                firstContent.startAnimation(fadeAnim);

            } else {
                firstContent.setVisibility(View.GONE);
                firstArrow.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        // Same toggle as the first card, for the second card's panel and arrow; the third and
        // fourth cards below repeat it with their own views.
        secondCard.setOnClickListener(v -> {
            if (secondContent.getVisibility() == View.GONE) {

                secondContent.setVisibility(View.VISIBLE);
                //fade animation
                secondArrow.setImageResource(R.drawable.ic_arrow_up);
                secondContent.startAnimation(fadeAnim);

            } else {
                secondContent.setVisibility(View.GONE);
                secondArrow.setImageResource(R.drawable.ic_arrow_down);
            }
        });

        thirdCard.setOnClickListener(v -> {
            if (thirdContent.getVisibility() == View.GONE) {

                thirdContent.setVisibility(View.VISIBLE);
                //fade animation
                thirdArrow.setImageResource(R.drawable.ic_arrow_up);
                thirdContent.startAnimation(fadeAnim);

            } else {
                thirdContent.setVisibility(View.GONE);
                thirdArrow.setImageResource(R.drawable.ic_arrow_down);
            }
        });
        fourthCard.setOnClickListener(v -> {
            if (fourthContent.getVisibility() == View.GONE) {

                fourthContent.setVisibility(View.VISIBLE);
                //fade animation
                fourthArrow.setImageResource(R.drawable.ic_arrow_up);
                fourthContent.startAnimation(fadeAnim);

            } else {
                fourthContent.setVisibility(View.GONE);
                fourthArrow.setImageResource(R.drawable.ic_arrow_down);
            }
        });
    }
}
