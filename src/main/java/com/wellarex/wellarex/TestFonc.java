/*
 * Test screen that, on creation, reads the rows returned by synCR, turns each into a JSON object
 * keyed by column name, shows it in the text view and calls syncCTT once per row.
 */
package com.wellarex.wellarex;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellarex.wellarex.core.BaseDonnees;
import com.wellarex.wellarex.core.ControlsApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFonc extends AppCompatActivity {
    TextView textView;
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_fonc);
        BaseDonnees baseDonnees = new BaseDonnees(TestFonc.this);
        ControlsApp controlsApp = new ControlsApp(TestFonc.this);
        textView = findViewById(R.id.textView);
        cursor = null;

        try {
            // This local variable shadows the field, so the field stays null.
            Cursor cursor = baseDonnees.synCR();
            JSONArray jsonArray = new JSONArray();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    jsonArray.put(jsonObject);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();

            String[] chaines = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                chaines[i] = jsonArray.getJSONObject(i).toString();
            }

            for (String Chaine : chaines) {
                JSONObject jsonObject = new JSONObject(Chaine);
                // Each call replaces the previous text, so with three rows only the third stays
                // visible; with no rows the view keeps its layout text.
                textView.setText(String.valueOf(jsonObject));
                // syncCTT takes no argument, so row content does not affect it; it simply runs
                // once for each row, and never when there are none.
                controlsApp.syncCTT();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
