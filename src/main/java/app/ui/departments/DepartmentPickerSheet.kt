/*
 * Shows a bottom sheet listing departments and passes the tapped one to the constructor callback,
 * together with a closure that dismisses the sheet. Callers call setDepartments before show,
 * because show adds the sheet only when a list is set and the sheet is not already added. The show
 * and dismiss callbacks stored by show are fired by the dialog's show listener and by onDismiss.
 * The view binding is held only between onCreateView and onDestroyView.
 */
package app.ui.departments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.support.ThemeColors
import app.ui.util.DimensionUtil
import app.ui.util.ThemeResolver
import app.ui.util.ViewBorderUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.core.domain.entities.Channel
import com.zoho.livechat.android.utils.LiveChatUtil
import viewbinding.ListContainerBinding

/** Bottom sheet for choosing a department. */
class DepartmentPickerSheet(
    private val onSelectItem: (Channel.Department, () -> Unit) -> Unit = { _, _ -> }
) : BottomSheetDialogFragment() {

    // Built lazily, so show can fill it before any view exists; the dismiss closure checks
    // isAdded, so it only dismisses while the sheet is still attached.
    private val adapter by lazy {
        DepartmentAdapter().apply {
            setOnItemClick { department ->
                onSelectItem(department!!) { if (isAdded) dismiss() }
            }
        }
    }
    private var binding: ListContainerBinding? = null
    // Throws if called outside the view lifetime, because binding is null before onCreateView and
    // after onDestroyView.
    private fun getBinding() = binding!!

    private var departments: List<Channel.Department>? = null
    fun setDepartments(items: List<Channel.Department>?) { departments = items }

    private var onShowCallback: (() -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetTheme)
        // Recreated by the framework, the sheet has lost its list and its callback, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun getTheme(): Int = R.style.BottomSheetTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Fired from the dialog's show listener, so the caller hears about it only once the dialog
        // is actually displayed.
        dialog.setOnShowListener { onShowCallback?.invoke() }
        return dialog
    }

    fun show(
        manager: FragmentManager,
        tag: String?,
        showCallback: (() -> Unit)?,
        dismissCallback: (() -> Unit)?
    ) {
        onShowCallback = showCallback
        onDismissCallback = dismissCallback
        // Does nothing when the sheet is already added or no list was set; the list reaches the
        // adapter before the sheet is shown, so the first layout has items.
        if (!isAdded && departments != null) {
            adapter.setItems(departments!!)
            // Any exception from showing is logged instead of rethrown, so callers never see it.
            runCatching { super.show(manager, tag) }
                .onFailure { LiveChatUtil.log(it) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ListContainerBinding.bind(inflater.inflate(R.layout.list_container, container, false))

        getBinding().recyclerView.adapter = adapter
        getBinding().recyclerView.layoutManager = LinearLayoutManager(getBinding().root.context)

        ViewBorderUtil.setRoundedBackground(
            getBinding().dragger,
            DimensionUtil.dp(4),
            ThemeResolver.resolveColor(getBinding().root.context, R.attr.draggerColor)
        )

        return getBinding().root.apply {
            val radius = DimensionUtil.dp(28).toFloat()
            // Only the top corners are rounded
            ViewBorderUtil.setCornerRadiiBackground(
                this,
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f),
                null,
                ThemeResolver.resolveColor(this.context, R.attr.sheetBackgroundColor)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bg = ThemeResolver.resolveColor(getBinding().root.context, R.attr.sheetBackgroundColor)
        // Dark mode is detected by a case-insensitive match of the theme mode string against
        // "DARK".
        val isDarkMode = ThemeColors.getThemeMode(getBinding().root.context)
            .equals("DARK", true)

        dialog?.window?.let { win ->
            win.setWindowAnimations(R.style.BottomSheetAnimation)
            win.setNavigationBarColor(bg)

            val insetCtrl = WindowCompat.getInsetsController(win, win.decorView)
            // Dark navigation bar icons are requested only outside dark mode, so they contrast
            // with the sheet colour set on the bar.
            insetCtrl.isAppearanceLightNavigationBars = !isDarkMode
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree reference; getBinding throws from here until the next
        // onCreateView.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on each dismissal, whether it comes from the item closure, the user or onCreate.
        onDismissCallback?.invoke()
    }
}
