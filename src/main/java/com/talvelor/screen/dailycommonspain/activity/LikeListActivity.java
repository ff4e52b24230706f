/*
 * Shows either the liked entries or the excluded entries of the dictionary database, chosen by the
 * "type" intent extra, and lets the user clear that flag for one entry at a time. onCreate calls
 * loadList, which scans every row and copies the matching ones into likeList. That one list is
 * then shared by the adapter, which counts and draws rows from it, and by the two remove methods,
 * which update the database and drop the row from it. Tapping a row opens its details in a dialog,
 * and every way out goes through goBack so the same slide-out animation plays.
 */
package com.talvelor.screen.dailycommonspain.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvelor.screen.dailycommonspain.DictionaryDatabase;
import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.WordItem;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;
import com.talvelor.screen.dailycommonspain.common.SharedPrefsHelper;
import com.talvelor.screen.dailycommonspain.dialog.ExplanationDialog;

import java.util.ArrayList;

public class LikeListActivity extends Activity {

    private ListView listView = null;
    private WordListAdapter adapter = null;

    /**
     * Reassigned by loadList and by each remove method, and each of them closes its cursor and
     * database handle before returning.
     */
    private Cursor cursor = null;
    private DictionaryDatabase dbHelper = null;

    /**
     * Holds the entries currently on screen. The adapter keeps this same list object and takes its
     * row count from it, so a removal here shows up after notifyDataSetChanged.
     */
    private ArrayList<WordItem> likeList = new ArrayList<>();

    private TextView titleText = null;
    private TextView emptyText = null;
    private ImageView backButton = null;

    /**
     * Either "like" or anything else, which is treated as the excluded list. It is set once in
     * onCreate and read again by the row click handlers.
     */
    private String type = "";

    /**
     * Routed through goBack instead of the default handling, so the system back key plays the same
     * slide animation as the on-screen back arrow.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let this screen appear over the lock screen and dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_list);
        applyStatusBarColor();

        // A "type" extra is required: getStringExtra returns null when it is absent, and the
        // toString call then throws.
        type = getIntent().getStringExtra("type").toString();
        // Loading must finish before the size check below, because that check decides between
        // showing the list and showing the empty-state text.
        loadList(type);

        listView = (ListView) findViewById(R.id.listView);
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (ImageView) findViewById(R.id.img_before);
        emptyText = (TextView) findViewById(R.id.emptyList);

        // The comparison ignores case, so "LIKE" also selects the liked list; every other value,
        // such as "without" from the side menu, gets the excluded-list title.
        if(type.equalsIgnoreCase("like")) {
            titleText.setText("즐겨찾기 목록");
        } else {
            titleText.setText("제외하기 목록");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // With no matching entries the adapter is never created. The remove methods use it, but
        // they are reachable only from rows the adapter draws.
        if(likeList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            adapter = new WordListAdapter(LikeListActivity.this, likeList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * overridePendingTransition is called right after finish, as the platform expects, so this
     * screen slides out to the right instead of using the default exit animation.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.appear_from_left, R.anim.disappear_to_right);
    }

    /**
     * Runs only on Lollipop and later, where Window.setStatusBarColor exists; older versions keep
     * the theme's status bar.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clear FLAG_TRANSLUCENT_STATUS
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            switch(SharedPrefsHelper.getIntOrDefault(getApplicationContext(), "last_color", 0)) {
                // The stored "last_color" is a zero-based index into tag_color1 to tag_color10 and
                // defaults to 0. For example, a stored 3 picks tag_color4, while any value outside
                // 0 to 9 matches no case and leaves the color unchanged.
                case 0:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color1));
                    break;
                case 1:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color2));
                    break;
                case 2:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color3));
                    break;
                case 3:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color4));
                    break;
                case 4:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color5));
                    break;
                case 5:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color6));
                    break;
                case 6:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color7));
                    break;
                case 7:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color8));
                    break;
                case 8:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color9));
                    break;
                case 9:
                    window.setStatusBarColor(getResources().getColor(R.color.tag_color10));
                    break;
            }
        }
    }

    /**
     * Draws rows from likeList. items is the same list object, passed in by onCreate, so both
     * names see the same entries.
     */
    public class WordListAdapter extends BaseAdapter {
        private ArrayList<WordItem> items = new ArrayList<WordItem>() ;
        private Context context = null;
        private LayoutInflater inflater;

        public WordListAdapter(Context context, ArrayList<WordItem> items) {
            this.context = context;
            this.items = items;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount(){
            // Counts the activity's likeList rather than items. Because they are the same object,
            // the count drops as soon as a remove method shortens the list.
            return likeList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // Row text is decrypted from the stored target and extalk values at display time,
            // because loadList keeps the stored form in each WordItem.
            AesStringDecryptor decryptor = new AesStringDecryptor();

            if (convertView!=null && convertView.getTag().equals(R.layout.row_list)) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.row_list, null);

                try {
                    holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.container_layout);
                    holder.wordText = (TextView) convertView.findViewById(R.id.wordText);
                    holder.explainText = (TextView) convertView.findViewById(R.id.explainText);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_x);

