/*
 * Binds one knowledge-base resource row in a RecyclerView list. The row shows an icon chosen by
 * theme, the HTML-unescaped title and a view-count line, and a tap passes the resource to the
 * supplied callback. The constructor looks up the views and sets their fonts once. bindResource
 * runs for each position and calls bindStats, which can also be called on its own to refresh the
 * count text.
 */
package app.chat.cards;

import androidx.core.content.res.ResourcesCompat;

import app.support.ThemeColors;

import app.ui.util.ViewBorderUtil;

import app.common.DisplayUtil;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.common.ui.views.MobilistenTextView;
import com.zoho.livechat.android.modules.knowledgebase.domain.entities.SalesIQResource;
import com.zoho.livechat.android.utils.LiveChatUtil;

import kotlin.jvm.functions.Function1;

public class ResourceItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kotlin function callback whose return value is ignored; it may be null, and then taps do
     * nothing.
     */
    private Function1<SalesIQResource.Data, ?> clickListener;
    private ConstraintLayout container;
    private ImageView icon;
    private MobilistenTextView titleText;
    private MobilistenTextView statsText;

    public ResourceItemViewHolder(View itemView, Function1<SalesIQResource.Data, ?> clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        container = itemView.findViewById(R.id.m0);
        // The container border takes its color from theme attribute e.
        ViewBorderUtil.setBorderColor(container, ThemeColors.getColorFromAttr(container.getContext(), R.attr.e));
        icon = itemView.findViewById(R.id.j0);
        titleText = itemView.findViewById(R.id.k0);
        titleText.setTypeface(DisplayUtil.getRegularTypeface());
        statsText = itemView.findViewById(R.id.n0);
        statsText.setTypeface(DisplayUtil.getRegularTypeface());
    }


    public void bindResource(SalesIQResource.Data resource, int position) {

        // The theme name is compared to "DARK" ignoring case; any other name gets the other icon.
        if ("DARK".equalsIgnoreCase(ThemeColors.getThemeName(icon.getContext()))) {
            icon.setImageDrawable(ResourcesCompat.getDrawable(icon.getContext().getResources(), R.drawable.q, icon.getContext().getTheme()));
        } else {
            icon.setImageDrawable(ResourcesCompat.getDrawable(icon.getContext().getResources(), R.drawable.p, icon.getContext().getTheme()));
        }
        int paddingTop = 0;
        // The first row gets 16 dp of top padding and every other row gets 12 dp; left, right and
        // bottom padding keep their current values.
        if (position == 0) {
            paddingTop = DisplayUtil.dpToPx(16);
        } else {
            paddingTop = DisplayUtil.dpToPx(12);
        }
        itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(), itemView.getPaddingBottom());
        titleText.setText(LiveChatUtil.unescapeHtml(resource.getTitle()));
        bindStats(resource);
        // The listener is replaced on every bind and captures the current resource, so a recycled
        // row opens the resource it now shows.
        itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.invoke(resource);
            }
        });
    }

    public void bindStats(SalesIQResource.Data resource) {
        // When stats are null the count text is not set and keeps whatever it last showed.
        if (resource.getStats() != null) {
            String statsStr = "";
            // More than one view uses format e, for example 5 views gives format e filled with 5.
            // Exactly one view uses format f. Zero or fewer views shows the fixed string v2 with
            // no count.
            if (resource.getStats().getViewed() > 1) {
                String format = statsText.getContext().getString(R.string.e);
                statsStr = String.format(format, resource.getStats().getViewed());
            } else if (resource.getStats().getViewed() == 1) {
                String format = statsText.getContext().getString(R.string.f);
                statsStr = String.format(format, resource.getStats().getViewed());
            } else {
                statsStr = statsText.getContext().getString(R.string.v2);
            }
            statsText.setText(statsStr);
        }
    }
}
