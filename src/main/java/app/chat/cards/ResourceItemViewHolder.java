package app.chat.cards;

import A.h_2;

import app.support.ThemeColors;

import app.views.ViewBorderUtil;

import app.display.DisplayUtil;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.j_2;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource;
import com.zoho.livechat.android.n_2;
import com.zoho.livechat.android.o_2;
import com.zoho.livechat.android.r_2;
import com.zoho.livechat.android.utils.LiveChatUtil;

import N8.l_2;

/**
 * Row in a list of knowledge-base resources. Tapping the row hands the resource to the click
 * listener.
 */
public class ResourceItemViewHolder extends RecyclerView.F_2 {
    private l_2 clickListener;
    private ConstraintLayout container;
    private ImageView icon;
    private MobilistenTextView titleText;
    private MobilistenTextView statsText;

    public ResourceItemViewHolder(View itemView, l_2 clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        container = itemView.findViewById(o_2.m0);
        ViewBorderUtil.setBorderColor(container, ThemeColors.getColorFromAttr(container.getContext(), j_2.e));
        icon = itemView.findViewById(o_2.j0);
        titleText = itemView.findViewById(o_2.k0);
        titleText.setTypeface(DisplayUtil.getRegularTypeface());
        statsText = itemView.findViewById(o_2.n0);
        statsText.setTypeface(DisplayUtil.getRegularTypeface());
    }


    public void bindResource(SalesIQResource.Data resource, int position) {

        if ("DARK".equalsIgnoreCase(ThemeColors.getThemeName(icon.getContext()))) {
            icon.setImageDrawable(h_2.f(icon.getContext().getResources(), n_2.q, icon.getContext().getTheme()));
        } else {
            icon.setImageDrawable(h_2.f(icon.getContext().getResources(), n_2.p, icon.getContext().getTheme()));
        }
        int paddingTop = 0;
        // The first row gets extra room at the top: 16dp at position 0 versus 12dp for later rows.
        // The other three paddings are kept as they are.
        if (position == 0) {
            paddingTop = DisplayUtil.dpToPx(16);
        } else {
            paddingTop = DisplayUtil.dpToPx(12);
        }
        a.setPadding(a.getPaddingLeft(), paddingTop, a.getPaddingRight(), a.getPaddingBottom());
        titleText.setText(LiveChatUtil.unescapeHtml(resource.getTitle()));
        bindStats(resource);
        // A null listener makes the tap do nothing.
        a.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.invoke(resource);
            }
        });
    }

    public void bindStats(SalesIQResource.Data resource) {
        // With no stats, the stats text keeps its previous value.
        if (resource.getStats() != null) {
            String statsStr = "";
            // Counts above 1 use one format and exactly 1 uses another, so 5 views fills the first
            // with 5. Zero or below uses a fixed string with no count.
            if (resource.getStats().getViewed() > 1) {
                String format = statsText.getContext().getString(r_2.e);
                statsStr = String.format(format, resource.getStats().getViewed());
            } else if (resource.getStats().getViewed() == 1) {
                String format = statsText.getContext().getString(r_2.f);
                statsStr = String.format(format, resource.getStats().getViewed());
            } else {
                statsStr = statsText.getContext().getString(r_2.v2);
            }
            statsText.setText(statsStr);
        }
    }
}
