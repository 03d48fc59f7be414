package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView

/** A switch whose listener hears the user's taps only, not setChecked. */
class SwitchView(context: Context, attrs: AttributeSet?) : Switch(context, attrs) {
    private var listener: ((Boolean) -> Unit)? = null

    /** 1 when on, 0 when off. */
    val value: Byte
        get() = if (isChecked) 1 else 0

    fun setOnCheckChangeListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun toggle() {
        super.toggle()
        listener?.invoke(isChecked)
    }
}

/** A row of choices, its children: a tap tells the listener the choice's index; select marks one. */
class SelectorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: ((Int, View) -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) getChildAt(i).setOnClickListener { listener?.invoke(i, it) }
    }

    fun setListener(listener: (index: Int, view: View) -> Unit) {
        this.listener = listener
    }

    fun select(index: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
    }
}

/** The bandwidth choices; value is the chosen one's index. */
class BandWidthSpinner(context: Context, attrs: AttributeSet?) : Spinner(context, attrs) {
    val value: Int
        get() = selectedItemPosition
}

/** A list item's view holder; an item binding is one. */
open class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

/** A list adapter: initView makes an item's holder, convert fills it. */
abstract class BaseListAdapter<T>(protected val context: Context, private var datas: List<T>?) :
    RecyclerView.Adapter<RecyclerHolder>() {

    abstract fun convert(holder: RecyclerHolder, item: Any?, position: Int)

    abstract fun initView(parent: ViewGroup?): RecyclerHolder

    fun setDatas(datas: List<T>) {
        this.datas = datas
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = initView(parent)

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) = convert(holder, datas!![position], position)

    override fun getItemCount() = datas?.size ?: 0
}
