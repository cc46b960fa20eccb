/*
 * Entry activity for the help menu. onCreate compares the version string resource with "1.0". Only
 * on that match does it show a list whose rows pair the title and summary string arrays by index.
 * It always broadcasts ACTION_HELPCENTER_LAUNCHED. With any other version, onResume starts
 * HelpContent2 and finishes, so the list never appears. A tapped row starts HelpContent and passes
 * the row position as the "position" extra, which that activity uses to pick its page.
 */
package com.motorola.blur.helpcenter;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class HelpCenter extends ListActivity {

    private String[] mItemsName = null;
    private String[] mItemsSummary = null;
    /**
     * Set once in onCreate and read in onResume. It decides between the local menu and the
     * hand-off to HelpContent2.
     */
    private boolean is_version1 = false;

    public static final String ACTION_HELPCENTER_LAUNCHED = "com.motorola.helpcenter.ACTION_HC_LAUNCHED";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        // Only the exact string "1.0" selects the list menu; any other value, or null, leaves this
        // false.
        is_version1 = (res.getString(R.string.version) != null &&
                       res.getString(R.string.version).equals("1.0"));
        if (is_version1) {
            setContentView(R.layout.help_menu);
            mItemsName = res.getStringArray(R.array.menu_item_title);
            mItemsSummary = res.getStringArray(R.array.menu_item_summary);
            setListAdapter(new MenuItemAdapter(this));
        }

        Intent i = new Intent(ACTION_HELPCENTER_LAUNCHED);
        sendBroadcast(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every later resume. For a non-1.0 version it always hands off
        // and finishes, so this activity does not stay behind HelpContent2.
        if (!is_version1) {
            Intent intent = new Intent();
            intent.setClass(this, HelpContent2.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, HelpContent.class);
        // HelpContent uses this value as an index into its url_path array, so the menu arrays and
        // url_path must list pages in the same order.
        i.putExtra("position", position);
        startActivity(i);
    }

    private class MenuItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MenuItemAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The row count comes from the title array only. The summary array is read at the same
            // positions, so it needs at least as many entries.
            return mItemsName.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows get recycled. A new row caches its two TextViews in a ViewHolder set as its
            // tag, so a reused row skips findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.help_menu_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.menu_item);
                holder.summary = (TextView) convertView
                        .findViewById(R.id.menu_item_summary);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(mItemsName[position]);
            holder.summary.setText(mItemsSummary[position]);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView title;
        TextView summary;
    }
}
