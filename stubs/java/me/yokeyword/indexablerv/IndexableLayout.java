// Stand-in for the IndexableRecyclerView library's IndexableLayout: a RecyclerView listing the
// adapter's items grouped under their index letters (A-Z, then "#"). See README.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IndexableLayout extends FrameLayout {
    private static final String INDEX_SIGN = "#";

    private final RecyclerView recyclerView;

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a plain list is built: the library's side bar of index letters and its letter
        // overlay are absent, so nothing here jumps to a group.
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        RowAdapter<T> rows = new RowAdapter<>(adapter);
        adapter.setOnChanged(rows::rebuild);
        recyclerView.setAdapter(rows);
    }

    private static String indexOf(String field) {
        if (field != null && !field.isEmpty()) {
            char c = Character.toUpperCase(field.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return INDEX_SIGN;
    }

    /** One row: a title (index letter) or an item with its position in the adapter's data. */
    private static class Row<T> {
        final String title;
        final String field;
        final T entity;
        final int originalPosition;

        Row(String title, String field, T entity, int originalPosition) {
            this.title = title;
            this.field = field;
            this.entity = entity;
            this.originalPosition = originalPosition;
        }
    }

    private static class RowAdapter<T extends IndexableEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_TITLE = 0;
        private static final int TYPE_CONTENT = 1;

        private final IndexableAdapter<T> adapter;
        private final List<Row<T>> rows = new ArrayList<>();

        RowAdapter(IndexableAdapter<T> adapter) {
            this.adapter = adapter;
            rebuild();
        }

        void rebuild() {
            List<T> datas = adapter.getDatas();
            List<Row<T>> items = new ArrayList<>();
            for (int i = 0; i < datas.size(); i++) {
                T entity = datas.get(i);
                String field = entity.getFieldIndexBy() != null ? entity.getFieldIndexBy() : "";
                // The library turns Chinese characters into pinyin before grouping and sorting;
                // this stub only lowercases the index text, so text that starts with a Chinese
                // character lands under "#" here and sorts by its raw characters.
                entity.setFieldPinyin(field.toLowerCase(Locale.ROOT));
                items.add(new Row<>(indexOf(field), field, entity, i));
            }
            // Letters in order, "#" last; within a letter, by the index text.
            Collections.sort(items, (a, b) -> {
                boolean signA = INDEX_SIGN.equals(a.title);
                boolean signB = INDEX_SIGN.equals(b.title);
                if (signA != signB) {
                    return signA ? 1 : -1;
                }
                int byTitle = a.title.compareTo(b.title);
                return byTitle != 0 ? byTitle : a.field.compareToIgnoreCase(b.field);
            });
            rows.clear();
            String title = null;
            for (Row<T> item : items) {
                if (!item.title.equals(title)) {
                    title = item.title;
                    rows.add(new Row<>(title, null, null, -1));
                }
                rows.add(item);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).entity == null ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_TITLE ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row<T> row = rows.get(position);
            if (row.entity == null) {
                adapter.onBindTitleViewHolder(holder, row.title);
                holder.itemView.setOnClickListener(null);
                return;
            }
            adapter.onBindContentViewHolder(holder, row.entity);
            holder.itemView.setOnClickListener(v -> {
                IndexableAdapter.OnItemContentClickListener<T> listener = adapter.getOnItemContentClickListener();
                int current = holder.getBindingAdapterPosition();
                if (listener != null && current != RecyclerView.NO_POSITION) {
                    Row<T> clicked = rows.get(current);
                    listener.onItemClick(v, clicked.originalPosition, current, clicked.entity);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
