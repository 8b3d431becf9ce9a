/*
 * Builds the baby-name list when the activity is created: it reads two parallel string arrays,
 * turns each position into a row map holding a drawable id, a name and a gender, and hands the
 * rows to a SimpleAdapter. The static genderList is replaced on every creation, so its contents
 * always follow the most recently created list. The item listener reuses the same rows and names
 * by position, so the adapter order and the extras it sends always agree.
 */
package com.welvator.FutureBaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The baby-name list. Names and genders come from the baby_names and baby_genders arrays, matched
 * by index; a tap opens BabyNameDetails with the row's picture, name and index.
 */
public class BabyName extends AppCompatActivity {

    /**
     * BabyNameDetails reads the tapped name's gender here, at the "index" extra.
     */
    public static List<String> genderList = new ArrayList<>();
    ImageView back;
    ListView babyNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_name);
        // Lets the layout draw behind the status bar while the system bars stay visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        back = findViewById(R.id.backBN);
        babyNameList = findViewById(R.id.babyNameList);

        String[] names = getResources().getStringArray(R.array.baby_names);
        // The gender array must have at least as many entries as the name array, or
        // genderList.get(i) below throws for the trailing names; any extra genders are ignored.
        genderList = Arrays.asList(getResources().getStringArray(R.array.baby_genders));

        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> row = new HashMap<>();
            // Only the exact string "Boy" gets the boy picture; every other value, including a
            // misspelt one, falls back to the girl picture.
            row.put("babyImg", genderList.get(i).equals("Boy") ? R.drawable.baby_boy : R.drawable.baby_girl);
            row.put("babyName", names[i]);
            row.put("gender", genderList.get(i));
            rows.add(row);
        }
        // SimpleAdapter pairs the keys and view ids by their position in the two arrays; the
        // Integer under "babyImg" is set on the ImageView as a drawable resource.
        babyNameList.setAdapter(new SimpleAdapter(this, rows, R.layout.baby_name_item,
                new String[]{"babyImg", "babyName", "gender"},
                new int[]{R.id.babyImgItem, R.id.babyNameItem, R.id.genderItem}));

        babyNameList.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(BabyName.this, BabyNameDetails.class);
            // Position i indexes both rows and names because the adapter keeps the list order; the
            // cast unboxes the stored drawable id.
            intent.putExtra("babyImg", (int) rows.get(i).get("babyImg"));
            intent.putExtra("babyName", names[i]);
            intent.putExtra("index", i);
            startActivity(intent);
        });

        back.setOnClickListener(view -> finish());
    }
}
