/*
 * Feeds an adapter view with one row per LanguageItem. getView inflates or reuses language_item,
 * fills in the flag and name for that position, and paints the background of the single position
 * set through setSelectedPosition. The caller's list is read directly, so its size and order are
 * the rows.
 */
package app.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import app.model.LanguageItem;

import java.util.ArrayList;

/**
 * The language dialog's rows: a flag and a name, the selected row marked by its background.
 */
public class LanguageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LanguageItem> languages;
    /**
     * -1 matches no row, because positions start at 0, so no row is highlighted until a position
     * is set.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(Context context, ArrayList<LanguageItem> languages) {
        this.context = context;
        this.languages = languages;
    }

    /**
     * Only rows drawn after this call show the new highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);
        }
        ImageView flag = convertView.findViewById(R.id.imageViewFlag);
        TextView name = convertView.findViewById(R.id.textViewLanguage);
        flag.setImageResource(languages.get(position).flag);
        name.setText(languages.get(position).name);
        // The background is set in both cases so that a reused row which was highlighted goes back
        // to transparent.
        convertView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFD54F") : Color.TRANSPARENT);
        return convertView;
    }
}
