package listadapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A BaseQuickAdapter over a list that it shares with the caller: setItems hands the list itself to
 * the adapter, so a drag that reorders the rows reorders the caller's list too.
 */
public abstract class BaseListAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    public BaseListAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void setItems(List<T> items) {
        setNewInstance(items);
    }

    public List<T> getItems() {
        return getData();
    }
}
