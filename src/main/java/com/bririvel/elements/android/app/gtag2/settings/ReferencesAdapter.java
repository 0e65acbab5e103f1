/*
 * Feeds a RecyclerView one row per ReferenceItem, each inflated from references_item with the
 * item's title in the references_item_library_name text view. The adapter keeps the list it is
 * given without copying it, so the row count and texts come from that list's contents at the
 * moment RecyclerView asks, and changes to it need a notify call to appear.
 */
package com.bririvel.elements.android.app.gtag2.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bririvel.elements.android.app.gtag2.R;
import com.bririvel.elements.android.app.gtag2.settings.views.ReferenceItem;

import java.util.List;

class ReferencesAdapter extends RecyclerView.Adapter<ReferencesAdapter.ViewHolder> {

    private final List<ReferenceItem> referenceItemList;

    ReferencesAdapter(List<ReferenceItem> referenceItemList) {
        this.referenceItemList = referenceItemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.references_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReferenceItem referenceItem = referenceItemList.get(position);

        holder.title.setText(referenceItem.getTitle());
    }

    @Override
    public int getItemCount() {
        return referenceItemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.references_item_library_name);
        }
    }
}
