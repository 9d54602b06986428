/*
 * Lists the rows of the database table named by the "table" intent extra and lets the user pick
 * one or delete one. onCreate opens a readable database, queries the whole table and hands the
 * cursor to ProfileCursorAdapter, which fills a profile_item view with each row's name and
 * optional formula. Tapping a row sends its name back to the caller with RESULT_OK and finishes.
 * Deleting asks for confirmation, removes the rows by name through a separate writable database
 * and requeries the list's cursor. The readable database stays open until onDestroy.
 */
package com.belnonor.dbcalculator.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.belnonor.dbcalculator.R;
import com.belnonor.dbcalculator.helper.DatabaseHelper;

public class ProfileActivity extends AppCompatListActivity {

    /**
     * Opened in onCreate and kept for the cursor's lifetime; closed only in onDestroy.
     */
    private SQLiteDatabase mSqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivityConfigured.setOrientation(this);
        setContentView(R.layout.activity_profile);
        mSqLiteDatabase = new DatabaseHelper(this).getReadableDatabase();
        // All-null arguments select every column and every row of the table named in the intent.
        Cursor cursor = mSqLiteDatabase.query(getIntent().getStringExtra("table"), null, null, null, null, null, null);
        // Ties the cursor's deactivate, requery and close to the activity lifecycle.
        startManagingCursor(cursor);
        setListAdapter(new ProfileCursorAdapter(cursor));
        // Leaving without tapping a row reports a cancel; a row tap replaces this with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
            mSqLiteDatabase.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Home finishes the activity, then the item still goes to super, since there is no
            // early return.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ProfileCursorAdapter extends CursorAdapter {

        public ProfileCursorAdapter(Cursor cursor) {
            // The true flag asks the adapter to requery when the underlying data changes.
            super(ProfileActivity.this, cursor, true);
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            TextView label = (TextView) view.findViewById(R.id.name);
            TextView description = (TextView) view.findViewById(R.id.description);
            // Captured as final so the delete and row-click listeners below use this row's name
            // and not the recycled cursor position.
            final String name = cursor.getString(cursor.getColumnIndex("name"));

            int index = cursor.getColumnIndex("formula");
            // The formula column is optional: a missing column (index -1) or an empty value hides
            // the description line.
            if(index >= 0 && cursor.getString(index).length() > 0) {
                description.setText(cursor.getString(index));
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }

            label.setText(name);
            // Listeners are set again on every bind because list views are recycled between rows.
            view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(ProfileActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_confirm);
                    dialog.setTitle(R.string.confirm);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                dialog.dismiss();
                            } catch(Exception e) {
                                Log.w(getPackageName(), "Error dismissing dialog", e);
                            }
                        }
                    };
                    // Cancel only dismisses; a failure to dismiss is logged, not rethrown.
                    dialog.findViewById(R.id.cancel).setOnClickListener(listener);

                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                            } catch(Exception e) {
                                Log.w(getPackageName(), "Error dismissing dialog", e);
                            }
                            // A fresh writable database is opened and closed for each delete,
                            // separate from the activity's readable one.
                            SQLiteDatabase database = new DatabaseHelper(ProfileActivity.this).getWritableDatabase();
                            // Removes every row in the table whose name equals this row's name.
                            database.delete(getIntent().getStringExtra("table"), "name=?", new String[] { name });
                            database.close();
                            ((ProfileCursorAdapter) getListAdapter()).getCursor().requery();
                        }
                    };
                    dialog.findViewById(R.id.ok).setOnClickListener(listener);
                    dialog.show();
                }
            });
            // The default-settings row is shown in blue and has no delete button, so it cannot be
            // removed here. A recycled view gets both back for any other row.
            if(getString(R.string.defaultsettings).equals(name)) {
                label.setTextColor(getResources().getColor(R.color.blue));
                view.findViewById(R.id.delete).setVisibility(View.GONE);

            } else {
                // Resets the colour to the description's default, since a recycled view may still
                // be blue from the default-settings row.
                label.setTextColor(description.getTextColors());
                view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    // The caller receives the picked name in the "name" extra.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Only inflates; bindView fills in the data for each row.
            return getLayoutInflater().inflate(R.layout.profile_item, parent, false);
        }
    }
}
