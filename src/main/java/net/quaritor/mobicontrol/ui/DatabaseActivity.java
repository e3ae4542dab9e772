/*
 * Shows every stored setting as one sorted "section.key = value" line and opens an edit dialog for
 * the line the user taps. When that dialog is dismissed, setListViewOnLongClick runs again, so the
 * list is rebuilt from storage with any edits included.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;

import net.quaritor.mobicontrol.core.R;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;

/**
 * Activity that lists the stored settings and lets them be edited.
 */
public class DatabaseActivity extends BaseFragmentActivity {

    @Inject private SettingsStorage storage;

    private ArrayAdapter<String> arrayAdapter;

    private void setListViewOnLongClick() {
        ListView lv = (ListView) findViewById(R.id.listviewLog);
        // Registers a tap handler that opens the editor for the line at that position.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                showEditField(position);
            }
        });

        lv.setBackgroundColor(getResources().getColor(R.color.translucentblue));
        // A fully transparent cache colour hint keeps scrolling from painting an opaque background
        // over the translucent list.
        lv.setCacheColorHint(Color.argb(0, 0, 0, 0));

        ArrayList<String> items = new ArrayList<String>();
        for(SettingsSection section : storage.getSections()) {
            for(String key : section.getKeys()) {
                // Settings with no value show an empty string after " = ".
                items.add(section.getSectionName() + "." + key + " = " + section.getEntry(key).getValueOptional().or(""));
            }
        }
        String[] arrayItems = new String[items.size()];
        // Sorts the full text of each line, which groups lines by section name and then by key.
        Collections.sort(items);
        arrayItems = items.toArray(arrayItems);
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.debug_database_list_item, arrayItems);
        lv.setAdapter(arrayAdapter);
    }

    private void showEditField(int position) {
        String item = arrayAdapter.getItem(position);
        // The editor gets the whole display line, not a separate key, together with the storage so
        // it can write the change.
        Dialog dlg = new EditSettingsDialog(this, item, storage);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Rebuilds the adapter's lines from storage.
                setListViewOnLongClick();
            }
        });
        dlg.show();
    }

    @Override
    public void onCreateInternal(final Bundle savedInstanceState) {
        super.onCreateInternal(savedInstanceState);
        setContentView(R.layout.activity_database_log);
        setListViewOnLongClick();
    }
}
