/*
 * Backs an AdapterView of font names, drawing each name in the typeface FontProvider returns for
 * it, using the platform's one-line list item layout.
 */
package com.syteria.name.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syteria.name.photo.editor.util.FontProvider;

import java.util.List;

public class FontAdapter extends ArrayAdapter<String> {
    private final LayoutInflater inflater;
    private final FontProvider fontProvider;

    public FontAdapter(Context context, List<String> fonts, FontProvider fontProvider) {
        // Resource 0 is passed because getView inflates its own layout rather than relying on
        // ArrayAdapter's.
        super(context, 0, fonts);
        this.inflater = LayoutInflater.from(context);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FontViewHolder holder;

        // A new row is inflated only when no reusable view is offered, and its holder is stored in
        // the tag so reused rows skip the findViewById lookup.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new FontViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder) convertView.getTag();
        }

        String fontName = getItem(position);
        // The typeface is reapplied on every call because a reused row may still carry the
        // previous font.
        holder.label.setTypeface(fontProvider.getTypeface(fontName));
        holder.label.setText(fontName);
        return convertView;
    }

    /**
     * Caches the text view of one row.
     */
    private static class FontViewHolder {
        TextView label;

        FontViewHolder(View convertView) {
            label = convertView.findViewById(android.R.id.text1);
        }
    }
}