                    holder.wordText.setText(decryptor.decrypt(items.get(position).getTarget()));
                    holder.explainText.setText(decryptor.decrypt(items.get(position).getExtalk()));

                    // Both listeners capture this call's position, so the X and the row tap act on
                    // the entry at that index of likeList.
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On the liked list the X clears "like", and on the excluded list
                            // it clears "without".
                            if(type.equalsIgnoreCase("like")) {
                                removeLikeAt(position);
                            } else {
                                removeWithoutAt(position);
                            }
                        }
                    });

                    holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail dialog for the entry at the captured position,
                            // passing the WordItem with its stored values.
                            ExplanationDialog dialog = new ExplanationDialog(context);
                            dialog.showDetails(items.get(position));
                            dialog.show();
                        }
                    });

                    // The holder becomes the row's tag only after every view lookup and listener
                    // setup has succeeded; if any step above throws, the row is still returned,
                    // untagged.
                    convertView.setTag(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    public class ViewHolder {
        public ImageView imageView;
        public TextView wordText;
        public TextView explainText;
        public RelativeLayout containerLayout;
    }

    /**
     * Rebuilds likeList from a full scan. Each row whose LIKE column (for type "like") or WITHOUT
     * column (otherwise) equals "true", ignoring case, becomes a WordItem holding the stored
     * column values.
     */
    private void loadList(String type) {
        AesStringDecryptor decryptor = new AesStringDecryptor();

        dbHelper = new DictionaryDatabase(getApplicationContext());
        dbHelper.openQuietly();

        cursor = null;
        cursor = dbHelper.queryAll();

        // The do-while body runs once even when moveToFirst finds no row. Any exception from that
        // first read is caught below, and moveToNext then ends the loop with the list still empty.
        cursor.moveToFirst();

        // Clearing first stops a repeated load from appending duplicates of entries already in the
        // list.
        if(likeList.size() > 0) {
            likeList.clear();
        }

        // A row that fails is logged and skipped, and the scan continues with the next row. For
        // example, a null flag column makes equalsIgnoreCase throw.
        do {
            try {
                String target = cursor.getString(cursor.getColumnIndex("TARGET"));
                cursor.getString(cursor.getColumnIndex("WORD"));
                String explain = cursor.getString(cursor.getColumnIndex("EXPLAIN"));
                String extalk = cursor.getString(cursor.getColumnIndex("EXTALK"));
                String more = cursor.getString(cursor.getColumnIndex("MORE"));
                String without = cursor.getString(cursor.getColumnIndex("WITHOUT"));
                String like = cursor.getString(cursor.getColumnIndex("LIKE"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));

                // the decrypted value is not used; items keep the stored text
                decryptor.decrypt(explain);

                if(type.equalsIgnoreCase("like")) {
                    // For example, a row with LIKE "TRUE" is listed, while "false" or any other
                    // text leaves it out.
                    if (like.equalsIgnoreCase("true")) {
                        WordItem item = new WordItem();
                        item.setId(id);
                        item.setExtalk(extalk);
                        item.setMore(more);
                        item.setLike(like);
                        item.setWithout(without);
                        item.setTarget(target);
                        item.setExplain(explain);

                        likeList.add(item);
                    }
                } else {
                    if (without.equalsIgnoreCase("true")) {
                        WordItem item = new WordItem();
                        item.setId(id);
                        item.setExtalk(extalk);
                        item.setMore(more);
                        item.setLike(like);
                        item.setWithout(without);
                        item.setTarget(target);
                        item.setExplain(explain);

                        likeList.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (cursor.moveToNext());

        cursor.close();
        dbHelper.close();
    }

    /**
     * Writes "false" through updateEntry's first value slot for the chosen entry, then removes
     * that entry from the screen. selectedPosition must be a valid index into likeList.
     */
    private void removeWithoutAt(int selectedPosition) {
        dbHelper = new DictionaryDatabase(LikeListActivity.this);
        dbHelper.openQuietly();

        cursor = null;
        cursor = dbHelper.queryAll();

        // The id is read from likeList before the removal below. Removing first would shift the
        // later entries down, and the update would hit the wrong row.
        dbHelper.updateEntry(likeList.get(selectedPosition).getId(), "false", null);

        likeList.remove(selectedPosition);

        cursor.close();
        dbHelper.close();

        // Redraws the list from likeList, whose size is now one smaller.
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as removeWithoutAt, but "false" goes in the second updateEntry value.
     */
    private void removeLikeAt(int selectedPosition) {
        dbHelper = new DictionaryDatabase(LikeListActivity.this);
        dbHelper.openQuietly();

        cursor = null;
        cursor = dbHelper.queryAll();

        // Follows the same order as removeWithoutAt: update by id first, then remove the entry
        // from the list.
        dbHelper.updateEntry(likeList.get(selectedPosition).getId(), null, "false");

        likeList.remove(selectedPosition);

        cursor.close();
        dbHelper.close();

        adapter.notifyDataSetChanged();
    }
}
